/*
 * One callback that takes a push's data as string pairs and answers with a boolean.
 */
package com.ralvavan.dp.kioskwidgets.push;

import java.util.Map;

/**
 * Receives the data of a push notification.
 */
public interface PushNotificationListener {

    boolean onPushNotificationReceived(Map<String, String> extras);
}
