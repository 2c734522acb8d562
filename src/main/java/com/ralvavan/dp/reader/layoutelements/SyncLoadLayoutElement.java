/*
 * Base for layout elements that report the end of loading through a callback, with a listener the
 * owner sets before loading.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public abstract class SyncLoadLayoutElement<T extends LayoutElementDescription> extends LayoutElement<T> {

    /**
     * Listener set by the owner. The shown code never calls it.
     */
    protected LayoutElementSyncLoadListener _syncLoadListener;

    public SyncLoadLayoutElement(Context context) {
        super(context);
    }

    public LayoutElementSyncLoadListener getSyncLoadListener() {
        return _syncLoadListener;
    }

    public void setSyncLoadListener(LayoutElementSyncLoadListener syncLoadListener) {
        _syncLoadListener = syncLoadListener;
    }

    @Override
    public boolean needTimeToLoad() {
        return true;
    }

    public interface LayoutElementSyncLoadListener {
        public void onLoadingEnd(SyncLoadLayoutElement<?> le);
    }
}
