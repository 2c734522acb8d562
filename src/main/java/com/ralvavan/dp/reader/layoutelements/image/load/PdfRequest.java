/*
 * A request to render one PDF page to a file, carrying the page index, output path, action code
 * and target size for its loader. Every PDF request from every worker runs on the single static
 * ImageWorker.sSimpleExecutor, so renders never overlap. ImageWorker.load skips it when the output
 * path is null or empty.
 */
package com.ralvavan.dp.reader.layoutelements.image.load;

import android.graphics.Point;

public class PdfRequest extends ImageRequest {

    private int _pageIndex;
    private String _pathToWrite;

    private int _action;

    public PdfRequest(String path,
                      String pathToWrite,
                      ImageWorker.BitmapLoader bitmapLoader,
                      int pageIndex, int action,
                      ImageWorker worker,
                      Point size) {
        super(path, bitmapLoader, worker);
        _pageIndex = pageIndex;
        _pathToWrite = pathToWrite;
        _action = action;
        // Setting the inherited size lets the loader scale its output to the requested dimensions.
        _size = size;
    }

    @Override
    public void execute() {
        _task.executeOnExecutor(ImageWorker.sSimpleExecutor);
    }

    public int getPageIndex() {
        return _pageIndex;
    }

    public String getPathToWrite() {
        return _pathToWrite;
    }

    public int getAction() {
        return _action;
    }
}
