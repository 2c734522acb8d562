package com.ralvavan.dp.kiosksearch.view.adapter;

/**
 * Interface to model displayed item in {@link SearchAdapter}
 */
public interface DisplayableItem {
    /**
     * Identity used by SearchAdapter's diff to decide whether two items are the same entry; it
     * must stay stable across updates.
     */
    String getItemId();
}
