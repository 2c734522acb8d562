/*
 * Gallery spinner that ignores user input. Touch, intercepted touch and generic motion events are
 * refused, and the touch listener consumes nothing. simulateTouchEvent hands an event to the
 * parent class's touch handling, so code can still drive it.
 */
package com.ralvavan.utils.widgets.galleryview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class GalleryAbsSpinnerNoInteraction extends GalleryAbsSpinner
{
    public GalleryAbsSpinnerNoInteraction(Context context)
    {
        super(context);

        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return false;
            }
        });
    }

    public boolean simulateTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        //Disable this
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return false;
    }

}
