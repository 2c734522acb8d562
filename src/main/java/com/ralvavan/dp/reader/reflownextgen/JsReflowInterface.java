package com.ralvavan.dp.reader.reflownextgen;

import android.webkit.JavascriptInterface;

import com.ralvavan.utils.JsonUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives notifications from the page's JavaScript and forwards the recognised ones to registered
 * listeners.
 */
public class JsReflowInterface {

    private static final String SET_CURRENT_ARTICLE_OK_NOTIFICATION_NAME = "setCurrentArticleOk";

    /**
     * Copy-on-write so listeners can be added or removed while a notification is being dispatched
     * without breaking the iteration.
     */
    protected CopyOnWriteArrayList<ReflowListener> _reflowListeners;

    public JsReflowInterface() {
        _reflowListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Javascript to java call. DON'T RENAME THIS METHOD !
     * We get notifications by this.
     *
     * @param parameters : json param that context the name of the notification and
     *                   the potential params.
     */
    @JavascriptInterface
    public synchronized void handleNotification(String parameters) {
        List<String> args = JsonUtils.createListFromJsonArray(parameters);
        // The notification name is the first element of the JSON array. An empty array, or any
        // other name, is ignored.
        if (!args.isEmpty() && SET_CURRENT_ARTICLE_OK_NOTIFICATION_NAME.equals(args.get(0))) {
            for (ReflowListener reflowListener : _reflowListeners) {
                reflowListener.onSetCurrentArticleOk();
            }
        }
    }

    public void addReflowListener(ReflowListener reflowListener) {
        _reflowListeners.add(reflowListener);
    }

    public void removeReflowListener(ReflowListener reflowListener) {
        _reflowListeners.remove(reflowListener);
    }

    public interface ReflowListener {

        void onSetCurrentArticleOk();
    }

}
