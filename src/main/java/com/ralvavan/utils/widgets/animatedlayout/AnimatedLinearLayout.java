/*
 * LinearLayout that owns an AnimatedLayoutController for itself, created in every constructor. It
 * passes each new set of layout params to the controller so the controller's expanded size tracks
 * them.
 */
package com.ralvavan.utils.widgets.animatedlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AnimatedLinearLayout extends LinearLayout
{
    private AnimatedLayoutController _animatedLayout;

    public AnimatedLinearLayout(Context context)
    {
        super(context);
        init();
    }

    public AnimatedLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public AnimatedLinearLayout(Context context, AttributeSet attrs, int layout)
    {
        super(context, attrs, layout);
        init();
    }

    protected void init()
    {
        _animatedLayout = new AnimatedLayoutController(this);
    }

    public AnimatedLayoutController getAnimatedLayoutController()
    {
        return _animatedLayout;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        // The controller's animation writes the height straight into the params rather than
        // through this method, so animating does not overwrite the stored target.
        _animatedLayout.initializeLayoutParams(params.width, params.height);
    };
}
