package com.ralvavan.afdptemplatemodule.settings;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.ralvavan.framework.utils.view.Pixels;

/**
 * Utility class that allow to handle setting methods.
 */
public class SettingPopupUtils
{
    /**
     * Default dialog width in dpi
     */
    private static final int DEFAULT_DIPS_WIDTH = 400;

    /**
     * dialogWidthInDpi is used as a pixel width as it stands, with no dip conversion; only the
     * default width and the height are converted from dips.
     */
    public static void createDialogFragment(View view, int dialogWidthInDpi, int dialogHeightInDpi)
    {
        int defaultWidth = Pixels.convertDipsToPixels(DEFAULT_DIPS_WIDTH);

        // A width of zero or less falls back to the 400 dip default.
        int minWidth = dialogWidthInDpi > 0 ? dialogWidthInDpi : defaultWidth;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(view.getContext());
        dialogBuilder.setView(view);
        // The dialog is shown before its layout is set, since setLayout on the window takes effect
        // on the dialog that is already shown.
        AlertDialog dialog = dialogBuilder.show();

        //getting width available on screen
        Display display = ((WindowManager)view.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Example: on a 720 px wide screen with a requested width of 1000, the width becomes
        // (int)(720 * 0.9) = 648.
        int availableScreenWidth = size.x;

        //calculating the best width possible depending to screen size in pixels
        if (availableScreenWidth <= minWidth )
        {
            //could be the case if device is a smartphone
            minWidth = (int) (availableScreenWidth * 0.9);//set to 90 percent of the screen
        }

        // A height of zero or less means wrap content.
        if (dialogHeightInDpi > 0)
        {
            //if a height in dpi has been passed as argument, calculating size in pixel
            dialog.getWindow().setLayout(minWidth, Pixels.convertDipsToPixels(dialogHeightInDpi));
        }
        else
        {
            //using wrap_content as may have unpredictable view heights
            dialog.getWindow().setLayout(minWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
