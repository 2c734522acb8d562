package com.ralvavan.stitch.presentation.service.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.stitch.presentation.service.listener.StitchCoordinatorListener;

import java.util.Locale;

/**
 * Coordinator contract for stitch lookups. The get* methods deliver results on the main thread,
 * while the request* methods deliver them on the thread that performs the work. Each get or
 * request call has a stop counterpart that takes the same key, locale or oid, and listener, so the
 * same values must be passed to detach that listener. A null locale asks for the "default" stitch,
 * which may lack title, description or articles. List lookups expect an issue oid, not a title
 * oid. The forceRequest overloads skip both the memory and disk caches. The
 * hasAlreadyBeenRequested checks report only requests still running, which lets callers avoid
 * starting a duplicate.
 */
public interface StitchCoordinatorInterface {

    /**
     * Request to get a stitch by its key {@link Stitch#getKey()}<br></br>
     * An asynchronous call is made and result will always be in the main thread. Be aware to not call directly synchronous request into this "listener"
     * StichService will try to get if from disk if it has already been asked (Not in memory). If not, It'll try a network call via stitch referential.
     *
     * @param key               always mandatory
     * @param stitchListener    listener notified in the main thread
     */
    void getStitchWithKey(@NonNull String key, StitchCoordinatorListener stitchListener);

    /**
     * Request to get a stitch by its key {@link Stitch#getKey()} & language<br></br>
     * An asynchronous call is made and result will always be in the main thread. Be aware to not call directly synchronous request into this "listener"
     * StichService will try to get if from disk if it has already been asked (Not in memory). If not, It'll try a network call via stitch referential.
     *
     * @param key               always mandatory
     * @param locale            locale you want to get the stitch for. Can be null to get a "default" stitch. A default stitch most of the time does'nt contains title / description / articles...
     * @param stitchListener    listener notified in the main thread
     */
    void getStitchWithKeyAndLocale(@NonNull String key, @Nullable Locale locale, boolean shouldRequestFromStitchReferentialIfNotFound, StitchCoordinatorListener stitchListener);

    /**
     * Same as {@link #getStitchWithKey(String, StitchCoordinatorListener)} for {@link #stopRequestStitchWithKey(String, Locale, StitchCoordinatorListener)} methods.
     * @see #getStitchWithKey(String, StitchCoordinatorListener)
     */
    void stopGetStitchWithKey(@NonNull String key, @Nullable Locale locale, StitchCoordinatorListener stitchListener);

    /**
     * Same as {@link #getStitchWithKey(String, StitchCoordinatorListener)} for {@link #stopGetStitchWithKey(String, Locale, StitchCoordinatorListener)} methods.
     * @see #getStitchWithKey(String, StitchCoordinatorListener)
     */
    void stopGetStitchWithKey(@NonNull String key, StitchCoordinatorListener stitchListener);

    /**
     * Request to get a complete stitch by its key {@link Stitch#getKey()}<br></br>
     * An asynchronous call is made and result will always be in the thread performing the action. To notify the {@link StitchCoordinatorListener#onStitchRetrieved(Stitch, com.ralvavan.utils.service.error.ConnectionError)}
     * method in the main thread, please use {@link #getStitchWithKey(String, StitchCoordinatorListener)}
     * Stitch service will always try to retrieved form its persisted cache (ie. from device). In case of no stitches has already been retrieved, request
     * from server. Value ca be persisted depending on implementation.
     *
     * @param key                   Always mandatory
     * @param stitchListener        Listener notified in the thread performing the action.
     * @see #getStitchWithKey(String, StitchCoordinatorListener)
     */
    void requestStitchWithKey(String key, StitchCoordinatorListener stitchListener);

    /**
     * Request to get a complete stitch by its key {@link Stitch#getKey()} and its locale<br></br>
     * An asynchronous call is made and result will always be in the thread performing the action. To notify the {@link StitchCoordinatorListener#onStitchRetrieved(Stitch, com.ralvavan.utils.service.error.ConnectionError)}
     * method in the main thread, please use {@link #getStitchWithKey(String, StitchCoordinatorListener)}
     * Stitch service will always try to retrieved form its persisted cache (ie. from device). In case of no stitches has already been retrieved, request
     * from server. Value ca be persisted depending on implementation.
     *
     * @param key                   Always mandatory
     * @param locale                locale for the wanted stitch. Can be null if looking for "default" stitch
     * @param stitchListener        Listener notified in the thread performing the action
     * @see #getStitchWithKey(String, StitchCoordinatorListener)
     */
    void requestStitchWithKeyAndLocale(String key, @Nullable Locale locale, StitchCoordinatorListener stitchListener);

    /**
     * Same as {@link #requestStitchWithKey(String, StitchCoordinatorListener)} but will request fresh data from server even if
     * Stitch with key has already been retrieved.
     *
     * @param key                   Always mandatory
     * @param forceRequest          true to always request from server, without any use of caches (in memory or on disk).
     * @param stitchListener        Listener notified in the main thread.
     * @see #getStitchWithKey(String, StitchCoordinatorListener)
     */
    void getStitchWithKey(@NonNull String key, boolean forceRequest, StitchCoordinatorListener stitchListener);

