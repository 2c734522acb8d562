/*
 * Subclass of ReaderViewAnimationMultipleListener for reading motions that adds no state or
 * behaviour of its own. The constructor and all four overrides hand their arguments straight to
 * the parent, so it behaves exactly like the parent.
 */
package com.ralvavan.dp.reader.readingmotion;

import android.content.Context;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.ReaderViewAnimationMultipleListener;

/**
 * Animation listener for reading motions; every notification is passed on
 * to {@link ReaderViewAnimationMultipleListener}.
 */
public class ReadingMotionAnimationMultipleListener extends ReaderViewAnimationMultipleListener
{


    /**
     * Passes both arguments to the parent unchanged; this class keeps no fields.
     */
    public ReadingMotionAnimationMultipleListener(Context context, ReaderView readerView)
    {

        super(context, readerView);
    }

    @Override
    public void onAnimationMultipleStarted(Object obj)
    {
        super.onAnimationMultipleStarted(obj);
    }

    @Override
    public void onAnimationMultipleChanged(Object obj, float[] values)
    {
        // The values array is passed by reference, so the parent sees the same array the caller
        // passed.
        super.onAnimationMultipleChanged(obj, values);
    }

    @Override
    public void onAnimationMultipleEnded(Object obj)
    {
        super.onAnimationMultipleEnded(obj);
    }

    @Override
    public void onAnimationMultipleStopped(Object obj)
    {
        super.onAnimationMultipleStopped(obj);
    }
}
