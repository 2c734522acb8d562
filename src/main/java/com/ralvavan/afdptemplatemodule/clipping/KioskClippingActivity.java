/*
 * Extends the reader's clipping tool so that a clip saved with the save-file button is also
 * registered with the clipping browser controller for the clipping media directory. The clip is
 * recorded with the title, issue, article and page positions of the current reader state. After
 * the parent saves the bitmap, the activity finishes for every button type and returns the
 * parent's file.
 */
package com.ralvavan.afdptemplatemodule.clipping;

import android.graphics.Bitmap;

import com.ralvavan.dp.kioskwidgets.clippings.ClippingBrowserController;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingMenuBarLayout;

import java.io.File;

public class KioskClippingActivity extends ClippingToolActivity {

    @Override
    protected File saveBitmap(File outPath, Bitmap bitmap, ClippingMenuBarLayout.DefaultButtonType buttonType) {

        File savedFile = super.saveBitmap(outPath, bitmap, buttonType);
        ClippingBrowserController controler = ClippingBrowserController.getControlerFormPath(this, ClippingToolActivity.getOutputClippingMediaDirectory(this).getAbsolutePath());

        if (buttonType == ClippingMenuBarLayout.DefaultButtonType.TYPE_SAVE_FILE) {
            controler.createClip(outPath,
                    bitmap,
                    _target.getAveDocument().getTitleId(),
                    _target.getAveDocument().getIssueId(),
                    _target.getCurrentArticleIndex(),
                    _target.getCurrentLayoutContainer().getCurrentPageIndexInSpread(),
                    _target.getCurrentPageIndex());
        }

        finish();
        return savedFile;
    }
}
