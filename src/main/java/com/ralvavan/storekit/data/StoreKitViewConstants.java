package com.ralvavan.storekit.data;

public interface StoreKitViewConstants {

    /**
     * Prefix for image URIs that point at app resources rather than network images.
     */
    public static final String ANDROID_RESOURCE_FOR_FRESCO = "res://";

    /**
     * Key of the overlay store element category type.
     */
    public static final String OVERLAY_STORE_ELEMENT_CATEGORY_TYPE = "type";

    /**
     * Overlay store element category type for images.
     */
    public static final String OVERLAY_STORE_ELEMENT_CATEGORY_TYPE_IMAGE = "image";

    /**
     * Overlay store element category type for HTML.
     */
    public static final String OVERLAY_STORE_ELEMENT_CATEGORY_TYPE_HTML = "text/html";

    /**
     * Key of the overlay store element category value.
     */
    public static final String OVERLAY_STORE_ELEMENT_CATEGORY_VALUE = "value";

    /**
     * Defines if category based fragments has transition between each other
     */
    boolean CATEGORY_TRANSITIONS_ENABLED = true;

    /**
     * Defines if issue based fragments has transition between each other (preview -> details for example)
     */
    boolean ISSUE_TRANSITIONS_ENABLED = false;

    /**
     * Defines if preview has transition between issue and preview
     */
    boolean PREVIEW_TRANSITIONS_ENABLED = true;
}
