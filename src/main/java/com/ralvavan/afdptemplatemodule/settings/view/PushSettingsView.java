/*
 * Settings panel with two check boxes: one switches push notifications, the other switches
 * automatic download. The child views are looked up once XML inflation finishes, and a controller
 * created there reads and writes the stored preferences. A flag, which may be set before or after
 * inflation, decides whether the download row is shown; after inflation the setter also re-syncs
 * both boxes. Turning push off clears and disables the download option, turning it on enables it
 * again, and a long press on the title shares the device's Firebase token.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.settings.controller.PushSettingsControllerImpl;
import com.ralvavan.afdptemplatemodule.settings.controller.PushSettingsControllerInterface;
import com.ralvavan.framework.utils.view.ButtonUtils;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.utils.firebase.FirebaseUtils;
import com.google.firebase.FirebaseApp;

public class PushSettingsView extends LinearLayout implements CompoundButton.OnCheckedChangeListener
{
    protected AppCompatCheckBox _pushCheckView;
    protected AppCompatCheckBox _downloadCheckView;

    protected TextView _pushText;
    protected TextView _downloadText;
    protected View _separator;

    /**
     * When false, the download box, its label and the separator are hidden, and every download
     * branch below is skipped.
     */
    protected boolean _isAutomaticDownloadEnabled;
    
    /**
     * Only assigned in onFinishInflate, so initCheckedView and onCheckedChanged need inflation to
     * have finished.
     */
    protected PushSettingsControllerInterface _controller;

    public PushSettingsView(Context context)
    {
        super(context);
    }

    public PushSettingsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PushSettingsView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set if the automatic download is enabled or not for the registration.
     *
     * @param isAutomaticDownloadEnabled the new boolean state.
     */
    public void setIsAutomaticDownloadEnabled(boolean isAutomaticDownloadEnabled)
    {
        _isAutomaticDownloadEnabled = isAutomaticDownloadEnabled;
        // Before inflation the views are still null, so only the flag is stored; onFinishInflate
        // applies it later.
        if (_downloadCheckView != null)
        {
            int visibility = isAutomaticDownloadEnabled ? VISIBLE : GONE;
            _downloadCheckView.setVisibility(visibility);
            _downloadText.setVisibility(visibility);
            _separator.setVisibility(visibility);
            // Taps on the label toggle the box only while the row is shown; a null listener drops
            // taps on the hidden row.
            _downloadText.setOnClickListener(!isAutomaticDownloadEnabled ? null : new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    _downloadCheckView.toggle();
                }
            });
            // Re-reads the controller so the newly shown box starts in its stored state and is
            // enabled only when push is on.
            initCheckedView();
        }
    }

    /**
     * Looks up the child views, wires the label taps, creates the controller, then colors and
     * syncs the boxes, in that order.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        final Context context = getContext();
        
        // In the layout editor nothing below runs, so fields and the controller stay null.
        if (isInEditMode()) {
            return;
        }

        _pushCheckView = (AppCompatCheckBox) findViewById(R.id.checkBoxPush);
        _pushText = (TextView) findViewById(R.id.checkBoxTextPush);
        _downloadText = (TextView) findViewById(R.id.checkBoxTextAutoDownload);
        _downloadCheckView = (AppCompatCheckBox) findViewById(R.id.checkBoxAutoDownload);
        _separator = findViewById(R.id.separator);
        
        _pushText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _pushCheckView.toggle();
            }
        });

        if (!_isAutomaticDownloadEnabled)
        {
            _downloadCheckView.setVisibility(GONE);
            _downloadText.setVisibility(GONE);
            _separator.setVisibility(GONE);
        }
        else
        {
            _downloadText.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    _downloadCheckView.toggle();
                }
            });
        }
        // Must exist before initCheckedView below, which reads both preferences from it.
        _controller = new PushSettingsControllerImpl(context);

        // longpress on title should show the user's token
        findViewById(R.id.pushTitle).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                // retrieve and share the currently used token
                FirebaseUtils.getToken(v.getContext(), new FirebaseUtils.FirebaseTokenListener() {
                    @Override
                    public void onTokenReceived(String token, @Nullable FirebaseApp firebaseApp) {
                        if (!TextUtils.isEmpty(token)) {
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            // The subject carries the sender id, or "??" when no Firebase app came
                            // back with the token.
                            share.putExtra(Intent.EXTRA_SUBJECT, "Firebase token/senderId=" + (firebaseApp != null ? firebaseApp.getOptions().getGcmSenderId() : "??"));
                            share.putExtra(Intent.EXTRA_TEXT, token);
                            v.getContext().startActivity(Intent.createChooser(share, "Share Firebase device token"));
                        } else {
                            Toast.makeText(v.getContext(), "Firebase failed to initialize (bad json?)", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // Reports the long press as not consumed.
                return false;
            }
        });

        setColorParams();

        initCheckedView();
    }

    /**
     * Both boxes take the dark primary color of the store-kit kiosk theme and its alpha variant.
     */
    private void setColorParams()
    {
        int primaryDarkColor = StoreKit.getInstance().getKioskTheme().getPrimaryDarkColor();
        int primaryDarkColorWithAlpha = StoreKit.getInstance().getKioskTheme().getPrimaryDarkColorWithAlpha();
        ButtonUtils.setCheckBoxColors(_pushCheckView, primaryDarkColor, primaryDarkColorWithAlpha);
        ButtonUtils.setCheckBoxColors(_downloadCheckView, primaryDarkColor, primaryDarkColorWithAlpha);
    }

    /**
     * Programmatic setChecked calls made while the listener is attached also land here;
     * initCheckedView detaches it to avoid that.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (buttonView == _pushCheckView)
        {
            // Writes happen only when the new state differs from the stored push state, so a
            // repeated event with the same value changes nothing.
            if (isChecked != _controller.isPushNotificationEnabled())
            {
                if (!isChecked)
                {
                    // The stored download preference is cleared first, then the box is unchecked,
                    // so push off always leaves download off.
                    if (_isAutomaticDownloadEnabled)
                    {
                        // Update Library
                        if (_controller.isAutomaticDownloadEnabled())
                        {
                            _controller.setAutomaticDownloadEnabled(false);
                            // The download listener is still attached, so this call also reaches
                            // the branch further down and writes false to the controller once
                            // more.
                            _downloadCheckView.setChecked(false);
                        }

                        // Update UI
                        _downloadCheckView.setEnabled(false);
                    }
                }
                else
                {
                    if (_isAutomaticDownloadEnabled)
                    {
                        // Update UI
                        _downloadCheckView.setEnabled(true);
                    }
                }
                // Runs after the download changes in both directions.
                _controller.activateTextualPush(isChecked);
            }
        }
        else
        {
            // A change on the download box is stored only while the download row is in use.
            if (_isAutomaticDownloadEnabled && buttonView == _downloadCheckView)
            {
                _controller.setAutomaticDownloadEnabled(isChecked);
            }
        }
    }

    /**
     * Set the check box view state from the controller.
     */
    public void initCheckedView()
    {
        // Each box's listener is removed around setChecked, so syncing from the controller never
        // writes the same value back to it.
        boolean pushNotificationEnabled = _controller.isPushNotificationEnabled();
        _pushCheckView.setOnCheckedChangeListener(null);
        _pushCheckView.setChecked(pushNotificationEnabled);
        _pushCheckView.setOnCheckedChangeListener(this);

        if (_isAutomaticDownloadEnabled)
        {
            boolean automaticDownloadEnabled = _controller.isAutomaticDownloadEnabled();
            _downloadCheckView.setOnCheckedChangeListener(null);
            _downloadCheckView.setChecked(automaticDownloadEnabled);
            // The download box can be changed only while push notifications are on.
            _downloadCheckView.setEnabled(pushNotificationEnabled);
            _downloadCheckView.setOnCheckedChangeListener(this);
        }
    }
}