    /**
     * Same as {@link #requestStitchWithKey(String, StitchCoordinatorListener)} for {@link #stopRequestStitchWithKey(String, StitchCoordinatorListener)} method.
     *
     * @param key                   Always mandatory
     * @param stitchListener        Listener to stop notifying.
     * @see #getStitchWithKey(String, StitchCoordinatorListener)
     */
    void stopRequestStitchWithKey(@NonNull String key, StitchCoordinatorListener stitchListener);

    /**
     * Same as {@link #requestStitchWithKeyAndLocale(String, Locale, StitchCoordinatorListener)} for {@link #stopRequestStitchWithKey(String, Locale, StitchCoordinatorListener)} methods.
     *
     * @see #getStitchWithKey(String, StitchCoordinatorListener)
     */
    void stopRequestStitchWithKey(@NonNull String key, @Nullable Locale locale, StitchCoordinatorListener stitchListener);

    /**
     * Request to get a list of stitches from server according to a given specific oid. (ex: Issue oid).<br></br>
     *  A stitch list is composed on stitches matching the oid parameter (which is usually an issue oid).<br></br>
     * <bold>You should not call directly this method with an {@link StitchServiceInformation#TITLE_OID}, but rather use an {@link StitchServiceInformation#ISSUE_OID}</bold>
     * <br></br>
     * An asynchronous call is made and result will always be in the main thread. Be aware to not call directly synchronous request into this "listener"
     * StichService will try to get if from disk if it has already been asked (Not in memory). If not, It'll try a network call via stitch referential.
     *
     * @param specificOid           Always mandatory not to be confused with the title oid.
     * @param stitchListCallback    Will be notified on the main thread
     */
    void getLocalizedStitchList(@NonNull String specificOid, StitchCoordinatorListener stitchListCallback);

    /**
     * Same as {@link #getLocalizedStitchList(String, StitchCoordinatorListener)} for {@link #stopRequestLocalizedStitchList(String, StitchCoordinatorListener)} method.
     * Will stop every request done with same parameters.
     *
     * @see #getLocalizedStitchList(String, StitchCoordinatorListener)
     */
    void stopGetLocalizedStitchList(@NonNull String specificOid, StitchCoordinatorListener stitchListener);

    /**
     * Request to get a list of stitches from server according to a given specific oid. (ex: Issue oid).<br></br>
     *  A stitch list is composed on stitches matching the oid parameter (which is usually an issue oid).<br></br>
     * <bold>You should not call directly this method with an {@link StitchServiceInformation#TITLE_OID}, but rather use an {@link StitchServiceInformation#ISSUE_OID}</bold>
     * <br></br>
     * An asynchronous call is made and result will always be in the thread performing the action. To notify {@link StitchCoordinatorListener#onStitchRetrieved(Stitch, com.ralvavan.utils.service.error.ConnectionError)}
     * method in the main thread, please use {@link #getLocalizedStitchList(String, StitchCoordinatorListener)}
     * Stitch service will always try to retrieved form its persisted cache (ie. from device). In case of no stitches has already been retrieved, request
     * from server. Value ca be persisted depending on implementation.
     *
     * @param specificOid           SpecificOid you want to request stitches for.
     * @param stitchListCallback    Will be notified in the thread performing the action
     */
    void requestLocalizedStitchList(String specificOid, StitchCoordinatorListener stitchListCallback);

    /**
     * Same as {@link #requestLocalizedStitchList(String, StitchCoordinatorListener)}
     * but will always request "fresh" data from server (even if they already have been retrieved)
     *
     * @param forceRequest    true to force ignore cached value form disk or memory and request form server. Given a successful request, response will be persisted on internal cache.
     */
    void getLocalizedStitchList(@NonNull String specificOid, boolean forceRequest, StitchCoordinatorListener stitchListCallback);

    /**
     * Same as {@link #requestLocalizedStitchList(String, StitchCoordinatorListener)} for {@link #stopRequestLocalizedStitchList(String, StitchCoordinatorListener)} method.
     *
     * @see #requestLocalizedStitchList(String, StitchCoordinatorListener)
     */
    void stopRequestLocalizedStitchList(@NonNull String specificOid, StitchCoordinatorListener stitchListCallback);

    /**
     * Clear Stitch list and stitch full cache from memory
     */
    void clearCaches();

    /**
     * Check if a getStitch with given parameters is currently running
     * @param stitchKey mandatory
     * @return true if given stitchKey has currently been request
     */
    boolean hasStitchWithKeyAlreadyBeenRequested(@NonNull String stitchKey);

    /**
     * Check if a getStitch with given parameters is currently running
     * @param stitchKey mandatory
     * @param locale "default" if not given
     * @return true if given stitchKey has currently been request
     */
    boolean hasStitchWithKeyAlreadyBeenRequested(@NonNull String stitchKey, @Nullable Locale locale);

    /**
     * Checks if a getLocalizedStitchList is currently running with given specificOid
     * @param specificOid mandatory
     * @return true if should be a currently running identical request
     */
    boolean hasLocalizedStitchListAlreadyBeenRequested(@NonNull String specificOid);

}
