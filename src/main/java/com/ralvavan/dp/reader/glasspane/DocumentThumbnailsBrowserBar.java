/*
 * Glasspane bar that builds a thumbnail browser view for a document and keeps it in step with the
 * reader. initView runs once: it reads the browse bar and menu bar descriptions, hands the view an
 * implementation object whose methods answer page, spread, bookmark and layout questions from the
 * document and the reader view, and registers for annotation changes. The glasspane then drives
 * the bar through fade, position, feature-state, extra-space and theme callbacks. getBarState,
 * onExtraSpaceRequest and onApplyTheme use the view without a null check, so they need initView to
 * have run first. The last article and page reported are kept so the first fade-in can scroll to
 * them.
 */
package com.ralvavan.dp.reader.glasspane;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.model.locations.InternalPagePositionLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.LocationUtils;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.LayoutDirectionCompat;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.util.List;

/**
 * Glasspane agregator for the DocumentThumbnailsBrowserTrack
 */
public class DocumentThumbnailsBrowserBar extends Glasspane.GlasspaneBar
{
    DocumentThumbnailsBrowserView _browserBarView;
    AnnotationsManager _annotsManager;
    /**
     * Last position received through onNewDocumentPosition; both stay 0 until then, so a first
     * fade-in before any report scrolls to article 0, page 0.
     */
    private int _currentPage;
    private int _currentArticle;
    /**
     * Set in initView only when the context is a ReaderActivity and stays null otherwise; the
     * locations built for browser jumps and bookmark checks carry this id.
     */
    String _currentReaderID;

     /**
     * Implementation specification for the behavior of the browser bar.
     */
    public static interface DocumentThumbnailsBrowserImplementation
    {
        public int getArticleCount();

        public int getArticlePageCount(int articleIndex);

        /**
         * Callers must check isSpread first, since the implementation casts the page to Spread and
         * any other page type fails the cast.
         */
        public int getSpreadPageCount(int currentArticle, int j);

        public boolean isSpread(int currentArticle, int j);

        /**
         * Returns the thumbnail path of the page, or its preview path when it has no thumbnail.
         */
        public String getPageThumbPath(int currentArticle, int j);

        /**
         * Returns the page at the given article and page index.
         */
        public Page getPage(int currentArticle, int j);

        public int countVerticalPages();

        public boolean needsPageArrows();

        public String getArticleName(int currentArticle);

        /**
         * Maps a linear index counted over the screens of all articles to a two-element array
         * holding the article index and the screen index inside that article.
         */
        public int[] getPagerIndexOfLinearPageIndex(int linearPageIndex);

        public boolean isDocumentInLinearPagingMode();

        /**
         * Returns the current real page in the document.
         */
        public Page getDisplayPage();

        public UserInterfaceService.Theme getTheme();

        public void goToPageInArticle(int articleIndex, int linearPageIndex);

        public void goToPageInSpreadInArticle(int articleIndex, int pageIndex, int spreadPageIndex);

        public boolean isBookmarked(int arrayPath1, int arrayPath2, int arrayPath3);

        public File getBookmarkIcon();

        public boolean isEnable();
    }

    /**
     * Refreshes the thumbnails when annotations finish loading and when a bookmark changes;
     * changes to other annotation types are ignored.
     */
    AnnotationsManager.AnnotationsModificationListener _annotsListener = new AnnotationsManager.AnnotationsModificationListener()
    {
        @Override
        public void onLoaded()
        {
            _browserBarView.invalidateAdapter();
        }

        @Override
        public void onAnnotationUpdated(IAnnotation annotation,
                                        AnnotationsManager.ModificationType modification)
        {
            if (annotation.getType().equals(AnnotationTypeEnum.BOOKMARK))
            {
                _browserBarView.invalidateAdapter();
            }
        }
    };

    /**
     * True once the menu bar is found to hold an item of type 4; only then do feature-state
     * changes open and close the bar, which also starts closed.
     */
    boolean _canHide;

    public DocumentThumbnailsBrowserBar(final Glasspane glasspane)
    {
        super(glasspane, 2, 0);
        _canHide = false;
    }

