/*
 * A single getter for the id that tells consumers apart.
 */
package com.ralvavan.dp.kioskwidgets.presentation.consumer;

/**
 * A receiver of a presentation's past events, known by one id so it is told of each event once.
 */
public interface EntityConsumer {

    String getUniqueConsumerID();
}
