/*
 * Supplies a translucent top bar whose MenuView calls back into a MenuBarImplementation to toggle
 * bookmarks, quit, start the clipping tool, navigate, and show or toggle the TOC, annotations and
 * search panels. Most feature requests are not direct calls: they are broadcast as events through
 * the global DispatchListenersManager, carrying numeric feature ids. initView builds the view
 * once, creates the shared BookmarkAdapter and registers two listeners that keep the adapter and
 * the menu in sync: annotation changes and page navigation. BookmarkAdapter keeps a snapshot of
 * the document's bookmarks, fetched on a worker thread and swapped in on the UI thread. It maps
 * each bookmark to a section index and a spread index through the document's internal locations.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.OnReaderQuitRequest;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Reader;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Menu bar component containing useful links to other features such as :
 * Table of contents
 * Annotations
 * Search
 * Bookmarks
 * ...
 *
 */
@Deprecated
public class MenuBar extends Glasspane.GlasspaneBar {

    /**
     * Callbacks the MenuView invokes, so the view does not touch the reader, the document or the
     * event bus itself.
     */
    public interface MenuBarImplementation {

        void toggleBookmarkForCurrentPage();
        boolean isCurrentPageBookmarked();
        void quitReader();
        void startClippingTool();


        void goToLocation(ReaderLocation location);
        int getNumPagesInArticle(int numArticle);
        BookmarkAdapter getDocumentBookmarks();

        void showTOC(boolean hideIfShown, boolean animated);
        void toggleTOC();

        void showAnnotation(boolean hideIfShown, boolean animated);
        void toggleAnnotation();

        void showSearch(boolean hideIfShown, boolean animated);
        void toggleSearch();

    }

    public MenuBar(Glasspane glasspane) {
        super(glasspane, 1, 0);
    }

    /**
     * Each method closes over the arguments given here, so the returned object stays bound to one
     * document and one reader view.
     */
    private MenuBarImplementation buildImpl(final Context context, final String issueID, final AVEDocument doc, final ReaderView readerView, final AnnotationsManager bookmarkManager) {
        return new MenuBarImplementation() {
            @Override
            public void toggleBookmarkForCurrentPage() {
                // Toggles every location of the current page together, and casts context, so the
                // context passed to initView must implement AVEReaderContext.
                BookmarkUtil.toogleBookmarks(bookmarkManager, readerView.getCurrentPage().getLocationList(), (AVEReaderContext) context, readerView);
            }

            @Override
            public boolean isCurrentPageBookmarked() {
                return bookmarkManager.isBookmarkedLocations(readerView.getCurrentPage().getLocations());
            }

            @Override
            public void quitReader() {
                // Quitting is broadcast, and every registered OnReaderQuitRequest listener
                // receives onQuitCurrentReaderRequest.
                DispatchListenersManager.getInstance().perform(
                        new DispatchEvent<OnReaderQuitRequest>(OnReaderQuitRequest.class) {
                            @Override
                            public void dispatch(OnReaderQuitRequest listener) {
                                listener.onQuitCurrentReaderRequest();
                            }
                        }
                );
            }

            @Override
            public void startClippingTool() {
                // With no reader view this does nothing; otherwise the glasspane is hidden before
                // the clipping activity starts.
                if (readerView != null) {
                    getGlasspane().setVisibilityWithAnimation(false);
                    ClippingToolActivity.start(context, readerView, null);
                }
            }

            @Override
            public BookmarkAdapter getDocumentBookmarks() {
                // Returns the field, not a copy, so the result is the adapter that initView
                // created.
                return _bookmarkAdapter;
            }

            @Override
            public void goToLocation(ReaderLocation location) {
                // Navigation hides the glasspane afterwards so the reader is uncovered at the new
                // location.
                readerView.goToLocation(location);
                getGlasspane().setVisibilityWithAnimation(false);
            }

            @Override
            public int getNumPagesInArticle(int numArticle) {
                // numArticle must be a valid article index of the document this object was built
                // for.
                return doc.getArticle(numArticle).getNbrTotalScreen();
            }

            @Override
            public void showTOC(boolean hideIfShown, boolean animated) {
                // DispatchEvent2 passes hideIfShown and animated to each listener as p1 and p2.
                DispatchListenersManager.getInstance().perform(
                        new DispatchEvent2<OnGlasspaneChangeRequest, Boolean, Boolean>(OnGlasspaneChangeRequest.class) {
                            @Override
                            public void dispatch(OnGlasspaneChangeRequest listener, Boolean p1, Boolean p2) {
                                // 3: table of contents feature
                                listener.requestFeatureVisibility(3, p1, p2,null);
                            }
                        }, hideIfShown, animated);
            }

            @Override
            public void toggleTOC() {
                // The toggle form sends the same feature id with animation and no extra parameter.
                DispatchListenersManager.getInstance().perform(
                        new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
                            @Override
                            public void dispatch(OnGlasspaneChangeRequest listener) {
                                listener.requestToggleFeatureWithAnimation(3, null);
                            }
                        }
                );
            }

            @Override
            public void showAnnotation(boolean hideIfShown, boolean animated) {
                DispatchListenersManager.getInstance().perform(
                        new DispatchEvent2<OnGlasspaneChangeRequest, Boolean, Boolean>(OnGlasspaneChangeRequest.class) {
                            @Override
                            public void dispatch(OnGlasspaneChangeRequest listener, Boolean p1, Boolean p2) {
                                // 6: annotations feature
                                listener.requestFeatureVisibility(6, p1, p2,null);
                            }
                        }, hideIfShown, animated);
            }

            @Override
            public void toggleAnnotation() {
                DispatchListenersManager.getInstance().perform(
                        new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
                            @Override
                            public void dispatch(OnGlasspaneChangeRequest listener) {
                                listener.requestToggleFeatureWithAnimation(6, null);
                            }
                        }
                );
            }

