package com.ralvavan.dp.kioskwidgets.featureditem;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.listener.OnConnectionHelperFeaturedItemsListener;
import com.ralvavan.dp.connection.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * <br>
 * {@link FeaturedItemController}<br>
 * <br>
 * All of featured item list received are stored in a list in this controller with the welcome link as key.
 * It can be called from everywhere to retrieve featured items list.
 * <br>
 * <br>
 *
 *
 * @see {@link FeaturedItemController.FeaturedItemControllerListener} <br>
 * <br>
 *
 */
@Deprecated
public class FeaturedItemController
{

    /**
     * Lazy singleton with no synchronization; it is meant to be reached from one thread.
     */
    private static FeaturedItemController sInstance = null;

    private static String LOG_TAG = FeaturedItemController.class.getSimpleName();

    /**
     * List of all featured item controller listener registered.
     *
     * @see {@link FeaturedItemControllerListener}
     */
    private List<FeaturedItemControllerListener> _featuredItemsControllerListeners = new ArrayList<FeaturedItemControllerListener>();

    /**
     * Featured item store in this controller
     */
    private HashMap<String, List<FeaturedItem>> _featuredItems = new HashMap<String, List<FeaturedItem>>();

    /**
     * Timer used to avoid request already made.
     */
    private HashMap<String, Long> _requestsDelay = new HashMap<String, Long>();

    /**
     * Delay between two same requests will be possible.
     */
    public static long DELAY_BETWEEN_TWO_REQUESTS_IN_MS = 15 * 60 * 1000;

    /**
     * Default Constructor.
     */
    private FeaturedItemController()
    {

    }

    /**
     * Return the instance of this controller.
     *
     * @return instance of this controller
     */
    public final static FeaturedItemController getInstance()
    {
        // Two threads calling at once could each create an instance.
        if (sInstance == null)
        {
            sInstance = new FeaturedItemController();
        }
        return sInstance;
    }

    /**
     * Add a new featured items controller listener.
     *
     * @param featuredItemsControllerListener new featured items controller listener to register.
     * @see {@link FeaturedItemControllerListener}
     */
    public void addFeaturedItemControllerListener(FeaturedItemControllerListener featuredItemsControllerListener)
    {
        // Duplicate registrations are ignored, so a listener is notified at most once per
        // broadcast.
        if (!_featuredItemsControllerListeners.contains(featuredItemsControllerListener))
        {
            _featuredItemsControllerListeners.add(featuredItemsControllerListener);
        }
    }

    /**
     * Remove a featured items controller listener.
     *
     * @param featuredItemsControllerListener featured items controller listener to remove.
     * @see {@link FeaturedItemControllerListener}
     */
    public void removeFeaturedItemControllerListener(FeaturedItemControllerListener featuredItemsControllerListener)
    {
        _featuredItemsControllerListeners.remove(featuredItemsControllerListener);
    }

    /**
     * Return the list of featured item for corresponding welcome file.
     *
     * @param context : unused
     * @param welcomeLink : link of xml feed that contains feature item
     * @return list of featured item for current xml file link
     */
    public List<FeaturedItem> getFeaturedItems(Context context, String welcomeLink)
    {
        // A copy is returned so callers cannot change the stored list. An unknown link yields an
        // empty list.
        List<FeaturedItem> result = new ArrayList<FeaturedItem>();
        if (_featuredItems.containsKey(welcomeLink))
        {
            result.addAll(_featuredItems.get(welcomeLink));
        }
        return result;
    }

    /**
     * Request featured items from a xml file link.
     *
     * @param context : context used to get the kiosk controller
     * @param welcomeLink :xml files link
     */
    public void requestFeaturedItems(Context context, final String welcomeLink)
    {
        // Inside the delay window, listeners get the stored list again instead of a new request.
        // This is a broadcast to all registered listeners, not a reply to this caller alone.
        if (!needUpdate(welcomeLink))
        {
            performFeaturedItemsRetrieved(_featuredItems.get(welcomeLink));
        }
        else
        {
            KioskKitController kioskKitController = KioskKitController.getInstance(context);
            kioskKitController.requestFeaturedItems(welcomeLink, Locale.getDefault().getLanguage(),
                    new OnConnectionHelperFeaturedItemsListener()
                    {

                        @Override
                        public void onGetFeaturedItems(List<FeaturedItem> featuredItems, ConnectionError error)
                        {
                            // On failure nothing is stored and no listener is told, so callers get
                            // no signal. The next call requests again because no timestamp was
                            // saved.
                            if (ConnectionError.isSuccess(error))
                            {
                                Log.i(LOG_TAG, "Featured items retrieved (" + welcomeLink + " : " + featuredItems.size()
                                        + " item" + (featuredItems.size() > 1 ? "s)" : ")"));
                                _featuredItems.put(welcomeLink, featuredItems);
                                // uptimeMillis is used so that wall-clock changes cannot shorten
                                // or extend the delay. It pauses during deep sleep, so the window
                                // can last longer in real time.
                                _requestsDelay.put(welcomeLink, SystemClock.uptimeMillis());
                                performFeaturedItemsRetrieved(featuredItems);
                            }
                        }
                    });

        }

    }

    /**
     * Request already made to get features items on corresponding welcome link (Avoid to make request before delay
     * ends).
     *
     * @param welcomeLink : link of xml file that contains featured items list
     * @return true if controller need update, false if request has already completed
     */
    private boolean needUpdate(String welcomeLink)
    {
        // Empty links are never throttled. A request goes out unless a success for the same link
        // came less than 15 minutes ago (15*60*1000 = 900000 ms).
        if (!TextUtils.isEmpty(welcomeLink) && _requestsDelay.containsKey(welcomeLink)
                && (SystemClock.uptimeMillis() - _requestsDelay.get(welcomeLink) < DELAY_BETWEEN_TWO_REQUESTS_IN_MS))
        {
            Log.w(LOG_TAG,
                    "Doesn't need update, request already made " + (SystemClock.uptimeMillis() - _requestsDelay.get(welcomeLink))
                            + "ms ago.");
            return false;
        }
        return true;
    }

    /**
     * Broadcast message to warn featured items are available (call listener method of all featured item controller
     * listener list).
     *
     * @param featuredItems available featured items list
     */
    private void performFeaturedItemsRetrieved(List<FeaturedItem> featuredItems)
    {
        // Iterates the live list, so a listener that adds or removes listeners inside its callback
        // triggers ConcurrentModificationException.
        for (FeaturedItemControllerListener featuredItemControllerListener : _featuredItemsControllerListeners)
        {
            featuredItemControllerListener.onFeaturedItemRetrieved(featuredItems);
        }
    }

    /**
     * <br>
     * {@link FeaturedItemControllerListener}<br>
     * <br>
     * Interface used to get featured items available events from controller<br>
     * <br>
     * <br>
     * <br>
     *
     *
     */
    public interface FeaturedItemControllerListener
    {
        /**
         * Call when featured items are available
         *
         * @param featuredItems available featured items list
         */
        void onFeaturedItemRetrieved(List<FeaturedItem> featuredItems);
    }

}
