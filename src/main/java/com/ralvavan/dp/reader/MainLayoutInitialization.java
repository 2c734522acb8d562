/*
 * Works out the usable screen area once the layout gets a real size and passes it to
 * ReaderActivity.initializeScreenSize. The larger of the two gaps between the display size and the
 * view size is taken off both dimensions.
 */
package com.ralvavan.dp.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.widget.LinearLayout;

import com.ralvavan.utils.DeviceUtils;

@SuppressLint("ViewConstructor")
public class MainLayoutInitialization extends LinearLayout
{
    private ReaderActivity _controller = null;

    public MainLayoutInitialization(Context context, ReaderActivity controller)
    {
        super(context);
        _controller = controller;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Zero sizes come before the first real layout and are skipped.
        if ((w != 0) && (h != 0))
        {
            Point actualSize = DeviceUtils.getDisplaySize(getContext());

            int greaterW = actualSize.x;
            int greaterH = actualSize.y;

            int diffW = greaterW - w;
            int diffH = greaterH - h;

            // Example: a 1080x1920 display and a 1080x1776 view give gaps of 0 and 144, so both
            // sides lose 144, giving 936x1776.
            int maxDiff = (diffH > diffW) ? diffH : diffW;

            w = greaterW - maxDiff;
            h = greaterH - maxDiff;

            _controller.initializeScreenSize(w, h);
        }
    }
}
