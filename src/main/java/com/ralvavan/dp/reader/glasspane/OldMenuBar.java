/*
 * Builds the reader's top glasspane menu bar around a bookmark button and a popup that lists the
 * document's bookmarks. initView runs its setup once, guarded by _menuBar being null. It creates
 * an anonymous MenuBarImplementation that forwards quit, table-of-contents, navigation and
 * bookmark requests to the ReaderView, the AnnotationsManager and the global dispatch manager.
 * BookmarkAdapter keeps its own copy of the manager's bookmarks. That copy is reloaded on a worker
 * thread and swapped in on the UI thread, and each swap also refreshes the button icon and the
 * popup. onNewDocumentPosition records the current article and page, which the button and popup
 * read back through the implementation and the adapter. createView hands the bookmark button to
 * the MenuBar and defers other item ids to the activity's BookmarkController.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.BookmarkController;
import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.OnReaderQuitRequest;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.glasspane.Glasspane.GlasspaneBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar.CreateMenuItemListener;
import com.ralvavan.dp.reader.gui.menubar.MenuBar.LayoutType;
import com.ralvavan.dp.reader.gui.menubar.MenuBar.MenuBarListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.InternalPagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.util.BookmarkUtil;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchEvent2;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.media.BitmapWrapper.BitmapWrapperListener;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.widgets.SwipeDismissListViewTouchListener;
import com.github.garlatro.dwiinaar.bitmapmanager.AsyncImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Glasspane bar that owns the MenuBar view and acts as its action listener and item-view factory.
 * The bookmark widgets read the shared _implementation, _currentArticle and _currentPage, so they
 * only work after initView has run.
 */
@Deprecated
public class OldMenuBar extends GlasspaneBar implements MenuBarListener, CreateMenuItemListener {
    /** The current interaction implementation of the menubar */
    protected MenuBarImplementation _implementation;

    /** The bookmarks of the current document */
    protected BookmarkAdapter _bookmarkAdapter;
    /** The current bookmarks popup */
    protected BookmarksPopup _bookmarkPopup;
    /** The current bookmark button (its icon shows whether the current page is bookmarked) */
    protected BookmarkButton _bookmarkButton;
    /** The current document */
    protected WeakReference<AVEDocument> _document;
    /** The annotations manager holding the bookmarks */
    protected AnnotationsManager _bookmarkManager;
    /** The current position in article  */
    protected int _currentArticle = -1, _currentPage = -1;
    /** Is the reader is RTL */
    protected boolean _RTL = false;

    /**
     * Null until the first initView call; initView uses it as its "already built" flag, and
     * getView returns it unchanged.
     */
    protected MenuBar _menuBar;

    public OldMenuBar(@NonNull Glasspane glass) {
        // Both numeric arguments are passed straight to GlasspaneBar as given.
        super(glass, 1, 0);
    }

    /**
     * Interaction interface for the menubar, to abstract the usual behaviour when used inside the reader
     */
    public interface MenuBarImplementation {
        /** When the reader is told to quit. */
        void quitReader();

        /** End current reader feature and start the clipping tool. */
        void startClippingTool();

        /** Get the bookmarks model inside current document */
        BookmarkAdapter getDocumentBookmarks();

        /** Show the current table of contents */
        void showTOC(boolean show, boolean animated);

        /** Toggle the view table of contents */
        void toggleTOC();

        /** Check the the current active page is bookmarked */
        boolean isCurrentPageBookmarked();

        /** Toggle the bookmark of the current page. */
        void toggleBookmarkForCurrentPage();

        /** Inject a reading position in the view to go to the matching page */
        void gotoLocation(ReaderLocation readerLocation);

        /** Get the number of pages in an article */
        int getNumPagesInArticle(int article);

        /** Is this document has only one page by article */
        boolean isSinglePagebyArticle();
    }

