package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.glasspane.OldAnnotationBar;
import com.ralvavan.dp.reader.glasspane.OldAnnotationView;
import com.ralvavan.dp.reader.glasspane.TocBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.view.AQViewUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Annotation view for the browse bar. Picking an annotation jumps through the BrowseBarListener
 * without animation. The content area has a translucent black background, and every touch the view
 * intercepts is first passed to the listeners added here.
 */
public class AnnotationBarOld extends OldAnnotationView {
    protected TocBar.TocContentAdapter _adapter;

    /**
     * Copy-on-write allows listeners to be added while onInterceptTouchEvent is looping over them,
     * without a ConcurrentModificationException.
     */
    protected CopyOnWriteArrayList<OnTouchListener> _onTouchListeners = new CopyOnWriteArrayList<OnTouchListener>();

    public AnnotationBarOld(Context context, AVEDocument doc, final BrowseBar.BrowseBarListener browseBarListener) {
        super(context);

        OldAnnotationBar.AnnotationBarImpl impl = new OldAnnotationBar.AnnotationBarImpl(context, doc, -1, AQViewUtils.getColor(context, android.R.color.holo_blue_light)) {
            @Override
            public void onGoToLocation(ReaderLocation location) {
                browseBarListener.goToLocation(location, false);
            }
        };
        setAnnotationImpl(impl);
        // The implementation is set on this view first and then bound to it, so each side holds
        // the other.
        impl.bindView(this);

        // 0xCC is alpha 204 out of 255, which is about 80% opaque black.
        _contentView.setBackgroundColor(0xCC000000);

        setColors(Color.WHITE, android.R.color.holo_blue_light);
    }

    public void addOnInterceptTouchListener(OnTouchListener listener) {
        // Null listeners are dropped, so the loop never meets one.
        if (listener != null) {
            _onTouchListeners.add(listener);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        for (OnTouchListener listener : _onTouchListeners) {
            // Listener return values are ignored, so listeners only observe events; whether to
            // intercept is still decided by the superclass.
            listener.onTouch(this, ev);
        }

        return super.onInterceptTouchEvent(ev);
    }

}
