/*
 * Base class for overlay views stacked over a pager page. It is a FrameLayout that holds the page
 * model it draws for and leaves model switching and teardown to subclasses. Only the Page
 * constructor fills _model; the other constructors leave it null until a subclass's setModel sets
 * it.
 */
package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.model.Page;

public abstract class AbsLayoutPagerPageOverlay extends FrameLayout
{

    protected Page _model;

    public AbsLayoutPagerPageOverlay(Context context)
    {
        super(context);
    }

    public AbsLayoutPagerPageOverlay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AbsLayoutPagerPageOverlay(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public AbsLayoutPagerPageOverlay(Context context, Page pageModel)
    {
        super(context);
        this._model = pageModel;
    }

    public Page getModel()
    {
        return _model;
    }

    public abstract void setModel(Page model);

    public abstract void destroy();

}
