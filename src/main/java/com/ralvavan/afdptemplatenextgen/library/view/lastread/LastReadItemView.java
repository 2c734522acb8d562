/*
 * A clickable row for one recently read issue, showing its cover and a relative "last read" time.
 * updateModel stores the DTO, sets the cover's aspect ratio from the title metadata and writes the
 * time label. The cover URL is requested later, in onMeasure, because the request size comes from
 * the cover's measured dimensions. A click logs an analytics event and then either opens the issue
 * through the last-read controller or starts the detail activity, depending on product type,
 * subscription and source readability. The row also acts as the KioskDialogListener passed to the
 * controller's read call.
 */
package com.ralvavan.afdptemplatenextgen.library.view.lastread;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.tracking.ModuleTrackingImpl;
import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.utils.KioskDateUtils;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.service.CoverUrl;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LastReadItemView extends RelativeLayout implements GenericItemObserverInterface<LastReadItemDto>, View.OnClickListener, KioskDialogListener {

    /**
     * Set only by updateModel; loadCover skips work while it is null, but onClick dereferences it.
     */
    private LastReadItemDto _data;

    private CacheSimpleDraweeView _cover;
    private TextView _title;

    /**
     * Cleared by updateModel for each new model and checked in onMeasure before a cover load.
     */
    private boolean _coverUpdated;

    public LastReadItemView(Context context) {
        super(context);
    }

    public LastReadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastReadItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up the child views once inflation ends; in the layout editor it returns early, so
     * StoreKit is never touched there.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) {
            return;
        }

        _cover = (CacheSimpleDraweeView) findViewById(R.id.picture);
        // The StoreKit item placeholder, center-cropped, shows until the cover image arrives.
        _cover.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKit.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.CENTER_CROP));

        // The whole row, not just the cover, receives clicks.
        this.setOnClickListener(this);

        _title = (TextView) findViewById(R.id.last_reading_title);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (isInEditMode()) {
            return;
        }

        // A first measure pass can give the cover zero width; the load waits for a positive width
        // so the requested image matches the real size. While the flag stays false, every measure
        // pass repeats the load.
        if (!_coverUpdated && _cover.getMeasuredWidth() > 0 && !isInEditMode()) {
            loadCover(_cover.getMeasuredWidth(), _cover.getMeasuredHeight());
        }

    }

    /**
     * Does nothing until a model is bound. Otherwise it asks IssueKioskUtils for the best-source
     * cover URL at width × height and hands both the cached and the requested URL to the drawee.
     */
    private void loadCover(int width, int height) {
        if (_data != null) {
            Point coverRequestSize = new Point(width, height);
            CoverUrl coverURL = IssueKioskUtils.getCoverURLFromBestSource(getContext(), _data.getIssueKiosk(), coverRequestSize);
            _cover.setImageUrl(coverURL.getCachedUrl(), coverURL.getRequestedUrl());
        }
    }

    /**
     * The model must be non-null, because its issue is read at once.
     */
    @Override
    public void updateModel(LastReadItemDto model) {
        _data = model;
        // Recycled rows get a new model, so the cover must be reloaded on the next measure pass.
        _coverUpdated = false;

        // The map stays empty when the issue or its title is missing, and getRatioDimensions then
        // receives that empty map.
        HashMap<String, Object> metaDatas = new HashMap<>();
        if (_data.getIssueKiosk() != null) {
            if (_data.getIssueKiosk().getTitle() != null) {
                metaDatas = _data.getIssueKiosk().getTitle().getMetaDatas();
            }
        }
        _cover.setAspectRatio(StoreKitViewUtil.getRatioDimensions(metaDatas));

        setDateLabel();

    }

    /**
     * Picks the label from the gap between now and the stored last-access string.
     */
    private void setDateLabel() {
        Date now = new Date();
        // Defaults to now, so if parsing throws, diff is about 0 and the label reads as the "now"
        // string.
        Date lastAccess = new Date();
        try {
            lastAccess = KioskDateUtils.getDatefromString(_data.getLastAccess());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A gap in the range [0, 60000) ms uses the last_read_now string. Anything else, including
        // a future time (negative diff), goes to DateUtils with minute resolution. For example, an
        // access three hours earlier gives a span such as "3 hours ago".
        long diff = now.getTime() - lastAccess.getTime();

        CharSequence lastAccessInfo;
        // Date access is in the past one minute
        if ( diff >= 0 && diff < DateUtils.MINUTE_IN_MILLIS) {
            lastAccessInfo = getResources().getString(R.string.last_read_now);
        } else {
            lastAccessInfo = DateUtils.getRelativeTimeSpanString(lastAccess.getTime(),
                    now.getTime(), DateUtils.MINUTE_IN_MILLIS);
        }
        _title.setText(lastAccessInfo);

    }

    /**
     * Analytics is sent before routing, for every click. A LINKING issue needs an asynchronous
     * subscription check: the callback routes on isSubscribed alone, going to the next screen when
     * subscribed and to the detail screen otherwise. Every other issue goes to the next screen
     * directly.
     */
    @Override
    public void onClick(View v) {

        final IssueKiosk issueKiosk = _data.getIssueKiosk();

        trackTitleClickAnalyticsEvent(issueKiosk);

        boolean isLinkedType = isLinkedType(issueKiosk);
        if (isLinkedType) {
            StoreKit.getInstance().getStoreKitControllerFactory().getHighlightButtonsController().isSubscribed(issueKiosk.getTitleBundleId(), isLinkedType, (connectionOk, isSubscribed) -> {
                if (isSubscribed) {
                    gotoNextScreen(issueKiosk);
                } else {
                    gotoDetailScreen(issueKiosk);
                }
            });
        } else {
            gotoNextScreen(issueKiosk);
        }
    }

    /**
     * Unreadable best CONTENT sources fall back to the detail screen. Otherwise the last-read
     * controller opens the item by the DTO's id, with this view as dialog listener; the context
     * must be a NextGenKioskMainActivity for the cast to hold.
     */
    private void gotoNextScreen(IssueKiosk issueKiosk) {
        SourceKiosk bestSource = IssueKioskUtils.getBestSource(getContext(), issueKiosk, SourceInfo.SourceType.CONTENT);
        if (issueKiosk != null && !bestSource.isReadable()) {
            gotoDetailScreen(issueKiosk);
        } else {
            NextGen.getInstance().getKioskControllerFactory().getLastReadController(getContext()).read((NextGenKioskMainActivity) getContext(), _data.getId(), this);
        }
    }

    /**
     * Passes the issue id and the Issue class as extras to the StoreKit detail activity; the
     * context must be an AppCompatActivity.
     */
    private void gotoDetailScreen(IssueKiosk issueKiosk) {
        String issueId = issueKiosk.getId();

        Intent intent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
        intent.putExtra("EXTRA_ITEM_ID", issueId);
        intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);

        AppCompatActivity activity = (AppCompatActivity) getContext();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        activity.startActivity(intent);
    }

    private boolean isLinkedType(IssueKiosk issueKiosk) {
        // A null issue, or any product type other than exactly "LINKING", counts as not linked.
        return issueKiosk != null && "LINKING".equals(issueKiosk.getProductType());
    }

    /**
     * typeAlert is ignored; every request becomes a yes/no question dialog whose answers go to the
     * given listener.
     */
    @Override
    public void showInfoDialog(int typeAlert, String title, String message, DialogUtils.SimpleQuestionListener simpleQuestionListener) {
        DialogUtils.showSimpleQuestionDial(getContext(), R.style.ThemeLightAlertDialog, 0,
                title, message, getContext().getString(R.string.afdpkw_dialog_yes),
                getContext().getString(R.string.afdpkw_dialog_no), simpleQuestionListener, null);
    }

    /**
     * The title name comes from the title object when there is one, else from getTitleName(). The
     * category joins both names: for title "Daily" and issue "N12" it is "ti_Daily_N12". The issue
     * must be non-null.
     */
    public void trackTitleClickAnalyticsEvent(IssueKiosk issueKiosk) {
        ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController().sendEvent(new DefaultAnalyticsEvent()
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, ModuleTrackingImpl.ModuleTrackingType.vl_last_read_click.name())
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "ti_" + (issueKiosk.getTitle() != null ? issueKiosk.getTitle().getName() : issueKiosk.getTitleName()) + "_" + issueKiosk.getName())
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, issueKiosk.getTitle() != null ? issueKiosk.getTitle().getName() : issueKiosk.getTitleName())
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, issueKiosk.getName())
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME, "library")
        );
    }

}
