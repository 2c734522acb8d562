package com.ralvavan.dp.kioskwidgets.featureditem;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitFeaturedItemListener;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * <br>
 * {@link FeaturedItemsController}<br>
 * <br>
 * All of featured item list received are stored in a list in this controller with the welcome link as key. It can be called from everywhere to retrieve featured items list.
 * <br>
 * <br>
 * 
 * @see {@link FeaturedItemsController.FeaturedItemListener} <br>
 *      <br>
 * 
 */
public class FeaturedItemsController
{
    
    private static FeaturedItemsController sInstance = null;
    
    private static String LOG_TAG = FeaturedItemsController.class.getSimpleName();
    
    /**
     * Timer used to avoid request already made.
     */
    private HashMap<String, Long> _requestsDelay = new HashMap<String, Long>();
    
    private HashMap<String, List<FeaturedItem>> _featuredItemsCache = new HashMap<String, List<FeaturedItem>>();
    
    /**
     * Delay between two same requests will be possible.
     */
    public static long DELAY_BETWEEN_TWO_REQUESTS_IN_MS = 15 * 60 * 1000;
    
    /**
     * Default Constructor.
     */
    private FeaturedItemsController()
    {
    }
    
    /**
     * Return the instance of this controller.
     * 
     * @return instance of this controller
     */
    public static FeaturedItemsController getInstance()
    {
        // Lazy singleton without synchronization, as with FeaturedItemController.
        if (sInstance == null)
        {
            sInstance = new FeaturedItemsController();
        }
        return sInstance;
    }

    public interface FeaturedItemListener
    {
        void onFeaturedItemRetrieved(@NonNull List<FeaturedItem> featuredItems);

        void onFeaturedItemRequestFailed(@NonNull ConnectionError error);
    }

    /**
     * Return the list of featured item for corresponding welcome file.
     * 
     * @param context : context used to get the default key
     * @param key : key of xml feed that contains feature item
     * @return list of featured item for current key
     */
    @NonNull
    public List<FeaturedItem> getFeaturedItemsFromCache(@NonNull Context context, @Nullable String key)
    {
        // A null or empty key falls back to the kiosk default key, so the same key is used as in
        // the update methods.
        if (TextUtils.isEmpty(key))
        {
            key = KioskKitController.getInstance(context).getDefaultFeaturedItemKey();
        }

        // A copy of the cached list is returned, and an empty list is returned on a miss.
        final List<FeaturedItem> result = new ArrayList<FeaturedItem>();
        if (_featuredItemsCache.containsKey(key))
        {
            result.addAll(_featuredItemsCache.get(key));
        }
        return result;
    }

    public void updateFeaturedItemsFromDb(@NonNull final Context context, @Nullable String key, @Nullable final FeaturedItemListener listener)
    {
        final String validKey;
        if (TextUtils.isEmpty(key))
        {
            validKey = KioskKitController.getInstance(context).getDefaultFeaturedItemKey();
        }
        else
        {
            validKey = key;
        }

        // The database read runs off the main thread and the listener is called on it. The cache
        // map is touched from the worker thread without locking.
        AsyncTask<Void, Void, Void> getFeaturedItemFromDb = new AsyncTask<Void, Void, Void>()
        {
            private List<FeaturedItem> featuredItems;

            @Override
            protected Void doInBackground(Void... voids)
            {
                featuredItems = _featuredItemsCache.get(validKey);
                // Only a miss goes to the database, and its result is cached even if empty, so
                // later calls skip the database.
                if (featuredItems == null)
                {
                    featuredItems = KioskKitController.getInstance(context).getFeaturedItems(validKey);
                    _featuredItemsCache.put(validKey, featuredItems);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                if (listener != null)
                {
                    listener.onFeaturedItemRetrieved(featuredItems);
                }
            }
        };
        getFeaturedItemFromDb.execute();
    }

    /**
     * Request featured items from a xml file link.
     * 
     * @param context : context used to get the kiosk controller
     * @param key :xml files key
     */
    public void updateFeaturedItemsFromServer(@NonNull final Context context, @Nullable String key, @Nullable final FeaturedItemListener listener)
    {
        if (TextUtils.isEmpty(key))
        {
            key = KioskKitController.getInstance(context).getDefaultFeaturedItemKey();
        }

        // While throttled, results come from the cache or database rather than the server. The
        // listener is still always answered.
        if (!needUpdate(key))
        {
            updateFeaturedItemsFromDb(context, key, listener);
        }
        else
        {
            KioskKitController kioskKitController = KioskKitController.getInstance(context);
            kioskKitController.requestFeaturedItems(key, Locale.getDefault().getLanguage(),
                    new KioskKitFeaturedItemListener()
                    {
                        @Override
                        public void onFeaturedItemsRetrieved(@NonNull String featuredItemsLink, @NonNull String featuredItemsTitle, @NonNull List<FeaturedItem> featuredItems,
                                @NonNull ConnectionError error)
                        {
                            if (ConnectionError.isSuccess(error))
                            {
                                // The entry is stored under the link returned by the server, not
                                // under the requested key. If the two differ, needUpdate(key)
                                // keeps asking the server.
                                _requestsDelay.put(featuredItemsLink, SystemClock.uptimeMillis());
                                _featuredItemsCache.put(featuredItemsLink, featuredItems);
                                if (listener != null)
                                {
                                    listener.onFeaturedItemRetrieved(featuredItems);
                                }
                            }
                            else
                            {
                                // Unlike FeaturedItemController, failures are reported to the
                                // listener.
                                if (listener != null)
                                {
                                    listener.onFeaturedItemRequestFailed(error);
                                }
                            }
                        }
                    });

        }

    }
    
    /**
     * Request already made to get features items on corresponding key (Avoid to make request before delay ends).
     * 
     * @param key : link of xml file that contains featured items list
     * @return true if controller need update, false if request has already completed
     */
    private boolean needUpdate(@NonNull String key)
    {
        // The same 15-minute throttle as FeaturedItemController, but with separate state, so each
        // controller requests on its own.
        if (!TextUtils.isEmpty(key) && _requestsDelay.containsKey(key)
                && (SystemClock.uptimeMillis() - _requestsDelay.get(key) < DELAY_BETWEEN_TWO_REQUESTS_IN_MS))
        {
            return false;
        }
        return true;
    }
}
