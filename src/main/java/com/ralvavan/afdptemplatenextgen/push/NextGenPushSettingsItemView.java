/*
 * Shows one title's label with a push-notification switch for that title. Every constructor
 * inflates the layout, gets the per-title push controller and colors the switch. updateModel binds
 * a PushSettingsTitleData and detaches the switch listener while it sets the switch, so binding
 * makes no controller calls. A user toggle subscribes or unsubscribes the bound id through the
 * controller, then forwards the change to an optional extra listener. That extra listener is
 * dropped when the view leaves the window.
 */
package com.ralvavan.afdptemplatenextgen.push;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.PushSettingsTitleControllerInterface;
import com.ralvavan.framework.utils.view.SwitchUtils;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;

public class NextGenPushSettingsItemView extends FrameLayout implements GenericItemObserverInterface<NextGenPushSettingsItemView.PushSettingsTitleData>, CompoundButton.OnCheckedChangeListener {

    /**
     * Mutable row model. The list view changes its enabled and subscribed flags in place and then
     * refreshes the adapter.
     */
    public static class PushSettingsTitleData {
        private String _label;
        private boolean _isSubscribed;
        private boolean _isEnabled;
        /**
         * The id sent to the controller on a toggle. The general row built by the list view uses a
         * null id.
         */
        private String _id;

        public PushSettingsTitleData(String id, String label, boolean isSubscribed, boolean isEnabled) {
            _id = id;
            _label = label;
            _isSubscribed = isSubscribed;
            _isEnabled = isEnabled;
        }

        public boolean isEnabled() {
            return _isEnabled;
        }

        public void setIsEnabled(boolean isEnabled) {
            _isEnabled = isEnabled;
        }

        public String getId() {
            return _id;
        }

        public void setId(String id) {
            _id = id;
        }

        public String getLabel() {
            return _label;
        }

        public void setLabel(String label) {
            _label = label;
        }

        public boolean isSubscribed() {
            return _isSubscribed;
        }

        public void setIsSubscribed(boolean isSubscribed) {
            _isSubscribed = isSubscribed;
        }
    }

    private TextView _titleLabel;
    private SwitchCompat _titlePushSwitch;
    private PushSettingsTitleControllerInterface _controller;
    private PushSettingsTitleData _data;
    /**
     * Called after the controller call on every switch change. It is cleared in
     * onDetachedFromWindow and is not restored on reattach unless it is set again.
     */
    private CompoundButton.OnCheckedChangeListener _onCheckedChangeListener;

    public NextGenPushSettingsItemView(Context context) {
        this(context, null);
    }

    public NextGenPushSettingsItemView(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr.
        this(context, attrs, -1);
    }

    public NextGenPushSettingsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        buildUI();
    }

    /**
     * The four-argument FrameLayout constructor exists from API 21 (LOLLIPOP) onward.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NextGenPushSettingsItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        buildUI();
    }

    public void setTitlePushSwitchColor(@ColorInt int primaryColor, @ColorInt int secondaryColor) {
        // SwitchUtils receives the secondary color before the primary color.
        SwitchUtils.setCheckBoxColors(_titlePushSwitch, secondaryColor, primaryColor);
    }

    public void setCustomOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        _onCheckedChangeListener = onCheckedChangeListener;
    }

    public TextView getTitleLabel() {
        return _titleLabel;
    }

    @Override
    public void updateModel(PushSettingsTitleData data) {
        _data = data;

        if (_data != null) {
            // Without detaching the listener, setChecked would fire onCheckedChanged and send a
            // subscribe or unsubscribe call for a value that came from the model, not from the
            // user.
            _titlePushSwitch.setOnCheckedChangeListener(null);
            _titleLabel.setText(_data.getLabel());
            // A disabled switch still shows the subscribed state but cannot be toggled.
            _titlePushSwitch.setEnabled(_data.isEnabled());
            _titlePushSwitch.setChecked(_data.isSubscribed());
            _titlePushSwitch.setOnCheckedChangeListener(this);
        }
    }


    /**
     * This method is called in constructor to build UI
     */
    protected void buildUI() {
        // Runs from every constructor, so the controller and the child views exist before any
        // updateModel call.
        _controller = NextGen.getInstance().getKioskControllerFactory().getPushSettingsTitleItemController(getContext());

        // attachToRoot true adds the inflated layout as children of this FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.push_settings_item_view, this, true);

        _titleLabel = (TextView) findViewById(R.id.title_label);

        _titlePushSwitch = (SwitchCompat) findViewById(R.id.title_push_control);
        setTitlePushSwitchColor(NextGen.getInstance().getKioskTheme().getPrimaryDarkColor(), NextGen.getInstance().getKioskTheme().getPrimaryDarkColorWithAlpha());
        // Before a model is bound, a toggle skips the controller but still reaches the extra
        // listener.
        _titlePushSwitch.setOnCheckedChangeListener(this);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // With no model there is no id, so only the extra listener is notified.
        if (_data != null) {
            if (isChecked) {
                _controller.subscribeToNotificationByTitle(_data.getId());
            } else {
                _controller.unsubscribeToNotificationByTitle(_data.getId());
            }
        }
        if (_onCheckedChangeListener != null) {
            _onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        _onCheckedChangeListener = null;
    }
}
