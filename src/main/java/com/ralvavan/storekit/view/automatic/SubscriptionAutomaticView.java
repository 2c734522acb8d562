/*
 * A subscription banner that is defined in XML. It looks up its child views after inflation and
 * colours them from the StoreKit theme. It switches between a "subscribed" text and a "not
 * subscribed" text. Tapping anywhere on it opens the subscription screen for the SKUs last given
 * to setSkuList. The update methods depend on onFinishInflate having found the children, and it
 * skips that lookup in the layout editor.
 */
package com.ralvavan.storekit.view.automatic;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionViewUtil;
import com.ralvavan.utils.theme.KioskThemeInterface;

import java.util.List;

public class SubscriptionAutomaticView extends RelativeLayout  {


	private TextView _subscriptionText;
	private View _subscriptionBtn;
	private TextView _subscriptionBtnText;
	private ImageView _subscribeCheck;
    /**
     * Stays null until setSkuList is called. Whatever value it holds at tap time is what gets
     * passed to the subscription display.
     */
    private List<String> _skuList;

	public SubscriptionAutomaticView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public SubscriptionAutomaticView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(21)
	public SubscriptionAutomaticView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The layout editor cannot reach the StoreKit singleton, so this returns before the
		// children are looked up and the theme is read.
		if (isInEditMode()) {
			return;
		}

		_subscriptionText = (TextView) findViewById(R.id.subscription_automatic_text);
		_subscriptionBtn = findViewById(R.id.subscription_button);
		_subscriptionBtnText = (TextView) findViewById(R.id.subscribe_to_text);
		_subscribeCheck = (ImageView) findViewById(R.id.subscribe_to_check);

		// This must run after the findViewById calls above, because it colours two of those views.
		setMainBackgroundColor();

		// The listener is set on the whole layout, not only on the button, so a tap anywhere opens
		// the subscription screen. The value in _skuList is read when the tap happens, not when
		// the listener is registered.
		setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscriptionViewUtil.getInstance().displaySubscription(getContext(), _skuList, SKTrackingImpl.SKStitchEvent.SKTrackingFromViewType.se_subscription.name());
            }
        });
	}
	
	private void setMainBackgroundColor() {
		KioskThemeInterface kioskTheme = StoreKit.getInstance().getKioskTheme();
		_subscriptionBtn.setBackgroundColor(kioskTheme.getPrimaryDarkColor());
		_subscriptionText.setTextColor(kioskTheme.getPrimaryTitleColor());
	}
	
	public void updateToNoSubscribedView() {
		_subscriptionText.setText(getResources().getString(R.string.widget_subscription_not_already_subscriber));
		_subscriptionBtn.setVisibility(View.VISIBLE);
		_subscriptionBtnText.setText(getResources().getString(R.string.issue_detail_subscribe_to_text));
		// INVISIBLE keeps the space taken by the check icon. The text therefore stays in the same
		// place in both states.
		_subscribeCheck.setVisibility(View.INVISIBLE);
	}

	public void updateToSubscribedView() {
		_subscriptionText.setText(getResources().getString(R.string.widget_subscription_already_subscriber));
		_subscriptionBtn.setVisibility(View.VISIBLE);
		_subscriptionBtnText.setText(getResources().getString(R.string.issue_detail_subscription_subscriber_text));
		_subscribeCheck.setVisibility(View.VISIBLE);
	}

	public void setSkuList(List<String> skuList) {
		_skuList = skuList;
	}
}
