/*
 * Relays page notifications to Java listeners: the page calls the annotated onMutation, which
 * calls every registered listener in the order they were added.
 */
package com.ralvavan.dp.reader.layoutelements.translation.oldrenderonewebviewpertranslation;

import android.webkit.JavascriptInterface;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * JavaScript bridge ("JsInterface") of the translation page: the page calls onMutation() when its
 * content or an animation changed, and the listeners render again.
 */
public class JsInterface
{
    public interface MutationListener
    {
        void onMutation();
    }

    /**
     * A copy-on-write list lets a listener be added while a notification from the WebView's
     * JavaScript thread is iterating, without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<MutationListener> _mutationListeners = new CopyOnWriteArrayList<>();

    @JavascriptInterface
    public void onMutation()
    {
        for (MutationListener listener : _mutationListeners)
        {
            listener.onMutation();
        }
    }

    /**
     * Adding the same listener twice makes it run twice for each mutation.
     */
    public void addMutationListener(MutationListener listener)
    {
        _mutationListeners.add(listener);
    }
}