    /**
     * Captures the context, document, reader view and manager in an anonymous implementation, so
     * the bookmark widgets never touch the reader directly. isSinglePageArticles is computed once
     * by initView and then cached.
     */
    private MenuBarImplementation buildImpl(final Context context, final String issueId, final AVEDocument doc, @NonNull final ReaderView readerView, final AnnotationsManager bookmarkManager,
                                            final boolean isSinglePageArticles) {
        return new MenuBarImplementation() {
            // Cached copy of the flag worked out in initView, so later reads do not scan the
            // articles again.
            boolean _cacheSinglePagebyArticle = isSinglePageArticles;

            @Override
            public void toggleBookmarkForCurrentPage() {
                // Toggles the bookmark for every location of the reader's current page at once.
                // The context must also be an AVEReaderContext, or the cast throws
                // ClassCastException.
                BookmarkUtil.toogleBookmarks(bookmarkManager, readerView.getCurrentPage().getLocationList(), (AVEReaderContext) context, readerView);
            }

            @Override
            public boolean isCurrentPageBookmarked() {
                // A page counts as bookmarked when the manager reports its location set as
                // bookmarked. The popup and button icons, and the popup's scroll target, all
                // depend on this answer.
                return bookmarkManager.isBookmarkedLocations(readerView.getCurrentPage().getLocations());
            }

            @Override
            public void quitReader() {
                // Sends the quit request to the OnReaderQuitRequest listeners registered with the
                // dispatch manager instead of closing anything itself.
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnReaderQuitRequest>(OnReaderQuitRequest.class) {
                    @Override
                    public void dispatch(OnReaderQuitRequest listener) {
                        listener.onQuitCurrentReaderRequest();
                    }
                });
            }

            @Override
            public void startClippingTool() {
                // When there is no reader view this does nothing: the glasspane stays visible and
                // the clipping tool is not started.
                if (readerView != null) {
                    getGlasspane().setVisibilityWithAnimation(false);
                    ClippingToolActivity.start(context, readerView, null);
                }
            }

            @Override
            public BookmarkAdapter getDocumentBookmarks() {
                // Returns the outer class's adapter, so it is null until initView has assigned
                // _bookmarkAdapter.
                return _bookmarkAdapter;
            }

            @Override
            public void gotoLocation(ReaderLocation readerLocation) {
                readerView.goToLocation(readerLocation);
                // Moves the reader first and then hides the whole glasspane, so choosing a
                // bookmark also closes the menu bar.
                getGlasspane().setVisibilityWithAnimation(false);

            }

            @Override
            public int getNumPagesInArticle(int article) {
                // The page count is the article's total screen count; BookmarkView uses it to
                // choose a plural form.
                return doc.getArticle(article).getNbrTotalScreen();
            }

            @Override
            public boolean isSinglePagebyArticle() {
                return _cacheSinglePagebyArticle;
            }

            @Override
            public void showTOC(final boolean show, final boolean isAnimated) {
                // Sent through the dispatch manager to OnGlasspaneChangeRequest listeners. The
                // show and animated flags travel as event arguments, so the inner dispatch
                // parameters shadow the outer ones.
                DispatchListenersManager.getInstance().perform(new DispatchEvent2<OnGlasspaneChangeRequest, Boolean, Boolean>(OnGlasspaneChangeRequest.class) {
                    @Override
                    public void dispatch(OnGlasspaneChangeRequest glasspaneChangeRequest, Boolean show, Boolean animated) {
                        glasspaneChangeRequest.requestFeatureVisibility(3, show, animated, null);
                    }
                }, show, isAnimated);

            }

            @Override
            public void toggleTOC() {
                // Same target feature id as showTOC, but it asks the listener to flip the current
                // visibility with animation.
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
                    @Override
                    public void dispatch(OnGlasspaneChangeRequest glasspaneChangeRequest) {
                        glasspaneChangeRequest.requestToggleFeatureWithAnimation(3, null);
                    }
                });
            }
        };
    }

    /**
     * Chooses the layout from the device type and item count. For example, a phone with a V layout
     * available and 5 items gets PHONE_DROPDOWN, the same phone with 4 items gets PHONE_LAYOUT,
     * and any non-phone device gets DEFAULT_LAYOUT.
     */
    private LayoutType getLayoutToUse(final int numItems) {
        LayoutType result = LayoutType.DEFAULT_LAYOUT;
        if (DeviceUtils.getDeviceType(getGlasspane().getContext()) == DeviceUtils.DeviceType.PHONE) {
            result = LayoutType.PHONE_LAYOUT;
            // Dereferences the weak document reference, so it must run while the document is still
            // reachable; initView calls it right after assigning _document.
            if (_document.get().isAvailableVLayout() && numItems > 4)
                result = LayoutType.PHONE_DROPDOWN;
        }
        return result;
    }

    @NonNull
    @Override
    public View initView(@NonNull Context context, @Nullable String issueId, @NonNull AVEDocument document, List<Reader> readers, @NonNull ReaderView readerView) {
        // Later calls skip all setup and return the existing view, ignoring the new arguments, so
        // a different document is not picked up.
        if (_menuBar == null) {
            _RTL = document.isRightToLeftMode();
            _bookmarkManager = document.getAnnotationsManager();
            boolean isSinglePageArticles = true;

            // The result stays true only if every article has fewer than 2 screens. For example,
            // articles with 1, 1 and 3 screens make it false.
            for (Article element : document.getArticles()) {
                isSinglePageArticles = isSinglePageArticles & (element.getNbrTotalScreen() < 2);
            }

            _document = new WeakReference<>(document);
            // The implementation must exist before BookmarksPopup is built, because buildUI asks
            // it for the adapter and the bookmark state.
            _implementation = buildImpl(context, issueId, document, readerView, _bookmarkManager, isSinglePageArticles);
            // The adapter is created before the popup, which binds its ListView to this adapter
            // through getDocumentBookmarks.
            _bookmarkAdapter = new BookmarkAdapter(context, _bookmarkManager, issueId, document);
            _bookmarkPopup = new BookmarksPopup(context, document.getMenuBar().getBackgroundColor());

            // Created before the MenuBar, which is given this object as its item factory and can
            // obtain the button through createView.
            _bookmarkButton = new BookmarkButton(context);

            // this serves as both the MenuBarListener and the CreateMenuItemListener. The subclass
            // reloads the bookmark rows on configuration changes and replaces the attach behaviour
            // with the superclass hook.
            _menuBar = new MenuBar(context, getLayoutToUse(document.getMenuBar().getItems().size()), document.getMenuBar(), this, this, document.isRightToLeftMode()) {

                @Override
                protected void onConfigurationChanged(Configuration newConfig) {
                    super.onConfigurationChanged(newConfig);
                    // Invalidating the adapter makes the list discard and rebuild its rows after a
                    // configuration change.
                    _bookmarkAdapter.notifyDataSetInvalidated();
                }

                @Override
                protected void onAttachedToWindow() {
                    super.superclassOnAttachedToWindow();
                }
            };
            // 44 dip is used only when the document has no menu-bar description; otherwise its own
            // height applies.
            int dipHeight = 44;
            if (document.getMenuBar() != null)
                dipHeight = document.getMenuBar().getHeight();
            int height = Pixels.convertDipsToPixels(dipHeight);

            // The converted height is wrapped as an EXACTLY measure spec, fixing the bar's height
            // and pinning it to the top of the glasspane layout.
            _menuBar.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
                    GlasspaneLayout.LayoutParams.Position.TOP));

            // Keeps the adapter in step with the manager: it reloads on the first load and on any
            // change to a bookmark annotation, while changes to other annotation types are
            // ignored.
            _bookmarkManager.addModificationListener(new AnnotationsManager.AnnotationsModificationListener() {
                @Override
                public void onLoaded() {
                    _bookmarkAdapter.update();
                }

                @Override
                public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType type) {
                    if (annotation.getType() == AnnotationTypeEnum.BOOKMARK)
                        _bookmarkAdapter.update();
                }
            });
            // Initial load, for the case where the manager was already initialized before the
            // listener was added.
            _bookmarkAdapter.update();
        }
        return _menuBar;
    }

    @NonNull
    @Override
    public View getView() {
        return _menuBar;
    }

    /**
     * @see GlasspaneBar#onNewDocumentPosition(int, int, int)
     */
    @Override
    public void onNewDocumentPosition(int articleInDocumentID, int screenInArticleID, int scrollX) {
        // Stored before the refresh calls below, because fixPopup reads these values to find which
        // row to scroll to.
        _currentArticle = articleInDocumentID;
        _currentPage = screenInArticleID;
        _document.get().getArticle(articleInDocumentID).getPage(getGlasspane().getContext(), screenInArticleID);
        // Both refreshes query isCurrentPageBookmarked, so the icon and the popup text follow the
        // newly shown page.
        _bookmarkButton.update();
        _bookmarkPopup.update();
    }

    /**
     * @see GlasspaneBar#setFeatureState(boolean, boolean, Object)
     */
    @Override
    public void setFeatureState(boolean enable, boolean animated, Object data) {
        // Disabling the feature closes any open popup; enabling it does nothing here.
        if (!enable)
            _bookmarkPopup.dismiss();
    }

    /**
     * List model for the popup. It holds a copy of the manager's bookmarks and maps each one to
     * its article and page through the document's internal locations.
     */
    public class BookmarkAdapter extends BaseAdapter {
        List<IAnnotation> _bookmarks = new ArrayList<IAnnotation>();
        Context _context;
        AnnotationsManager _manager;
        String _issueID;
        AVEDocument _doc;

        public BookmarkAdapter(Context context, AnnotationsManager bookmarkManager, String issueID, AVEDocument document) {
            super();
            _context = context;
            _manager = bookmarkManager;
            _issueID = issueID;
            _doc = document;
        }

        /**
         * Falls back to the preview image when the thumbnail path is null or empty, so a row shows
         * a picture whenever either one exists.
         */
        public String getPageThumbPath(int numArticle, int numPage) {
            Page page = _doc.getPage(_context, numArticle, numPage);
            String result = page.getThumbnailFilePath();
            if (TextUtils.isEmpty(result))
                result = page.getPreviewFilePath();
            return result;
        }

        private void update() {
            // Does nothing while the manager is missing or not yet initialized; the onLoaded
            // callback triggers the reload later.
            if (_manager != null && _manager.isInitialized()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The copy is made off the UI thread, and the adapter's own list is only
                        // replaced inside the posted runnable on the view's thread.
                        final List<IAnnotation> loaded = new ArrayList<IAnnotation>(_manager.getBookmarks());
                        _menuBar.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clear and refill happen together on the UI thread, followed by
                                // notifyDataSetChanged, so the ListView sees one consistent list.
                                _bookmarks.clear();
                                _bookmarks.addAll(loaded);
                                BookmarkAdapter.this.notifyDataSetChanged();
                                // The popup is refreshed after the data change so fixPopup sizes
                                // the list from the new count.
                                _bookmarkPopup.update();
                                _bookmarkButton.update();
                            }
                        });
                    }
                }).start();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; a new BookmarkView is built only when the list has none to reuse.
            if (convertView == null)
                convertView = new BookmarkView(_context);

            IAnnotation bookmark = _bookmarks.get(position);
            // Each bookmark's location is mapped into the document's internal form and treated as
            // an InternalPagePositionLocation, with the section used as the article index and the
            // spread as the page index.
            InternalPagePositionLocation location = (InternalPagePositionLocation) _doc.mapToInternalLocation(bookmark.getLocation());
            int article = location.getNumSection();
            int page = location.getNumSpread();
            String thumbPath = getPageThumbPath(article, page);

            ((BookmarkView) convertView).reuse(thumbPath, article, page);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids come from the bookmark's document position rather than from its list index, so
            // they do not change when the list is reordered.
            return true;
        }

        @Override
        public long getItemId(int position) {
            IAnnotation bookmark = _bookmarks.get(position);
            InternalPagePositionLocation location = (InternalPagePositionLocation) _doc.mapToInternalLocation(bookmark.getLocation());
            int article = location.getNumSection();
            int page = location.getNumSpread();

            // Packs the position into one id. For example, article 2, page 5 gives 2005. Ids stay
            // distinct only while page indexes are below 1000.
            return article * 1000 + page;
        }

        @Override
        public Object getItem(int position) {
            return _bookmarks.get(position);
        }

        @Override
        public int getCount() {
            return _bookmarks.size();
        }

        /**
         * Takes the positions reported by the swipe-dismiss listener, deletes each bookmark from
         * the manager and from the local list, then notifies the list once.
         */
        public void remove(int[] positionsArray) {
            for (int position : positionsArray) {
                IAnnotation bookmark = _bookmarks.get(position);
                if (bookmark != null) {
                    _manager.delete(bookmark);
                    _bookmarks.remove(position);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Linear scan that returns the index of the first bookmark on the given article and page,
         * or -1 when the page has none; fixPopup uses it to scroll to the current page.
         */
        public int getAdapterPositionForDocumentPosition(int article, int page) {
            int result = -1;

            for (int bookmarkIndex = 0; bookmarkIndex < _bookmarks.size(); ++bookmarkIndex) {
                IAnnotation annot = _bookmarks.get(bookmarkIndex);
                InternalPagePositionLocation location = (InternalPagePositionLocation) _doc.mapToInternalLocation(annot.getLocation());
                int annotArticle = location.getNumSection();
                int annotPage = location.getNumSpread();
                if (annotArticle == article && annotPage == page) {
                    result = bookmarkIndex;
                    break;
                }
            }

            return result;
        }

    }

    /**
     * One popup row: a square thumbnail and a position label, with their order flipped for
     * right-to-left documents.
     */
    class BookmarkView extends LinearLayout {
        protected TextView _positionView;
        protected AsyncImageView _thumbView;

        public BookmarkView(Context context) {
            super(context);
            // Rows are a fixed 64 dip tall, and the thumbnail uses the same size for its width and
            // height.
            int height = Pixels.convertDipsToPixels(64);
            setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)));
            setGravity(Gravity.CENTER_VERTICAL);
            _positionView = new TextView(context);
            _positionView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
            // The 8 pixel gap goes on the side that faces the thumbnail: left in left-to-right
            // mode, right in right-to-left mode.
            _positionView.setPadding(_RTL ? 0 : 8, 0, !_RTL ? 0 : 8, 0);
            _positionView.setTextColor(0xffffffff);
            _positionView.setGravity(_RTL ? Gravity.RIGHT : Gravity.LEFT);

            // The default cover drawable is shown until the thumbnail file loads.
            _thumbView = new AsyncImageView(context, R.drawable.afdpreader_default_cover);
            _thumbView.setLayoutParams(new LayoutParams(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)));
            _thumbView.setMinimumWidth(height);
            _thumbView.setMinimumHeight(height);
            // Adding the children in swapped order puts the thumbnail at the start of the reading
            // direction.
            addView(_RTL ? _positionView : _thumbView);
            addView(_RTL ? _thumbView : _positionView);
        }

        public void reuse(String path, int article, int page) {
            _thumbView.setImageFile(new File(path));
            // Quantity for the plural lookup: the article's page count, plus one unless every
            // article has a single page. For example, a 3-screen article in a multi-page document
            // gives quantity 4, and article index 2, page 0 is shown as 3 and 1.
            int maxPages = _implementation.getNumPagesInArticle(article) + (_implementation.isSinglePagebyArticle() ? 0 : 1);
            _positionView.setText(getContext().getResources().getQuantityString(R.plurals.afdpreader_article, maxPages, article + 1, page + 1));
        }
    }

    /**
     * Menu item that opens the bookmarks popup. Its icon switches between the on and off drawables
     * through update.
     */
    protected class BookmarkButton extends MenuButton {
        public BookmarkButton(Context context) {
            super(context, R.drawable.afdpreader_bookmark);

            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same tap opens the popup anchored to this button, or closes it if it is
                    // already showing.
                    if (!_bookmarkPopup.isShowing())
                        _bookmarkPopup.show(_bookmarkButton);
                    else
                        _bookmarkPopup.dismiss();
                }
            });
        }

        protected void updateDrawable(boolean bookmarked) {
            // Reusing the wrapper with another resource and loading it replaces the icon
            // asynchronously; onValidBitmap applies the result.
            _bitmapWrapper.reuse(bookmarked ? R.drawable.afdpreader_bookmark_on : R.drawable.afdpreader_bookmark);
            _bitmapWrapper.load();
        }

        public void update() {
            updateDrawable(_implementation.isCurrentPageBookmarked());
        }
    }

    /**
     * Image button whose bitmap is loaded through a BitmapWrapper that calls back into this view.
     */
    protected class MenuButton extends ImageView implements BitmapWrapperListener {
        protected BitmapWrapper _bitmapWrapper;

        public MenuButton(Context context, int bitmapId) {
            super(context);
            _bitmapWrapper = new BitmapWrapper(context, bitmapId, this);
            // The first load starts in the constructor; the image appears only when onValidBitmap
            // is called.
            _bitmapWrapper.load();
            setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing tints the icon grey and releasing removes the tint. The event is
                    // still passed to the superclass so click listeners fire.
                    setColorFilter(0x99999999);
                    break;
                case MotionEvent.ACTION_UP:
                    setColorFilter(null);
                    break;
            }
            // we will handle clicks in derived classes !
            return super.onTouchEvent(event);
        }

        @Override
        public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
            setImageBitmap(bitmap);
        }

        /**
         * A failed load is ignored, so the button keeps whatever bitmap it last showed.
         */
        @Override
        public void onInvalidBitmap(BitmapWrapper wrapper, Throwable why) {
        }
    }

    /**
     * Arrow popup with a "bookmark this page" toggle row above a swipe-dismissable list of
     * bookmarks. Its list height and scroll position are recomputed on every update and show.
     */
    protected class BookmarksPopup extends ArrowPopup implements BitmapWrapperListener {
        protected ImageView _bookmarkCheck;
        protected TextView _bookmarkText;
        protected ListView _bookmarks;
        protected BitmapWrapper _wrapper;

        public BookmarksPopup(Context context, int backgroundColor) {
            super(context);
            buildUI(context, backgroundColor);
        }

        protected void buildUI(Context context, int backgroundColor) {
            int height = Pixels.convertDipsToPixels(64);
            useOpaqueDrawables();
            // A fully white menu-bar color is replaced by dark grey for the popup tint, since the
            // popup's text is drawn in white.
            setColorFilter(backgroundColor == 0xffffffff ? 0xff202020 : backgroundColor, PorterDuff.Mode.SRC_IN);
            LinearLayout layoutVertical = new LinearLayout(context);
            layoutVertical.setOrientation(LinearLayout.VERTICAL);
            layoutVertical.setPadding(1, 1, 1, 1);
            LinearLayout self = new LinearLayout(context);
            self.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            self.setGravity(Gravity.CENTER_VERTICAL);

            // One shared listener, so tapping either the check icon or the label toggles the
            // current page's bookmark.
            View.OnClickListener switchBookmark = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _implementation.toggleBookmarkForCurrentPage();
                }
            };

            _bookmarkCheck = new ImageView(context);
            _bookmarkCheck.setOnClickListener(switchBookmark);
            _bookmarkCheck.setMinimumWidth(height);

            _bookmarkText = new TextView(context);
            _bookmarkText.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(192), ViewGroup.LayoutParams.WRAP_CONTENT));
            _bookmarkText.setText(R.string.afdpreader_bookmark_this_page);
            _bookmarkText.setTextColor(0xffffffff);
            _bookmarkText.setOnClickListener(switchBookmark);
            _bookmarkText.setGravity(Gravity.CENTER_VERTICAL | (_RTL ? Gravity.RIGHT : Gravity.LEFT));
            _bookmarkText.setPadding(16, Pixels.convertDipsToPixels(16), 0, Pixels.convertDipsToPixels(16));
            // Created without an image; update later chooses the check-on or check-off drawable
            // and loads it into _bookmarkCheck.
            this._wrapper = new BitmapWrapper(context, this);

            self.addView(_RTL ? _bookmarkText : _bookmarkCheck);
            self.addView(_RTL ? _bookmarkCheck : _bookmarkText);

            _bookmarks = new ListView(context);

            StateListDrawable selectorDrawable = new StateListDrawable();
            // Pressed rows are drawn red; in every other state the selector is fully transparent.
            selectorDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xffcb384c));
            selectorDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(0x00000000));
            _bookmarks.setSelector(selectorDrawable);

            _bookmarks.setOverScrollMode(View.OVER_SCROLL_NEVER);
            _bookmarks.setScrollbarFadingEnabled(false);
            _bookmarks.setFadingEdgeLength(Pixels.convertDipsToPixels(16));
            _bookmarks.setVerticalFadingEdgeEnabled(true);
            _bookmarks.setAdapter(_implementation.getDocumentBookmarks());
            // Starting height fits every current row; fixPopup later caps it at three rows.
            _bookmarks.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (height + _bookmarks.getDividerHeight()) * _bookmarks.getAdapter().getCount()));
            _bookmarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    IAnnotation bookmark = (IAnnotation) parent.getAdapter().getItem(position);
                    // gotoLocation also hides the glasspane, and the popup is then dismissed
                    // explicitly as well.
                    _implementation.gotoLocation(bookmark.getLocation());
                    dismiss();
                }
            });
            // Swiping a row sideways passes its position to the adapter's remove, which deletes
            // the bookmark from the manager. canDismiss allows every row.
            _bookmarks.setOnTouchListener(new SwipeDismissListViewTouchListener(_bookmarks, new SwipeDismissListViewTouchListener.DismissCallbacks() {

                @Override
                public void onDismiss(ListView listView, int[] ids) {
                    _implementation.getDocumentBookmarks().remove(ids);
                }

                @Override
                public boolean canDismiss(int position) {
                    return true;
                }
            }));

            layoutVertical.addView(self);
            layoutVertical.addView(_bookmarks);

            setContentView(layoutVertical);
        }

        @Override
        public void update() {
            // The superclass update runs first; after that the icon and label follow the current
            // page's bookmark state, and fixPopup resizes to match.
            super.update();

            boolean isBookmarked = _implementation.isCurrentPageBookmarked();
            _wrapper.reuse(isBookmarked ? R.drawable.afdpreader_check_on : R.drawable.afdpreader_check_off);
            _wrapper.load();
            _bookmarkText.setText(isBookmarked ? R.string.afdpreader_unbookmark_this_page : R.string.afdpreader_bookmark_this_page);

            fixPopup();
        }

        @Override
        public void show(View anchor) {
            // fixPopup runs after the superclass shows the popup, so the popup is resized and
            // scrolled for the current page and bookmark count.
            super.show(anchor);
            fixPopup();
        }

        public void fixPopup() {
            int height = Pixels.convertDipsToPixels(64);
            // At most three rows are visible. For example, with 5 bookmarks the height is 3 × (64
            // dip + divider), and with 1 bookmark it is a single row.
            _bookmarks.getLayoutParams().height = (height + _bookmarks.getDividerHeight()) * Math.min(3, _bookmarks.getAdapter().getCount());

            // Measuring with UNSPECIFIED gives the content's natural size, which is then used to
            // resize the popup at the bookmark button.
            getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            update(_bookmarkButton, getContentView().getMeasuredWidth(), getContentView().getMeasuredHeight());

            // When the current page is bookmarked, the list scrolls to that page's row; otherwise
            // it scrolls back to the first row.
            if (_implementation.isCurrentPageBookmarked()) {
                int current = ((BookmarkAdapter) _bookmarks.getAdapter()).getAdapterPositionForDocumentPosition(_currentArticle, _currentPage);
                _bookmarks.smoothScrollToPosition(current);
            } else {
                _bookmarks.smoothScrollToPosition(0);
            }
        }

        @Override
        public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
            this._bookmarkCheck.setImageBitmap(bitmap);
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper wrapper, Throwable why) {
        }
    }

    /**
     * Menu actions are forwarded to the hosting activity, so the glasspane's context must be a
     * ReaderActivity or the cast fails.
     */
    @Override
    public void onMenuAction(View view, int itemId, Collection<AveActionDescription> actions) {
        ((ReaderActivity) getGlasspane().getContext()).onMenuAction(view, itemId, actions);
    }

    @Override
    public String getPageLabelDisplay() {
        return ((ReaderActivity) getGlasspane().getContext()).getPageLabelDisplay();
    }

    @Override
    public View createView(int id) {
        switch (id) {
            // bookmark menu item
            case 11:
                return _bookmarkButton;
            default:
                // Any id other than the bookmark item is built by the activity's
                // BookmarkController; when there is no controller, MenuBar receives null.
                BookmarkController bookmarkController = ((ReaderActivity) getGlasspane().getContext()).getBookmarkController();
                if(bookmarkController!=null) {
                    return bookmarkController.createView(id);
                }
                return null;
        }
    }

    /**
     * The theme is ignored; colours come from the document's menu-bar description and the
     * constants used above.
     */
    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
        // Nothing todo ATM
    }

}
