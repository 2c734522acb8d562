/*
 * Gives the kiosk viewer one process-wide entry point for fetching featured items and stitches.
 * The single instance, built from the application context, holds the shared ConnectionHelper plus
 * one FeaturedItemRequestManager and one StitchRequestManager over the shared ConnectionManager.
 * Every public method forwards to a request manager. In the callback it first hands the
 * ConnectionError to ConnectionHelper.handleError, then passes the result and the same error to
 * the listener if one was given.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.listener.FeaturedItemInfoListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperFeaturedItemsListener;
import com.ralvavan.dp.connection.model.FeaturedItem;
import com.ralvavan.dp.connection.request.manager.FeaturedItemRequestManager;
import com.ralvavan.dp.connection.request.manager.StitchRequestManager;
import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;
import com.ralvavan.stitch.domain.model.info.StitchInfo;
import com.ralvavan.stitch.domain.service.listener.StitchInfoListener;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;
import java.util.Locale;

/**
 * Can be used in the kiosk viewer to retrieve Stitch and FeaturedItems.
 * 
 */
public final class ConnectionHelperKiosk {

	/**
	 * Shared helper whose handleError sees every error from this class before any listener does.
	 */
	private ConnectionHelper _connectionHelper;

	/**
	 * Created once in the constructor over the same ConnectionManager; these managers carry out
	 * the actual requests.
	 */
	private FeaturedItemRequestManager _featuredItemRequestManager;
    private StitchRequestManager _stitchRequestManager;

	/**
	 * Created lazily, and only inside the synchronized getInstance.
	 */
	private static ConnectionHelperKiosk sInstance;

	/* singleton */
	private ConnectionHelperKiosk(final Context context) {
		_connectionHelper = ConnectionHelper.getInstance(context);
        ConnectionManager connectionManager = ConnectionManager.getInstance(context);
		_featuredItemRequestManager = new FeaturedItemRequestManager(connectionManager, context);
        _stitchRequestManager = new StitchRequestManager(connectionManager, context);
	}

	/**
	 * Only the first call's context is used, reduced to its application context so the singleton
	 * does not keep a shorter-lived context alive. Later calls return the same instance whatever
	 * they pass. A null context throws NullPointerException on the first call.
	 */
	public synchronized static ConnectionHelperKiosk getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ConnectionHelperKiosk(context.getApplicationContext());
		}
		return sInstance;
	}

    // region Deprecated
    @Deprecated
    public void getFeaturedItemsWithKey(String featuredItemsKey, String featuredItemType,
                                        final OnConnectionHelperFeaturedItemsListener onConnectionHelperFeaturedItemsListener) {
        // Older path that returns FeaturedItem models through legacyGetFeaturedItems, with the
        // same fixed first arguments, 2 and null, as every other request in this class.
        _featuredItemRequestManager.legacyGetFeaturedItems(2, null, featuredItemsKey, featuredItemType, new Callback<List<FeaturedItem>>() {
            @Override
            public void callback(@Nullable List<FeaturedItem> aList, int aHttpResponseCode, @NonNull ConnectionError aConnectionError) {
                _connectionHelper.handleError(aConnectionError);
                if (onConnectionHelperFeaturedItemsListener != null) {
                    onConnectionHelperFeaturedItemsListener.onGetFeaturedItems(aList, aConnectionError);
                }
            }
        });
    }
    // endregion

    // region Publicly exposed Featured Item
    /**
     * Get a FeaturedItemInfo list with a key.
     *
     * @param key Featured Item collection key
     */
    public void getFeaturedItems(@NonNull final String key, @NonNull final String locale, @Nullable final FeaturedItemInfoListener featuredItemInfoListener) {
        // The listener gets back the key and locale it asked with, so one listener can tell
        // several outstanding requests apart.
        _featuredItemRequestManager.getFeaturedItems(2, null, key, locale, new Callback<List<FeaturedItemInfo>>() {
            @Override
            public void callback(@Nullable List<FeaturedItemInfo> aList, int aHttpResponseCode, @NonNull ConnectionError aConnectionError) {
                _connectionHelper.handleError(aConnectionError);
                if (featuredItemInfoListener != null) {
                    featuredItemInfoListener.onFeaturedItemsRetrieved(key, locale, aList, aConnectionError);
                }
            }
        });
    }
    // endregion

    // region Stitch
    /**
     * Gets a stitch with a key. The default stitch of this key is retrieved. To get a localized version of this stitch use {@link #getLocalizedStitchWithKey(String, StitchInfoListener)}.
     *
     * @param stitchKey the stitch key
     */
	public void getStitchWithKeyAndLocale(@NonNull final String stitchKey,
                                          @Nullable final StitchInfoListener stitchInfoListener) {
        // Delegates to the overload below with a null locale, so both stitch methods share one
        // callback path.
        getStitchWithKeyAndLocale(stitchKey, null, stitchInfoListener);
	}

    /**
     * Gets a stitch with a key and a locale. If the locale is null, the default stitch of this key is retrieved.
     *
     * @param stitchKey the stitch key
     * @param locale the locale to use
     * @param stitchInfoListener the listener on stitch retrieved
     */
    public void getStitchWithKeyAndLocale(@NonNull final String stitchKey, final Locale locale,
                                          @Nullable final StitchInfoListener stitchInfoListener) {
        _stitchRequestManager.getStitch(2, null, stitchKey, locale, new Callback<StitchInfo>() {
            @Override
            public void callback(@Nullable StitchInfo stitchInfo, int aHttpResponseCode, @NonNull ConnectionError aConnectionError) {
                _connectionHelper.handleError(aConnectionError);
                if (stitchInfoListener != null) {
                    // The second listener argument is always null here, and only the stitch and
                    // the error are supplied; the localized variant below does the same.
                    stitchInfoListener.onStitchInfoRetrieved(stitchInfo, null, aConnectionError);
                }
            }
        });
    }

    /**
     * Gets all localized stitchs for a given stitch key.
     * @param key Stitch key
     */
    public void getLocalizedStitchWithKey(@NonNull final String key, @Nullable final StitchInfoListener listener) {
        // Delivers every localized version of the key as one list through the listener's list
        // method rather than the single-stitch one.
        _stitchRequestManager.getLocalizedStitchs(2, null, key, new Callback<List<StitchInfo>>() {
            @Override
            public void callback(@Nullable List<StitchInfo> stitchInfoList, int aHttpResponseCode, @NonNull ConnectionError aConnectionError) {
                _connectionHelper.handleError(aConnectionError);
                if (listener != null) {
                    listener.onStitchInfoListRetrieved(stitchInfoList, null, aConnectionError);
                }
            }
        });
    }
    // endregion
}
