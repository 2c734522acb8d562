package com.ralvavan.dp.kioskwidgets.manager.memory;

import android.os.FileObserver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Recursive {@link FileObserver} that watches changes on a file recursively
 * <p>
 *     The path to watch can be a directory or a file.
 *      When you watch a directory, its files and
 *     the subdirectories existing when watching starts are watched recursively too
 */
public class RecursiveFileObserver extends FileObserver {

    private EventListener _eventListener;

    public interface EventListener {

        void onEvent(int event, File file);
    }

    // map which retrieve observer from string path
    private final Map<String, FileObserver> _observers = new HashMap<>();
    private final String _path;
    private final int _mask;

    /**
     * Create a new RecursiveFileObserver on a file described by its path
     * @param path The path of the file to be watched for events
     * @param eventListener The listener to be notified
     */
    public RecursiveFileObserver(String path, EventListener eventListener) {
        // Defaults to all events.
        this(path, FileObserver.ALL_EVENTS, eventListener);
    }

    /**
     * Create a new RecursiveFileObserver on a file described by its path
     * @param path The path of the file to be watched for events
     * @param eventCode the mask of event to observe
     * @param eventListener The listener to be notified
     */
    public RecursiveFileObserver(String path, int eventCode, EventListener eventListener) {
        super(path, eventCode);
        this._path = path;
        this._mask = eventCode;
        _eventListener = eventListener;
    }

    private void startWatching(String path) {
        synchronized (_observers) {
            // if already watched, remove current observer from the list
            FileObserver oldObserver = _observers.remove(path);
            if (oldObserver != null) {
                // stop old observer
                oldObserver.stopWatching();
            }
            // create new observer and watch, and add it to map
            FileObserver observer = new SingleFileObserver(path, _mask);
            observer.startWatching();
            _observers.put(path, observer);
        }
    }

    @Override
    public void startWatching() {
        // Iterative depth-first walk, so deep trees cannot overflow the call stack.
        Stack<String> stack = new Stack<>();
        stack.push(_path);

        while (!stack.empty()) {
            String parent = stack.pop();
            startWatching(parent);

            File path = new File(parent);
            File[] files = path.listFiles();
            // listFiles returns null for a plain file or an unreadable directory; such paths are
            // watched but not descended into.
            if (files == null) continue;
            // iterate over all files under the folder
            for (File file : files) {
                // add possible subfolder
                if (watch(file))
                    stack.push(file.getAbsolutePath());
            }
        }
    }

    private boolean watch(File file) {
        // Only directories are pushed; the "." and ".." names are excluded so the walk cannot
        // loop.
        return file.isDirectory() && !file.getName().equals(".") && !file.getName().equals("..");
    }

    private void stopWatching(String path) {
        synchronized (_observers) {
            FileObserver observer = _observers.remove(path);
            if (observer != null) {
                observer.stopWatching();
            }
        }
    }

    @Override
    public void stopWatching() {
        synchronized (_observers) {
            for (FileObserver observer : _observers.values())
                observer.stopWatching();
            _observers.clear();
        }
    }

    @Override
    public void onEvent(int event, String path) {
        File file;
        if (path == null) {
            file = new File(_path);
        } else {
            // A null path means the event concerns the watched path itself.
            file = new File(_path, path);
        }
        notify(event, file);
    }

    private void notify(int event, File file) {
        // Masking with ALL_EVENTS drops flag bits outside the event set, such as the directory
        // flag; a result of zero is not reported.
        int fileChangeOnly = event & FileObserver.ALL_EVENTS;

        if (fileChangeOnly != 0 && _eventListener != null) {
            _eventListener.onEvent(fileChangeOnly, file);
        }
    }

    private class SingleFileObserver extends FileObserver {
        private String filePath;

        SingleFileObserver(String path, int mask) {
            super(path, mask);
            this.filePath = path;
        }

        @Override
        public void onEvent(int event, String path) {
            File file;
            if (path == null){
                file = new File(filePath);
            }else{
                file = new File(filePath, path);
            }
            RecursiveFileObserver.this.notify(event, file);
        }
    }

}
