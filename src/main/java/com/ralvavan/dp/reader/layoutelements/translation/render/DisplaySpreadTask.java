/*
 * Task that carries a DisplaySpreadParameter together with a RenderListener. Its background and
 * post-execute steps do nothing, so callers use it only to hold data.
 */
package com.ralvavan.dp.reader.layoutelements.translation.render;

import com.ralvavan.utils.os.Task;

public class DisplaySpreadTask extends Task<DisplaySpreadParameter, Void> {
    private RenderListener _renderListener;

    public DisplaySpreadTask(DisplaySpreadParameter displaySpreadParameter, RenderListener renderListener) {
        super(displaySpreadParameter);
        this._renderListener    = renderListener;
    }

    public RenderListener getRenderListener() {
        return _renderListener;
    }

    public DisplaySpreadParameter getDisplaySpreadParameter() {
        return getData();
    }

    @Override
    public boolean equals(Object object) {
        // Two tasks count as equal when their spread indexes match, whatever their listeners or
        // URLs are.
        DisplaySpreadTask rightTask = (DisplaySpreadTask) object;
        return _data.getSpreadIndex() == rightTask.getDisplaySpreadParameter().getSpreadIndex();
    }

    @Override
    public Void doInBackground() {
        return null;
    }

    @Override
    public void postExecute(Void result) {

    }
}
