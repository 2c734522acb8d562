/*
 * Handles the end of a multi-value animation on a layout container. It detaches itself from the
 * animation manager, reactivates the touch event layout, and starts the reader's article pager if
 * the pager has not yet been loaded. The other three animation callbacks do nothing.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainerAnimManager;
import com.ralvavan.utils.AnimationMultiple;

public class ReaderViewAnimationMultipleListener implements AnimationMultiple.AnimationMultipleListener {

    protected Context _context;
    protected ReaderView _readerView;

    public ReaderViewAnimationMultipleListener(Context context, ReaderView readerView) {
        _context = context;
        _readerView = readerView;
    }

    @Override
    public void onAnimationMultipleStarted(Object source) {

    }

    @Override
    public void onAnimationMultipleChanged(Object source, float[] positions) {

    }

    @Override
    public void onAnimationMultipleEnded(Object source) {
        // The source must be a LayoutContainerAnimManager, or the cast throws. Clearing its
        // listener stops any further callbacks to this instance.
        LayoutContainerAnimManager layoutContainerAnimManager = (LayoutContainerAnimManager) source;
        layoutContainerAnimManager.setAnimationMultipleListener(null);

        EventWellLayout.getInstance(_context).activate();

        // The flag is set before load and start, so later animation ends do not load the pager
        // again.
        if (_readerView.getPagerArticles().isEnableLoadCalled() == false) {
            _readerView.getPagerArticles().enableLoadCalled(true);
            _readerView.getPagerArticles().load();
            _readerView.getPagerArticles().start();
        }
    }

    @Override
    public void onAnimationMultipleStopped(Object source) {

    }

}
