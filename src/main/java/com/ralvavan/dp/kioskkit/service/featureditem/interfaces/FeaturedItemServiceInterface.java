/*
 * Featured items are looked up by key and sent to a FeaturedItemServiceListener instead of being
 * returned. The get and request methods each have a stop counterpart that takes an id and the same
 * listener type, and hasFeaturedItemsAlreadyBeenRequested lets a caller check first and avoid a
 * repeat request.
 */
package com.ralvavan.dp.kioskkit.service.featureditem.interfaces;

import android.support.annotation.NonNull;
import com.ralvavan.dp.kioskkit.service.featureditem.listener.FeaturedItemServiceListener;

/**
 * Reads and requests the featured items, from the local database and from the server.
 */
public interface FeaturedItemServiceInterface {

    void getFeaturedItemsWithKey(@NonNull String featuredKey, FeaturedItemServiceListener featuredItemServiceListener);

    void requestFeaturedItemsWithKey(String featuredKey, FeaturedItemServiceListener featuredItemServiceListener);

    void stopGetFeaturedItemsWithId(@NonNull String featuredId, FeaturedItemServiceListener featuredItemServiceListener);

    void stopRequestFeaturedItemWithId(@NonNull String featuredId, FeaturedItemServiceListener featuredItemServiceListener);

    boolean hasFeaturedItemsAlreadyBeenRequested(@NonNull String featuredId);

}
