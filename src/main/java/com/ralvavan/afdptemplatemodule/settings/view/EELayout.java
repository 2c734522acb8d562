/*
 * Vertical layout built in code rather than from XML, holding one button that shares the device's
 * OpenUDID through a send intent.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.support.IntentSupport;

public class EELayout extends LinearLayout {
    public EELayout(Context context) {
        super(context);
        // Every constructor calls buildUi, so each construction path gets the button. Calling
        // buildUi again would add a second button.
        buildUi();
    }

    public EELayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUi();
    }

    public EELayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUi();
    }

    public EELayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUi();
    }

    public void buildUi() {
        setOrientation(VERTICAL);

        // The anonymous Button subclass uses an instance initializer to set its text and click
        // listener as it is created.
        addView(new Button(getContext()) {
            {
                setText("Send Device ID");

                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startMailDeviceIDActivity();
                    }
                });
            }
        });
    }

    public void startMailDeviceIDActivity() {
        String openUDID = DeviceUtils.getOpenUDID(getContext());
        Log.d("NextGen", "Device ID: " + openUDID);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_SUBJECT, "NextGen Device ID");
        // No recipient is set, so the receiving app asks for one. The body puts the ID after a
        // heading line and a blank line.
        intent.putExtra(Intent.EXTRA_TEXT, "Your Device ID: \n\n" + openUDID);

        // The activity starts only when IntentSupport.isIntentAvailable returns true; otherwise
        // the tap does nothing.
        if (IntentSupport.isIntentAvailable(getContext(), intent)) {
            getContext().startActivity(intent);
        }
    }
}
