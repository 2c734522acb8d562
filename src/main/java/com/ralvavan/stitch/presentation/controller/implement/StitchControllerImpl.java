/*
 * Loads a stitch, or the list of locales available for a stitch key, through the coordinator taken
 * from the service locator, and turns the coordinator's callbacks into calls on the caller's
 * listener. An empty key is replaced by the key stored in shared preferences, and a later stitch
 * load made with an empty key overwrites that stored key. A stitch load first asks the
 * coordinator. If the stitch was not yet requested, it then issues a request that reuses the same
 * callback, so the listener can hear twice: first with fromCache true, then with false. Hidden
 * widgets are stripped from each stitch before the listener sees it.
 */
package com.ralvavan.stitch.presentation.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.LruCache;

import com.ralvavan.stitch.domain.sharedpref.StitchSharedPreferences;
import com.ralvavan.stitch.presentation.controller.interfaces.StitchControllerInterface;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.service.interfaces.StitchCoordinatorInterface;
import com.ralvavan.stitch.presentation.service.listener.StitchCoordinatorListener;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.types.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Implementation of the StitchControllerInterface
 */
public class StitchControllerImpl implements StitchControllerInterface {

    /**
     * Used for the shared preferences reads and writes and for the internet check.
     */
    private final Context _context;
    /**
     * Stitch coordinator
     */
    private final StitchCoordinatorInterface _stitchCoordinator;

    /**
     * Part count of a locale string that has no dash, such as "fr", which gives a language-only
     * Locale.
     */
    private static final int ONE_ITEM = 1;


    /**
     * The coordinator is looked up once here, so it must be registered with the ServiceLocator
     * before this controller is built.
     */
    public StitchControllerImpl(Context context) {
        _context = context;
        _stitchCoordinator = ServiceLocator.getInstance().getService(StitchCoordinatorInterface.class);
    }

    @Override
    public void loadStitch(@Nullable String stitchKey, @Nullable StitchListener listener) {
        // Delegates with the device's default locale.
        loadStitch(stitchKey, Locale.getDefault(), listener);
    }

    @Override
    public void loadStitch(final String stitchKey, final Locale stitchLocale, final StitchListener listener) {
        // Case where stitch key is empty : we retrieve the saved stitch key during the last successful load
        final String key;
        // The resolved key is used only for the first coordinator lookup below; the
        // already-requested check and the server request inside the callback use stitchKey exactly
        // as the caller passed it.
        if(StringUtils.isNullOrEmpty(stitchKey))
            key = StitchSharedPreferences.getStringPref(_context, "store_model_shared_preferences_key", "");
        else
            key = stitchKey;
        StitchCoordinatorListener stitchCoordinatorListener = new StitchCoordinatorListener() {

            // True for the first callback only; the callback that answers the server request
            // reports false.
            private boolean _fromCache = true;

            @Override
            public void onStitchPersisted(Stitch stitch, @NonNull ConnectionError connectionError) {
                // No need
            }

            @Override
            public void onStitchRetrieved(Stitch stitch, @NonNull ConnectionError connectionError) {
                // The key is stored only when the caller gave none, so the next empty-key call
                // resolves to the key of this stitch.
                if (StringUtils.isNullOrEmpty(stitchKey) && stitch != null) {
                    StitchSharedPreferences.setStringPref(_context, "store_model_shared_preferences_key", stitch.getKey());
                }
                // Runs before the listener is called, so the listener gets the stitch with hidden
                // widgets already removed from its own list.
                removeHiddenWidgets(stitch);
                // With no listener, nothing is reported and no server request follows.
                if (listener != null) {
                    // no stitch with error
                    if (stitch == null && !ConnectionError.isSuccess(connectionError)) {
                        listener.onError(connectionError);
                    } // get stitch with success
                    else {
                        // When the cache gave no stitch and nothing was requested yet, the
                        // listener is held back until the request answers; on that answer a null
                        // stitch with a success error can still reach stitchLoaded.
                        boolean hasStitchWithKeyAlreadyBeenRequested = _stitchCoordinator.hasStitchWithKeyAlreadyBeenRequested(stitchKey, stitchLocale);
                        // we were able to get stitch from cache or from connexion (but no stitch is sent if error is still present)
                        if (stitch != null || hasStitchWithKeyAlreadyBeenRequested) {
                            listener.stitchLoaded(stitch, _fromCache, connectionError);
                        }

                        // The first lookup only used the cache; if the data wasn't requested from the server yet, request it now
                        if (!hasStitchWithKeyAlreadyBeenRequested)
                            _stitchCoordinator.requestStitchWithKeyAndLocale(stitchKey, stitchLocale, this);
                    }
                }
                // Set after the first callback, so the answer to the server request reaches the
                // listener with fromCache false.
                _fromCache = false;
            }

            @Override
            public void onStitchListRetrieved(List<Stitch> stitchList, @NonNull ConnectionError connectionError) {
                // no need
            }

            @Override
            public void onStitchListPersisted(List<Stitch> stitchList, @NonNull ConnectionError connectionError) {
                // no need
            }
        };

        // Starts the chain; the same listener object also receives the follow-up server request.
        _stitchCoordinator.getStitchWithKeyAndLocale(key, stitchLocale, true, stitchCoordinatorListener);
    }

