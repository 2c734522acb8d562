package com.ralvavan.stitch.presentation.service.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Interface describing what should be implemented if you want to create a model to dispatch on {@link ITracking#onTrackEvent(GlobalStitchEvent)}
 */
public interface GlobalStitchEvent {

    /////////////////////////////
    //////////////// TYPES
    ////////////////////////////

    /** Event sent every time the user click on a stitch banner carousel element */
    public static final int TYPE_SM_BANNER_CLICK = 0;
    /** Event sent every time the user click on a stitch list element */
    public static final int TYPE_SM_LIST_MORE = 1;
    /** Event sent every time the user click on a stitch grid element */
    public static final int TYPE_SM_GRID_MORE = 2;
    /** Event sent every time the user click on a Native View Element */
    public static final int TYPE_SM_NATIVEVIEW_CLICK = 3;
    /** Event sent every time the user click on a stitch spotlight element */
    public static final int TYPE_SM_SPOTLIGHT_CLICK = 4;
    /** Event sent every time the user click on a stitch feature item element */
    public static final int TYPE_SM_FEATURE_ITEM_CLICK = 5;
    /** Event sent every time the user click on a stitch list item element */
    public static final int TYPE_SM_LIST_ITEM_CLICK = 6;
    /** Event sent every time the user click on a stitch grid item element */
    public static final int TYPE_SM_GRID_ITEM_CLICK = 7;
    /** Event sent every time a video is about to start (ie. user will click on play) */
    public static final int TYPE_SM_VIDEO_START = 8;
    /** Event sent every time the user changes language preference */
    public static final int TYPE_SM_LANGUAGE_SWITCH = 9;
    /** Event sent every time someone try to purcahse a new issue */
    public static final int TYPE_ISSUE_PURCHASE = 10;
    /** Event sent every time a purcahse is a.. success ! */
    public static final int TYPE_ISSUE_PURCHASE_SUCCESS = 11;
    /** Event sent every time a purcahse is a fail.. */
    public static final int TYPE_ISSUE_PURCHASE_FAIL = 12;
    /** Event sent every time someone try to download a new issue */
    public static final int TYPE_ISSUE_DOWNLOAD = 13;
    /** Event sent every time a download is a fail.. */
    public static final int TYPE_ISSUE_DOWNLOAD_FAIL = 14;
    /** Event sent every time a download is a .. success ! */
    public static final int TYPE_ISSUE_DOWNLOAD_SUCCESS = 15;
    /** Event sent every time someone has cancel an on-going download */
    public static final int TYPE_ISSUE_DOWNLOAD_CANCEL = 16;
    /** Event sent every time someone opens a given issue */
    public static final int TYPE_ISSUE_READ = 17;
    /** Event sent every time someone subscribes to a title (whatever is the subscription period */
    public static final int TYPE_TITLE_SUBSCRIBE = 18;
    /** Event sent every time someone clicks on the search magnifier */
    public static final int TYPE_SEARCH_ICON_CLICK = 19;
    /** Event sent every time someone perfoms a search request */
    public static final int TYPE_SEARCH_REQUEST = 20;
    /** Event sent every time someone clicks on a search result */
    public static final int TYPE_SEARCH_RESULT_CLICK = 21;
    /** Event sent every time someone hits the "share via..." button */
    public static final int TYPE_SHARE = 22;

    // AUTO INCREMENT FROM 30 TO 33

    /** Event sent every time someone redeems vouchers from the KsClubActivity (success) */
    public static final int KS_VOUCHERS_SUCCESS = 30;
    /** Event sent every time someone redeems vouchers from the KsClubActivity (fail) */
    public static final int KS_VOUCHERS_FAIL = 31;
    /** Event sent every time someone clicks on a deeplink from the KsClubActivity */
    public static final int KS_DEEPLINK = 32;
    /** Event sent every time someone clicks on the mail support button from the KsClubActivity */
    public static final int KS_MAIL_SUPPORT = 33;

    /**
     * Retrieves the type of current event
     *
     * @return one of the TYPE_* or KS_* constants of {@link GlobalStitchEvent}
     */
    int getType();

    /**
     * Sets current event type
     *
     * @param type value of new type
     */
    @NonNull
    GlobalStitchEvent setType(int type);

    /**
     * Retrieves any metadata available for current event
     *
     * @return a metadata information (can be null)
     */
    @Nullable
    String getMetadata();

    /**
     * Sets metadata information of current event
     *
     * @param metaData value of metadata
     */
    @NonNull
    GlobalStitchEvent setMetadata(String metaData);

    /**
     * Retrieves any {@link Exception} if available
     *
     * @return current {@link Exception} (can be null)
     */
    @Nullable
    Exception getException();

    /**
     * An any exception arrives during action performed by the event, you can set it:
     * This is the case, for example, for a Purchase request which has failed.
     *
     * @param exception {@link Exception} to set for current event
     */
    @NonNull
    GlobalStitchEvent setException(Exception exception);

    /**
     * Retrieves the view name from current view when event is triggered
     *
     * @return view name
     */
    @NonNull
    String getCurrentViewName();

    /**
     * Sets the view name from current view when event is triggered
     *
     * @param currentViewName name of the view
     */
    @NonNull
    GlobalStitchEvent setCurrentViewName(String currentViewName);

    /**
     * @return timestamp Gets event generation time
     */
    long getTimestamp();

    /**
     * Sets event generation time
     *
     * @param timestamp time of the event to set
     */
    @NonNull
    GlobalStitchEvent setTimestamp(long timestamp);
}
