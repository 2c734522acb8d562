package com.ralvavan.storekit.lifecycle;

/**
 * Lifecycle handler of StoreKit. StoreKit keeps a field of this type but no code calls a member
 * of it; the foreground work is done by
 * {@link com.ralvavan.storekit.lifecycle.foreground.RefreshUserRights}.
 */
public class StoreKitLifecycleHandler {
}