    private DocumentThumbnailsBrowserImplementation buildImpl(final Context context, final String readerID, final AVEDocument document,
                                                           final ReaderView readerView)
    {
        DocumentThumbnailsBrowserImplementation impl = new DocumentThumbnailsBrowserImplementation(){
            @Override
            public void goToPageInArticle(int arrayPath1, int arrayPath2)
            {
                // The UI service is told about the jump before the reader moves; the location
                // carries the article and screen with 0 as its last index.
                UserInterfaceService readerService = (UserInterfaceService)((AVEReaderContext) context).getReaderService(AVEReaderContext.SERVICE_UI);
                if (readerService != null)
                {
                    readerService.dispatchBrowserJump(LocationUtils.fromReaderLocation(new InternalPagePositionLocation(_currentReaderID, arrayPath1, arrayPath2, 0)));
                }

                // we make a jump
                readerView.goToPageInArticle(arrayPath1, arrayPath2);
                // And we toggle the glasspane visibility
                getGlasspane().toggleVisibilityWithAnimation();
            }

            @Override
            public void goToPageInSpreadInArticle(int currentArticle, int spreadIndex, int pageIndex)
            {
                // Same sequence as a plain page jump, but the reported location also carries the
                // page index inside the spread.
                UserInterfaceService readerService = (UserInterfaceService)((AVEReaderContext) context).getReaderService(AVEReaderContext.SERVICE_UI);
                if (readerService != null)
                {
                    // The spread index is reported as the screen index and the page index as the
                    // index inside the spread.
                    readerService.dispatchBrowserJump(LocationUtils.fromReaderLocation(new InternalPagePositionLocation(_currentReaderID, currentArticle, spreadIndex, pageIndex)));
                }

                // we make a jump
                readerView.goToPageInSpreadInArticle(currentArticle, spreadIndex, pageIndex, null, true);
                // And we toggle the glasspane visibility
                getGlasspane().toggleVisibilityWithAnimation();
            }

            @Override
            public int getArticleCount()
            {
                return document.getArticles().size();
            }

            @Override
            public int getArticlePageCount(int articleIndex)
            {
                return document.getArticle(articleIndex).getNbrTotalScreen();
            }

            @Override
            public int getSpreadPageCount(int currentArticle, int pageIndex)
            {
                // Precondition: the page at this index is a Spread; isSpread answers that check.
                return ((Spread)document.getPage(context, currentArticle, pageIndex)).getPages().size();
            }

            @Override
            public boolean isSpread(int currentArticle, int pageIndex)
            {
                Page page = document.getPage(context, currentArticle, pageIndex);
                return (page instanceof Spread);
            }

            @Override
            public String getPageThumbPath(int currentArticle, int pageIndex)
            {
                // Returns null when the page is missing, the thumbnail path when it is non-empty,
                // and otherwise the preview path, which may itself be null or empty.
                String path = null;
                Page page = document.getPage(context, currentArticle, pageIndex);
                // If we have a thumbnail for the page we code it in the string
                if (page != null)
                {
                    path = page.getThumbnailFilePath();
                    if (TextUtils.isEmpty(path))
                    {
                        // If we not have we try to take the preview page
                        path = page.getPreviewFilePath();
                    }
                }
                return path;
            }

            @Override
            public Page getPage(int currentArticle, int index)
            {
                return document.getPage(context, currentArticle, index);
            }

            @Override
            public int countVerticalPages()
            {
                // Sums each article's screen count minus one; articles of 3 and 4 screens give 2 +
                // 3 = 5.
                int articleCount = document.getArticles().size();
                int count = 0;
                for (int i = 0; i < articleCount; i++)
                {
                    count += document.getArticle(i).getNbrTotalScreen() - 1;
                }
                return count;
            }

            @Override
            public boolean needsPageArrows()
            {
                BrowseBarDescription browseBarDescription = getGlasspane().getBrowseBarDescription();
                return (browseBarDescription != null
                        && browseBarDescription instanceof SpreadBarDescription
                        && ((SpreadBarDescription) browseBarDescription).useArrows());
            }

            @Override
            public String getArticleName(int currentArticle)
            {
                Article article = document.getArticle(currentArticle);
                if(article != null)
                {
                    return article.getTitle();
                }
                return null;
            }

            @Override
            public int[] getPagerIndexOfLinearPageIndex(int linearPageIndex)
            {
                int[] result = new int[2];

                int currentArticleSum = 0;
                int articleCount = document.getArticles().size();
                int articleIndex = 0;
                // Each article covers its screen count minus one in the running sum plus one more
                // through articleIndex. With articles of 3 and 4 screens, index 3 passes article 0
                // (last index 0 + 0 + 2 = 2), then stops at article 1 (last index 2 + 1 + 3 = 6),
                // giving screen 3 - 2 - 1 = 0; index 6 gives screen 3.
                while(articleIndex < articleCount && linearPageIndex > (currentArticleSum + articleIndex + document.getArticle(articleIndex).getNbrTotalScreen() - 1))
                {
                    currentArticleSum += document.getArticle(articleIndex).getNbrTotalScreen() - 1;
                    articleIndex++;
                }

                result[0] = articleIndex;
                result[1] = linearPageIndex - currentArticleSum - articleIndex;

                return result;
            }

            @Override
            public boolean isDocumentInLinearPagingMode()
            {
                // Linear paging counts only when the document asks for it and has at most two
                // articles.
                return (document.getPagingMode() == AVEDocument.PAGING_MODE_LINEAR) && (document.getArticles().size() <= 2);
            }

            @Override
            public Page getDisplayPage()
            {
                readerView.computeCurrentProbableLocation();
                return readerView.getCurrentPage();
            }

            @Override
            public UserInterfaceService.Theme getTheme() {
                return getGlasspane().getReaderTheme();
            }

            @Override
            public boolean isBookmarked(int articleIndex, int screenIndex, int spreadIndex)
            {
                // A spread index of -1 is passed on as 0, so such screens are checked at their
                // first position.
                PagePositionLocation locationInDocument = document.getPagePositionLocation(context, new InternalPagePositionLocation(_currentReaderID, articleIndex, screenIndex, (spreadIndex == -1 ? 0 : spreadIndex)));

                return _annotsManager.isBookmarkedLocations(locationInDocument);
            }

            // Cache for the bookmark icon, filled on the first call and kept for the life of this
            // implementation object.
            boolean _bookIconCached = false;
            File _bookIconCache = null;
            @Override
            public File getBookmarkIcon() {

                if (!_bookIconCached)
                {
                    // Item 11 of the menu bar supplies the icon; its selected image is preferred
                    // and its plain image is the fallback.
                    MenuBarItemDescription menuItem = getGlasspane().getMenuBarDescription().getItem(11);
                    if(menuItem != null)
                    {
                        String selectImageFilePath = menuItem.getSelectImageFilePath();
                        if (!TextUtils.isEmpty(selectImageFilePath))
                        {
                            _bookIconCache = new File(selectImageFilePath);
                        }
                        else
                        {
                            String imageFilePath = menuItem.getImageFilePath();
                            if (!TextUtils.isEmpty(imageFilePath))
                            {
                                _bookIconCache = new File(imageFilePath);
                            }
                        }
                    }
                    // The flag is set even when no file was found, so the lookup runs once and
                    // later calls return null without retrying.
                    _bookIconCached = true;
                }
                return _bookIconCache;
            }

            @Override
            public boolean isEnable() {
                // Enabled unless a browse bar description exists and says it is disabled; false
                // when there is no glasspane.
                return getGlasspane() != null && (getGlasspane().getBrowseBarDescription() == null || getGlasspane().getBrowseBarDescription().isEnable());
            }
        };
        return impl;
    }