            @Override
            public void showSearch(boolean hideIfShown, boolean animated) {
                DispatchListenersManager.getInstance().perform(
                        new DispatchEvent2<OnGlasspaneChangeRequest, Boolean, Boolean>(OnGlasspaneChangeRequest.class) {
                            @Override
                            public void dispatch(OnGlasspaneChangeRequest listener, Boolean p1, Boolean p2) {
                                // 4: search feature
                                listener.requestFeatureVisibility(4, p1, p2,null);
                            }
                        }, hideIfShown, animated);
            }

            @Override
            public void toggleSearch() {
                DispatchListenersManager.getInstance().perform(
                        new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
                            @Override
                            public void dispatch(OnGlasspaneChangeRequest listener) {
                                listener.requestToggleFeatureWithAnimation(4, null);
                            }
                        }
                );
            }
        };
    }

    MenuView _menuBarView;
    BookmarkAdapter _bookmarkAdapter;

    @NonNull
    @Override
    public View initView(@NonNull final Context context, String issueID, @NonNull final AVEDocument doc, List<Reader> readers, @NonNull final ReaderView readerView) {
        // Set-up runs only on the first call; later calls return the existing view and ignore
        // their arguments.
        if (_menuBarView == null) {
            AnnotationsManager bookmarkManager = doc.getAnnotationsManager();

            _bookmarkAdapter = new BookmarkAdapter(context, bookmarkManager, issueID, doc);

            // view creation
            _menuBarView = new MenuView(context, buildImpl(context, issueID, doc, readerView, bookmarkManager));
            _menuBarView.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, GlasspaneLayout.LayoutParams.Position.TOP));
            // An alpha of 0x80 (128 of 255) gives a half-transparent black bar.
            _menuBarView.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
            // Returning true consumes every touch on the bar, so taps there do not reach the
            // reader underneath.
            _menuBarView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // The adapter refreshes when annotations finish loading and when an annotation of type
            // BOOKMARK changes; other annotation types are ignored.
            bookmarkManager.addModificationListener(new AnnotationsManager.AnnotationsModificationListener() {
                @Override
                public void onLoaded() {
                    _bookmarkAdapter.update();
                }

                @Override
                public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType modificationType) {
                    if (annotation.getType() == AnnotationTypeEnum.BOOKMARK) {
                        _bookmarkAdapter.update();
                    }
                }
            });


            // Each page change inside an article passes the article and page indices on to the
            // menu view.
            readerView.getGlobalListener().addOnGoToPageInArticleListener(new ReaderGlobalListener.OnGoToPageInArticleListener() {
                @Override
                public void onGoToPageInArticle(LayoutContainer layoutContainer, int articleIndex, int indexOfPage) {
                    doc.getArticle(articleIndex).getPage(context , indexOfPage);
                    _menuBarView.update(articleIndex, indexOfPage);
                }
            });

            // This first refresh runs only after _menuBarView is assigned, because update posts
            // its result through that view.
            _bookmarkAdapter.update();
        }
        return _menuBarView;
    }

    @NonNull
    @Override
    public View getView() {
        return _menuBarView;
    }

    @Override
    public void onFadeOut(boolean soft) {
        // Guards against fading out before initView has built the view.
        if (_menuBarView != null) {
            _menuBarView.fadeOut();
        }
    }

    @Override
    public void setFeatureState(boolean shown, boolean animated, Object more) {
        // Only hiding is handled here: a shown value of true leaves the bar as it is, and the
        // animated and extra arguments are not used.
        if (!shown) {
            _menuBarView.fadeOut();
        }
    }

    @Override
    public void onApplyTheme(@NonNull final UserInterfaceService.Theme theme) {
    }


    /**
     * An inner class, so it reaches the enclosing bar's _menuBarView both for posting updates and
     * for creating BookmarkView rows.
     */
    public class BookmarkAdapter extends BaseAdapter {

        public BookmarkAdapter(Context context, AnnotationsManager manager, String pageArticleIssueId, AVEDocument doc) {
            _context = context;
            _manager = manager;
            _issueID = pageArticleIssueId;
            _doc = doc;
        }
        /**
         * Outside remove, this list is changed only inside update's posted runnable, which runs on
         * the UI thread just before the adapter notifies its views.
         */
        List<IAnnotation> _bookmarks = new ArrayList<>();
        Context _context;
        AnnotationsManager _manager;
        String _issueID;
        AVEDocument _doc;

        public String getPageThumbPath(ReaderLocation pageLocation) {
            Page page = _doc.getPageForLocation(_context, pageLocation);
            String thumbnailFilePath = page.getThumbnailFilePath();
            // TextUtils.isEmpty is true for both null and "", so either case falls back to the
            // preview file.
            return TextUtils.isEmpty(thumbnailFilePath) ? page.getPreviewFilePath() : thumbnailFilePath;
        }

        private void update() {
            // Does nothing when there is no manager or it is not initialized yet; the onLoaded
            // listener triggers a refresh once loading finishes.
            if (_manager != null && _manager.isInitialized()) {
                // The bookmarks are fetched on a worker thread; the list itself is only cleared
                // and refilled on the UI thread, right before the notify.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The bookmarks are copied into a new list on the worker thread, so the
                        // list handed to the UI thread is separate from the manager's own
                        // collection.
                        final List<IAnnotation> bookmarks = new ArrayList<IAnnotation>(_manager.getBookmarks());
                        _menuBarView.post(new Runnable() {
                            @Override
                            public void run() {
                                _bookmarks.clear();
                                _bookmarks.addAll(bookmarks);
                                notifyDataSetChanged();
                                _menuBarView.update();
                            }
                        });
                    }
                }).start();
            }
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled row views are reused; a new BookmarkView is created only when the list
            // supplies none.
            if (view == null) {
                view = _menuBarView.new BookmarkView(_context);
            }

            IAnnotation iAnnotation = _bookmarks.get(i);
            // The cast requires mapToInternalLocation to return an InternalPagePositionLocation
            // for every bookmark location.
            InternalPagePositionLocation location = (InternalPagePositionLocation)_doc.mapToInternalLocation(iAnnotation.getLocation());
            final int numArticle = location.getNumSection();
            final int itemID = location.getNumSpread();

            String imgPath = getPageThumbPath(location);
            ((MenuView.BookmarkView) view).reuse(imgPath, numArticle, itemID);
            return view;
        }

        @Override
        public long getItemId(int position) {
            IAnnotation iAnnotation = _bookmarks.get(position);
            InternalPagePositionLocation location = (InternalPagePositionLocation)_doc.mapToInternalLocation(iAnnotation.getLocation());
            // The id is section × 1000 + spread; for example section 2, spread 15 gives 2015. The
            // ids stay distinct, as hasStableIds promises, while spread indices stay below 1000.
            return location.getNumSection()*1000+location.getNumSpread();
        }

        @Override
        public Object getItem(int position) {
            return _bookmarks.get(position);
        }

        @Override
        public int getCount() {
            return _bookmarks.size();
        }
        @Override
        public boolean hasStableIds() {
            return true;
        }

        public void remove(int[] viewIndices) {
            // The indices are applied one after another to the list as it shrinks. For example,
            // removing [1, 2] from [a, b, c, d] deletes b and then d.
            for (int viewIndex : viewIndices) {
                IAnnotation iAnnotation = _bookmarks.get(viewIndex);
                if (iAnnotation != null) {
                    _manager.delete(iAnnotation);
                    _bookmarks.remove(viewIndex);
                }
            }
        }




        /**
         * Linear search over the snapshot that returns the first bookmark whose section and spread
         * match, or -1 when none match.
         */
        public int getAdapterPositionForDocumentPosition(int articleIdx, int pageIdx) {
            int position = -1;
            for (int i =0;i<_bookmarks.size();++i){
                IAnnotation iAnnotation = _bookmarks.get(i);
                InternalPagePositionLocation location = (InternalPagePositionLocation) _doc.mapToInternalLocation(iAnnotation.getLocation());
                int sectionIdx = location.getNumSection();
                int spreadIdx = location.getNumSpread();
                if (sectionIdx ==articleIdx && spreadIdx==pageIdx){
                    position = i;
                    break;
                }
            }
            return position;
        }
    }

}
