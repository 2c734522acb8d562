/*
 * Settings row with a checkbox that turns analytics on or off, plus a description in which the
 * analytics URL can be tapped. The stored flag from ModuleSharedPrefManager seeds the checkbox.
 * User changes are written back and applied to the trackers through enableAppTracking, and the
 * state is written again when the view leaves the window. Construction order matters: init must
 * run before setColorParams, which styles the checkbox that init looks up.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherImpl;
import com.ralvavan.dp.reader.stats.StatsController;
import com.ralvavan.firebaseanalytics.FirebaseAnalyticsController;
import com.ralvavan.framework.utils.view.ButtonUtils;
import com.ralvavan.ratlibrary.RatAnalyticsController;
import com.ralvavan.storekit.StoreKit;

/**
 * Analytic Settings UI
 * Show switch to enable or disable analytics
 */
public class AnalyticsSettingsView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    protected TextView _analyticsText;
    protected TextView _analyticsDescriptionText;
    protected AppCompatCheckBox _analyticsCheckView;
    /**
     * Holds the stored analytics flag. initCheckedView reads it, and it is written on every real
     * change and again on detach.
     */
    protected ModuleSharedPrefManager _kioskModuleSharePreference;

    public AnalyticsSettingsView(Context context) {
        this(context, null);
    }

    public AnalyticsSettingsView(Context context, AttributeSet attrs) {
        // Passes -1 as defStyle, so both shorter constructors end in the three-argument one and
        // get the same layout, content and colors.
        this(context, attrs, -1);
    }

    public AnalyticsSettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        defineLayoutParams();
        init();
        setColorParams();
    }

    /**
     * Enable or disable Analytics session
     *
     * @param enable true: enable tracking, false otherwise
     */
    public static void enableAppTracking(boolean enable) {
        // Sets the same value in four places so that both analytics controllers and both static
        // switches agree; changing only some of them would leave the others out of step.
        RatAnalyticsController.enableRat(enable);
        FirebaseAnalyticsController.enableFirebase(enable);
        AnalyticsDispatcherImpl.sAppTrackingEnable = enable;
        StatsController.sAppTrackingEnable = enable;
    }

    public static void clickify(TextView view, final String clickableText, final OnSpanClickListener listener) {
        // Null or empty target text leaves the view unchanged, as does text that is not found.
        // Only the first occurrence gets the span.
        if (clickableText == null || clickableText.length() <= 0) {
            return;
        }

        CharSequence text = view.getText();
        String string = text.toString();
        ClickSpan span = new ClickSpan(listener);

        // For example, the text "Read the site now" with clickableText "the site" gives start 5
        // and end 13, and the span covers exactly that range.
        int start = string.indexOf(clickableText);
        int end = start + clickableText.length();
        if (start == -1) {
            return;
        }

        if (end > start) {
            // Text that is already Spannable is changed in place. Otherwise a SpannableString copy
            // gets the span and replaces the view's text, since plain text cannot carry spans.
            if (text instanceof Spannable) {
                ((Spannable) text).setSpan(span, start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                SpannableString s = SpannableString.valueOf(text);
                s.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.setText(s);
            }

            // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod, so
            // that method is installed unless it is already present.
            MovementMethod m = view.getMovementMethod();
            if ((m == null) || !(m instanceof LinkMovementMethod)) {
                view.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    private void defineLayoutParams() {
        setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int paddingOffset = (int) getResources().getDimension(R.dimen.settings_layout_padding);
        setPadding(paddingOffset, paddingOffset, paddingOffset, paddingOffset / 2);

        // Add an animation when elements are removed.
        setLayoutTransition(new LayoutTransition());
        setLayoutParams(params);
    }

    private void setColorParams() {
        int darkColor = StoreKit.getInstance().getKioskTheme().getPrimaryDarkColor();
        int customColor = StoreKit.getInstance().getKioskTheme().getPrimaryDarkColorWithAlpha();
        ButtonUtils.setCheckBoxColors(_analyticsCheckView, darkColor, customColor);
    }

    private void init() {

        // Get the Analytics description url
        final String analyticsUrl = getResources().getString(R.string.analytics_description_url);
        // Stays empty when no URL is configured. The description then gets an empty argument, and
        // clickify later returns early on the empty URL.
        String analyticsUrlFormated = "";
        if (!TextUtils.isEmpty(analyticsUrl)) {
            // The format resource receives the URL twice, and toString on the Html.fromHtml result
            // drops any markup, leaving plain text to insert into the description string.
            analyticsUrlFormated = Html.fromHtml(getResources().
                    getString(R.string.analytics_description_formated_url, analyticsUrl, analyticsUrl)).
                    toString();
        }

        // Inflate Analytics Settings view
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.settings_analytics_view, this, true);

        // Must be assigned before initCheckedView runs at the end of this method, because that
        // method reads it.
        _kioskModuleSharePreference = ModuleKiosk.getInstance().getKioskControllerFactory().getSharePreferenceController();
        _analyticsCheckView = (AppCompatCheckBox) findViewById(R.id.checkBoxAnalytics);
        _analyticsText = (TextView) findViewById(R.id.checkBoxTextAnalytics);
        _analyticsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label toggles the checkbox, which then fires onCheckedChanged like a
                // direct tap would.
                _analyticsCheckView.toggle();
            }
        });
        _analyticsDescriptionText = (TextView) findViewById(R.id.analyticsDescription);
        _analyticsDescriptionText.setText(Html.fromHtml(getResources().getString(R.string.analytics_description_text, analyticsUrlFormated)));
        // Makes links in the HTML description respond. clickify then adds its own span over the
        // raw URL text, which opens it through KioskUtils.goToWeb.
        _analyticsDescriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        clickify(_analyticsDescriptionText, analyticsUrl, new OnSpanClickListener() {
            @Override
            public void onClick() {
                KioskUtils.goToWeb(getContext(), Uri.parse(analyticsUrl));
            }
        });

        // initialize the enabling/disabling switch
        initCheckedView();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if ((buttonView == _analyticsCheckView)) {
            // Acts only when the new state differs from the stored one, so an event carrying the
            // same value neither rewrites the preference nor re-applies tracking.
            if (isChecked != _kioskModuleSharePreference.isAnalyticsEnable()) {
                _kioskModuleSharePreference.enableAnalytics(isChecked);
                enableAppTracking(isChecked);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // On detach the checkbox state is written and applied unconditionally, whether or not it
        // changed.
        _kioskModuleSharePreference.enableAnalytics(_analyticsCheckView.isChecked());
        enableAppTracking(_analyticsCheckView.isChecked());
        super.onDetachedFromWindow();
    }

    public void initCheckedView() {
        boolean isAnalyticsEnable = _kioskModuleSharePreference.isAnalyticsEnable();
        // The listener is removed while the stored value is set, so seeding the checkbox does not
        // run onCheckedChanged; it is then attached again.
        _analyticsCheckView.setOnCheckedChangeListener(null);
        _analyticsCheckView.setChecked(isAnalyticsEnable);
        _analyticsCheckView.setOnCheckedChangeListener(this);
    }

    public interface OnSpanClickListener {
        void onClick();
    }

    public static class ClickSpan extends ClickableSpan {
        private OnSpanClickListener mListener;

        public ClickSpan(OnSpanClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            // With a null listener the tap does nothing.
            if (mListener != null) {
                mListener.onClick();
            }
        }
    }
}
