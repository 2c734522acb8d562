package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import java.util.Collection;
import java.util.List;

/**
 * Base for browse bars created from a document layout description.
 */
public abstract class BrowseBar extends RemoveableLinearLayout {

    /**
     * The BrowseBarListener definition
     */
    public static interface BrowseBarListener {

        List<String> getPagesNames();

        /**
         * @return the pages count from the source (reader)
         */
        int getNumberOfPages();

        /**
         * @return the articles count from the source (reader)
         */
        int getNumberOfArticles();

        /**
         * To get the Article of a specified index via the source (reader)
         *
         * @param index the index of the Article
         *
         * @return the Article instance reference
         */
        Article getArticle(int index);

        /**
         * To get a Page of a specified article & page index via the source (reader)
         *
         * @param articleIndex the article index
         * @param pageIndex    the page index
         *
         * @return the Page instance reference
         */
        Page getPage(int articleIndex, int pageIndex);

        /**
         * To get the page string of a specified index
         *
         * @param index the page index
         *
         * @return the formatted page index
         */
        String getFormatedPageIndex(int index);

        /**
         * To get the bitmap of a page a specified index via a Cache source (reader)
         *
         * @param height       the wanted height of the bitmap
         * @param pageToFilter the page index in order to get the requested bitmap from the underlying cache
         *
         * @return the bitmap corresponding to the page index @param pageToFilter
         */
        Bitmap getThumbnailBitmap(int pageToFilter, int height);

        Bitmap getThumbnailBitmap(int pageToFilter, float scalingRatio);

        Constants.Size getThumbnailBitmapSize(int pageToFilter, int maxSize);

        String getDisplayFormat();

        /**
         * the method to call when the BrowseBar has changed the index of the article in order to display it on the reader
         *
         * @param articleIndex the index of the selected article
         */
        void goToArticle(int articleIndex);

        /**
         * Will change the page on the display based on the {@link com.ralvavan.dp.reader.model.locations.ReaderLocation}.
         *
         * @param location the new position.
         * @param animated <code>true</code> to animate the transition
         */
        void goToLocation(ReaderLocation location, boolean animated);

        void goToLocation(ReaderLocation location, boolean animated, Point offset);

        /**
         * To highlight search results on reader through the source (reader)
         *
         * @param searchResult the search result (holding the information about the search result)
         */
        void highlightSearch(SearchResult searchResult);

        void onMenuAction(View v, int iActionId, Collection<AveActionDescription> actionDescriptions);

        void onSeekChanged(int articleId);

        void onBrowserBarStateTypeChanged(DisplayStateType displayStateType);
    }

    protected BrowseBarListener _browseBarListener;
    protected BrowseBarDescription _browseBarDescription;

    public BrowseBar(Context context) {
        super(context);
    }

    public BrowseBarListener getBrowseBarListener() {
        return _browseBarListener;
    }

    public void setBrowseBarListener(BrowseBarListener listener) {
        _browseBarListener = listener;
    }

    public BrowseBarDescription getBrowseBarDescription() {
        return _browseBarDescription;
    }

    public void setBrowseBarDescription(BrowseBarDescription description) {
        _browseBarDescription = description;
    }

    /**
     * Height comes in dips and is converted to pixels; position 1 pins to the top, 0 to the
     * bottom, and any other value keeps the default gravity.
     */
    public FrameLayout.LayoutParams createLayoutParams() {
        float height = _browseBarDescription.getHeight();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(height));

        if (_browseBarDescription.getPosition() == 1) {
            params.gravity = Gravity.TOP;
        } else if (_browseBarDescription.getPosition() == 0) {
            params.gravity = Gravity.BOTTOM;
        }

        return params;
    }

    public abstract void isAtArticle(int index);

    public static BrowseBar createBrowseBarFromDescription(Context context, AVEDocument aDoc, boolean addShadows) {

        // A layout without a browse bar description falls back to a default SpreadBarDescription.
        BrowseBarDescription browseBarDescription = aDoc.getBestLayout(context).getBrowseBar();

        if (browseBarDescription == null) {
            browseBarDescription = new SpreadBarDescription();
        }

        BrowseBar result = null;
        // SpreadBarDescription is the only type handled; any other description leaves result null,
        // and the next call then throws.
        if (browseBarDescription instanceof SpreadBarDescription) {
            SpreadBar spreadBar = new SpreadBar(context, aDoc, (SpreadBarDescription) browseBarDescription, addShadows);
            result = spreadBar;
        }

        result.setBrowseBarDescription(browseBarDescription);
        return result;
    }

    public void dismissPopup() {
    }
}