    @Override
    @NonNull
    public View initView(@NonNull final Context context, final String readerID, @NonNull final AVEDocument document, List<Reader> readers, @NonNull final ReaderView readerView)
    {
        // Builds the view only once; later calls return the existing view and ignore their new
        // arguments.
        if (_browserBarView == null)
        {
            _annotsManager = document.getAnnotationsManager();
                        
            if (context instanceof ReaderActivity)
            {
                _currentReaderID = ((ReaderActivity)context).getCurrentReader().getId();
            }
            
            // determine if toolbar is at top or bottom
            BrowseBarDescription browseBarDescription = getGlasspane().getBrowseBarDescription();
            // Position 1 puts the bar at the top; any other value, or no description, keeps it at
            // the bottom.
            boolean top = (browseBarDescription != null && browseBarDescription.getPosition() == 1);
            GlasspaneLayout.LayoutParams.Position position = GlasspaneLayout.LayoutParams.Position.BOTTOM;
            if (top)
            {
                position = GlasspaneLayout.LayoutParams.Position.TOP;
            }

            _browserBarView = inflateContentView(context);
            // The view gets the implementation, its placement and a layout direction taken from
            // the document's right-to-left mode.
            _browserBarView.initialize(buildImpl(context, readerID, document, readerView), top, document.isRightToLeftMode() ? LayoutDirectionCompat.Directions.RTL : LayoutDirectionCompat.Directions.LTR);
            _browserBarView.setLayoutParams(new GlasspaneLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, position));

            if (browseBarDescription != null && browseBarDescription instanceof StackBarDescription)
            {
                StackBarDescription stackBarDescription = (StackBarDescription) browseBarDescription;

                // A scroll deceleration of 0 gives a duration of 800, any other value 500.
                int decelerationDuration = (stackBarDescription.getScrollDeceleration() == 0 ? 800 : 500);
                _browserBarView.configure(stackBarDescription.getArticleGap(), stackBarDescription.getPageGap(), decelerationDuration);
            }

            getGlasspane().getReaderTheme();

            
            // Handle the "Hide feature". If no "Hide" button visible, menu is always displayed (activated by default)
            MenuBarDescription menuBarDescription = document.getMenuBar();
            if (menuBarDescription != null)
            {
                for (MenuBarItemDescription item : menuBarDescription.getItems())
                {
                    // Any item of type 4 allows hiding; with none the bar is opened at once
                    // without animation and stays open.
                    if (item.getType() == 4)
                    {
                        _canHide = true;
                    }
                }
            }
            _browserBarView.setState(!_canHide, false);
            
            // Register for annotations updates
            _annotsManager.addModificationListener(_annotsListener);
        }

