/*
 * Implements the stitch list controller interface by storing the context. All three methods have
 * empty bodies, so calls return immediately and never invoke the listener.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;

import com.ralvavan.stitch.presentation.entity.StitchWidgetList;
import com.ralvavan.storekit.controller.interfaces.WidgetStitchListControllerInterface;
import com.ralvavan.storekit.listener.WidgetStitchControllerListener;

public class WidgetStitchListControllerImpl implements WidgetStitchListControllerInterface {
    private Context _context;

    /**
     * Constructor.
     */
    public WidgetStitchListControllerImpl(Context context) {
        super();
        // The context is kept in a field, but none of the methods read it.
        _context = context;
    }

    @Override
    public void loadStitchList(StitchWidgetList stitchWidgetList, WidgetStitchControllerListener listener) {

    }

    @Override
    public void loadStitchListWithId(String id, WidgetStitchControllerListener listener) {

    }

    @Override
    public void stopLoading(String id) {

    }
}
