/*
 * Maps each remote Cloud Connector call to a pair of strings: a group key taken from the nested
 * CCPattern enum, and a method key held directly on the constant. Callers read the two through
 * getPattern and getService to address a request. Several constants share a group, and several
 * reuse the same method key in different groups, so only the pair names a single call.
 */
package com.ralvavan.dp.connection;

import android.support.annotation.NonNull;

/**
 * Contains all available Cloud Connector services (API)
 *
 */
public enum CCService {

    // ACCOUNT
    ACCOUNT_CREATE(CCPattern.ACCOUNT, "create"),
    ACCOUNT_LOOKUP(CCPattern.ACCOUNT, "lookup"),
    ACCOUNT_LINK(CCPattern.ACCOUNT, "link"),
    ACCOUNT_UNLINK(CCPattern.ACCOUNT, "unlink"),
    ACCOUNT_METADATA(CCPattern.ACCOUNT, "getMetadata"),

    // RIGHTS
    RIGHTS_UPDATE(CCPattern.RIGHTS, "update"),

    // RESET PASSWORD
    ACCOUNT_RESET_PASSWORD(CCPattern.ACCOUNT, "resetPassword"),

    // CATEGORY
    CATEGORY_GET(CCPattern.CATEGORY, "get"),
    CATEGORY_GET_ALL(CCPattern.CATEGORY, "getAll"),
    CATEGORY_GET_ITEMS(CCPattern.CATEGORY, "getContent"),

    // NAVIGATION MENU
    NAVIGATION_MENU_GET(CCPattern.NAVIGATION_MENU, "get"),

    // ISSUE
    ISSUE_GET(CCPattern.ISSUE, "getByIds"),
    ISSUE_GET_ALL(CCPattern.ISSUE, "getAll"),
    ISSUE_GET_LATEST(CCPattern.ISSUE, "getLatest"),
    ISSUE_SIMPLE_QUERY(CCPattern.ISSUE, "getWithSimpleQuery"),
    ISSUE_GET_WITH_SOURCE(CCPattern.ISSUE, "getIssueAndSource"),
    ISSUE_GET_LATEST_WITH_SOURCE(CCPattern.ISSUE, "getIssueAndSourceForTitle"),
    ISSUE_GET_SOURCE(CCPattern.ISSUE, "getSourceByZaveId"),
    ISSUE_GET_OPENBOOK_SOURCE(CCPattern.ISSUE, "getOpenBookSourceById"),

    @Deprecated
    ISSUE_LEGACY_GET_SOURCE(CCPattern.ISSUE, "getSource"),

    // FEATURED ITEMS
    FEATURED_ITEM_GET(CCPattern.FEATURED_ITEM, "get"),

    // USER LIBRARY
    ISSUE_GET_FROM_LIB(CCPattern.ISSUE, "getUserLibrary"),
    ISSUE_ADD_TO_LIB(CCPattern.ISSUE, "addInUserLibrary"),
    ISSUE_REMOVE_FROM_LIB(CCPattern.ISSUE, "removeFromUserLibrary"),

    // NOTIFICATION
    NOTIFICATION_SUBSCRIBE(CCPattern.NOTIFICATION, "subscribe"),
    NOTIFICATION_LOCATION_UPDATE(CCPattern.NOTIFICATION, "update_location"),
    NOTIFICATION_CHANNELS_UPDATE(CCPattern.NOTIFICATION, "update_channel"),
    NOTIFICATION_UNSUBSCRIBE(CCPattern.NOTIFICATION, "unsubscribe"),

    // SUB
    TITLE_GET_SUBS(CCPattern.TITLE, "getAllCurrentSubscriptions"),
    PURCHASE_GET_ALL_SUBS(CCPattern.PURCHASE, "getUserSubscriptions"),
    /**
     * Same method key as NOTIFICATION_SUBSCRIBE; only the group key ("title" here, "notification"
     * there) tells the two requests apart.
     */
    TITLE_SUBSCRIBE(CCPattern.TITLE, "subscribe"),

