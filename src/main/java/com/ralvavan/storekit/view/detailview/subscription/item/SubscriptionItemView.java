/*
 * Shows one subscription offer: its interval, its price, and a subscribe area whose text, check
 * mark, colors and click action follow the product and flags in the cell DTO. The views, the
 * purchase controller, the restore dialog and the enabled/disabled color set are all created in
 * onFinishInflate, so updateModel must come after inflation. updateModel fills in the texts and
 * calls updateState, which applies the subscribed state, the styling and the click listener. The
 * purchase callback calls updateState again on any result that is not an error.
 */
package com.ralvavan.storekit.view.detailview.subscription.item;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.percent.PercentFrameLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.listener.product.SubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.implement.ItemSubscriptionControllerImpl;
import com.ralvavan.storekit.controller.interfaces.subscription.ItemSubscriptionControllerInterface;
import com.ralvavan.storekit.data.cellviewDTO.SubscriptionItemCellViewDTO;
import com.ralvavan.storekit.view.restore.RestoreDialog;
import com.ralvavan.utils.theme.KioskThemeInterface;
import com.ralvavan.utils.view.SKSnackbar;

public class SubscriptionItemView extends PercentFrameLayout implements GenericItemObserverInterface<SubscriptionItemCellViewDTO> {

    /**
     * Kept so that the click handler and the repeated updateState calls read the latest DTO.
     */
    private SubscriptionItemCellViewDTO _model;

    private TextView _interval;
    private TextView _price;
    private RelativeLayout _subscribe;
    private TextView _subscribeText;
    private ImageView _subscribeCheck;

    /**
     * Built once and set up with the already-purchased message; it is shown when a purchase
     * reports ALREADY_BOUGHT.
     */
    private RestoreDialog _restoreDialog;

    //Controller
    private ItemSubscriptionControllerInterface _controller;

    //ColorStateList
    private ColorStateList _colorStateList;

    public SubscriptionItemView(Context context) {
        super(context);
    }

    public SubscriptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Layout editor previews stop here, before any StoreKit or controller setup.
        if (isInEditMode())
            return;

        _interval = (TextView) findViewById(R.id.subscription_interval);
        _price = (TextView) findViewById(R.id.subscription_price);
        _subscribe = (RelativeLayout) findViewById(R.id.subscribe_to);
        _subscribeText = (TextView) findViewById(R.id.subscribe_to_text);
        _subscribeCheck = (ImageView) findViewById(R.id.subscribe_to_check);

        // The shadow has radius 1 and is offset 2 px right and 2 px down, in the theme's opposite
        // primary color.
        _price.setShadowLayer(1, 2, 2, StoreKit.getInstance().getKioskTheme().getPrimaryOppositeColor());

        _controller = new ItemSubscriptionControllerImpl();

        _restoreDialog = new RestoreDialog(getContext());
        _restoreDialog.displayGenericMessageAlreadyPurchase();

        // There are two states: enabled maps to the theme's primary dark color and disabled to the
        // system dark gray. The same set colors the price text and, through enableItem, the
        // subscribe area background.
        int[][] statesSet = new int[][] {new int[]{android.R.attr.state_enabled}, new int[]{-android.R.attr.state_enabled}};
        int[] colors = new int[] {StoreKit.getInstance().getKioskTheme().getPrimaryDarkColor(), getResources().getColor(android.R.color.darker_gray)};
        _colorStateList = new ColorStateList(statesSet, colors);
        _price.setTextColor(_colorStateList);

