/*
 * Maps the only binding layout, activity_debug, to ActivityDebugBindingImpl, and maps its root tag
 * back to the layout id.
 */
package com.ralvavan.afdptemplatenextgen;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.ralvavan.afdptemplatenextgen.databinding.ActivityDebugBindingImpl;

/**
 * Maps the module's binding layouts to their binding classes, as the data-binding compiler would
 * generate it: the root of a binding layout carries the tag "layout/&lt;name&gt;_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    private static final String ACTIVITY_DEBUG_TAG = "layout/activity_debug_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_debug) {
            Object tag = view.getTag();
            // The root must carry exactly this tag; any other value, null included, throws instead
            // of building a binding on the wrong view.
            if (ACTIVITY_DEBUG_TAG.equals(tag)) {
                return new ActivityDebugBindingImpl(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_debug is invalid. Received: " + tag);
        }
        // Layouts other than activity_debug have no binding here, so null is returned.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // 0 means no layout matches the tag.
        return ACTIVITY_DEBUG_TAG.equals(tag) ? R.layout.activity_debug : 0;
    }
}
