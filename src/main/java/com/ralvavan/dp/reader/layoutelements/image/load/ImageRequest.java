/*
 * Holds one image path together with the loader and the AsyncTask that produce its bitmap. The
 * task is built in the constructor, so a request can be executed only once, because an AsyncTask
 * instance cannot be started twice.
 */
package com.ralvavan.dp.reader.layoutelements.image.load;

import android.graphics.Point;

public class ImageRequest {
    protected String _path;
    /**
     * Target decode size; left null here, so ImageLoader decodes at full resolution. PdfRequest
     * sets it.
     */
    protected Point _size;

    protected ImageWorker.BitmapLoader _loader;
    protected ImageWorker.ImageLoaderTask _task;
    protected ImageWorker _worker;

    public ImageRequest(String path,
                        ImageWorker.BitmapLoader bitmapLoader,
                        ImageWorker worker) {
        _path = path;
        _worker = worker;
        _loader = bitmapLoader;
        _task = new ImageWorker.ImageLoaderTask(this, worker);
    }

    public void execute() {
        // Runs on the owning worker's own single-thread executor, so one worker's image requests
        // load one at a time, in the order they were added.
        _task.executeOnExecutor(_worker._imageWorkerExecutor);
    }

    public void cancel() {
        // The loader is cancelled first so its streams close and any decode stops; cancel(true)
        // also interrupts the task thread.
        _loader.cancel();
        _task.cancel(true);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public Point getReqSize() {
        return _size;
    }

    public String getPath() {
        return _path;
    }


    public void setPath(String path) {
        _path = path;
    }

    public ImageWorker.BitmapLoader getLoader() {
        return _loader;
    }

    public ImageWorker getWorker() {
        return _worker;
    }

    /**
     * Milliseconds that ImageWorker.load sleeps before executing this request; 0 means no wait.
     */
    public int delayed() {
        return 0;
    }

}
