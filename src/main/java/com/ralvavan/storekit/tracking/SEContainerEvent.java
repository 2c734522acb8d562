package com.ralvavan.storekit.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Kiosk element event that also names the container its item was shown in; the name stays null
 * until it is set.
 */
public interface SEContainerEvent
        extends KioskElementEvent {

    /**
     * Gets the container name.
     *
     * @return the parent container name.
     */
    @Nullable
    String getItemName();

    /**
     * Sets the container name.
     *
     * @param itemName the container name
     * @return the current SEContainerEvent for method chaining
     */
    @NonNull
    SEContainerEvent setItemName(String itemName);
}
