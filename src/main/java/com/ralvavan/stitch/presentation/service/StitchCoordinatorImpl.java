/*
 * Loads Stitch models and their widgets from two sources, the remote StitchService and the local
 * database reached through StitchKitDaoFactory, with two in-memory caches in front. Each public
 * entry point builds a task id from a prefix, the stitch key and an optional locale, and registers
 * the caller's listener under that id. It starts work only when no task with that id is running,
 * so callers asking for the same thing at once share one result. Remote results are converted from
 * StitchInfo to Stitch, cached, sent to listeners and then written to the database. Database reads
 * try the caches first, then query the DAOs and rebuild widgets by parsing their JSON string
 * fields.
 */
package com.ralvavan.stitch.presentation.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.stitch.domain.model.info.StitchInfo;
import com.ralvavan.stitch.domain.model.info.WidgetInfo;
import com.ralvavan.stitch.domain.service.interfaces.StitchService;
import com.ralvavan.stitch.domain.service.listener.StitchInfoListener;
import com.ralvavan.stitch.presentation.dao.StitchKitDaoFactory;
import com.ralvavan.stitch.presentation.dao.interfaces.WidgetDaoInterface;
import com.ralvavan.stitch.presentation.dao.interfaces.WidgetSubscriptionDaoInterface;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.StitchWidget;
import com.ralvavan.stitch.presentation.entity.StitchWidgetBanner;
import com.ralvavan.stitch.presentation.entity.StitchWidgetContainer;
import com.ralvavan.stitch.presentation.entity.comparator.WidgetComparator;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetRender;
import com.ralvavan.stitch.presentation.service.exception.StitchServiceNotInitializedException;
import com.ralvavan.stitch.presentation.service.interfaces.StitchCoordinatorInterface;
import com.ralvavan.stitch.presentation.service.listener.StitchCoordinatorListener;
import com.ralvavan.utils.JsonUtils;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.cache.CacheRequestTimer;
import com.ralvavan.utils.cache.CacheService;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.types.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps four pairs of listener map and running list, one pair for each of remote single, remote
 * localized, database single and database localized; each notification empties its pair for the
 * task id.
 */
public class StitchCoordinatorImpl implements StitchCoordinatorInterface {

    /**
     * Prefixes for task ids, so the single-stitch and localized-list paths never share an id for
     * the same key; the localized ids also carry no locale.
     */
    private static final String STORE_MODEL_CACHE_KEY = "STORE_MODEL_CACHE_KEY";
    private static final String LOCALIZED_CACHE_KEY = "LOCALIZED_CACHE_KEY";

    private static final String TAG = "SMCoodinatorImpl";

    protected static final Pattern YOUTUCOM_PATTERN = Pattern.compile("[a-zA-Z]*:\\/\\/(www\\.)?youtube\\.com\\/watch\\?v=([0-9a-zA-Z-_]*)");
    protected static final Pattern YOUTUBE_PATTERN = Pattern.compile("[a-zA-Z]*:\\/\\/(www\\.)?youtu\\.be\\/([0-9a-zA-Z-_]*)");

    /**
     * Prefixes the id with the embed base; an empty id, which both patterns allow through their
     * trailing star, yields just the base URL.
     */
    protected static String getYoutubeEmbededUrl(final String videoId){
        StringBuilder s = new StringBuilder();
        s.append("https://www.youtube.com/embed/");
        s.append(videoId);
        return s.toString();
    }

    /**
     * Returns the embed form only on a full match, otherwise the input as given.
     */
    protected static String fixYoutubeBe(final String url){
        final Matcher matcher = YOUTUBE_PATTERN.matcher(url);
        if(matcher.matches()){
            return getYoutubeEmbededUrl(matcher.group(2));
        }
        return url;
    }

    protected static String fixYoutubeCom(final String url){
        final Matcher matcher = YOUTUCOM_PATTERN.matcher(url);
        if(matcher.matches()){
            return getYoutubeEmbededUrl(matcher.group(2));
        }
        return url;
    }

    protected static String fixVideoUrl(final String videoUrl){
        return fixYoutubeCom(fixYoutubeBe(videoUrl));
    }

    private final StitchKitDaoFactory _stitchKitDaoFactory;
    private final StitchService _stitchService;
    private final StitchWidgetFactory _stitchWidgetFactory;

    /**
     * CACHE
     */
    private final CacheService<String, List<String>> _idCache;
    /**
     * Stitch id to Stitch. Together with _idCache, which maps a task id to a list of stitch ids,
     * it forms a two-step lookup. The map is synchronized because AsyncTask worker threads write
     * it.
     */
    private final Map<String, Stitch> _stitchCache;

    /**
     * Only the remote paths read this flag. True posts results to the main looper; false calls
     * listeners on the AsyncTask worker thread. The database paths always answer in onPostExecute.
     */
    private boolean _asyncResultInMainThread = true;