    // Acquire Issue
    ISSUE_ACQUIRE(CCPattern.ISSUE, "add"),
    /**
     * Shares the issue group with ISSUE_ACQUIRE but uses the "selectIssue" method key rather than
     * "add".
     */
    ISSUE_ACQUIRE_WITH_SUB(CCPattern.ISSUE, "selectIssue"),

    // Get Acquired issue
    ISSUE_GET_ACQUIRED(CCPattern.ISSUE, "getPurchased"),

    // Reset all purchases for Application & User
    ACCOUNT_RESET_PURCHASES(CCPattern.ACCOUNT, "clean"),

    // RESTORE PURCHASES
    PURCHASE_RESTORE(CCPattern.PURCHASE, "restore"),

    // Application Product
    APP_PRODUCT_GET_FROM_SKU(CCPattern.APP_PRODUCT, "get"),

    // Use Voucher
    VOUCHER_USE(CCPattern.VOUCHER, "redeem"),

    // Remote User Data
    REMOTE_USER_DATA_GET(CCPattern.REMOTE_USER_DATA, "get"),
    REMOTE_USER_DATA_GET_ALL(CCPattern.REMOTE_USER_DATA, "getAll"),
    REMOTE_USER_DATA_ADD(CCPattern.REMOTE_USER_DATA, "add"),
    REMOTE_USER_DATA_REMOVE(CCPattern.REMOTE_USER_DATA, "remove"),

    // SEARCH
    SEARCH(CCPattern.SEARCH, ""),

    // App Metadata
    APP_METADATA_GET(CCPattern.APP_METADATA, ""),

    // Store Model
    STORE_MODEL_GET(CCPattern.STORE_MODEL, "get"),
    STORE_MODEL_LOCALES(CCPattern.STORE_MODEL, "getLocalizations"),

    // Title
    TITLE_GET(CCPattern.TITLE, "get"),
    TITLE_GET_ALL(CCPattern.TITLE, "getAll"),

    // SSO
    SSO_REQUIRE_SAML_AUTHENTICATION(CCPattern.SSO, "requireSamlAuthentication");

    /**
     * Kept private as the enum value, so callers only ever see its string form through getPattern.
     */
    @NonNull
    private CCPattern _pattern;
    @NonNull
    private String _key;

    /**
     * Each constant in this enum passes a CCPattern constant and a string literal, so both fields
     * are set once and never reassigned.
     */
    CCService(CCPattern pattern, String key) {
        _pattern = pattern;
        _key = key;
    }

    /**
     * Returns the method key alone; "get" comes back for CATEGORY_GET, TITLE_GET, STORE_MODEL_GET
     * and others, so it must be paired with getPattern to identify a call.
     */
    @NonNull
    public String getService() {
        return _key;
    }

    /**
     * Resolves the group through the nested enum, e.g. ISSUE_GET_ALL yields "issue" and
     * APP_METADATA_GET yields "getSetupData".
     */
    @NonNull
    public String getPattern() {
        return _pattern.getKey();
    }

    /**
     * Private to CCService, so group keys are reachable only through getPattern; ISSUE alone backs
     * nineteen of the services above.
     */
    private enum CCPattern {
        ACCOUNT("account"),
        APP_METADATA("getSetupData"),
        APP_PRODUCT("applicationProduct"),
        CATEGORY("category"),
        ISSUE("issue"),
        FEATURED_ITEM("featuredItems"),
        NAVIGATION_MENU("navigationMenu"),
        NOTIFICATION("notification"),
        PURCHASE("purchase"),
        REMOTE_USER_DATA("dataUserCollection"),
        RIGHTS("rights"),
        SEARCH("search"),
        SSO("sso"),
        STORE_MODEL("storeModel"),
        TITLE("title"),
        VOUCHER("voucher");

        @NonNull
        private String _key;

        CCPattern(String key) {
            _key = key;
        }

        @NonNull
        public String getKey() {
            return _key;
        }
    }
}
