/*
 * Full-screen variant of the popup activity that reuses all of its parent's setup.
 */
package com.ralvavan.dp.reader.layoutelements.popup;

import android.os.Bundle;

import com.ralvavan.utils.ActivityExtraReference;

/**
 * A popup shown full screen (popup type "full screen"): the popup activity forced to full screen,
 * with the document, description and controller handed to this class.
 */
public class LEPopupFullScreenActivity extends LEPopupActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Extras stored under this class's key are filed again under LEPopupActivity's key so the
        // inherited setup can find them; when there are none, nothing is copied.
        Object[] extras = ActivityExtraReference.getInstance().getExtras(LEPopupFullScreenActivity.class);
        if (extras != null)
        {
            ActivityExtraReference.getInstance().putExtras(LEPopupActivity.class, extras);
        }
        // The flag is set before super.onCreate so it is already in the intent when the parent's
        // setup runs.
        getIntent().putExtra(EXTRA_FORCE_FULL_SCREEN, true);
        super.onCreate(savedInstanceState);
    }
}