        return _browserBarView;
    }

    /**
     * make the view to be inflated from the provided layout id
     */
    public DocumentThumbnailsBrowserView inflateContentView(Context context)
    {
        return  (DocumentThumbnailsBrowserView) LayoutInflater.from(context).
                inflate(R.layout.documentthumbnailsbrowser_with_fadingedge,
                        getGlasspane(), false);
    }

    @Override
    @NonNull
    public View getView()
    {
        // get the calledback view
        return _browserBarView;
    }

    @Override
    public void onFadeIn(boolean firstUse)
    {
        super.onFadeIn(firstUse);

        if (_browserBarView != null)
        {
            _browserBarView.onBarFadeIn(firstUse);
        }

        if (firstUse && _browserBarView != null)
        {
            // Only the first fade-in scrolls here, to the last position stored by
            // onNewDocumentPosition, passing whether the glasspane is visible.
            _browserBarView.scrollToPageInArticle(_currentArticle, _currentPage, getGlasspane().getVisibility() == View.VISIBLE);
        }
    }

    @Override
    public void onFadeOut(boolean firstUse)
    {
        super.onFadeOut(firstUse);
        // Every fade-out empties Fresco's in-memory image caches, freeing the thumbnail bitmaps
        // held while the bar was shown.
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    @Override
    public void onNewDocumentPosition(final int article, final int page, int displaySize)
    {  
        _currentArticle = article;
        _currentPage = page;
        
        // The position is always stored, but the view scrolls only while the glasspane is visible;
        // a hidden glasspane just records it.
        if (_browserBarView != null && getGlasspane().getVisibility() == View.VISIBLE)
        {
            _browserBarView.scrollToPageInArticle(article, page, getGlasspane().getVisibility() == View.VISIBLE);
        }
    }

    @Override
    public void setFeatureState(boolean open, boolean animated, Object arg)
    {
        super.setFeatureState(open, animated, arg);

        // Without a hide item the bar stays open whatever feature state is requested.
        if (_canHide)
        {
            _browserBarView.setState(open, animated);
        }
    }

    @Override
    public boolean getBarState()
    {
        return _browserBarView.isShown();
    }

    @Override
    public void onExtraSpaceRequest(boolean request)
    {
        // A request for extra space always closes the bar with animation; releasing it reopens the
        // bar only when no hide item lets the user control it.
        if (request)
        {
            // Force closing
            _browserBarView.setState(false, true);
        }
        else if (!_canHide)
        {
            _browserBarView.setState(true, true);
        }
    }

    @Override
    public void onApplyTheme(@NonNull final UserInterfaceService.Theme theme)
    {
        // Handle theme of the track
        _browserBarView.onApplyTheme(theme);

        // Handle theme of the status bar or navigation bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Context context = getGlasspane().getContext();

            if (context instanceof Activity)
            {
                Activity activity = (Activity) context;

                BrowseBarDescription browseBarDescription = getGlasspane().getBrowseBarDescription();

                if (browseBarDescription != null)
                {
                    // A top bar colours the status bar and any other position the navigation bar;
                    // with no description neither colour changes.
                    if (browseBarDescription.getPosition() == 1)
                    {
                        activity.getWindow().setStatusBarColor(theme.getDarkPrimaryColor());
                    }
                    else
                    {
                        activity.getWindow().setNavigationBarColor(theme.getDarkPrimaryColor());
                    }
                }
            }
        }
    }
}