    /**
     * Removes, in place, each non-null widget whose isHidden returns true; null widgets stay, and
     * a null stitch or a null or empty list is left as is.
     */
    private void removeHiddenWidgets(Stitch stitch) {
        if (stitch != null) {
            List<StitchWidgetInterface> widgetsInterface = stitch.getWidgetsInterface();
            if (widgetsInterface != null && !widgetsInterface.isEmpty()) {
                Iterator<StitchWidgetInterface> iterator = widgetsInterface.iterator();
                while (iterator.hasNext()) {
                    StitchWidgetInterface stitchWidgetInterface = iterator.next();
                    if (stitchWidgetInterface != null && stitchWidgetInterface.isHidden()) {
                        // Removing through the iterator avoids the ConcurrentModificationException
                        // that removing from the list inside a for-each loop would raise.
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * The callback retries once on a first connection error, choosing between a local read and a
     * request the same way as the initial call at the end of this method.
     */
    @Override
    public void loadStitchList(final String key, final LocalizationListener listener) {

        // Case where stitch key is empty : we retrieve the saved stitch key during the last successful load
        final String prefstitchKey;
        // As in loadStitch, the stored key is used only for the local read; the already-requested
        // check and the request use key as given.
        if(StringUtils.isNullOrEmpty(key))
            prefstitchKey = StitchSharedPreferences.getStringPref(_context, "store_model_shared_preferences_key", "");
        else
            prefstitchKey = key;

        StitchCoordinatorListener stitchListListener = new StitchCoordinatorListener() {

            // don't call the listener if the stitches were retrieved from cache and then from connexion
            private boolean _needToBeNotified = true;

            @Override
            public void onStitchListRetrieved(List<Stitch> stitchList, @NonNull ConnectionError connectionError) {
                if (listener != null) {
                    // Success clears the flag, so a later connection error on this listener goes
                    // to onError instead of retrying.
                    if (ConnectionError.isSuccess(connectionError)) {
                        _needToBeNotified = false;
                        // A null stitchList yields an empty locale list; null stitches are
                        // skipped.
                        List<Locale> locales = new ArrayList<>();
                        if (stitchList != null) {
                            for (Stitch stitch : stitchList) {
                                if (stitch != null){
                                    // For example "en" gives Locale("en"), and "en-GB" gives
                                    // Locale("en", "GB"); any parts after the second are ignored.
                                    String[] split = stitch.getLocal().split("-");
                                    if(split.length == ONE_ITEM){
                                        locales.add(new Locale(split[0]));
                                    }else{
                                        locales.add(new Locale(split[0], split[1]));
                                    }
                                }

                            }
                        }
                        // The error object is passed along even on success.
                        listener.stitchListWithKeyLoaded(locales, connectionError);
                    }
                    // No internet connection error : more accurate error is needed to tell if it's really just that
                    else if (isConnexionError(connectionError) && _needToBeNotified) {
                        // We know we made server requests when we asked for stitch objects before
                        boolean hasLocalizedStitchListAlreadyBeenRequested = _stitchCoordinator.hasLocalizedStitchListAlreadyBeenRequested(key);
                        // Cleared before the retry, so a failure of the retry falls through to
                        // onError and at most one retry happens.
                        _needToBeNotified = false;
                        if (hasLocalizedStitchListAlreadyBeenRequested)
                            _stitchCoordinator.getLocalizedStitchList(prefstitchKey, false, this);
                        else
                            _stitchCoordinator.requestLocalizedStitchList(key, this);
                    } else // some other error occured OR the listener already get notified
                        listener.onError(connectionError);
                }
            }

            @Override
            public void onStitchPersisted(Stitch stitch, @NonNull ConnectionError connectionError) {
                // no need
            }

            @Override
            public void onStitchRetrieved(Stitch stitch, @NonNull ConnectionError connectionError) {
                // no need
            }

            @Override
            public void onStitchListPersisted(List<Stitch> stitchList, @NonNull ConnectionError connectionError) {
                // no need
            }
        };

        if (!_stitchCoordinator.hasLocalizedStitchListAlreadyBeenRequested(key)) {
            _stitchCoordinator.requestLocalizedStitchList(key, stitchListListener);
        }
        else {
            _stitchCoordinator.getLocalizedStitchList(prefstitchKey, false, stitchListListener);
        }
    }

    private boolean isConnexionError(ConnectionError connectionError) {
        // A connection problem means a null error while the device reports no internet, or an
        // error of type NoConnectionError or NoSessionError; the internet check runs only when the
        // error is null.
        return ((connectionError == null && !Internet.checkInternetConnection(_context)) |
                (connectionError != null && connectionError.getType() == ConnectionError.ConnectionErrorType.NoConnectionError) |
                (connectionError != null && connectionError.getType() == ConnectionError.ConnectionErrorType.NoSessionError));
    }

    @Override
    public void clearCaches() {
        if (_stitchCoordinator != null) {
            _stitchCoordinator.clearCaches();
        }
        // Every entry of the shared LruCache is evicted too; the cache is used without a null
        // check, so it must be registered with the ServiceLocator.
        LruCache lruCache = ServiceLocator.getInstance().getService(LruCache.class);
        lruCache.evictAll();
    }
}
