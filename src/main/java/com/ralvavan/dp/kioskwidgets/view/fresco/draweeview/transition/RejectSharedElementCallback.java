/*
 * Shared-element callback that removes each listed name from the shared-element map, so those
 * views take no part in the transition.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition;

import android.support.v4.app.SharedElementCallback;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RejectSharedElementCallback extends SharedElementCallback {

    private List<String> _rejectedNames = new ArrayList<> ();

    @Override
    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
        super.onMapSharedElements(names, sharedElements);

        // Names absent from the map are ignored.
        for (String name : _rejectedNames) {
            sharedElements.remove(name);
        }
    }

    public void addRejectedName (String name) {
        _rejectedNames.add(name);
    }

    public void removeRejectedName (String name) {
        // List.remove drops only the first match, so a name added twice needs two removals.
        _rejectedNames.remove(name);
    }

    public void clearRejectedNames () {
        _rejectedNames.clear();
    }
}
