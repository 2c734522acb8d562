/*
 * Shows the notes found at the current page's locations in a QuickAnnotationListView, hands a
 * tapped annotation to the host activity and deletes an annotation when its row is swiped away in
 * either direction. The annotations manager and current page must be set before onCreate, which
 * reads the notes and registers a modification listener that onDestroy removes. The reader theme
 * must be set before the view is built and before the options menu is prepared. The listener adds,
 * removes or updates rows for each non-bookmark change. The swipe handlers and the listener share
 * _removalInProgress, so an annotation handled by one path is only unmarked, not handled again, by
 * the next path that sees it.
 */
package com.ralvavan.dp.reader.glasspane.annotationview;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.glasspane.annotationview.quickannotation.QuickAnnotationItemView;
import com.ralvavan.dp.reader.glasspane.annotationview.quickannotation.QuickAnnotationListView;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.widget.recyclerview.GenericItem;
import com.ralvavan.dp.reader.widget.undo.SwipeUndoControllerInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Fragment} subclass that show the Annotations.
 * <p/>
 * Use the {@link AnnotationsFragment#newInstance} factory method to create instances of this fragment.
 */
public class AnnotationsFragment extends Fragment implements SwipeUndoControllerInterface {

    /**
     * Null until onCreateView runs; setEmptyText and the modification listener both dereference
     * it.
     */
    protected QuickAnnotationListView _quickAnnotationListView;
    private Page _currentPage;
    private AnnotationsManager _annotationsManager;
    private OnFragmentInteractionListener _listener;
    private UserInterfaceService.Theme _readerTheme;
    /**
     * Annotation whose deletion one path has just handled: a swipe sets it before asking the
     * manager to delete, and the Deleted callback sets it before removing the row; whichever path
     * next sees an equal annotation clears it and does nothing else.
     */
    private IAnnotation _removalInProgress;
    /**
     * Refreshed in onCreate and onCreateView; only onCreateView reads it, to fill the list.
     */
    private List<IAnnotation> _annotations;



    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AnnotationsFragment.
     */
    public static AnnotationsFragment newInstance() {
        return new AnnotationsFragment();
    }

    /**
     * Asks the manager for the notes at every location of the current page; both
     * _annotationsManager and _currentPage must be non-null here or this throws a
     * NullPointerException.
     */
    private List<IAnnotation> computeNotes() {
        return _annotationsManager.getNotes(_currentPage.getLocations());
    }

    public AnnotationsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework does not call onCreateOptionsMenu or onPrepareOptionsMenu for
        // this fragment.
        setHasOptionsMenu(true);
        // Notes are read at creation and again whenever the view is rebuilt; other changes reach
        // the list only through the modification listener registered below.
        _annotations =  computeNotes();
        // Paired with the removal in onDestroy; the listener writes straight into
        // _quickAnnotationListView.
        _annotationsManager.addModificationListener(_modificationListener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_annotation, container, false);
         _quickAnnotationListView = (QuickAnnotationListView) view.findViewById(R.id.list_notes_annotations);
        // _readerTheme must already be set through setReaderTheme; the list gets it before any row
        // is added.
        _quickAnnotationListView.setReaderTheme(_readerTheme);
        _quickAnnotationListView.setSwipeUndoController(this);
        _quickAnnotationListView.setEmptyView(view.findViewById(R.id.empty_view));

        // Reread here so a rebuilt view shows the manager's current notes, not the ones read in
        // onCreate.
        _annotations = computeNotes();
        if (_annotations != null && _annotations.size()>0) {
            List<GenericItem> itemList = new ArrayList<>();
            for(IAnnotation annotation : _annotations)
            {
                // Each note is wrapped with its id as key and 100 as the last argument, the same
                // value the modification listener uses.
                itemList.add(new GenericItem(annotation.getId(), annotation, 100));
            }
            _quickAnnotationListView.addAllItems(itemList);
        }else {
            // A null or empty result adds nothing and lets the list show its empty view.
            _quickAnnotationListView.checkAndSetEmptyList();
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnFragmentInteractionListener; otherwise attaching
        // fails with a ClassCastException naming the activity.
        try {
            _listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }

    public void setEmptyText(CharSequence emptyText) {
        // Needs onCreateView to have run, since it writes into the list's empty view.
        _quickAnnotationListView.updateTextInEmptyView(emptyText.toString());
    }

    public AnnotationsManager getAnnotationsManager() {
        return _annotationsManager;
    }

    public void setAnnotationsManager(AnnotationsManager annotationsManager) {
        _annotationsManager = annotationsManager;
    }


    public Page getCurrentPage() {
        return _currentPage;
    }

    public void setCurrentPage(Page currentPage) {
        _currentPage = currentPage;
    }

    @Override
    public void onContentClick(View v) {
        // Rows in this list are QuickAnnotationItemView instances; the annotation they hold is
        // passed to the activity.
        IAnnotation annotation = ((QuickAnnotationItemView) v).getData();
        _listener.onFragmentInteraction(annotation);
    }

    /**
     * The first dismissal of an annotation records it and asks the manager to delete it.
     */
    @Override
    public void onDismissedBySwipeLeft(RecyclerView recyclerView, View view) {
        IAnnotation annotation = ((QuickAnnotationItemView) view).getData();

        // if this annotation's removal is already in progress, just clear the marker
        if (_removalInProgress != null && annotation.equals(_removalInProgress)) {
            _removalInProgress = null;
        }
        else {
            _removalInProgress = annotation;
            _annotationsManager.delete(annotation);
        }
    }

    /**
     * Same logic as a left swipe, so the direction does not change what happens.
     */
    @Override
    public void onDismissedBySwipeRight(RecyclerView recyclerView, View view) {
        IAnnotation annotation = ((QuickAnnotationItemView) view).getData();
        // if this annotation's removal is already in progress, just clear the marker
        if (_removalInProgress != null && annotation.equals(_removalInProgress)) {
            _removalInProgress = null;
        }
        else {
            _removalInProgress = annotation;
            _annotationsManager.delete(annotation);
        }
    }


    /**
     * Every row may be swiped left and right, whatever its position.
     */
    @Override
    public boolean canSwipeLeft(int position) {
        return true;
    }

    @Override
    public boolean canSwipeRight(int position) {
        return true;
    }


    @Override
    public void deleteView(View view) {

    }

    @Override
    public void undoView(View view) {

    }

    public void setReaderTheme(UserInterfaceService.Theme readerTheme) {
        _readerTheme = readerTheme;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_annotations, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // SRC_ATOP keeps the icon's own shape and alpha while painting it in the theme's primary
        // text color; needs _readerTheme set and an action_create item in the inflated menu.
        menu.findItem(R.id.action_create).getIcon().setColorFilter(_readerTheme.getTextPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        _annotationsManager.removeModificationListener(_modificationListener);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(IAnnotation annotation);
    }

    AnnotationsManager.AnnotationsModificationListener _modificationListener =
            new AnnotationsManager.AnnotationsModificationListener() {
                @Override
                public void onLoaded() {

                }

                @Override
                public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType type) {
                    // Bookmarks never appear in this list, so their changes are ignored.
                    if (annotation.getType() != AnnotationTypeEnum.BOOKMARK) {
                        // A new wrapper is built for each event with the same id and 100 as the
                        // first fill, and this wrapper, not the one already in the list, is handed
                        // to add, remove or update.
                        GenericItem genericItem = new GenericItem<>(annotation.getId(), annotation, 100);

                        if (type == AnnotationsManager.ModificationType.New) {
                            _quickAnnotationListView.addItem(genericItem);
                        } else if (type == AnnotationsManager.ModificationType.Deleted) {

                            // Mirrors the swipe handlers: an annotation already recorded in
                            // _removalInProgress only clears the record, while any other is
                            // recorded and its row removed.
                            if (_removalInProgress != null && annotation.equals(_removalInProgress)) {
                                _removalInProgress = null;
                            } else {
                                _removalInProgress = annotation;
                                _quickAnnotationListView.removeItem(genericItem);
                            }
                        } else {
                            // Any type other than New or Deleted is treated as an update of the
                            // existing row.
                            _quickAnnotationListView.updateItem(genericItem);
                        }
                    }
                }
            };
}
