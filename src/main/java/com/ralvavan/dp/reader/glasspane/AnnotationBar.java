/*
 * Builds the glasspane panel that lists a document's annotations in a swipeable list and its
 * bookmarks in a second, adapter-backed list, and keeps both in step with the document's
 * annotations manager. The bar creates its view and an AnnotationBarImpl once, on the first
 * initView call, and forwards fade, state, theme and clean-up calls to them. The impl registers
 * two listeners in bindView: a global delete-request listener and a manager modification listener
 * that drives all list updates. A loaded event fills both lists in the background, and later
 * per-annotation events add, update or remove single rows. Swipe dismissals delete annotations
 * through the manager and use a shared marker to avoid removing the same row twice.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.annotationview.annotation.AnnotationItemView;
import com.ralvavan.dp.reader.gui.quickaction.ActionButtonsPresenter;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItemFactory;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.AnnotationService;
import com.ralvavan.dp.reader.sdk.AnnotationUtils;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.widget.recyclerview.GenericItem;
import com.ralvavan.dp.reader.widget.undo.SwipeUndoControllerInterface;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AnnotationBar extends Glasspane.GlasspaneBar {

    private AnnotationView _annotationView;
    private AnnotationBarImpl _impl;

    public AnnotationBar(Glasspane glasspane) {
        super(glasspane, 6, 0);
    }

    /**
     * Operations the annotation view can call back on. AnnotationBarImpl supplies them, together
     * with the swipe and click callbacks of the annotation list.
     */
    public interface AnnotationBarImplementation {
        void search(String value);

        void displayQuickActionButtons(boolean displayQuickActions);

        boolean isQuickActionButtonsActivated();

        void process(final IAnnotation annotation);

        void synchronize();
    }

    /**
     * Supplies the one navigation hook the impl leaves abstract, moving the reader view to a
     * location. The context must be a ReaderActivity, because its reader theme is read here.
     */
    private AnnotationBarImpl buildImpl(final Context context, final String userGUID, AVEDocument document, final ReaderView readerView) {
        return new AnnotationBarImpl(context, document, ((ReaderActivity) context).getReaderTheme()) {
            @Override
            public void onGoToLocation(ReaderLocation location) {
                readerView.goToLocation(location, true);
            }
        };
    }

    // ===========================================================
    // Inherited methods
    // ===========================================================

    @NonNull
    @Override
    public View initView(@NonNull Context context, String userGUID, @NonNull AVEDocument document, List<Reader> layoutReaders,
                         @NonNull final ReaderView readerView) {
        // Built only once. Later calls return the same view and ignore the context, document,
        // readers and reader view passed in, so the bar stays bound to the first document.
        if (_annotationView == null) {
            _impl = buildImpl(context, userGUID, document, readerView);
            _annotationView = new AnnotationView(context, _impl);
            _annotationView.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    GlasspaneLayout.LayoutParams.Position.CONTENT));
            // bindView must run after the impl and view exist. It attaches both lists and
            // registers the listeners that cleanUp later removes.
            _impl.bindView(_annotationView);
            _annotationView.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
            // Expanding or collapsing the sliding panel asks the glasspane for extra space, so the
            // content area can be resized to match.
            _annotationView.addStateChangedListener(new SlidingView.Listener() {
                @Override
                public void onSlidingViewStateChanged(boolean isExpanded) {
                    getGlasspane().dispatchExtraSpaceRequest(isExpanded);
                }
            });
        }
        return _annotationView;
    }

    @NonNull
    @Override
    public View getView() {
        return _annotationView;
    }

    @Override
    public void onFadeOut(boolean animated) {
        if (_annotationView != null) {
            // Collapses the panel and pauses the lists whenever the bar fades out. The matching
            // onFadeIn only resumes the lists and does not re-expand the panel.
            _annotationView.setState(false);
            _impl.pause();
        }
    }

    @Override
    public void onFadeIn(boolean animated) {
        if (_annotationView != null) {
            _impl.resume();
        }
    }

    @Override
    public void setFeatureState(boolean state, boolean animated, Object data) {
        super.setFeatureState(state, animated, data);
        // Dereferences the view without a null check, so initView must have run before any feature
        // state is set. The same holds for getBarState, cleanUp and onApplyTheme.
        _annotationView.setState(state, animated);
    }

    @Override
    public boolean getBarState() {
        // Reports the view's current on-screen visibility as the bar state, not the last state
        // that was requested.
        return _annotationView.isShown();
    }


    @Override
    public void cleanUp() {
        super.cleanUp();
        // the glasspane's bars go with their screen: its delete requests and annotation changes no longer reach this bar
        DispatchListenersManager.getInstance().removeListener(BookmarkItemView.OnAnnotationOperationRequest.class, _impl._deleteRequestListener);
        _impl._doc.getAnnotationsManager().removeModificationListener(_impl._modificationListener);
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
        // Colors the content background and the panel controls from the same theme. Bookmark rows
        // take their own text and accent colors in the bookmark adapter.
        _annotationView.getContentView().setBackgroundColor(theme.getUIBackgroundColor());
        _annotationView.setColors(theme.getUIBackgroundColor(), theme.getAccentColor(), theme.getIconColor());
    }

    // ===========================================================
    // Static nested class
    // ===========================================================

    public static abstract class AnnotationBarImpl implements AnnotationBarImplementation, SwipeUndoControllerInterface{
        /**
         * Owns both lists' data and listeners for one document. Subclasses only decide how to move
         * to a location.
         */
        protected Context _context;
        protected AVEDocument _doc;
        protected AnnotationView _annotationView;
        protected AFGenAdapter<AnnotationItem> _bookmarksAdapter;
        /**
         * Swipe hand-off marker. It holds the item whose deletion was started, so the matching
         * Deleted callback, or a repeated swipe on the same item, clears it instead of acting a
         * second time.
         */
        protected AnnotationItem _removalInProgress;
        /**
         * Backing rows of the bookmarks adapter. It is changed in place and then followed by
         * notifyDataSetChanged.
         */
        protected List<AnnotationItem> _bookmarksItem;
        protected UserInterfaceService.Theme _theme;
        protected BookmarkItemView.OnAnnotationOperationRequest _deleteRequestListener;
        protected AnnotationsManager.AnnotationsModificationListener _modificationListener;

        public AnnotationBarImpl(Context context, AVEDocument doc, UserInterfaceService.Theme theme) {
            _bookmarksItem = new ArrayList<AnnotationItem>();
            _context = context;
            _doc = doc;
            _theme = theme;
        }

        public abstract void onGoToLocation(ReaderLocation loc);

        void pause() {
            // Detaching the bookmarks adapter while hidden stops that list from binding rows.
            // resume reattaches it only once bindBookmarkView has created it.
            _annotationView._annotationListView.pause();
            _annotationView._bookmarksListView.setAdapter(null);
        }

        void resume() {
            _annotationView._annotationListView.resume();
            if(_bookmarksAdapter != null) {
                _annotationView._bookmarksListView.setAdapter(_bookmarksAdapter);
            }
        }

        private void loadAnnotations() {
            // Runs the manager query and builds the items on a background thread, then adds the
            // rows on the UI thread. The factory can return null for an annotation, and that
            // annotation is then left out of the list.
            new AsyncTask<Object, Object, List<AnnotationItem>>() {
                @Override
                protected List<AnnotationItem> doInBackground(Object... params) {
                    List<IAnnotation> annotations = _doc.getAnnotationsManager().getBookmarksAndNotes();
                    List<AnnotationItem> items = new ArrayList<AnnotationItem>();
                    for(IAnnotation anno : annotations) {
                        AnnotationItem item = AnnotationItemFactory.create(_context, _doc, anno);
                        if(item != null) {
                            items.add(item);
                        }
                    }
                    return items;
                }

                @Override
                protected void onPostExecute(List<AnnotationItem> it) {
                    super.onPostExecute(it);
                    if(it != null) {
                        List<GenericItem> list = new ArrayList<>();
                        for(AnnotationItem annotationItem : it) {
                            // Each row is keyed by its annotation id, the same key later used for
                            // single-row add, update and remove calls.
                            GenericItem<AnnotationItem> gi = new GenericItem<AnnotationItem>(annotationItem.getAnnotation().getId(), annotationItem, 100, _theme);
                            list.add(gi);
                        }
                        _annotationView._annotationListView.addAllItems(list);
                    }
                    else {
                        _annotationView._annotationListView.checkAndSetEmptyList();
                    }
                }
            }.execute();
        }

        private void loadBookmarks() {
            new AsyncTask<Object, Object, List<AnnotationItem>>() {
                @Override
                protected List<AnnotationItem> doInBackground(Object... params) {
                    List<IAnnotation> annotations = _doc.getAnnotationsManager().getBookmarks();
                    List<AnnotationItem> items = new ArrayList<AnnotationItem>();
                    for(IAnnotation anno : annotations) {
                        AnnotationItem item = AnnotationItemFactory.create(_context, _doc, anno);
                        if(item != null) {
                            items.add(item);
                        }
                    }
                    return items;
                }

                @Override
                protected void onPostExecute(List<AnnotationItem> it) {
                    super.onPostExecute(it);
                    // An empty result leaves the existing bookmark rows in place rather than
                    // clearing them. Loaded rows keep the manager's order, since sorting happens
                    // only in the modification listener.
                    if(it != null && it.size() > 0) {
                        _bookmarksItem.clear();
                        _bookmarksItem.addAll(it);
                        _bookmarksAdapter.notifyDataSetChanged();
                    }
                }
            }.execute();
        }

        public void bindView(AnnotationView annotationView){
            _annotationView = annotationView;
            bindAnnotationView();
            bindBookmarkView();

            //add listener for bookmark and annotation (the bar's cleanUp removes both)
            _deleteRequestListener = new BookmarkItemView.OnAnnotationOperationRequest() {
                @Override
                public void onDeleteAnnotation(IAnnotation annotation) {
                    // A delete request from a bookmark item only deletes through the manager. The
                    // row itself disappears when the resulting Deleted event reaches the
                    // modification listener.
                    _doc.getAnnotationsManager().delete(annotation);
                }
            };
            DispatchListenersManager.getInstance().addListener(BookmarkItemView.OnAnnotationOperationRequest.class, _deleteRequestListener);


            _modificationListener = new AnnotationsManager.AnnotationsModificationListener() {
                @Override
                public void onLoaded() {
                    // Both loads start together and finish independently, so either list may fill
                    // first.
                    loadAnnotations();
                    loadBookmarks();
                }

                @Override
                public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType modificationType) {
                    // A fresh item is built from the changed annotation. Matching against existing
                    // rows therefore relies on id-keyed GenericItem rows for annotations and on
                    // equals for bookmarks and the removal marker.
                    AnnotationItem item = AnnotationItemFactory.create(_context, _doc, annotation);
                    if(item != null) {
                        GenericItem<AnnotationItem> it = new GenericItem<AnnotationItem>(item.getAnnotation().getId(), item, 100, _theme);
                        if(annotation.getType() != AnnotationTypeEnum.BOOKMARK) {
                            if(modificationType == AnnotationsManager.ModificationType.Deleted) {
                                // When the Deleted event matches the item a swipe just deleted,
                                // only the marker is cleared and no row is removed. A deletion
                                // from anywhere else removes the row and records that item as the
                                // marker.
                                if(_removalInProgress != null && item.equals(_removalInProgress)) {
                                    _removalInProgress = null;
                                }
                                else {
                                    _removalInProgress = item;
                                    _annotationView._annotationListView.removeItem(it);
                                }
                            }
                            else if(modificationType == AnnotationsManager.ModificationType.New) {
                                _annotationView._annotationListView.addItem(it);
                            }
                            else if(modificationType == AnnotationsManager.ModificationType.Updated) {
                                _annotationView._annotationListView.updateItem(it);
                            }
                        }
                        else {
                            if(modificationType == AnnotationsManager.ModificationType.Deleted) {
                                // Bookmark updates only re-sort and refresh, so an Updated
                                // bookmark keeps its old item in the list.
                                _bookmarksItem.remove(item);
                            }
                            else if(modificationType == AnnotationsManager.ModificationType.New) {
                                _bookmarksItem.add(item);
                            }
                            // After each change the list is re-sorted by page position. For
                            // example, bookmarks in section 1 at spreads 4 and 2 end up ordered
                            // spread 2 then spread 4.
                            Collections.sort(_bookmarksItem, _annotationItemComparator);
                            _bookmarksAdapter.notifyDataSetChanged();
                        }
                    }
                }
            };
            _doc.getAnnotationsManager().addModificationListener(_modificationListener);
        }

        private void bindAnnotationView() {
            _annotationView._annotationListView.setSwipeUndoController(this);
        }

        private void bindBookmarkView() {
            // Rows are created as BookmarkItemView instances, and each row bound is recolored from
            // the theme, which is why the cast in getView holds.
            _bookmarksAdapter = new AFGenAdapter<AnnotationItem>(_context, _bookmarksItem, BookmarkItemView.class) {
                @Override
                public View getView(int index, View convertView, ViewGroup vg) {
                    View v = super.getView(index, convertView, vg);
                    BookmarkItemView bookmarkItemView = (BookmarkItemView)v;
                    bookmarkItemView.setColors(_theme.getTextPrimaryColor(), _theme.getAccentColor());
                    return v;
                }
            };
            _annotationView._bookmarksListView.setAdapter(_bookmarksAdapter);
        }

        @Override
        public void synchronize() {
            _doc.getAnnotationsManager().synchronize();
        }

        /**
         * Orders by section, then spread, then page, using the differences between their numbers.
         * It returns 0, leaving order unchanged, when either annotation is null, or when either
         * location is null or not a PagePositionLocation. For example, two items in section 2,
         * spread 3 on pages 5 and 7 give -2, placing the page-5 item first.
         */
        final Comparator<AnnotationItem> _annotationItemComparator = new Comparator<AnnotationItem>() {
            @Override
            public int compare(AnnotationItem left, AnnotationItem right) {
                int returnedValue = 0;
                if(left.getAnnotation() != null && right.getAnnotation() != null && right.getAnnotation().getLocation() != null) {
                    if(left.getAnnotation().getLocation() instanceof PagePositionLocation) {
                        if(right.getAnnotation().getLocation() instanceof PagePositionLocation) {
                            PagePositionLocation leftLoc = (PagePositionLocation)left.getAnnotation().getLocation();
                            PagePositionLocation rightLoc = (PagePositionLocation)right.getAnnotation().getLocation();
                            returnedValue = leftLoc.getNumSection() - rightLoc.getNumSection();
                            if(returnedValue == 0) {
                                returnedValue = leftLoc.getNumSpread() - rightLoc.getNumSpread();
                            }
                            if(returnedValue == 0) {
                                returnedValue = leftLoc.getNumPage() - rightLoc.getNumPage();
                                //if _isRightToLeft, inverse return.
                                if (_doc.isRightToLeftMode()) {
                                    returnedValue *= -1;
                                }
                            }
                        }
                    }
                }
                return returnedValue;
            }
        };

        @Override
        public void search(String value) {
            _annotationView._annotationListView.onAnnotationSearch(value);
        }

        @Override
        public void displayQuickActionButtons(boolean displayQuickActions) {
            // The flag is copied into a final local so the anonymous event can use it. The
            // preference is saved inside dispatch, next to the notification of each request that
            // receives the event.
            final boolean activated = displayQuickActions;
            DispatchListenersManager.getInstance().perform(new DispatchEvent<ActionButtonsPresenter.OnQuickActionActivatedResquest>(ActionButtonsPresenter.OnQuickActionActivatedResquest.class) {
                @Override
                public void dispatch(ActionButtonsPresenter.OnQuickActionActivatedResquest request) {
                    ReaderPersistance.getInstance().setQuickActionButton(activated);
                    request.onQuickActionActivated(activated);
                }
            });
        }

        @Override
        public boolean isQuickActionButtonsActivated() {
           return ReaderPersistance.getInstance().isQuickActionButtonActivated();
        }

        @Override
        public void process(IAnnotation anno) {
            // Does nothing for a null annotation. The context must be both an AVEReaderContext and
            // a ReaderActivity for the casts below to succeed.
            if(anno != null) {
                // we ask to notify Services
                UserInterfaceService readerService = (UserInterfaceService) ((AVEReaderContext) _context).getReaderService(AVEReaderContext.SERVICE_UI);
                if (readerService != null) {
                    AnnotationService.Annotation annotation = AnnotationUtils.fromReaderAnnotation((AVEReaderContext) _context, anno);
                    // External listeners of the UI service are told about the jump before the
                    // reader moves. This is skipped when no UI service is registered.
                    readerService.dispatchAnnotationJump(annotation, annotation.getLocation());
                }
                // We ask to go to the annotation position in the readable view
                onGoToLocation(anno.getLocation());
                // We ask to open the note view for the selected annotation
                if (!anno.getType().equals(AnnotationTypeEnum.BOOKMARK)) {
                    ((ReaderActivity) _context).getBookmarkController().editAnnotation(anno);
                }
            }
        }

        @Override
        public void onDismissedBySwipeLeft(RecyclerView recyclerView, View view) {
            // Both swipe directions behave the same. The first dismissal of an item sets the
            // marker and deletes it through the manager, and a second dismissal matching the
            // marker only clears it. Views that are not AnnotationItemView are ignored.
            if(view instanceof AnnotationItemView) {
                AnnotationItem item = ((AnnotationItemView) view).getData();
                if (_removalInProgress != null && item.equals(_removalInProgress)) {
                    _removalInProgress = null;
                } else {
                    _removalInProgress = item;
                    _doc.getAnnotationsManager().delete(item.getAnnotation());
                }
            }
        }

        @Override
        public void onDismissedBySwipeRight(RecyclerView recyclerView, View view) {
            if(view instanceof AnnotationItemView) {
                AnnotationItem item = ((AnnotationItemView) view).getData();
                if (_removalInProgress != null && item.equals(_removalInProgress)) {
                    _removalInProgress = null;
                } else {
                    _removalInProgress = item;
                    _doc.getAnnotationsManager().delete(item.getAnnotation());
                }
            }
        }

        @Override
        public void onContentClick(View view) {
            // Assumes every clicked content view is an AnnotationItemView. Handling goes through
            // the view's own implementation reference, which leads to process for navigation and
            // editing.
            AnnotationItem item = ((AnnotationItemView)view).getData();
            IAnnotation anno = item.getAnnotation();
            _annotationView.getAnnotationBarImplementation().process(anno);
        }

        @Override
        public boolean canSwipeLeft(int position) {
            // Every row can be swiped in either direction, whatever its position.
            return true;
        }

        @Override
        public boolean canSwipeRight(int position) {
            return true;
        }

        /**
         * No undo path exists, because the deletion was already issued in the dismiss callbacks.
         */
        @Override
        public void undoView(View view) {
            //DO NOTHING
        }

        @Override
        public void deleteView(View view) {
            //DO NOTHING
        }
    }
}
