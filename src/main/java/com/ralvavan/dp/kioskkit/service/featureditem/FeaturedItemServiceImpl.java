/*
 * Supplies lists of featured items for a featured key and the current user, by one of two paths:
 * local caches plus the controller's local lookup on a background AsyncTask, or a backend request
 * through the controller's requestFeaturedItems. Both paths key their work by a task id built from
 * the key and the user's crypted mail. Each path collects listeners per task id and starts work
 * only when no task for that id is running, so later callers join the running task's listener
 * list. Results fill an item cache and an id-list cache shared by both paths, and listeners are
 * dropped once notified.
 */
package com.ralvavan.dp.kioskkit.service.featureditem;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitFeaturedItemListener;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.service.featureditem.interfaces.FeaturedItemServiceInterface;
import com.ralvavan.dp.kioskkit.service.featureditem.listener.FeaturedItemServiceListener;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.cache.CacheRequestTimer;
import com.ralvavan.utils.cache.CacheService;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeaturedItemServiceImpl implements FeaturedItemServiceInterface {

    private KioskKitController _kkController;
    private Context _context;

    /**
     * Item cache keyed by item id, and id-list cache keyed by task id; both paths fill them, and
     * the get path reads them.
     */
    private CacheService<String, FeaturedItem> _featuredItemsCache;
    private CacheService<String, List<String>> _featuredItemsQueriesCache;
    /**
     * Task ids whose local lookup or backend request is in progress; each path checks its list
     * before starting work, so one task per id runs.
     */
    private List<String> _featuredItemsDBIsRunning;
    private List<String> _featuredItemsRequestIsRunning;
    /**
     * Marks task ids whose backend request succeeded; read by
     * hasFeaturedItemsAlreadyBeenRequested.
     */
    private CacheRequestTimer<String> _featuredItemsRequestedList;

    /**
     * Listeners waiting per task id, one map per path; an entry is removed once its task has
     * notified it.
     */
    private HashMap<String, CopyOnWriteArrayList<FeaturedItemServiceListener>> _featuredItemsDBServiceListener;
    private HashMap<String, CopyOnWriteArrayList<FeaturedItemServiceListener>> _featuredItemsRequestServiceListener;


    /**
     * Constructor
     *
     * @param context The context
     */
    public FeaturedItemServiceImpl(Context context) {
        super();
        _context = context;
        _kkController = KioskKitController.getInstance(_context);

        _featuredItemsCache = new CacheService<>(100);
        _featuredItemsQueriesCache = new CacheService<>(10);
        _featuredItemsDBIsRunning = new ArrayList<>();
        _featuredItemsRequestIsRunning = new ArrayList<>();
        _featuredItemsRequestedList = new CacheRequestTimer<>();

        _featuredItemsDBServiceListener = new HashMap<>();
        _featuredItemsRequestServiceListener = new HashMap<>();
    }

    /**
     * Get the featured items for a specific featured key
     *
     * @param featuredKey     Featured key to request
     * @param featuredItemServiceListener Callback to receive featured items
     */
    @Override
    public void getFeaturedItemsWithKey(@NonNull final String featuredKey, FeaturedItemServiceListener featuredItemServiceListener) {

        // Including the user keeps the cached results and waiting listeners of different accounts
        // apart.
        final String taskId = getTaskId(featuredKey, getCryptedUserId());

        CopyOnWriteArrayList<FeaturedItemServiceListener> listenerList = _featuredItemsDBServiceListener.get(taskId);
        if (listenerList == null){
            listenerList = new CopyOnWriteArrayList<>();
            _featuredItemsDBServiceListener.put(taskId, listenerList);
        }

        // A listener is stored once per task id even if the caller asks again; a null listener is
        // stored but skipped on delivery.
        if (!listenerList.contains(featuredItemServiceListener)){
            listenerList.add(featuredItemServiceListener);
        }

        // Read before the task is built: if a task for this id is running, that task's
        // onPostExecute serves the listener added above, and the new task is never executed.
        boolean taskIsAlreadyRunning = _featuredItemsDBIsRunning.contains(taskId);
        AsyncTask<Void, Void, Void> getFeaturedItemsTask = new AsyncTask<Void, Void, Void>() {

            private List<FeaturedItem> _featuredItemList = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... params) {

                // A cached id list means this task id was fetched before; only ids missing from
                // the item cache go to the controller.
                List<String> featuredItemIds = _featuredItemsQueriesCache.get(taskId);

                if (featuredItemIds == null){

                    // On a miss, the controller's getFeaturedItems supplies the list, and its ids
                    // and items are cached so the next call takes the cached branch.
                    _featuredItemList = _kkController.getFeaturedItems(featuredKey);

                    featuredItemIds = new ArrayList<>();
                    for (FeaturedItem featuredItem : _featuredItemList) {
                        featuredItemIds.add(featuredItem.getId());

                        _featuredItemsCache.put(featuredItem.getId(), featuredItem);
                    }

                    _featuredItemsQueriesCache.put(taskId, featuredItemIds);


                } else {
                    _featuredItemList = new ArrayList<>();

                    setFeaturedItemListFromFeaturedItemIdsFromDBAndCache(featuredItemIds, _featuredItemList);

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after the background work; every waiting listener gets
                // the list with a null error on this path.
                List<FeaturedItemServiceListener> featuredItemListenerList = _featuredItemsDBServiceListener.get(taskId);
                if (featuredItemListenerList != null){
                    for (FeaturedItemServiceListener listener : featuredItemListenerList){
                        if (listener != null){
                            listener.onRequestFeaturedItemsWithKeyGot(_featuredItemList, null);
                        }
                    }
                    // Listeners are removed before the running mark is cleared, so the next call
                    // registers afresh and starts a new task, which may then hit the id cache.
                    _featuredItemsDBServiceListener.remove(taskId);
                }
                _featuredItemsDBIsRunning.remove(taskId);
            }
        };

        // Only the first call for an id marks it running and executes; onPostExecute clears the
        // mark.
        if (!taskIsAlreadyRunning){
            _featuredItemsDBIsRunning.add(taskId);
            getFeaturedItemsTask.execute();
        }
    }


    /**
     * Set up the featured item list from the featured item ids. Featured Item not in the cache
     * will be requested in the DB.
     * @param featuredItemIdsList Featured Item Ids
     * @param featuredItemsList Featured Item list to complete
     */
    private void setFeaturedItemListFromFeaturedItemIdsFromDBAndCache(List<String> featuredItemIdsList, List<FeaturedItem> featuredItemsList) {
        // The set holds ids missing from the cache. Example: ids [a, b, c] with a and c cached
        // yield a and c first, then b from the controller, so the output order can differ from the
        // id order.
        Set<String> featuredItemIdsToRequestInDb = new HashSet<>();
        for (String featuredItemId : featuredItemIdsList){
            FeaturedItem item = _featuredItemsCache.get(featuredItemId);
            if (item != null){
                featuredItemsList.add(item);
            }
            else {
                featuredItemIdsToRequestInDb.add(featuredItemId);
            }
        }

        // Called even when every id was cached, with an empty set; fetched items are put back into
        // the item cache.
        List<FeaturedItem> featuredItemsFromDb = _kkController.getFeaturedItemsWithIds(featuredItemIdsToRequestInDb);
        for (FeaturedItem item : featuredItemsFromDb){
            _featuredItemsCache.put(item.getId(), item);
        }
        featuredItemsList.addAll(featuredItemsFromDb);
    }


    /**
     * Request the featured items for a specific featured key (request the backend)
     *
     * @param featuredKey     Featured key to request
     * @param featuredItemServiceListener Callback to receive featured items
     */
    @Override
    public void requestFeaturedItemsWithKey(String featuredKey, FeaturedItemServiceListener featuredItemServiceListener) {

        final String taskId = getTaskId(featuredKey, getCryptedUserId());

        CopyOnWriteArrayList<FeaturedItemServiceListener> listenerList = _featuredItemsRequestServiceListener.get(taskId);
        if (listenerList == null){
            listenerList = new CopyOnWriteArrayList<>();
            _featuredItemsRequestServiceListener.put(taskId, listenerList);
        }

        if (!listenerList.contains(featuredItemServiceListener)){
            listenerList.add(featuredItemServiceListener);
        }

        // Same duplicate rule as the get path, using the request path's running list and listener
        // map.
        boolean taskIsAlreadyRunning = _featuredItemsRequestIsRunning.contains(taskId);
        final String finalKey = featuredKey;
        Runnable taskToRunInUIThread = new Runnable() {
            @Override
            public void run() {
                // The language comes from the device default locale at call time; run() is called
                // directly, so the request starts on the caller's thread.
                _kkController.requestFeaturedItems(finalKey, Locale.getDefault().getLanguage(), new KioskKitFeaturedItemListener() {
                    @Override
                    public void onFeaturedItemsRetrieved(@NonNull String key, @NonNull String language, @NonNull List<FeaturedItem> featuredItemList, @NonNull ConnectionError error) {

                        // The caches and the requested timer are updated only on success; on
                        // failure, listeners still receive the delivered list and the error.
                        if (ConnectionError.isSuccess(error)){
                            List<String> featuredItemIds = new ArrayList<>();
                            for (FeaturedItem featuredItem : featuredItemList) {
                                featuredItemIds.add(featuredItem.getId());

                                _featuredItemsCache.put(featuredItem.getId(), featuredItem);
                            }

                            _featuredItemsQueriesCache.put(taskId, featuredItemIds);
                            _featuredItemsRequestedList.add(taskId);
                        }


                        // Listeners are notified and removed, then the running mark is cleared, so
                        // a later call issues a new backend request.
                        List<FeaturedItemServiceListener> featuredItemListenerList = _featuredItemsRequestServiceListener.get(taskId);
                        if (featuredItemListenerList != null){
                            for (FeaturedItemServiceListener listener : featuredItemListenerList){
                                if (listener != null){
                                    listener.onRequestFeaturedItemsWithKeyGot(featuredItemList, error);
                                }
                            }
                            _featuredItemsRequestServiceListener.remove(taskId);
                        }
                        _featuredItemsRequestIsRunning.remove(taskId);
                    }
                });
            }
        };

        if (!taskIsAlreadyRunning){
            _featuredItemsRequestIsRunning.add(taskId);
            taskToRunInUIThread.run();
        }
    }

    @Override
    public void stopGetFeaturedItemsWithId(@NonNull String featuredId, FeaturedItemServiceListener featuredItemServiceListener) {
        // Builds the same task id as getFeaturedItemsWithKey, so it matches only when featuredId
        // is the featured key; removing the listener skips its callback, but the task keeps
        // running.
        String taskId = getTaskId(featuredId, getCryptedUserId());
        List<FeaturedItemServiceListener> featuredItemServiceListenerList = _featuredItemsDBServiceListener.get(taskId);
        if (featuredItemServiceListenerList != null){
            featuredItemServiceListenerList.remove(featuredItemServiceListener);
        }
    }

    @Override
    public void stopRequestFeaturedItemWithId(@NonNull String featuredId, FeaturedItemServiceListener featuredItemServiceListener) {
        // Request-path counterpart; the backend request still completes and, on success, fills the
        // caches.
        String taskId = getTaskId(featuredId, getCryptedUserId());
        List<FeaturedItemServiceListener> featuredItemServiceListenerList = _featuredItemsRequestServiceListener.get(taskId);
        if (featuredItemServiceListenerList != null){
            featuredItemServiceListenerList.remove(featuredItemServiceListener);
        }
    }

    @Override
    public boolean hasFeaturedItemsAlreadyBeenRequested(@NonNull String featuredId) {
        String taskId = getTaskId(featuredId, getCryptedUserId());
        // Ids enter the timer only after a successful backend request; its isUpToDate result for
        // this task id is returned as is.
        return _featuredItemsRequestedList.isUpToDate(taskId);
    }

    /**
     * The elements are passed to StringUtils.join with a single space as separator, key first and
     * then the user.
     */
    private String getTaskId(Object... elementsForTaskId) {
        return StringUtils.join(elementsForTaskId, " ");
    }

    /**
     * Every public method calls this to build its task id, so each one needs the controller's user
     * data and account to be present.
     */
    public String getCryptedUserId() {
        return _kkController.getUserData().getAccount().getCryptedMail();
    }

}
