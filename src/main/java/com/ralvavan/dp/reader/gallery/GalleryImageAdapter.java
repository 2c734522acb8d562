/*
 * List adapter for gallery images that builds item views through AFGenAdapter and attaches the
 * adapter's shared listener list to each view it hands out. Listeners can be added or removed
 * singly or in bulk, and duplicates are skipped, so the list stays free of repeats.
 */
package com.ralvavan.dp.reader.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of Gallery
 */
public class GalleryImageAdapter extends AFGenAdapter<LEImageDescription> {
	
	/**
	 * Listeners of items 
	 */
	List<GalleryItemListener> _galleryItemListeners = new ArrayList<GalleryItemListener>();
	
	/**
	 * Constructor
	 * @param context
	 * @param listToAdapt
	 * @param galleryItemClass
	 */
    public GalleryImageAdapter(final Context context, List<LEImageDescription> listToAdapt, Class<?> galleryItemClass) {
    	super(context, listToAdapt, galleryItemClass);
    }
    
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
    	// The cast requires galleryItemClass to produce ImageGalleryItem views. Listeners are
    	// attached every time a view is returned, including recycled convertViews, so each view
    	// gets the adapter's current listener list.
    	ImageGalleryItem gallerylv = (ImageGalleryItem) super.getView(position, convertView, parent);
    	gallerylv.addGalleryItemListeners(_galleryItemListeners);
        return gallerylv;
    }
    
    /**
     * @param listeners
     */
    public void addGalleryItemListeners(final List<GalleryItemListener> listeners) {
    	for (GalleryItemListener galleryItemListener : listeners) {
    		// Duplicates are detected with contains, which compares by equals.
    		if (!_galleryItemListeners.contains(galleryItemListener)) {
    			_galleryItemListeners.add(galleryItemListener);
    		}
    	}
    }
    
    /**
     * @param listener
     */
    public void addGalleryItemListener(final GalleryItemListener listener) {
		if (!_galleryItemListeners.contains(listener)) {
			_galleryItemListeners.add(listener);
		}
    }
    
    /**
     * @param listeners
     */
    public void removeGalleryItemListeners(final List<GalleryItemListener> listeners){
    	// A null list is ignored rather than passed to removeAll.
    	if (listeners != null) {
    		_galleryItemListeners.removeAll(listeners);
    	}
    }
    
    /**
     * @param listener
     */
    public void removeGalleryItemListener(final GalleryItemListener listener){
    	_galleryItemListeners.remove(listener);
    }
}
