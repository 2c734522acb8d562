/*
 * Receives notifications that the render page sends through the JavaScript bridge and passes them
 * to every registered listener. Each notification is a JSON array whose first element names the
 * event. The renderer registers one listener that turns onload, ready and spreadDisplayed into its
 * configuration, readiness and snapshot steps.
 */
package com.ralvavan.dp.reader.layoutelements.translation.render;

import android.webkit.JavascriptInterface;

import com.ralvavan.utils.JsonUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JsTranslationRenderInterface {

    // Notifications.
    private static final String ONLOAD_NOTIFICATION_NAME = "onload";
    private static final String READY_NOTIFICATION_NAME = "ready";
    private static final String SPREAD_DISPLAYED_NOTIFICATION_NAME = "spreadDisplayed";

    /**
     * Copy-on-write list, so listeners can be added or removed while a notification is being
     * delivered.
     */
    protected CopyOnWriteArrayList<TranslationRenderListener> _translationRenders;

    public JsTranslationRenderInterface() {
        _translationRenders = new CopyOnWriteArrayList<>();
    }

    @JavascriptInterface
    public synchronized void handleNotification(String notificationJsonPacket) {
        List<String> _notifications = JsonUtils.createListFromJsonArray(notificationJsonPacket);

        if (!_notifications.isEmpty()) {
            String type = _notifications.get(0);
            if (ONLOAD_NOTIFICATION_NAME.equals(type)) {
                for (TranslationRenderListener translationRender : _translationRenders) {
                    translationRender.onLoad();
                }
            } else if (READY_NOTIFICATION_NAME.equals(type)) {
                for (TranslationRenderListener translationRender : _translationRenders) {
                    translationRender.ready();
                }
            } else if (SPREAD_DISPLAYED_NOTIFICATION_NAME.equals(type)) {
                // spreadDisplayed carries the index as the second element, e.g. a second element
                // of 4 gives index 4; a missing or non-numeric index throws before any listener is
                // called.
                int spreadIndex = Integer.parseInt(_notifications.get(1));
                for (TranslationRenderListener translationRender : _translationRenders) {
                    translationRender.spreadDisplayed(spreadIndex);
                }
            }
        }
    }

    public interface TranslationRenderListener {
        void onLoad();
        void ready();
        void spreadDisplayed(int spreadIndex);
    }

    public void addTranslationRenderListener(TranslationRenderListener translationRender) {
        _translationRenders.add(translationRender);
    }

    public void removeTranslationRenderListener(TranslationRenderListener translationRender) {
        _translationRenders.remove(translationRender);
    }
}