    /**
     * Throws StitchServiceNotInitializedException when the ServiceLocator has no StitchService, so
     * that service must be registered before this class is built.
     */
    public StitchCoordinatorImpl(final Context context){
        _stitchKitDaoFactory = new StitchKitDaoFactory(context);
        _stitchService = ServiceLocator.getInstance().getService(StitchService.class);

        if(_stitchService == null){
            throw new StitchServiceNotInitializedException();
        }
        _stitchWidgetFactory = new StitchWidgetFactory();

        _idCache = new CacheService<>(100);
        _stitchCache = Collections.synchronizedMap(new HashMap<String, Stitch>());

        /*********************/
        // REQUEST ATTRIBUTES
        /*********************/

        _stitchDbIsRunning = new ArrayList<>();
        // Final fields declared further down are assigned here. Each running list holds the task
        // ids in flight for one path and is what makes a repeat call only add a listener.
        _stitchLocalisationDbIsRunning = new ArrayList<>();
        _stitchRequestIsRunning = new ArrayList<>();
        _stitchLocalisationRequestIsRunning = new ArrayList<>();

        // Remote paths record a task id here only after a successful fetch; the
        // hasXAlreadyBeenRequested checkers read these timers.
        _stitchRequestedList = new CacheRequestTimer<>();
        _stitchLocalisationRequestedList = new CacheRequestTimer<>();

        // Listener lists per task id; CopyOnWriteArrayList lets a stop call remove a listener
        // while a notification iterates.
        _stitchDbServiceListener = new HashMap<>();
        _stitchLocalisationDbServiceListener = new HashMap<>();

        _stitchRequestServiceListener = new HashMap<>();
        _stitchLocalisationRequestServiceListener = new HashMap<>();
    }

    /**
     * Read when a remote result arrives, so a change affects only results that arrive afterwards.
     */
    public void setAsyncResultInMainThread(final boolean asyncResultInMainThread) {
        _asyncResultInMainThread = asyncResultInMainThread;
    }

    /***************************/
    // GET STITCH WITH REQUEST
    /***************************/
    private final List<String> _stitchRequestIsRunning;
    private final List<String> _stitchLocalisationRequestIsRunning;

    /**
     * Kept apart so that clearCaches can reset the single and localized records independently of
     * the caches.
     */
    private final CacheRequestTimer<String> _stitchRequestedList;
    private final CacheRequestTimer<String> _stitchLocalisationRequestedList;

    private final Map<String, CopyOnWriteArrayList<StitchCoordinatorListener>> _stitchRequestServiceListener;
    private final Map<String, CopyOnWriteArrayList<StitchCoordinatorListener>> _stitchLocalisationRequestServiceListener;

    /**
     * Passes a null locale, which becomes part of the task id and is sent on to the service as is.
     */
    @Override
    public void requestStitchWithKey(final String stitchKey, final StitchCoordinatorListener stitchCoordinatorListener) {
        requestStitchWithKeyAndLocale(stitchKey, null, stitchCoordinatorListener);
    }

    /**
     * Registers the listener, then starts the service call only if the task id is not running. On
     * success, the Stitch is built, cached and marked requested before listeners hear of it, so a
     * listener that calls hasStitchWithKeyAlreadyBeenRequested already sees the record. Listeners
     * are told before the database write, so they do not wait for it.
     */
    @Override
    public void requestStitchWithKeyAndLocale(final String stitchKey, @Nullable final Locale stitchLocale, final StitchCoordinatorListener stitchCoordinatorListener){
        final String taskId = getTaskId(STORE_MODEL_CACHE_KEY, stitchKey, stitchLocale);

        // Add listener
        CopyOnWriteArrayList<StitchCoordinatorListener> temp = _stitchRequestServiceListener.get(taskId);
        // Created on first use; the notification removes the whole list, so a later request starts
        // a new one.
        if (temp == null) {
            temp = new CopyOnWriteArrayList<>();
            _stitchRequestServiceListener.put(taskId, temp);
        }
        // A listener that asks twice while the request is in flight is called once.
        if(!temp.contains(stitchCoordinatorListener)) {
            temp.add(stitchCoordinatorListener);
        }

        // Check if service is already performing this request
        final boolean isServiceRunningRequest = _stitchRequestIsRunning.contains(taskId);

        // The running flag was read above, before this task is built; when it is true the task is
        // dropped and the new listener waits for the notification of the request already in
        // flight.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                _stitchService.getStitchWithKeyAndLocale(stitchKey, stitchLocale, new StitchInfoListener() {

                    @Override
                    public void onStitchInfoRetrieved(final StitchInfo stitchInfo, Map<String, Object> map, final ConnectionError error) {
                        // On failure the else branch notifies at once on the callback thread,
                        // whatever the main-thread flag says.
                        if (ConnectionError.isSuccess(error)) {
                            // Conversion, caching and database writes run on the thread pool and
                            // not on the service's callback thread.
                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... params) {
                                    final Stitch stitch = transformStitchInfoToStitch(stitchInfo);

                                    // A single-element id list, so getStitchWithKeyAndLocale with
                                    // the same key and locale finds this stitch in memory.
                                    _idCache.put(taskId, Collections.singletonList(stitch.getId()));
                                    _stitchCache.put(stitch.getId(), stitch);

                                    // Recorded only on success; a failed request leaves the
                                    // checker false and clears the running id so the next call
                                    // tries again.
                                    _stitchRequestedList.add(taskId);

                                    if (_asyncResultInMainThread) {
                                        final Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                notifyStitch(taskId, stitch, error);
                                            }
                                        });
                                    } else {
                                        notifyStitch(taskId, stitch, error);
                                    }

