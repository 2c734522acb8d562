/*
 * A transparent placeholder layout element with no content or behavior. It marks itself loaded as
 * soon as preload runs, reports zero memory, ignores visible-rect changes and supplies no
 * event-well listener.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;

/**
 * Default Layout element.
 * 
 * @see LayoutElement
 */
public class LEDefault extends LayoutElement<LayoutElementDescription> {

    /**
     * Constructor.
     * 
     * @see LayoutElement#LayoutElement(Context)
     */
    public LEDefault(Context context) {
        super(context);
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription description) {
        super.setLayoutElementDescription(description);

        // Overrides any background so the placeholder stays see-through.
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onUnload() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return null;
    }

    @Override
    public void onPreload() {
        // There is nothing to fetch, so the content state goes straight to Loaded during preload.
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onParentVisibleRectChange(Constants.Rect visibleRectBefore, Constants.Rect visibleRectAfter) {
    }

    @Override
    protected long onComputeMemorySize() {
        return 0;
    }

}