        // The item starts enabled until a model says otherwise; this call must come after the
        // color set is created, because enableItem reads it.
        enableItem(true);
    }

    @Override
    public void updateModel(SubscriptionItemCellViewDTO model) {
        // A null model is ignored, and the previous content stays.
        if (model != null) {
            _model = model;

            // The SKU interval is translated by getLocalInterval and then inserted into the time
            // text format.
            _interval.setText(String.format(getContext().getResources().getString(R.string.popup_subscription_time_text), getLocalInterval(_model.getProduct().getSubscriptionInterval())));

            _price.setText(_model.getProduct().getSku().getPrice());

            updateState();
        }
    }

    private void updateState() {
        if (_model.getProduct().isSubscribed()) {
            _subscribeText.setText(getResources().getString(R.string.issue_detail_subscription_subscriber_text));
            _subscribeCheck.setVisibility(VISIBLE);
        } else {
            _subscribeText.setText(getResources().getString(R.string.issue_detail_subscribe_to_text));
            // INVISIBLE rather than GONE keeps the check's space reserved in the layout.
            _subscribeCheck.setVisibility(INVISIBLE);
        }

        enableItem(_model.isEnabled());

        // The background is dark or light according to the row flag, and the last item of its
        // family gets a different border.
        setItemBackground(_model.isColorDarker() ? R.drawable.subscription_item_background_dark : R.drawable.subscription_item_background_light);

        setItemForeground(_model.isLastInFamily() ? R.drawable.subs_border_last : R.drawable.subs_border);

        // Only an enabled, not yet subscribed product with at least one title ID gets the purchase
        // click, and it uses the first title ID. An enabled, unsubscribed product with no title
        // IDs gets no new listener, so any listener from an earlier update stays.
        if (_model.isEnabled() && _model.getProduct().isSubscribed() == false) {
            if (_model.getProduct().getTitleIDs() != null && _model.getProduct().getTitleIDs().isEmpty() == false) {
                final String titleId = _model.getProduct().getTitleIDs().get(0);
                final KioskThemeInterface theme = StoreKit.getInstance().getKioskTheme();

                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The callback result picks the feedback. No connection shows a
                        // no-internet snackbar, ALREADY_BOUGHT opens the restore dialog, and ERROR
                        // shows a dismissible error snackbar. Any other type reruns updateState,
                        // so the text, check and listener reflect the product's current subscribed
                        // flag.
                        _controller.subscribe(_model.getProduct(), titleId, _model.getFromView(), new SubscriptionListener() {
                            @Override
                            public void callback(@Nullable Product product, @Nullable String value, @NonNull PurchaseCallbackType callbackType) {
                                if (PurchaseCallbackType.CONNECTIVITY_ERROR.equals(callbackType)) {
                                    SKSnackbar.makeNoInternetSnackBar(v, null, theme.getPrimaryColor()).show();
                                } else if (PurchaseCallbackType.ALREADY_BOUGHT.equals(callbackType)) {
                                    _restoreDialog.show();
                                } else if (PurchaseCallbackType.ERROR.equals(callbackType)) {
                                    final Snackbar snack = SKSnackbar.make(v, getResources().getString(R.string.an_error_occurred), Snackbar.LENGTH_LONG, theme.getPrimaryColor());
                                    // The OK label comes from the system resources, not from the
                                    // app's.
                                    snack.setAction(Resources.getSystem().getString(android.R.string.ok), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View vw) {
                                            snack.dismiss();
                                        }
                                    });
                                    snack.show();
                                } else {
                                    updateState();
                                }
                            }
                        });
                    }
                });
            }
        } else {
            // Disabled items and subscribed items both get this listener, so either one shows the
            // already-subscribed message on click.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Snackbar snack = SKSnackbar.make(v, getResources().getString(R.string.subscription_already_subscribed_to_title), Snackbar.LENGTH_LONG, StoreKit.getInstance().getKioskTheme().getPrimaryColor());
                    snack.setAction(Resources.getSystem().getString(android.R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snack.dismiss();
                        }
                    });
                    snack.show();
                }
            });
        }
    }

    private void enableItem(boolean enabled) {
        // Looks up the color for a single enabled or disabled state: for example, false queries
        // {-state_enabled} and gets the gray. The price follows the same color set through its
        // enabled flag.
        _subscribe.setBackgroundColor(_colorStateList.getColorForState(new int[] {enabled ? android.R.attr.state_enabled : -android.R.attr.state_enabled}, _colorStateList.getDefaultColor()));
        _price.setEnabled(enabled);
    }

    private void setItemBackground(@DrawableRes int drawable) {
        // The theme-aware getDrawable overload exists from Lollipop on; older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setBackground(getResources().getDrawable(drawable, getContext().getTheme()));
        else
            setBackgroundDrawable(getResources().getDrawable(drawable));
    }

    private void setItemForeground(@DrawableRes int drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setForeground(getResources().getDrawable(drawable, getContext().getTheme()));
        else
            setForeground(getResources().getDrawable(drawable));
    }

    /**
     * Seven fixed SKU strings map to localized resources; for example, "1 month" returns
     * popup_subscription_1_month_text. Any other value, such as "2 weeks", is returned unchanged.
     */
    private String getLocalInterval(String intervalFromSKU) {
        String result = intervalFromSKU;
        if (result.equals("7 days") || result.equals("1 month") || result.equals("2 months")  || result.equals("3 months")  || result.equals("6 months")  || result.equals("1 year") || result.equals("1 season")) {

            if (result.equals("7 days")) {
                result = String.format(getResources().getString(R.string.popup_subscription_7_days_text));
            } else if (result.equals("1 month")) {
                result = String.format(getResources().getString(R.string.popup_subscription_1_month_text));
            } else if (result.equals("2 months")) {
                result = String.format(getResources().getString(R.string.popup_subscription_2_month_text));
            } else if (result.equals("3 months")) {
                result = String.format(getResources().getString(R.string.popup_subscription_3_month_text));
            } else if (result.equals("6 months")) {
                result = String.format(getResources().getString(R.string.popup_subscription_6_month_text));
            } else if (result.equals("1 year")) {
                result = String.format(getResources().getString(R.string.popup_subscription_1_year_text));
            } else if (result.equals("1 season")) {
                result = String.format(getResources().getString(R.string.popup_subscription_1_season_text));
            }
        }
        return result;
    }
}
