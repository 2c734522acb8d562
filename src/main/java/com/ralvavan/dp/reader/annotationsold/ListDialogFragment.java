/*
 * Shows a list inside a fixed-size, dimmed popup dialog whose rows support multi-selection with a
 * contextual action bar. Callers must pass the adapter through setAdapter before the view is
 * created, since onCreateView reads the stored adapter once and attaches it. Android calls
 * onCreate, then onCreateDialog, then onCreateView. getListView returns null until that last step
 * has run.
 */
package com.ralvavan.dp.reader.annotationsold;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.framework.utils.view.Pixels;

public class ListDialogFragment extends DialogFragment {
    /**
     * Written by setAdapter and read only in onCreateView, so a later setAdapter call does not
     * reach a list that is already built.
     */
    protected ListAdapter _adpatper;
    protected ListView _listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, because super.onCreateDialog builds the dialog from it.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is added, and the fragment adds its
        // view to the dialog only after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        dialog.requestWindowFeature(Window.FEATURE_CONTEXT_MENU);

        // Passing the same value as flag and mask turns each flag on without clearing other flags.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Sizes the window to 300 by 400 density-independent pixels, converted for the screen's
        // density. dimAmount 0.5 darkens what lies behind to half.
        layoutParams.height = Pixels.convertDipsToPixels(400);
        layoutParams.width = Pixels.convertDipsToPixels(300);
        layoutParams.alpha = 1.0f;
        layoutParams.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(layoutParams);

        // Set the dialog title
        dialog.setTitle("Notes");

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the dialog attaches the returned view itself.
        View view = inflater.inflate(R.layout.afdpreader_gen_list_view, container, false);

        _listView = (ListView) view.findViewById(R.id.gen_recycler_view);
        _listView.setAdapter(_adpatper);
        // Android calls this listener only while the list's choice mode is
        // CHOICE_MODE_MULTIPLE_MODAL.
        _listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            // Counts the checked rows for the action bar title. It lives in the listener, so it
            // outlasts each action mode and is zeroed when a mode starts.
            private int selectedCount = 0;

            @Override
            public void onItemCheckedStateChanged(
                    ActionMode mode, int position, long id, boolean checked) {
                // Each check adds one and each uncheck subtracts one. For example, checking rows 2
                // and 5 and then unchecking row 2 shows "1 selected".
                if (checked)
                {
                    selectedCount++;
                }
                else
                {
                    selectedCount--;
                }

                String cabTitle = selectedCount + " selected";
                mode.setTitle(cabTitle);

            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                // For the delete item the count is reset and the mode finished, which makes
                // Android clear the checked rows. The method returns false in every case.
                if (item.getItemId() == R.id.item_delete)
                {
                    selectedCount = 0;
                    mode.finish();
                }

                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The reset keeps a count left from an earlier mode out of the new title.
                // Returning true lets the action mode start.
                selectedCount = 0;
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.multi_selection_contextual_menu, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells Android the menu was not changed.
                return false;
            }
        });

        return view;
    }

    public ListView getListView() {
        return _listView;
    }

    /**
     * Only stores the adapter, so it must be called before the fragment's view is created.
     */
    public void setAdapter(ListAdapter adapter)
    {
        _adpatper = adapter;
    }
}
