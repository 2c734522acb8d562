package com.ralvavan.dp.kioskkit.service;

import android.support.annotation.NonNull;

import com.ralvavan.utils.cache.CacheRequestTimer;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Merges identical requests by task id: one DB run and one WS run at a time per id, with every
 * waiting callback told of the result, plus an in-memory result cache.
 */
public class Scheduler<CallbackType, CacheType>
{
    private final CacheRequestTimer<String> _requestTimers = new CacheRequestTimer<String>(); // Record the time between two URL calls

    /**
     * Also serves as the lock that guards the DB callback map.
     */
    private final List<String> _dbRunning = new ArrayList<String>(); // Record DB calls running
    /**
     * Also serves as the lock that guards the WS callback map.
     */
    private final List<String> _wsRunning = new ArrayList<String>(); // Record WS calls running

    /**
     * A concurrent map, as it is touched both inside and outside the locks.
     */
    private Map<String, CacheType> _cache = new ConcurrentHashMap<String, CacheType>(); // Cache result of WS or DB calls

    private Map<String, CopyOnWriteArrayList<CallbackType>> _dbCallbacks = new HashMap<String, CopyOnWriteArrayList<CallbackType>>();
    private Map<String, CopyOnWriteArrayList<CallbackType>> _wsCallbacks = new HashMap<String, CopyOnWriteArrayList<CallbackType>>();

    public abstract class Job
    {
        String _taskID;
        int _originalFlags;

        public Job(String taskID, int originalFlags)
        {
            _taskID = taskID;
            _originalFlags = originalFlags;
        }

        public abstract void runWS(int offset);

        public abstract void runDB(int offset);

        public abstract void notifyCB(CallbackType cb, CacheType result, int flags, @NonNull ConnectionError error);

        /**
         * Called by the job when a DB or WS result arrives; flag 1 marks a DB result and flag 2 a
         * WS result, and both may be set together.
         */
        public final void cacheAndNotify(CacheType result, int flags, @NonNull ConnectionError error)
        {
            boolean has_data = (result != null);

            // Only error-free, non-null results are cached, so a failed call never hides an older
            // good value.
            if (has_data && error.getType().equals(ConnectionError.ConnectionErrorType.NoError))
                _cache.put(_taskID, result);

            // Result coming from the database
            if ((flags & 1) > 0)
            {
                synchronized (_dbRunning)
                {
                    // 0x100: don't notify unless there is data
                    if (has_data || (_originalFlags & 0x100) == 0)
                    {
                        CopyOnWriteArrayList<CallbackType> callbacks = _dbCallbacks.get(_taskID);
                        if (callbacks != null)
                            for (CallbackType cb : callbacks)
                                notifyCB(cb, result, flags, error);
                    }

                    // Clearing while still holding the lock means a later schedule starts a new DB
                    // run instead of joining this finished one.
                    _dbRunning.remove(_taskID);
                    _dbCallbacks.remove(_taskID);
                }
            }

            // Result coming from the WebService
            if ((flags & 2) > 0)
            {
                synchronized (_wsRunning)
                {
                    CopyOnWriteArrayList<CallbackType> callbacks = _wsCallbacks.get(_taskID);
                    if (callbacks != null)
                        for (CallbackType cb : callbacks)
                            notifyCB(cb, result, flags, error);

                    // Clearing while still holding the lock means a later schedule starts a new WS
                    // run instead of joining this finished one.
                    _wsRunning.remove(_taskID);
                    _wsCallbacks.remove(_taskID);

                    // We only add the task to the timers if there was no error
                    if (error.getType().equals(ConnectionError.ConnectionErrorType.NoError))
                        _requestTimers.add(_taskID);
                }
            }
        }
    }

    //////////////////// PUBLIC METHODS ////////////////////

