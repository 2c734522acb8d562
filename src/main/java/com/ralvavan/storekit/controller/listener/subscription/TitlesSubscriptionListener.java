/*
 * Returns the found titles alongside the asked ids; failures arrive through the inherited error
 * callback.
 */
package com.ralvavan.storekit.controller.listener.subscription;

import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * Receives the titles found for the asked ids.
 */
public interface TitlesSubscriptionListener extends SubscriptionErrorListener {

    void callback(List<Title> titles, List<String> titleIds);
}
