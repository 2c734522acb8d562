/*
 * Shows a document's annotations and notes, and separately its bookmarks, in two list views inside
 * a sliding panel, and keeps both lists in step with the document's annotations manager. The bar
 * builds its view and an AnnotationBarImpl once, in initView, and then forwards fade, open-state
 * and theme calls to them. The impl owns the two item lists and their adapters. It reloads both
 * lists on background tasks when the panel opens or the manager reports it has loaded, and patches
 * them on each modification event. Deletes, whether from a dispatched request or a swipe, go to
 * the manager, and the lists change when its callback arrives. cleanUp must run to remove the two
 * listeners that bindView registers.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.annotations.AnnotationItemView;
import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.quickaction.ActionButtonsPresenter;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItemAdapter;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItemFactory;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.widgets.SwipeDismissListViewTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Deprecated
public class OldAnnotationBar extends Glasspane.GlasspaneBar
{

    /**
     * Created on the first initView call and reused afterwards; the other overrides dereference
     * it, so they rely on initView having run.
     */
    private OldAnnotationView _annotationView;
    /**
     * Paired with _annotationView: it holds the lists, adapters and listeners that back that view,
     * and cleanUp reads its listeners to unregister them.
     */
    private AnnotationBarImpl _impl;

    public OldAnnotationBar(Glasspane glasspane)
    {
        super(glasspane, 6, 0);
    }

    /**
     * Anonymous subclass that supplies the one abstract step, navigation, by forwarding the
     * location to the reader view.
     */
    private AnnotationBarImpl buildImpl(final Context context, String filePath, AVEDocument doc, final ReaderView readerView)
    {
        return new AnnotationBarImpl(context, doc, getGlasspane().getReaderTheme())
        {
            @Override
            public void onGoToLocation(ReaderLocation location)
            {
                readerView.goToLocation(location, true);
            }
        };
    }

    @NonNull
    @Override
    public View initView(@NonNull final Context context, String filePath, @NonNull AVEDocument doc, @Nullable List<Reader> readers, @NonNull final ReaderView readerView)
    {
        // Only the first call builds anything; later calls return the existing view and ignore the
        // new context, document and reader view.
        if (_annotationView == null)
        {
            _impl = buildImpl(context, filePath, doc, readerView);

            _annotationView = new OldAnnotationView(context, _impl);
            _annotationView.setLayoutParams(new GlasspaneLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                             LinearLayout.LayoutParams.MATCH_PARENT,
                                                                             GlasspaneLayout.LayoutParams.Position.CONTENT));
            // Must come after the view is constructed, because bindView reads the view's two list
            // views to attach adapters and touch handling.
            _impl.bindView(_annotationView);

            _annotationView.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
        }


        return _annotationView;
    }

    @NonNull
    @Override
    public View getView()
    {
        return _annotationView;
    }

    @Override
    public void onFadeOut(boolean hasGestureJustOcurred)
    {
        // A fade before initView does nothing. Otherwise the panel is closed and both lists lose
        // their adapters until onFadeIn.
        if (_annotationView != null)
        {
            _annotationView.setState(false);
            _impl.pause();
        }
    }

    @Override
    public void onFadeIn(boolean hasGestureJustOcurred)
    {
        if (_annotationView != null)
        {
            // resume reattaches the adapters that pause dropped; the list contents themselves are
            // kept.
            _impl.resume();
        }
    }

    @Override
    public void setFeatureState(boolean isOpened, boolean animated, Object data)
    {
        super.setFeatureState(isOpened, animated, data);
        // Opens or closes the sliding panel to match the feature state. Opening fires the state
        // listener set in bindView, which reloads the lists.
        _annotationView.setState(isOpened, animated);
    }

    @Override
    public boolean getBarState()
    {
        // Reports whether the panel view is currently shown on screen, not the last state that was
        // requested.
        return _annotationView.isShown();
    }

    @Override
    public void cleanUp()
    {
        super.cleanUp();
        // the glasspane's bars go with their screen: its delete requests and annotation changes no longer reach this bar
        DispatchListenersManager.getInstance().removeListener(BookmarkItemView.OnAnnotationOperationRequest.class, _impl._deleteRequestListener);
        _impl._doc.getAnnotationsManager().removeModificationListener(_impl._modificationListener);
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme)
    {
        // Sets the panel background directly. Rows already created keep the colours the impl was
        // built with, because the adapters use the impl's stored colour fields.
        _annotationView.getContentView().setBackgroundColor(theme.getUIBackgroundColor());
        _annotationView.setColors(theme.getUIBackgroundColor(), theme.getAccentColor());
    }

    /**
     * Operations the annotation view can ask of the bar: filtering, the quick-action toggle,
     * opening an annotation and syncing with the manager.
     */
    public interface AnnotationBarImplementation
    {
        public void search(String query);

        public void displayQuickActionButtons(boolean display);

        public boolean isQuickActionButtonsActivated();

        public void process(IAnnotation annotation);

        public void synchronize();

    }

    /**
     * Holds the state behind the panel. The constructor stores the inputs, bindView creates the
     * adapters and listeners, and pause and resume detach and reattach the adapters. Subclasses
     * only decide how to move to a location.
     */
    public static abstract class AnnotationBarImpl implements AnnotationBarImplementation
    {

        protected Context _context;

        protected AVEDocument _doc;

        /**
         * Backing list of the annotation adapter. It is mutated in place, followed by
         * notifyDataSetChanged, so the adapter and the list must stay the same objects.
         */
        protected List<AnnotationItem> _annotationsAndNotesItem = new ArrayList<AnnotationItem>();
        protected AnnotationItemAdapter _adapter;

        /**
         * Backing list of the bookmark adapter, updated in the same in-place way.
         */
        protected List<AnnotationItem> _bookmarksItem = new ArrayList<AnnotationItem>();
        protected AFGenAdapter<AnnotationItem> _bookmarksAdapter;

        protected OldAnnotationView _annotationView;

        /**
         * Both colours are applied to every row view as it is produced. The theme constructor
         * passes the UI background colour as the vibrant colour.
         */
        protected int _vibrantColor;
        protected int _accentColor;

        /**
         * Kept as fields so that the outer bar's cleanUp can unregister exactly these instances.
         */
        protected BookmarkItemView.OnAnnotationOperationRequest _deleteRequestListener;
        protected AnnotationsManager.AnnotationsModificationListener _modificationListener;

        public AnnotationBarImpl(Context context, AVEDocument doc, @ColorInt int vibrantColor, @ColorInt int accentColor)
        {
            _context = context;
            _doc = doc;
            _vibrantColor = vibrantColor;
            _accentColor = accentColor;
        }

        public AnnotationBarImpl(Context context, AVEDocument doc, @NonNull UserInterfaceService.Theme theme)
        {
            // Pulls both colours from the theme once; a later theme change does not update these
            // fields.
            this(context, doc, theme.getUIBackgroundColor(), theme.getAccentColor());
        }

        void pause()
        {
            // Requires bindView to have set _annotationView; otherwise this dereference fails.
            _annotationView._listView.setAdapter(null);
            _annotationView._bookmarksListView.setAdapter(null);
        }

        void resume()
        {
            // _adapter is non-null only after bindView, which creates both adapters together, so
            // it also guards the bookmark adapter.
            if (_adapter != null)
            {
                _annotationView._listView.setAdapter(_adapter);
                _annotationView._bookmarksListView.setAdapter(_bookmarksAdapter);
            }
        }

        /**
         * Loads all annotations, notes and bookmarks from the annotations manager
         */
        private void loadAnnotationsAndBookmarks()
        {

            // Two independent tasks fill the two lists. doInBackground only builds new items, and
            // the shared lists are touched in onPostExecute, on the UI thread.
            new AsyncTask<Object, Object, List<AnnotationItem>>()
            {

                @Override
                protected List<AnnotationItem> doInBackground(Object... params)
                {
                    List<IAnnotation> annotations =
                            _doc.getAnnotationsManager().getBookmarksAndNotes();
                    List<AnnotationItem> annotationItems = new ArrayList<AnnotationItem>();
                    for (IAnnotation annotation : annotations)
                    {
                        AnnotationItem annotationItem =
                                AnnotationItemFactory.create(_context, _doc, annotation);
                        // The factory can return null for an annotation; such annotations get no
                        // row.
                        if (annotationItem != null)
                        {
                            annotationItems.add(annotationItem);
                        }
                    }
                    return annotationItems;
                }

                protected void onPostExecute(List<AnnotationItem> result)
                {
                    super.onPostExecute(result);

                    // A null or empty result leaves the current rows in place rather than clearing
                    // them.
                    if (result != null && result.size() > 0)
                    {
                        _annotationsAndNotesItem.clear();
                        _annotationsAndNotesItem.addAll(result);
                        _adapter.notifyDataSetChanged();
                    }
                }
            }.execute();

            // bookmarks
            new AsyncTask<Object, Object, List<AnnotationItem>>()
            {

                @Override
                protected List<AnnotationItem> doInBackground(Object... params)
                {
                    // Same pipeline as above, but over the manager's bookmark list, feeding the
                    // bookmark adapter.
                    List<IAnnotation> annotations =
                            _doc.getAnnotationsManager().getBookmarks();
                    List<AnnotationItem> bookmarkItems = new ArrayList<AnnotationItem>();
                    for (IAnnotation annotation : annotations)
                    {
                        AnnotationItem annotationItem =
                                AnnotationItemFactory.create(_context, _doc, annotation);
                        if (annotationItem != null)
                        {
                            bookmarkItems.add(annotationItem);
                        }
                    }
                    return bookmarkItems;
                }

                protected void onPostExecute(List<AnnotationItem> result)
                {
                    super.onPostExecute(result);

                    if (result != null && result.size() > 0)
                    {
                        _bookmarksItem.clear();
                        _bookmarksItem.addAll(result);
                        _bookmarksAdapter.notifyDataSetChanged();
                    }
                }
            }.execute();
        }

        public void bindView(OldAnnotationView annotationView)
        {
            _annotationView = annotationView;

            // Each row view is cast to AnnotationItemView, so the adapter must keep inflating that
            // class for the colours to be applied.
            _adapter = new AnnotationItemAdapter(_context, _annotationsAndNotesItem, AnnotationItemView.class)
            {
                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    View view = super.getView(position, convertView, parent);

                    ((AnnotationItemView) view).setColors(_vibrantColor, _accentColor);

                    return view;
                }
            };

            // Same pattern for bookmarks, with BookmarkItemView as the row class.
            _bookmarksAdapter = new AFGenAdapter<AnnotationItem>(_context, _bookmarksItem, BookmarkItemView.class)
            {
                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    View view = super.getView(position, convertView, parent);

                    ((BookmarkItemView) view).setColors(_vibrantColor, _accentColor);

                    return view;
                }
            };

            _annotationView._listView.setAdapter(_adapter);
            _annotationView._bookmarksListView.setAdapter(_bookmarksAdapter);

            // The delete listener is registered globally on every bind; the bar's cleanUp removes it.
            _deleteRequestListener = new BookmarkItemView.OnAnnotationOperationRequest()
            {
                @Override
                public void onDeleteAnnotation(IAnnotation annotation)
                {
                    _doc.getAnnotationsManager().delete(annotation);
                }
            };
            // A new listener is added on every bindView, and the field keeps only the newest,
            // which is the one cleanUp removes.
            DispatchListenersManager.getInstance().addListener(BookmarkItemView.OnAnnotationOperationRequest.class, _deleteRequestListener);

            // Orders page locations by section, then spread, then page, and reverses only the page
            // step in right-to-left mode. Example: (1,2,5) against (1,2,3) gives 5−3=2, so the
            // first item sorts after the second; in RTL mode it gives −2. Pairs with a missing
            // annotation or location, or with non-page locations, compare as 0, so the stable sort
            // keeps them in their existing order.
            final Comparator<AnnotationItem> annotationItemComparator = new Comparator<AnnotationItem>()
            {
                @Override
                public int compare(AnnotationItem annotationItem1, AnnotationItem annotationItem2)
                {
                    if (annotationItem1.getAnnotation() != null && annotationItem2.getAnnotation() != null
                        && annotationItem2.getAnnotation().getLocation() != null)
                    {
                        if (annotationItem1.getAnnotation().getLocation() instanceof PagePositionLocation)
                        {
                            if (annotationItem2.getAnnotation().getLocation() instanceof PagePositionLocation)
                            {
                                PagePositionLocation pageLocation1 = (PagePositionLocation) annotationItem1.getAnnotation().getLocation();
                                PagePositionLocation pageLocation2 = (PagePositionLocation) annotationItem2.getAnnotation().getLocation();

                                int result = pageLocation1.getNumSection() - pageLocation2.getNumSection();
                                if (result == 0)
                                {
                                    result = pageLocation1.getNumSpread() - pageLocation2.getNumSpread();
                                }

                                if (result == 0)
                                {
                                    result = pageLocation1.getNumPage() - pageLocation2.getNumPage();
                                    if (_doc.isRightToLeftMode())
                                    {
                                        result *= -1;
                                    }
                                }
                                return result;
                            }

                        }
                    }
                    return 0;
                }
            };

            // Keeps the lists current after the first load. onLoaded repeats the full reload, and
            // each single change patches just one list.
            _modificationListener = new AnnotationsManager.AnnotationsModificationListener()
            {
                @Override
                public void onLoaded()
                {
                    loadAnnotationsAndBookmarks();
                }

                @Override
                public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType modificationType)
                {
                    // A fresh item is built for the changed annotation. List.remove then matches
                    // it by equals against the existing rows, not by identity.
                    final AnnotationItem item = AnnotationItemFactory.create(_context, _doc, annotation);
                    if (annotation.getType() != AnnotationTypeEnum.BOOKMARK)
                    {
                        if (modificationType == AnnotationsManager.ModificationType.Deleted)
                        {
                            _annotationsAndNotesItem.remove(item);
                        }
                        else if (modificationType == AnnotationsManager.ModificationType.New)
                        {
                            _annotationsAndNotesItem.add(item);
                        }
                        else if (modificationType == AnnotationsManager.ModificationType.Updated)
                        {
                            // An update is a remove followed by an add; the sort below puts the
                            // item back at its place.
                            _annotationsAndNotesItem.remove(item);
                            _annotationsAndNotesItem.add(item);
                        }
                        Collections.sort(_annotationsAndNotesItem, annotationItemComparator);
                        _adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        // Bookmarks handle only Deleted and New. For any other modification type,
                        // the list is just re-sorted.
                        if (modificationType == AnnotationsManager.ModificationType.Deleted)
                        {
                            _bookmarksItem.remove(item);
                        }
                        else if (modificationType == AnnotationsManager.ModificationType.New)
                        {
                            _bookmarksItem.add(item);
                        }
                        Collections.sort(_bookmarksItem, annotationItemComparator);
                        _bookmarksAdapter.notifyDataSetChanged();
                    }
                }
            };
            // From here on, manager events update the lists until cleanUp removes the listener.
            _doc.getAnnotationsManager().addModificationListener(_modificationListener);

            // Swipe-to-dismiss applies only to the annotation list; the bookmark list has no swipe
            // handling.
            _annotationView._listView.setOnTouchListener(new SwipeDismissListViewTouchListener(_annotationView._listView, new SwipeDismissListViewTouchListener.DismissCallbacks()
            {
                @Override
                public boolean canDismiss(int position)
                {
                    // Every row can be swiped away.
                    return true;
                }

                @Override
                public void onDismiss(ListView view, int[] reverseSortedPositions)
                {
                    // Only the first dismissed position is used; the row is not removed from the
                    // list here, so it disappears only once the manager reports the deletion
                    // through the modification listener. The position is the shown row's, which a
                    // search narrows, so the item is read from the adapter.
                    AnnotationItem annotationItem = (AnnotationItem) _adapter.getItem(reverseSortedPositions[0]);
                    _doc.getAnnotationsManager().delete(annotationItem.getAnnotation());
                    // Refreshes the row the swipe animation hid. The item itself is still in the
                    // list at this point.
                    _adapter.notifyDataSetChanged();
                }
            }));

            // Each opening of the panel triggers a full reload, which also restores rows after a
            // load that came back empty.
            _annotationView.addStateChangedListener(new SlidingView.Listener()
            {
                @Override
                public void onSlidingViewStateChanged(boolean isOpened)
                {
                    if (isOpened)
                    {
                        loadAnnotationsAndBookmarks();
                    }
                }
            });
        }

        @Override
        public void search(String query)
        {
            // The filter applies to the annotation adapter only, so bookmarks stay unfiltered.
            _adapter.getFilter().filter(query);
        }

        @Override
        public void displayQuickActionButtons(final boolean active)
        {
            // The setting is saved inside dispatch, so the save happens as part of delivering the
            // event to a listener, together with the notification.
            DispatchListenersManager.getInstance().perform(
                    new DispatchEvent<ActionButtonsPresenter.OnQuickActionActivatedResquest>(ActionButtonsPresenter.OnQuickActionActivatedResquest.class)
                    {
                        @Override
                        public void dispatch(ActionButtonsPresenter.OnQuickActionActivatedResquest listener)
                        {
                            ReaderPersistance.getInstance().setQuickActionButton(active);
                            listener.onQuickActionActivated(active);
                        }
                    });
        }

        @Override
        public boolean isQuickActionButtonsActivated()
        {
            // Reads the persisted flag, which is the value displayQuickActionButtons last saved.
            return ReaderPersistance.getInstance().isQuickActionButtonActivated();
        }

        @Override
        public void process(IAnnotation annotation)
        {
            // A null annotation is ignored. Otherwise the reader first moves to the location, and
            // then any annotation that is not a bookmark is opened for editing.
            if (annotation != null)
            {
                onGoToLocation(annotation.getLocation());
                if (!annotation.getType().equals(AnnotationTypeEnum.BOOKMARK))
                {
                    ((ReaderActivity) _context).getBookmarkController().editAnnotation(annotation);
                }
            }
        }

        /**
         * Supplied by the subclass; buildImpl forwards the location to the reader view.
         */
        public abstract void onGoToLocation(ReaderLocation location);

        @Override
        public void synchronize()
        {
            // Delegates to the manager. Any changes that result reach the lists through the
            // modification listener.
            _doc.getAnnotationsManager().synchronize();
        }
    }
}
