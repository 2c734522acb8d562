/*
 * Acts as a shared event hub for the reader engine. Components register listeners here, and others
 * call the perform methods to broadcast web-link, in-article navigation, animation-end,
 * configuration-change and release events. Typed listeners are kept in one EventListenerList keyed
 * by their interface class. Each perform method fetches the array for its class and calls every
 * entry in turn. Media and sub-layout listeners live in two plain lists, which this class only
 * fills and hands out.
 */
package com.ralvavan.dp.reader.engine;

import android.content.res.Configuration;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.utils.EventListenerList;

import java.util.ArrayList;
import java.util.EventListener;

public class ReaderGlobalListener {

    public interface OnReleasedListener extends EventListener {
        void onReleased(Object object);
    }

    /**
     * Returned by reference from getMediaListeners, so callers see and can change the live list;
     * addMediaListener never adds null.
     */
    private ArrayList<LayoutElementMedia.MediaEventListener> _mediaListeners;
    private ArrayList<LESubLayout.SubLayoutEventListener> _subLayoutListeners;
    /**
     * Holds every typed listener keyed by its interface class; release swaps in a fresh instance
     * rather than clearing this one.
     */
    private EventListenerList _events;

    public ReaderGlobalListener() {
        _mediaListeners = new ArrayList<>();
        _subLayoutListeners = new ArrayList<>();
        _events = new EventListenerList();
    }

    public ArrayList<LayoutElementMedia.MediaEventListener> getMediaListeners() {
        return _mediaListeners;
    }

    public ArrayList<LESubLayout.SubLayoutEventListener> getSubLayoutListeners() {
        return _subLayoutListeners;
    }

    /**
     * OnReleased listeners are dropped only when release replaces the event list.
     */
    public void addOnReleasedListener(OnReleasedListener listener) {
        if (listener != null) {
            _events.add(OnReleasedListener.class, listener);
        }
    }

    public void addMediaListener(LayoutElementMedia.MediaEventListener listener) {
        if (listener != null) {
            _mediaListeners.add(listener);
        }
    }

    public void addSubLayoutListener(LESubLayout.SubLayoutEventListener listener) {
        if (listener != null) {
            _subLayoutListeners.add(listener);
        }
    }

    /**
     * Listeners run in the order the event list returns them for OnGoToWebListener; with none
     * registered the loop does nothing.
     */
    public void performGoToWeb(LayoutElement<?> element, AveActionGoToWeb action) {
        OnGoToWebListener[] listeners = _events.getListeners(OnGoToWebListener.class);

        for (OnGoToWebListener listener : listeners) {
            listener.onGoToWeb(element, action);
        }
    }

    public void performGoToPageInArticle(LayoutContainer container, int articlePosition, int layoutPosition) {
        OnGoToPageInArticleListener[] listeners = _events.getListeners(OnGoToPageInArticleListener.class);

        for (OnGoToPageInArticleListener listener : listeners) {
            listener.onGoToPageInArticle(container, articlePosition, layoutPosition);
        }
    }

    public void performLayoutContainerAnimationEnded(LayoutContainer container) {
        OnLayoutContainerAnimationEndedListener[] listeners = _events.getListeners(OnLayoutContainerAnimationEndedListener.class);

        for (OnLayoutContainerAnimationEndedListener listener : listeners) {
            listener.onAnimationEnded(container);
        }
    }

    /**
     * origin is passed on unchanged, so a null origin reaches every listener as null.
     */
    public void performOnReleased(Object origin) {
        OnReleasedListener[] listeners = _events.getListeners(OnReleasedListener.class);

        for (OnReleasedListener listener : listeners) {
            listener.onReleased(origin);
        }
    }

    public void addOnGoToWebListener(OnGoToWebListener listener) {
        if (listener != null) {
            _events.add(OnGoToWebListener.class, listener);
        }
    }

    public void addOnConfigurationChangedListener(OnConfigurationChangedListener listener) {
        if (listener != null) {
            _events.add(OnConfigurationChangedListener.class, listener);
        }
    }

    public void removeOnConfigurationChangedListener(OnConfigurationChangedListener listener) {
        if (listener != null) {
            _events.remove(OnConfigurationChangedListener.class, listener);
        }
    }

    /**
     * Removing before adding keeps one registration per listener, provided remove drops the
     * earlier entry: adding the same object twice still gives one onGoToPageInArticle call per
     * event.
     */
    public void addOnGoToPageInArticleListener(OnGoToPageInArticleListener listener) {
        if (listener != null) {
            _events.remove(OnGoToPageInArticleListener.class, listener);
            _events.add(OnGoToPageInArticleListener.class, listener);
        }
    }

    public void removeOnGoToPageInArticleListener(OnGoToPageInArticleListener listener) {
        if (listener != null) {
            _events.remove(OnGoToPageInArticleListener.class, listener);
        }
    }

    /**
     * Uses the same remove-then-add step as addOnGoToPageInArticleListener, so a repeated add does
     * not double the onAnimationEnded calls.
     */
    public void addOnLayoutContainerAnimationEnded(OnLayoutContainerAnimationEndedListener listener) {
        if (listener != null) {
            _events.remove(OnLayoutContainerAnimationEndedListener.class, listener);
            _events.add(OnLayoutContainerAnimationEndedListener.class, listener);
        }
    }

    public void removeOnLayoutContainerAnimationEnded(OnLayoutContainerAnimationEndedListener listener) {
        if (listener != null) {
            _events.remove(OnLayoutContainerAnimationEndedListener.class, listener);
        }
    }

    /**
     * A ClassCastException thrown anywhere in the loop, including inside a listener, is printed
     * and ends the dispatch, so listeners after the failing one miss this configuration.
     */
    public void performConfigurationChanged(Configuration configuration) {
        try {
            OnConfigurationChangedListener[] listeners = _events.getListeners(OnConfigurationChangedListener.class);

            for (OnConfigurationChangedListener listener : listeners) {
                listener.onConfigurationChanged(configuration);
            }
        }
        catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the typed listeners are dropped; the media and sub-layout lists keep their entries, and
     * listeners added after this call go into the new list.
     */
    public void release() {
        _events = new EventListenerList();
    }

    public interface OnGoToWebListener extends EventListener {

        public void onGoToWeb(LayoutElement<?> layoutElement, AveActionGoToWeb action);
    }

    public interface OnGoToPageInArticleListener extends EventListener {

        public void onGoToPageInArticle(LayoutContainer layoutContainer, int articlePosition, int layoutPosition);
    }

    public interface OnLayoutContainerAnimationEndedListener extends EventListener {

        public void onAnimationEnded(LayoutContainer layoutContainer);
    }

    public interface OnConfigurationChangedListener extends EventListener {

        public void onConfigurationChanged(Configuration configuration);
    }
}
