/*
 * Callbacks through which KioskKitInitializedController reports errors, its initialized result and
 * successful content updates.
 */
package com.ralvavan.dp.kioskwidgets.initialize;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Listener on KioskKitController error initialization
 */
public interface KioskKitInitializedListener {

    public void onErrorKioskKitInitializedHappened(ConnectionError error);

    /**
     * refresh carries the initialized flag returned by KioskKitController.
     */
    public void onKioskKitInitialized (boolean refresh);
        
    public void onUpdateSucceed();
    
}
