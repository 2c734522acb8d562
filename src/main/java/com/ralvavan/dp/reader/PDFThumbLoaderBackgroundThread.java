/*
 * Runs on its own thread to prepare a thumbnail folder for a document, walk every page of every
 * layout of every article, and then notify a listener. run builds the thumbnail path under the
 * document folder and an initial scale that fits the document's best layout into the display. It
 * then creates the folder, passes each layout's page list to processPages and finally calls
 * performFinishedThumbnailsLoading. Listener callbacks happen on this background thread, with the
 * thread itself passed as the object.
 */
package com.ralvavan.dp.reader;

import android.content.Context;
import android.graphics.Point;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.utils.DeviceUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class PDFThumbLoaderBackgroundThread extends Thread
{
    private String _thumbDirPath;
    private Context _context;
    private AVEDocument _document;
    private String _documentPath;
    private StringBuilder _pathBuilder;
    private float _scaleInitial;
    /**
     * Optional. Both perform methods skip notification when it is null, and setOnLoadingListener
     * can replace it at any time.
     */
    private OnLoadingThumbnailsListener _onLoadingThumbnailsListener;
    private Exception _exception;

    public interface OnLoadingThumbnailsListener
    {
        /**
         * called when the thumbnail process finished successfully
         */
        public void onFinishedThumbnailsLoading(Object obj);

        /**
         * called when the thumbnail process fails
         */
        public void onFailedThumbnailsLoading(Object obj, Exception e);
    }

    public PDFThumbLoaderBackgroundThread(Context context, AVEDocument document, String documentPath, OnLoadingThumbnailsListener onLoadingThumbnailsListener)
    {
        this._context = context;
        this._document = document;
        this._documentPath = documentPath;
        this._onLoadingThumbnailsListener = onLoadingThumbnailsListener;
        this._exception = null;

        this._pathBuilder = new StringBuilder();
    }

    @Override
    public void run()
    {
        this._thumbDirPath = _documentPath + File.separator + "___thumbnails" + File.separator;

        Constants.Size size = _document.getBestLayout(_context).getSize();

        Point phoneSize = DeviceUtils.getDisplaySize(_context);

        // Picks the smaller of the two ratios so the layout fits the display in both directions.
        // For example, a 1080x1920 display and a 768x1024 layout give ratios of 1.40625 and 1.875,
        // so the scale is 1.40625.
        if ((((double) phoneSize.x) / size.width) < (((double) phoneSize.y) / size.height))
            _scaleInitial = (float) (((double) phoneSize.x) / size.width);
        else
            _scaleInitial = (float) (((double) phoneSize.y) / size.height);

        // Creates the thumbnail folder together with any missing parent folders.
        new File(_thumbDirPath).mkdirs();

        Iterator<Article> articleIt = _document.getArticles().iterator();
        while (articleIt.hasNext())
        {
            Article article = articleIt.next();
            List<Layout> layouts = article.getLayouts();
            for (Iterator<Layout> layoutIterator = layouts.iterator(); layoutIterator.hasNext();)
            {
                Layout currentLayout = layoutIterator.next();
                // Called once per layout. The boolean it returns is not used by run.
                processPages(currentLayout.getPages());
            }
        }

        performFinishedThumbnailsLoading();
    }

    protected boolean processPages(List<Page> pages)
    {
        return true;
    }

    public void setOnLoadingListener(OnLoadingThumbnailsListener onLoadingThumbnailsListener)
    {
        _onLoadingThumbnailsListener = onLoadingThumbnailsListener;
    }

    public void performFinishedThumbnailsLoading()
    {
        if (_onLoadingThumbnailsListener != null)
        {
            _onLoadingThumbnailsListener.onFinishedThumbnailsLoading(this);
        }
    }

    /**
     * Reports a failure to the listener, passing this thread and the exception. Does nothing
     * without a listener.
     */
    public void performFailedThumbnailsLoading(Exception e)
    {
        if (_onLoadingThumbnailsListener != null)
        {
            _onLoadingThumbnailsListener.onFailedThumbnailsLoading(this, e);
        }
    }
}
