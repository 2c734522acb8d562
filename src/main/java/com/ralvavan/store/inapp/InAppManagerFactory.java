package com.ralvavan.store.inapp;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * Factory to create the right InAppManager instance
 */
public class InAppManagerFactory {

    /**
     * List of allowed stores
     */
    private ArrayList<InAppStoreProfile> _allowedStores;

    /**
     * Constructor
     */
    public InAppManagerFactory() {
        _allowedStores = new ArrayList<InAppStoreProfile>();
    }

    /**
     * Add an allowed InAppStoreProfile
     *
     * @param storeProfile profile to allow
     */
    public void addAllowedStoreProfile(InAppStoreProfile storeProfile) {
        _allowedStores.add(storeProfile);
    }

    /**
     * Create an InAppManager for each allowed store profile and request its
     * billing support; the listener is notified for each created manager.
     *
     * @param context
     */
    public void createInAppManager(Context context, final OnInAppManagerInitializedListener onStoreInitializedListener) {
        // Only the local reference is kept; every created manager is handed to the listener and
        // none is returned.
        InAppManager inAppManager = null;
        InAppManager inAppManagerToCheck = null;
        InAppManager.InAppBillingSupportedListener billingSupportListener;

        // Profiles are tried in enum order; profiles without a class path, or whose class cannot
        // be loaded, are skipped, so the listener may be called once per store or never.
        for (final InAppStoreProfile storeProfile : InAppStoreProfile.values()) {

            // Check if the profile is allowed
            if (_allowedStores.isEmpty() || _allowedStores.contains(storeProfile)) {
                inAppManagerToCheck = instantiateInAppManager(context, storeProfile);

                inAppManager = inAppManagerToCheck;
                if (inAppManager != null) {
                    billingSupportListener = new InAppManager.InAppBillingSupportedListener() {
                        @Override
                        public void onInAppBillingSupported(InAppManager inAppManager, boolean billingSupported, boolean subscriptionSupported) {
                            if (onStoreInitializedListener != null) {
                                // The second argument carries subscriptionSupported;
                                // billingSupported is dropped, so the listener's isInAppSupported
                                // reflects subscriptions only.
                                onStoreInitializedListener.onInAppManagerInitialized(inAppManager,subscriptionSupported);
                            }
                        }
                    };
                    // check if InApp billing is supported
                    inAppManager.requestInAppBillingSupported(billingSupportListener);
                }
            }
        }
    }

    /**
     * Instantiate an InAppManager by its class path
     *
     * @param context
     * @param storeProfile
     * @return the created manager, or null if it could not be created
     */
    private InAppManager instantiateInAppManager(Context context, InAppStoreProfile storeProfile) {
        InAppManager inAppManager = null;
        if (storeProfile.getManagerClassPath() != null) {
            try {
                // Loading by name lets store implementations be absent from the build; a missing
                // class ends in the catch and yields null.
                Class<?> storeManagerClass = Class.forName(storeProfile.getManagerClassPath());
                Class<?>[] paramTypes = {Context.class};
                Object[] params = {context};
                // Requires a constructor with exactly one Context parameter; any other signature
                // fails with NoSuchMethodException.
                Constructor<?> constructor = storeManagerClass.getDeclaredConstructor(paramTypes);
                inAppManager = (InAppManager) constructor.newInstance(params);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return inAppManager;
    }

    /**
     * @hide
     */
    public enum InAppStoreProfile {
        /**
         * UNDEFINED and NONE have no manager class, so no manager is ever created for them.
         */
        UNDEFINED(null, "Application Store"),
        GOOGLE("com.ralvavan.store.inapp.google.GoogleInAppBillManager", "Google Play Store"),
        AMAZON("com.ralvavan.store.inapp.amazon.AmazonInAppManager", "Amazon App-Shop"),
        NONE(null, "Application Store");

        private String _managerClassPath;
        private String _displayName;

        InAppStoreProfile(String managerClassPath, String displayName) {
            this._managerClassPath = managerClassPath;
            this._displayName = displayName;
        }

        public String getManagerClassPath() {
            return _managerClassPath;
        }

        /**
         * These setters change the shared enum constant for the whole process, affecting every
         * later factory call.
         */
        public void setManagerClassPath(String classPath) {
            this._managerClassPath = classPath;
        }

        public String getDisplayName() {
            return _displayName;
        }

        public void setDisplayName(String displayName) {
            this._displayName = displayName;
        }
    }

    public interface OnInAppManagerInitializedListener {
        void onInAppManagerInitialized(InAppManager inAppBillManager, boolean isInAppSupported);
    }
}
