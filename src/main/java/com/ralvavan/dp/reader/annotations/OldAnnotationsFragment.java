/*
 * Deprecated list of the notes found for the current page's locations, kept in step with the
 * AnnotationsManager while it lives. The host must call setAnnotationsManager and setCurrentPage
 * before onCreate, which loads the notes and wraps them in an AnnotationsAdapter. onCreate also
 * registers a modification listener that updates the shared list until onDestroy removes it. Notes
 * are removed by swiping a row or through a multi-selection action mode, both ending in
 * AnnotationsManager.delete. Tapping a row forwards the note to the host activity through
 * OnFragmentInteractionListener.
 */
package com.ralvavan.dp.reader.annotations;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.widgets.SwipeDismissListViewTouchListener;

import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * <p/>
 * Activities containing this fragment MUST implement the {OnFragmentInteractionListener}
 * interface.
 */
@Deprecated
public class OldAnnotationsFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set from the host activity in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener _listener;
    /**
     * The same list object backs _adapter, so each add or remove on it needs a following notify
     * call for the rows to change.
     */
    private List<IAnnotation> _annotations;
    private Page _currentPage;
    private AnnotationsManager _annotationsManager;
    private ArrayAdapter<IAnnotation> _adapter;
    /**
     * The fragment's ListView/GridView.
     */
    private AbsListView _listView;

    /**
     * Bookmark changes are ignored. A new note is appended and a deleted one is removed by
     * equality; any other modification type only calls notifyDataSetInvalidated, without touching
     * the list.
     */
    AnnotationsManager.AnnotationsModificationListener _modificationListener = new AnnotationsManager.AnnotationsModificationListener() {
        @Override
        public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType modificationType) {

            if (annotation.getType() != AnnotationTypeEnum.BOOKMARK) {

                if (modificationType == AnnotationsManager.ModificationType.New) {
                    _annotations.add(annotation);
                    _adapter.notifyDataSetChanged();
                } else if (modificationType == AnnotationsManager.ModificationType.Deleted) {
                    _annotations.remove(annotation);
                    _adapter.notifyDataSetChanged();
                } else {
                    _adapter.notifyDataSetInvalidated();
                }
            }
        }

        @Override
        public void onLoaded() {

        }
    };

    public static OldAnnotationsFragment newInstance() {
        OldAnnotationsFragment fragment = new OldAnnotationsFragment();

        return fragment;
    }

    private List<IAnnotation> computeNotes() {

        // Requires both the manager and the current page to be set, and returns the manager's
        // notes for that page's locations.
        return _annotationsManager.getNotes(_currentPage.getLocations());
    }


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public OldAnnotationsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        _annotations = computeNotes();
        _adapter = new AnnotationsAdapter(getActivity(),
                R.layout.afdpreader_old_layout_notes_item, _annotations);

        // Registered only after the list and adapter exist, since the listener writes into both.
        _annotationsManager.addModificationListener(_modificationListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.old_fragment_annotation, container, false);

        // Set the adapter
        _listView = (AbsListView) view.findViewById(android.R.id.list);
        _listView.setAdapter(_adapter);

        // Set OnItemClickListener so we can be notified on item clicks
        _listView.setOnItemClickListener(this);

        // Swipe-to-dismiss is attached only when the view is a ListView, because the helper takes
        // a ListView.
        if (_listView instanceof ListView) {

            SwipeDismissListViewTouchListener touchListener =
                    new SwipeDismissListViewTouchListener(
                            (ListView) _listView,
                            new SwipeDismissListViewTouchListener.DismissCallbacks() {
                                @Override
                                public boolean canDismiss(int position) {
                                    // Every row may be swiped away.
                                    return true;
                                }

                                @Override
                                public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                    // Only the first dismissed position is used. The note is
                                    // deleted through the manager alone, and its removal from
                                    // _annotations comes from the modification listener's Deleted
                                    // branch.
                                    IAnnotation annotation = _annotations.get(reverseSortedPositions[0]);
                                    _annotationsManager.delete(annotation);
                                }
                            });
            _listView.setOnTouchListener(touchListener);
        }

        _listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            // The title shows the running count: checking two rows and then unchecking one gives
            // "1". It restarts at 0 each time the action mode is created.
            int checkedCount = 0;

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

                checkedCount += checked ? 1 : -1;
                mode.setTitle(Integer.toString(checkedCount));
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                checkedCount = 0;
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.context_menu_annotations_multiselection, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                if (item.getItemId() == R.id.action_delete) {

                    // SparseBooleanArray keys are ascending, so the loop visits positions from
                    // highest to lowest and each removal keeps the lower indexes valid. For
                    // checked positions 1 and 3, item 3 goes first and then item 1; the other
                    // order would make index 3 point at what was item 4. Entries stored as false,
                    // from rows checked and then unchecked, are skipped.
                    SparseBooleanArray checked = _listView.getCheckedItemPositions();

                    for (int i = checked.size() - 1; i >= 0; i--) {
                        if (checked.valueAt(i)) {
                            // keyAt gives the list position of the i-th checked entry
                            IAnnotation annotation = _annotations.remove(checked.keyAt(i));
                            _annotationsManager.delete(annotation);
                        }
                    }

                    // The adapter is notified once, after all removals, whenever the array holds
                    // any entry.
                    if (checked.size() > 0) {
                        _adapter.notifyDataSetChanged();
                    }

                    mode.finish();

                    // When the last note has been removed, the host activity closes.
                    if (_annotations.size() == 0)
                        getActivity().finish();

                    return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast check runs at attach time, so a host without the interface fails at once
            // with a descriptive message.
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // After onDetach the listener is null, and clicks are then ignored.
        if (null != _listener) {
            // Notify the active listener (the activity) that the item has been selected.
            _listener.onFragmentInteraction(_annotations.get(position));
        }
    }

    /**
     * The default content for this Fragment has a TextView that is shown when
     * the list is empty. If you would like to change the text, call this method
     * to supply the text it should use.
     */
    public void setEmptyText(CharSequence emptyText) {
        // Needs onCreateView to have run, and only an empty view that is a TextView receives the
        // text.
        View emptyView = _listView.getEmptyView();
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated to
     * the activity and potentially other fragments contained in that activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(IAnnotation annotation);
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the annotations menu to the host's options menu.
        inflater.inflate(R.menu.menu_annotations, menu);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, so the manager stops calling into this
        // fragment's list and adapter.
        _annotationsManager.removeModificationListener(_modificationListener);
    }
}