    public void schedule(@NonNull String taskID, int flags, @NonNull Job job, CallbackType cb)
    {
        // Flag 2 asks for the WebService, 1 for the database, 0x2000 stops the database query when
        // nothing is cached in memory.
        boolean wantWS = (flags & 2) > 0;
        boolean dontQueryOffline = (flags & 0x2000) > 0;
        boolean wantDB = (flags & 1) > 0;

        if (wantDB)
        {
            // Offline source flag, plus 0x10000 telling the callback that a WebService result will follow
            int caching = 1 | (wantWS ? 0x10000 : 0);

            // First get from memory
            CacheType cachedValue = _cache.get(taskID);
            if (cachedValue != null)
            {
                if (_requestTimers.isUpToDate(taskID))
                {
                    // Only the offline flag is sent, so the callback learns that no WebService
                    // result will follow.
                    int flagsToBeSent = 1;

                    // Cached value is fresh: only keep the WebService call if asked to wait for it (0x1000) or if one is already running
                    if (wantWS && ((flags & 0x1000) > 0 || _wsRunning.contains(taskID)))
                    {
                        flagsToBeSent = flagsToBeSent | 0x10000;
                    } else
                    {
                        // Fresh cache and no reason to wait, so the network call is skipped
                        // entirely.
                        wantWS = false;
                    }

                    job.notifyCB(cb, cachedValue, flagsToBeSent, ConnectionError.NO_ERROR);
                } else
                {
                    // Remove ourself from URL timer
                    _requestTimers.remove(taskID);

                    // 0x800: don't notify the memory value
                    if ((flags & 0x800) == 0)
                    {
                        // The cached value is stale; it is still sent, flagged with 0x10000 when a
                        // WS result will follow.
                        job.notifyCB(cb, cachedValue, caching, ConnectionError.NO_ERROR);
                    }
                }
            }

            // Nothing in memory: query the database unless told not to
            else if (!dontQueryOffline)
            {
                boolean runDBJob;

                synchronized (_dbRunning)
                {
                    // If a DB run is already going, the callback only joins it, so each task id
                    // causes one DB query.
                    runDBJob = !_dbRunning.contains(taskID);
                    addCallback(_dbCallbacks, taskID, cb);

                    if (runDBJob)
                    {
                        _dbRunning.add(taskID);
                        // Launch query

                        job.runDB(caching);
                    }
                }
            }
        }

        if (wantWS)
        {
            // Only one WebService call per task at a time
            boolean runWSJob;

            synchronized (_wsRunning)
            {
                // Same merging as for the DB path: only the first caller actually starts runWS.
                runWSJob = !_wsRunning.contains(taskID);
                addCallback(_wsCallbacks, taskID, cb);

                if (runWSJob)
                {
                    _wsRunning.add(taskID);

                    // Launch query
                    job.runWS(2);
                }
            }
        }
    }

    public boolean hasBeenRequested(String taskID)
    {
        // True if a successful request for this task was recorded recently
        return _requestTimers.isUpToDate(taskID);
    }

    /**
     * Drop the pending callbacks and running state for this taskID
     */
    public void stop(String taskID)
    {
        // Running jobs are not cancelled; their later results find no callbacks and notify nobody.
        synchronized (_dbRunning)
        {
            _dbCallbacks.remove(taskID);
            _dbRunning.remove(taskID);
        }
        synchronized (_wsRunning)
        {
            _wsCallbacks.remove(taskID);
            _wsRunning.remove(taskID);
        }
    }

    //////////////////// PRIVATE METHODS ////////////////////

    private void addCallback(Map<String, CopyOnWriteArrayList<CallbackType>> cbList, String taskID, CallbackType cb)
    {
        // A callback registered twice for the same task is notified only once.
        CopyOnWriteArrayList<CallbackType> callbacks = cbList.get(taskID);
        if (callbacks == null)
        {
            callbacks = new CopyOnWriteArrayList<CallbackType>();
            cbList.put(taskID, callbacks);
        }
        if (!callbacks.contains(cb))
            callbacks.add(cb);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Clear Cache operation
    ///////////////////////////////////////////////////////////////////////////

    public void clearQueriesCache()
    {
        _cache.clear();
    }

    /**
     * Clears the same map as clearQueriesCache.
     */
    public void clearRequestsCache()
    {
        _cache.clear();
    }

    public void clearCache()
    {
        clearQueriesCache();
        clearRequestsCache();
    }
}