                                    // Runs after the notification has been posted, so with the
                                    // main-thread flag on, listeners may run while widgets are
                                    // still being written.
                                    saveStitchInDatabase(stitch);
                                    // Also copies the display name and switch flag onto cached
                                    // stitches of the same key in other locales.
                                    updateStitchSettings(stitch); // Update IS_DEFAULT and LOCALE fields
                                    return null;
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            // A null stitch with the error; notifyStitch also clears the running
                            // id.
                            notifyStitch(taskId, null, error);
                        }
                    }

                    // Single-stitch requests use only the other callback; a list result here is
                    // ignored and only a failure is logged.
                    @Override
                    public void onStitchInfoListRetrieved(final List<StitchInfo> stitchInfoList, Map<String, Object> map, final ConnectionError error) {
                        if (!ConnectionError.isSuccess(error))
                        {
                            Logger.getInstance().log(LoggerInterface.Priority.ERROR, TAG, error.getMessage());
                        }
                    }
                });
            }
        };

        // The id is added before executeConnectionTask, which runs the task at once; a synchronous
        // callback that notifies then finds the id and can remove it.
        if (!isServiceRunningRequest) {
            _stitchRequestIsRunning.add(taskId);
            executeConnectionTask(task);
        }
    }

    @Override
    public void requestLocalizedStitchList(final String stitchKey, final StitchCoordinatorListener stitchCoordinatorListener) {
        final String taskId = getTaskId(LOCALIZED_CACHE_KEY, stitchKey);

        // Add listener
        CopyOnWriteArrayList<StitchCoordinatorListener> temp = _stitchLocalisationRequestServiceListener.get(taskId);
        if (temp == null) {
            temp = new CopyOnWriteArrayList<>();
            _stitchLocalisationRequestServiceListener.put(taskId, temp);
        }
        if(!temp.contains(stitchCoordinatorListener)) {
            temp.add(stitchCoordinatorListener);
        }

        // Check if service is already performing this request
        final boolean isServiceRunningRequest = _stitchLocalisationRequestIsRunning.contains(taskId);

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // Only the list callback carries results for this request; the single callback
                // just logs failures.
                _stitchService.getLocalizedStitchWithKey(stitchKey, new StitchInfoListener() {
                    @Override
                    public void onStitchInfoRetrieved(final StitchInfo stitchInfo, Map<String, Object> map, final ConnectionError error) {
                        if (!ConnectionError.isSuccess(error))
                        {
                            Logger.getInstance().log(LoggerInterface.Priority.ERROR, TAG, error.getMessage());
                        }
                    }

                    @Override
                    public void onStitchInfoListRetrieved(final List<StitchInfo> stitchInfoList, Map<String, Object> map, final ConnectionError error) {
                        // On failure the listeners get a null list with the error, directly on the
                        // callback thread.
                        if (ConnectionError.isSuccess(error)) {
                            new AsyncTask<Void, Void, Void>() {

                                // Kept as a field so the Runnable posted to the main looper can
                                // read the list after doInBackground has returned.
                                private List<Stitch> _stitchList;

                                @Override
                                protected Void doInBackground(Void... params) {
                                    _stitchList = new ArrayList<>();
                                    final List<String> localeList = new ArrayList<>();
                                    final List<String> idList = new ArrayList<>();

                                    // Each stitch is converted, stored with createIfNotExists and
                                    // cached only if absent, so a cached instance already holding
                                    // widgets is kept.
                                    for (StitchInfo stitchInfo : stitchInfoList) {
                                        Stitch newStitch = transformStitchInfoToStitch(stitchInfo);
                                        _stitchList.add(newStitch);
                                        idList.add(newStitch.getId());

                                        saveStitchSettings(newStitch);
                                        localeList.add(newStitch.getLocal());
                                    }

                                    // The task id now maps to every returned id, in service order,
                                    // which getLocalizedStitchList reads first.
                                    _idCache.put(taskId, idList);

                                    // The DAO's difference builder takes the key and the locales
                                    // just received; the stitches it returns have their widgets
                                    // deleted before its delete runs.
                                    _stitchKitDaoFactory.getStitchDao().getDifferenceBuilder().set(stitchKey, localeList);
                                    final List<Stitch> stitches = _stitchKitDaoFactory.getStitchDao().getDifferenceBuilder().queryResult();

                                    if (stitches != null) {
                                        for (Stitch stitch : stitches) {
                                            deleteWidgets(stitch.getId());
                                        }
                                    }

                                    // Runs after the widget deletions, which need the stitch ids
                                    // that the queried rows provide.
                                    _stitchKitDaoFactory.getStitchDao().getDifferenceBuilder().delete();

                                    // Recorded before notifying, as on the single path.
                                    _stitchLocalisationRequestedList.add(taskId);

                                    if (_asyncResultInMainThread) {
                                        final Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                notifyStitchList(taskId, _stitchList, error);
                                            }
                                        });
                                    } else {
                                        notifyStitchList(taskId, _stitchList, error);
                                    }
                                    return null;
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            // Also clears the running id, so the next call starts a new request.
                            notifyStitchList(taskId, null, error);
                        }
                    }
                });
            }
        };

        if (!isServiceRunningRequest) {
            _stitchLocalisationRequestIsRunning.add(taskId);
            executeConnectionTask(task);
        }
    }

    /**
     * Iterates a snapshot of the listener list, skipping null entries, since add accepts null.
     * Removing the map entry means a listener that was told once will not be told again. The
     * running id is cleared even when no listener is left.
     */
    private void notifyStitch(final String taskId, final Stitch stitch, final ConnectionError error) {
        final List<StitchCoordinatorListener> listenerList = _stitchRequestServiceListener.get(taskId);
        if (listenerList != null) {
            for (StitchCoordinatorListener listener : listenerList) {
                if (listener != null) {
                    listener.onStitchRetrieved(stitch, error);
                }
            }
            _stitchRequestServiceListener.remove(taskId);
        }
        _stitchRequestIsRunning.remove(taskId);
    }

    /**
     * Same steps as notifyStitch for the localized list maps.
     */
    private void notifyStitchList(final String taskId, final List<Stitch> stitchList, final ConnectionError error) {
        final List<StitchCoordinatorListener> listenerList = _stitchLocalisationRequestServiceListener.get(taskId);
        if (listenerList != null) {
            for (StitchCoordinatorListener listener : listenerList) {
                if (listener != null) {
                    listener.onStitchListRetrieved(stitchList, error);
                }
            }
            _stitchLocalisationRequestServiceListener.remove(taskId);
        }
        _stitchLocalisationRequestIsRunning.remove(taskId);
    }

    /***************************/
    // GET STITCH WITH DATABASE
    /***************************/

    private final Map<String, CopyOnWriteArrayList<StitchCoordinatorListener>> _stitchDbServiceListener;
    private final Map<String, CopyOnWriteArrayList<StitchCoordinatorListener>> _stitchLocalisationDbServiceListener;

    private final List<String> _stitchDbIsRunning;
    private final List<String> _stitchLocalisationDbIsRunning;

    /**
     * Loads widgets by default.
     */
    @Override
    public void getStitchWithKey(@NonNull final String stitchKey, final StitchCoordinatorListener stitchCoordinatorListener) {
        getStitchWithKey(stitchKey,true, stitchCoordinatorListener);
    }

    @Override
    public void getStitchWithKey(@NonNull final String stitchKey, final boolean loadWidgets, final StitchCoordinatorListener stitchCoordinatorListener){
        getStitchWithKeyAndLocale(stitchKey, null, loadWidgets, stitchCoordinatorListener);
    }

    /**
     * Serves from memory if the task id maps to a cached stitch, otherwise from the database; the
     * result is cached either way. Listeners are called in onPostExecute with NO_ERROR, so a
     * missing stitch arrives as null and not as an error.
     */
    @Override
    public void getStitchWithKeyAndLocale(@NonNull final String stitchKey, @Nullable final Locale stitchLocale, final boolean loadWidgets, final StitchCoordinatorListener stitchCoordinatorListener){
        final String taskId = getTaskId(STORE_MODEL_CACHE_KEY, stitchKey, stitchLocale);

        CopyOnWriteArrayList<StitchCoordinatorListener> localListeners = _stitchDbServiceListener.get(taskId);
        if (localListeners == null) {
            localListeners = new CopyOnWriteArrayList<>();
            _stitchDbServiceListener.put(taskId, localListeners);
        }
        if(!localListeners.contains(stitchCoordinatorListener)) {
            localListeners.add(stitchCoordinatorListener);
        }
        // Check if service is already performing this request
        final boolean isServiceRunningRequest = _stitchDbIsRunning.contains(taskId);

        final AsyncTask<Void, Void, Stitch> task = new AsyncTask<Void, Void, Stitch>() {

            @Override
            protected Stitch doInBackground(Void... params) {

                // A missing entry gives null, which getStitchListFromCache turns into an empty
                // list.
                List<String> idList = _idCache.get(taskId);
                List<Stitch> stitchList = getStitchListFromCache(idList);
                Stitch storeModel = null;
                // Only the first element is used; both paths that fill this id store a single id.
                if (stitchList!= null && !stitchList.isEmpty()) {
                    storeModel = stitchList.get(0);
                }

                if (storeModel == null) {
                    storeModel = getStitchWithKeyFromDatabase(stitchKey, stitchLocale, loadWidgets);
                } else if(storeModel.getWidgets() == null || storeModel.getWidgets().isEmpty()){
                    setFieldsToStitch(storeModel, loadWidgets);
                }

                // Re-caching a hit is harmless and keeps the id entry pointing at the stitch
                // actually returned.
                if (storeModel != null) {
                    _idCache.put(taskId, Collections.singletonList(storeModel.getId()));
                    _stitchCache.put(storeModel.getId(), storeModel);
                }

                return storeModel;
            }

            @Override
            protected void onPostExecute(final Stitch storeModel) {
                final List<StitchCoordinatorListener> listenerList = _stitchDbServiceListener.get(taskId);
                if (listenerList != null) {
                    for (StitchCoordinatorListener listener : listenerList) {
                        if (listener != null) {
                            listener.onStitchRetrieved(storeModel, ConnectionError.NO_ERROR);
                        }
                    }
                    _stitchDbServiceListener.remove(taskId);
                }
                _stitchDbIsRunning.remove(taskId);
            }
        };

        // execute() uses AsyncTask's default executor, and onPostExecute clears the running id.
        if (!isServiceRunningRequest) {
            _stitchDbIsRunning.add(taskId);
            task.execute();
        }
    }

    /**
     * Unlike getStitchWithKey, the default here skips widgets.
     */
    @Override
    public void getLocalizedStitchList(@NonNull final String stitchKey, final StitchCoordinatorListener stitchCoordinatorListener) {
        getLocalizedStitchList(stitchKey, false, stitchCoordinatorListener);
    }

    /**
     * Same listener and running scheme, with the cached list of the remote path or all database
     * rows for the key.
     */
    @Override
    public void getLocalizedStitchList(@NonNull final String stitchKey, final boolean loadWidgets, final StitchCoordinatorListener stitchCoordinatorListener) {
        final String taskId = getTaskId(LOCALIZED_CACHE_KEY, stitchKey);

        CopyOnWriteArrayList<StitchCoordinatorListener> localListeners = _stitchLocalisationDbServiceListener.get(taskId);
        if (localListeners == null) {
            localListeners = new CopyOnWriteArrayList<>();
            _stitchLocalisationDbServiceListener.put(taskId, localListeners);
        }
        if(!localListeners.contains(stitchCoordinatorListener)) {
            localListeners.add(stitchCoordinatorListener);
        }
        // Check if service is already performing this request
        final boolean isServiceRunningRequest = _stitchLocalisationDbIsRunning.contains(taskId);

        final AsyncTask<Void, Void, List<Stitch>> task = new AsyncTask<Void, Void, List<Stitch>>() {

            @Override
            protected List<Stitch> doInBackground(Void... params) {

                List<String> idList = _idCache.get(taskId);
                List<Stitch> stitchs = getStitchListFromCache(idList);
                // Falls back to the database when no id is cached or none of the cached ids is
                // still in the stitch cache.
                if (stitchs== null || stitchs.isEmpty()) {
                    stitchs = getStitchWithKeyFromDatabase(stitchKey, loadWidgets);
                }

                List<String> newListIds = new ArrayList<>();

                // Null entries are skipped, and the id cache is rewritten from the stitches
                // actually present.
                for (final Stitch stitch : stitchs) {
                    if (stitch != null) {
                        _stitchCache.put(stitch.getId(), stitch);
                        newListIds.add(stitch.getId());
                    }
                }

                _idCache.put(taskId, newListIds);

                return stitchs;
            }

            // Every listener gets NO_ERROR, whether the list came from memory or from the
            // database.
            @Override
            protected void onPostExecute(final List<Stitch> stitchList) {
                final List<StitchCoordinatorListener> listenerList = _stitchLocalisationDbServiceListener.get(taskId);

                if (listenerList != null) {
                    for (StitchCoordinatorListener listener : listenerList) {
                        if (listener != null) {
                            listener.onStitchListRetrieved(stitchList, ConnectionError.NO_ERROR);
                        }
                    }
                    _stitchLocalisationDbServiceListener.remove(taskId);
                }
                _stitchLocalisationDbIsRunning.remove(taskId);
            }
        };

        if (!isServiceRunningRequest) {
            _stitchLocalisationDbIsRunning.add(taskId);
            task.execute();
        }
    }


    /**********************/
    // GET STITCH FROM DB
    /**********************/
    private Stitch getStitchWithKeyFromDatabase(@NonNull final String stitchKey, Locale currentLocale, boolean loadWidgets) {
        // Picks one row among the locales of a key. With rows en (default) and fr: device locale
        // fr returns fr at once; de returns en; with no default and no match, the first row.
        // widgets are loaded for each default met, even one later replaced by a language match.
        Stitch storeModelFound = null;

        if (currentLocale == null) {
            // A null locale means the device default.
            currentLocale = Locale.getDefault();
        }

        final List<Stitch> storeModelList = _stitchKitDaoFactory.getStitchDao().queryEqual("key", stitchKey);

        if (storeModelList != null && !storeModelList.isEmpty()) {
            // Find locale corresponding
            for (Stitch currentStitch : storeModelList) {
                // Only the language code is compared, case-insensitively, with the stored locale;
                // fr_CA matches a row stored as "fr".
                if (currentLocale.getLanguage().equalsIgnoreCase(currentStitch.getLocal())) {
                    storeModelFound = currentStitch;
                    setFieldsToStitch(storeModelFound, loadWidgets);
                    return storeModelFound;
                } else if (currentStitch.isDefault()) {
                    // A later default row replaces an earlier one.
                    storeModelFound = currentStitch;
                    setFieldsToStitch(storeModelFound, loadWidgets);
                }
            }

            // No locale corresponding
            if (storeModelFound == null && !storeModelList.isEmpty()) {
                // Neither a language match nor a default: the first row is used.
                storeModelFound = storeModelList.get(0);
                setFieldsToStitch(storeModelFound, loadWidgets);

            } else if (storeModelFound == null && storeModelList.size() > 1) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, TAG, "Can't select a suitable Stitch for locale " + currentLocale);
            }
        }

        // Null when the key has no rows.
        return storeModelFound;
    }

    /**
     * Every stitch of the key with its fields set, whatever its locale.
     */
    private List<Stitch> getStitchWithKeyFromDatabase(@NonNull final String stitchKey, boolean loadWidgets) {
        final List<Stitch> stitchList = _stitchKitDaoFactory.getStitchDao().queryEqual("key", stitchKey);

        if (stitchList != null && !stitchList.isEmpty()) {
            for (Stitch stitch : stitchList) {
                setFieldsToStitch(stitch, loadWidgets);
            }
        }

        return stitchList;
    }

    /**
     * Walks the widget DAOs in the factory's order. Rows from the subscription DAO become
     * containers with parsed child ids; rows from each later DAO whose id a container lists are
     * moved into that container. Widgets from DAOs that come before the subscription DAO are never
     * checked and stay top level. The top-level widgets and containers are then sorted together.
     */
    private List<StitchWidget> getWidgetsForStitchFromDatabase(@NonNull final Stitch stitch) {
        List<StitchWidget> widgetsListFinal = new ArrayList<>();
        List<StitchWidgetContainer> allContainerList = new ArrayList<>();
        List<StitchWidget> widgets;

        for (WidgetDaoInterface widgetDao: _stitchKitDaoFactory.getWidgetDaoList()) {

            widgets = widgetDao.queryWidgets(stitch.getId());

            // Rows from this DAO are cast to StitchWidgetContainer, so it must return only
            // containers.
            if(widgetDao instanceof WidgetSubscriptionDaoInterface){
                for(StitchWidget widget : widgets){
                    StitchWidgetContainer container = (StitchWidgetContainer) widget;
                    // Rebuild the contained widget ids from their JSON string
                    container.setWidgetIds(JsonUtils.createListFromJsonArray(container.getWidgetIDsString()));
                    // Kept aside until all DAOs are read, so they can collect children from every
                    // DAO that follows.
                    allContainerList.add(container);
                }
            } else {
                if(!allContainerList.isEmpty()) {
                    for (StitchWidgetContainer container : allContainerList) {

                        List<StitchWidget> widgetsFound = new ArrayList<>();

                        for (StitchWidget widget : widgets) {
                            // Matched by id; once moved, a widget cannot be found by a second
                            // container listing the same id.
                            if (container.getWidgetIds().contains(widget.getId())) {
                                widgetsFound.add(widget);
                            }
                        }

                        // Children get their stitch and parsed fields here, since the call below
                        // covers only the top-level list.
                        setFieldsToWidgets(widgetsFound, stitch);
                        container.getWidgets().addAll(widgetsFound);
                        // Removed so a child appears only inside its container and not also at the
                        // top level.
                        widgets.removeAll(widgetsFound);
                    }
                }

                widgetsListFinal.addAll(widgets);
            }
        }
        widgetsListFinal.addAll(allContainerList);

        Collections.sort(widgetsListFinal, new WidgetComparator());
        // Field extraction only fills fields that are still unset, so widgets already handled
        // above are not parsed again.
        setFieldsToWidgets(widgetsListFinal, stitch);
        return widgetsListFinal;
    }

    /**************************/
    // BUILD STITCH MODEL
    /**************************/

    private void setFieldsToStitch(@NonNull final Stitch stitch, boolean withWidgets){
        // With false the widgets field is left as it is.
        if(withWidgets) {
            stitch.setWidgets(getWidgetsForStitchFromDatabase(stitch));
        }
    }

    /**
     * Each widget gets the parent stitch and its parsed JSON fields.
     */
    private void setFieldsToWidgets(final List<StitchWidget> widgetsFinal, final Stitch stitch){
        for(final StitchWidget widget : widgetsFinal){
            setFieldsToWidget(widget, stitch);
        }
    }

    private void setFieldsToWidget(final StitchWidget widget, final Stitch stitch){
        // Set stitch
        widget.setStitch(stitch);

        // Set complex fields
        extractImageFieldFromWidget(widget);
        // Acts only on widgets whose render is Banner.
        extractBannerFieldFromWidget(widget);
        extractExtraFieldFromWidget(widget);
        extractReferencesFieldFromWidget(widget);
        extractContainerFieldFromWidget(widget);
    }

    /**
     * Fills references only when unset: parsed from the JSON string, or an empty list when the
     * string is empty or "null".
     */
    private void extractReferencesFieldFromWidget(final StitchWidget widget) {

        if (widget.getReferences() == null) {
            if (!isEmptyField(widget.getReferencesString())) {
                final List<String> references = JsonUtils.createListFromJsonArray(widget.getReferencesString());
                widget.setReferences(references);
            } else {
                widget.setReferences(new ArrayList<String>());
            }
        }
    }


    /**
     * Same rule for the extra fields, parsed into a map.
     */
    private void extractExtraFieldFromWidget(final StitchWidget widget) {

        if (widget.getExtraFields() == null) {
            if (!isEmptyField(widget.getExtraFieldsString())) {
                final Map<String, Object> extra = JsonUtils.dictionaryWithJsonString(widget.getExtraFieldsString());
                widget.setExtraFields(extra);
            } else {
                widget.setExtraFields(new HashMap<String, Object>());
            }
        }
    }

    /**
     * Same rule for image ids.
     */
    private void extractImageFieldFromWidget(final StitchWidget widget) {

        if (widget.getImageIdList() == null) {
            if (!isEmptyField(widget.getImageIdsString())) {
                final List<String> imageIds = JsonUtils.createListFromJsonArray(widget.getImageIdsString());
                widget.setImageIdList(imageIds);
            } else {
                widget.setImageIdList(new ArrayList<String>());
            }
        }
    }

    /**
     * Precondition: render Banner means the object is a StitchWidgetBanner, otherwise the cast
     * throws ClassCastException.
     */
    private void extractBannerFieldFromWidget(final StitchWidget widget) {

        if (StitchWidgetRender.Banner.equals(widget.getRender())) {
            final StitchWidgetBanner widgetBanner = (StitchWidgetBanner)widget;
            if (widgetBanner.getParallaxElementIdList() == null) {
                if (!isEmptyField(widgetBanner.getParallaxElementIdsString())) {
                    final List<String> parallaxElementIds = JsonUtils.createListFromJsonArray(widgetBanner.getParallaxElementIdsString());
                    widgetBanner.setParallaxElementIdList(parallaxElementIds);
                } else {
                    widgetBanner.setParallaxElementIdList(new ArrayList<String>());
                }
            }
        }
    }

    /**
     * Unlike the other extractors, this one acts only when the id list is present and empty; a
     * null list is left null, and ids already set while loading containers are kept.
     */
    private void extractContainerFieldFromWidget(final StitchWidget widget){

        if(widget instanceof StitchWidgetContainer) {
            final StitchWidgetContainer containerWidget = (StitchWidgetContainer) widget;
            if (containerWidget.getWidgetIds() != null && containerWidget.getWidgetIds().isEmpty()) {
                if (!isEmptyField(containerWidget.getWidgetIDsString())) {
                    final List<String> value = JsonUtils.createListFromJsonArray(containerWidget.getWidgetIDsString());
                    containerWidget.setWidgetIds(value);
                } else {
                    containerWidget.setWidgetIds(new ArrayList<String>());
                }
            }
        }
    }

    /*****************************/
    // Database management
    /*****************************/

    public boolean isEmptyField(String field){
        // Null, "" and "null" in any case count as empty; "NULL" gives true and "[]" gives false.
        return TextUtils.isEmpty(field) || "null".equalsIgnoreCase(field);
    }

    /**
     * Writes the settings through the DAO, then keeps cached stitches of the same key but other
     * locales in line: same display name and switch flag, and, when this one is the default, none
     * of them stays default.
     */
    private void updateStitchSettings(final Stitch stitch) {
        if (stitch != null && !TextUtils.isEmpty(stitch.getKey())) {
            // Read before the DAO call.
            final boolean hasBeenDefault = stitch.isDefault();
            _stitchKitDaoFactory.getStitchDao().updateStitchSettings(stitch.getKey(), stitch.getLocal(), stitch.isDefault(), stitch.getDisplayName(), stitch.hasLocalisationsSwitch());

            // Iterating the values of a synchronized map requires holding its lock, or a worker
            // thread could change it during the loop.
            synchronized (_stitchCache) {
                for (Stitch otherStitch : _stitchCache.values()) {
                    if (!stitch.getLocal().equals(otherStitch.getLocal())
                            && stitch.getKey().equals(otherStitch.getKey())) {
                        otherStitch.setDisplayName(stitch.getDisplayName());
                        otherStitch.setHasLocalisationsSwitch(stitch.hasLocalisationsSwitch());
                        if (hasBeenDefault) {
                            otherStitch.setDefault(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * createIfNotExists writes the row only when missing; the cache keeps any instance it already
     * has for the id.
     */
    private void saveStitchSettings(final Stitch stitch) {
        _stitchKitDaoFactory.getStitchDao().createIfNotExists(stitch);
        if (stitch != null && !TextUtils.isEmpty(stitch.getId()) && !_stitchCache.containsKey(stitch.getId())) {
            _stitchCache.put(stitch.getId(), stitch);
        }
    }

    /**
     * Deletes the stitch's widgets in every widget DAO before writing, so widgets the new version
     * no longer has do not stay in the database. The stitch must not be null, since its id is read
     * first.
     */
    private void saveStitchInDatabase(final Stitch stitch ) {
        // Delete all widget
        deleteWidgets(stitch.getId());

        // Save stitch
        _stitchKitDaoFactory.getStitchDao().createOrUpdate(stitch);

        // Save widgets
        if(stitch.getWidgets() != null){
            // divideWidgets returns the divisor itself, whose getters give one list per widget
            // type, each stored through its own DAO.
            final SpecificWidgetsDivisor specificWidgetsDivisor = new SpecificWidgetsDivisor(stitch.getWidgets()).divideWidgets();

            _stitchKitDaoFactory.getWidgetBannerDao().createOrUpdate(specificWidgetsDivisor.getWidgetBanners());
            _stitchKitDaoFactory.getWidgetListDao().createOrUpdate(specificWidgetsDivisor.getWidgetLists());
            _stitchKitDaoFactory.getWidgetFeaturedItemDao().createOrUpdate(specificWidgetsDivisor.getWidgetPager());
            _stitchKitDaoFactory.getWidgetNativeViewDao().createOrUpdate(specificWidgetsDivisor.getWidgetNativeViews());
            _stitchKitDaoFactory.getWidgetVideoDao().createOrUpdate(specificWidgetsDivisor.getWidgetVideos());
            _stitchKitDaoFactory.getWidgetHtmlWebDao().createOrUpdate(specificWidgetsDivisor.getWidgetMediaBanner());
            _stitchKitDaoFactory.getWidgetGridDao().createOrUpdate(specificWidgetsDivisor.getWidgetGrids());
            _stitchKitDaoFactory.getWidgetCardDao().createOrUpdate(specificWidgetsDivisor.getWidgetCards());
            _stitchKitDaoFactory.getWidgetSubscriptionDao().createOrUpdate(specificWidgetsDivisor.getWidgetSubscriptions());

        }
    }

    /*****************************/
    // CACHE
    /*****************************/
    private List<Stitch> getStitchListFromCache(@Nullable final List<String> idList){
        // Keeps the order of idList and skips ids no longer in the stitch cache; a null list gives
        // an empty result.
        final List<Stitch> stitchList = new ArrayList<>();
        if(idList != null){
            Stitch stitchTemp;
            for (String id :idList) {
                stitchTemp = _stitchCache.get(id);
                if (stitchTemp != null) {
                    stitchList.add(stitchTemp);
                }
            }
        }

        return stitchList;
    }

    /**
     * Callers pass a stitch id; for an empty or null one nothing is deleted.
     */
    private void deleteWidgets(final String key){
        if (!TextUtils.isEmpty(key)) {
            for (WidgetDaoInterface widgetDao : _stitchKitDaoFactory.getWidgetDaoList()) {
                widgetDao.deleteWidgets(key);
            }
        }
    }

    /*******************/
    // UTILS
    /*******************/
    private Stitch transformStitchInfoToStitch(StitchInfo stitchInfo){
        // The stitch is filled in before its widgets are made, so the widget factory receives it
        // as parent.
        final Stitch stitch = new Stitch();

        stitch.setId(stitchInfo.getId());
        stitch.setDisplayName(stitchInfo.getDisplayName());
        stitch.setDefault(stitchInfo.isDefault());
        stitch.setLocal(stitchInfo.getLocale());
        stitch.setHasLocalisationsSwitch(stitchInfo.hasLocalisationsSwitch());
        stitch.setKey(stitchInfo.getKey());

        final List<StitchWidget> widgetList = transformWidgetInfoListToWidgetList(stitch, stitchInfo.getWidgetInfoList());
        stitch.setWidgets(widgetList);

        return stitch;
    }

    /**
     * Returns an empty list, never null, when the info has no widgets.
     */
    private List<StitchWidget> transformWidgetInfoListToWidgetList(final Stitch stitch, List<WidgetInfo> widgetInfoList){
        final List<StitchWidget> stitchWidgets = new ArrayList<>();

        if(widgetInfoList != null){
            for(WidgetInfo widgetInfo : widgetInfoList){
                final StitchWidget stitchWidget = _stitchWidgetFactory.createStitchWidgetFromInfo(stitch, widgetInfo);
                stitchWidgets.add(stitchWidget);
            }
        }

        return stitchWidgets;
    }

    /**
     * Runs the task at once on the calling thread, so the service call starts inside the request
     * method.
     */
    private void executeConnectionTask(Runnable task){
        task.run(); //TODO use threadPool
    }

    /**
     * CHECKERS
     */

    @Override
    public boolean hasStitchWithKeyAlreadyBeenRequested(@NonNull final String stitchKey) {
        // Uses a null locale, matching requestStitchWithKey.
        return hasStitchWithKeyAlreadyBeenRequested(stitchKey, null);
    }

    @Override
    public boolean hasStitchWithKeyAlreadyBeenRequested(@NonNull final String stitchKey, @Nullable final Locale stitchLocale) {
        // Answers from the request timer for this id, which only a successful remote fetch writes.
        final String taskId = getTaskId(STORE_MODEL_CACHE_KEY, stitchKey, stitchLocale);
        return _stitchRequestedList.isUpToDate(taskId);
    }

    @Override
    public boolean hasLocalizedStitchListAlreadyBeenRequested(@NonNull final String stitchKey) {
        final String taskId = getTaskId(LOCALIZED_CACHE_KEY, stitchKey);
        return _stitchLocalisationRequestedList.isUpToDate(taskId);
    }

    /**
     * STOP GETTING STITCHES
     */

    @Override
    public void stopGetStitchWithKey(@NonNull final String stitchKey, StitchCoordinatorListener stitchCoordinatorListener) {
        // Detaches from the database path only; see the overload.
        stopGetStitchWithKey(stitchKey, null, stitchCoordinatorListener);
    }

    @Override
    public void stopGetStitchWithKey(@NonNull final String stitchKey, @Nullable final Locale stitchLocale, StitchCoordinatorListener stitchCoordinatorListener) {
        // Removes one listener from the database path; the running task is not cancelled and still
        // fills the caches.
        final String taskId = getTaskId(STORE_MODEL_CACHE_KEY, stitchKey, stitchLocale);

        final List<StitchCoordinatorListener> listenerList = _stitchDbServiceListener.get(taskId);
        if (listenerList != null) {
            listenerList.remove(stitchCoordinatorListener);
        }
    }

    @Override
    public void stopRequestStitchWithKey(@NonNull final String stitchKey, StitchCoordinatorListener stitchCoordinatorListener) {
        stopRequestStitchWithKey(stitchKey, null, stitchCoordinatorListener);
    }

    @Override
    public void stopRequestStitchWithKey(@NonNull final String stitchKey, @Nullable final Locale stitchLocale, StitchCoordinatorListener stitchCoordinatorListener) {
        // Remote-path counterpart; the service call still completes and writes the database.
        final String taskId = getTaskId(STORE_MODEL_CACHE_KEY, stitchKey, stitchLocale);

        final List<StitchCoordinatorListener> listenerList = _stitchRequestServiceListener.get(taskId);
        if (listenerList != null) {
            listenerList.remove(stitchCoordinatorListener);
        }
    }

    @Override
    public void stopGetLocalizedStitchList(@NonNull final String stitchKey, StitchCoordinatorListener stitchCoordinatorListener) {
        // Detaches from the localized database path; the load continues.
        final String taskId = getTaskId(LOCALIZED_CACHE_KEY, stitchKey);

        final List<StitchCoordinatorListener> listenerList = _stitchLocalisationDbServiceListener.get(taskId);
        if (listenerList != null) {
            listenerList.remove(stitchCoordinatorListener);
        }
    }

    @Override
    public void stopRequestLocalizedStitchList(@NonNull final String stitchKey, StitchCoordinatorListener stitchCoordinatorListener) {
        // Detaches from the localized remote path; the load continues.
        final String taskId = getTaskId(LOCALIZED_CACHE_KEY, stitchKey);

        final List<StitchCoordinatorListener> listenerList = _stitchLocalisationRequestServiceListener.get(taskId);
        if (listenerList != null) {
            listenerList.remove(stitchCoordinatorListener);
        }
    }

    @Override
    public void clearCaches() {
        // Resets only the request timers, so the checkers return false; the id and stitch caches
        // stay, so get calls are still served from memory.
        if (_stitchRequestedList != null) {
            _stitchRequestedList.clear();
        }
        if (_stitchLocalisationRequestedList != null) {
            _stitchLocalisationRequestedList.clear();
        }
    }

    private String getTaskId(Object... strings) {
        // Joins the parts with a single space, for example a prefix, a key and a locale.
        return StringUtils.join(strings, " ");
    }

}
