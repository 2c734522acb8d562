/*
 * Callback interface that delivers one Title together with the ConnectionError of the request that
 * produced it.
 */
package com.ralvavan.dp.kioskkit.service.subscription.listener;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

public interface TitleForSubscriptionListener {

    void callback(Title title, ConnectionError error);

}
