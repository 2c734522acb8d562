/*
 * Holds the single sort criterion, INTERVAL, that subscription sorting can use.
 */
package com.ralvavan.storekit.view.detailview.subscription.utils;

/**
 * Sort criteria of {@link SubscriptionComparator}.
 */
public enum SubscriptionComparatorType {
    INTERVAL
}
