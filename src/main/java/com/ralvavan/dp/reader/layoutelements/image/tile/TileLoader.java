package com.ralvavan.dp.reader.layoutelements.image.tile;

import android.util.Log;

import com.ralvavan.utils.Debug;

import java.util.ArrayList;

public class TileLoader {
    private static int LAST_THREAD_INDEX = 0;
    private static TileLoader _instance;
    private static final int N_OF_THREAD = 1;
    private LoadingThread[] _loadingThreads;
    private String TAG = "AFTileLoad";

    public interface TileLoaderObserver {
        /**
         * called when loading threads are waiting (no more load)
         */
        void onTileLoaderWaiting();
    }

    private TileLoader() {
        _loadingThreads = new LoadingThread[N_OF_THREAD];
    }

    public static TileLoader getInstance() {
        if (_instance == null) {
            _instance = new TileLoader();
            _instance.initThreads();

        }
        return _instance;
    }

    private void initThreads() {
        for (int i = 0; i < N_OF_THREAD; i++) {
            LoadingThread thread = new LoadingThread();
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            thread.start();
            _loadingThreads[i] = thread;
        }
    }

    /**
     * Orders the tile to be loaded. Is fails, the calling Tile must be ready to flush it
     *
     * @param tile the Tile to be loaded
     * @return true if the tile was successfuly added to the queue in the LoadingThread
     */
    public boolean startLoading(Tile tile) {

        // Duplicate requests are refused, so a tile is queued at most once.
        boolean wasLoading = isLoading(tile);

        if (wasLoading || _loadingThreads == null)
            return false;

        int threadIndex = getThreadIndex();

        boolean addedToQueue = false;

        if (!isLoading(tile) && _loadingThreads[threadIndex] != null) {
            // The lock on the thread object is the one run() waits on, so notify() here wakes it.
            synchronized (_loadingThreads[threadIndex]) {
                _loadingThreads[threadIndex].addTileToLoad(tile);
                addedToQueue = true;
                _loadingThreads[threadIndex].notify();
            }
        }
        return addedToQueue;

    }

    /**
     * Get next thread index
     *
     * @return
     */
    private int getThreadIndex() {
        // With N_OF_THREAD = 1 the index is always 0; with more threads, tiles go to threads in
        // turn.
        LAST_THREAD_INDEX++;
        LAST_THREAD_INDEX %= N_OF_THREAD;
        return LAST_THREAD_INDEX;
    }

    /**
     * If no Tile needs Loading, tells that the load op is done
     *
     * @return true if no Tile need loading, false otherwise
     */
    public boolean isDone() {
        boolean done = true;
        for (int i = 0; i < N_OF_THREAD; i++) {
            if (!_loadingThreads[i].toLoad.isEmpty())
                done = false;
        }
        return done;
    }

    /**
     * check if the tile is currently scheduled.
     *
     * @param tile the tile to check
     * @return true if it's actually being loaded
     */
    public boolean isLoading(Tile tile) {
        boolean currentlyLoading = false;
        for (int i = 0; (i < N_OF_THREAD) && (!currentlyLoading); i++) {
            if (_loadingThreads[i] == null) {
                break;
            }
            if (_loadingThreads[i].toLoad == null) {
                // no loading list
                break;
            }

            synchronized (_loadingThreads[i].toLoad) {
                if (_loadingThreads[i].toLoad.contains(tile)
                        || (_loadingThreads[i].currentLoadingTile != null && _loadingThreads[i].currentLoadingTile == tile)) {
                    currentlyLoading = true;
                }
            }
        }
        return currentlyLoading;
    }

    /**
     * removes the tile
     *
     * @param tile
     * @return false if removal aims to a bitmap decoding. True otherwise
     */
    public boolean cancel(Tile tile) {
        for (int i = 0; i < N_OF_THREAD; i++) {
            synchronized (_loadingThreads[i].toLoad) {
                if (_loadingThreads[i].toLoad.contains(tile)) {
                    _loadingThreads[i].toLoad.remove(tile);
                    return true;
                } else if (_loadingThreads[i].currentLoadingTile == tile) {
                    // currently loaded
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Stops the loading process
     */
    public void stopAnyTask() {
        // Clearing _instance ends every run() loop at its next check; the notify wakes threads
        // blocked in wait() so they can see it. getInstance() afterwards creates new threads.
        if (_instance != null) {
            _instance = null;

            for (int i = 0; i < N_OF_THREAD; i++) {
                synchronized (_loadingThreads[i]) {
                    _loadingThreads[i].notify();
                }
            }
        }
    }

    /**
     * Contains a toload List of Tile Each thread is used to load into memory the corresponding bitmap in background.
     */
    private class LoadingThread extends Thread {
        ArrayList<Tile> toLoad;

        Tile currentLoadingTile;

        public LoadingThread() {
            super();
            toLoad = new ArrayList<Tile>();
        }

        /**
         * Each thread stores its own toLoad ArrayList of Tile this way the Tile is associated to a thread
         *
         * @param tile
         */
        public void addTileToLoad(Tile tile) {
            synchronized (toLoad) {
                // High priority tiles go to the front of the queue and are decoded next; low
                // priority tiles wait at the end.
                if (tile.getLoadingPriority() >= Tile.HIGH_PRIORITY) {
                    toLoad.add(0, tile);
                } else {
                    toLoad.add(tile);
                }
            }
        }

        @Override
        public void run() {


            // The loop runs until stopAnyTask() clears the singleton.
            while (_instance != null) {

                synchronized (toLoad) {
                    if (!toLoad.isEmpty())
                        currentLoadingTile = toLoad.remove(0);
                }

                // Canceled tiles are not decoded but still reach onTileLoaded(), which unloads
                // them.
                if (currentLoadingTile != null && !currentLoadingTile.hasLoadingCanceled()) {

                    try {
                        if (currentLoadingTile.load() == false) {
                            currentLoadingTile.cancelLoading();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "error while loading tile : " + e.toString());
                        e.printStackTrace();
                        currentLoadingTile.cancelLoading();
                    }

                    if (Debug.LOGENABLED)
                        Log.i(TAG, " loading end. still need to load : " + toLoad.size());
                }

                // onTileLoaded() is called for every dequeued tile, success or not, and the
                // current tile is cleared so isLoading() and cancel() stop seeing it.
                if (currentLoadingTile != null) {
                    currentLoadingTile.onTileLoaded(toLoad.isEmpty());
                    currentLoadingTile = null;
                }

                synchronized (this) {
                    // Sleeps only when the queue is empty; a tile added between the empty check
                    // and wait() gets its notify only if it runs after wait() begins.
                    if (toLoad.isEmpty())
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                }
            }

        }
    }
}
