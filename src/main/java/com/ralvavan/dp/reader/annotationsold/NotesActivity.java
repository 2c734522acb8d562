/*
 * Runs an activity as a small dimmed popup listing the bookmarks and notes of an
 * AnnotationsManager, with rows that can be multi-selected through a contextual action bar. The
 * manager does not come through the intent. It is fetched from ActivityExtraReference under this
 * activity's class, so whoever starts the activity must store it there first. The options menu and
 * the action mode inflate the same menu resource.
 */
package com.ralvavan.dp.reader.annotationsold;

import android.app.Activity;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.annotations.AnnotationItemView;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.adapter.AFGenAdapter;

public class NotesActivity extends Activity{

    private AnnotationsManager _annotationsManager;
    private ListView _listView;

    /**
     * Puts the multi-selection menu into the regular options menu too; returning true makes it
     * shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.multi_selection_contextual_menu, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These requests must run before setContentView further down, because requesting a feature
        // after content is added throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        requestWindowFeature(Window.FEATURE_CONTEXT_MENU);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Looked up by this activity's class. If no entry was stored, the result is null and the
        // getBookmarksAndNotes call below throws NullPointerException.
        _annotationsManager = (AnnotationsManager) ActivityExtraReference.getInstance().getExtra(NotesActivity.class);



        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Makes the window 300 by 300 dp, converted to pixels, with the background dimmed by half.
        // The attributes object is edited and then pushed back through setAttributes.
        layoutParams.height = Pixels.convertDipsToPixels(300);
        layoutParams.width = Pixels.convertDipsToPixels(300);
        layoutParams.alpha = 1.0f;
        layoutParams.dimAmount = 0.5f;
        // Relies on the action bar feature requested above; without it, getActionBar can return
        // null.
        getActionBar().show();
        getWindow().setAttributes(layoutParams);

        // Set the dialog title
        setTitle("Notes");

        // Inflated without a parent and set as the whole content, so the list fills the window
        // sized above.
        View view = this.getLayoutInflater().inflate(R.layout.afdpreader_gen_list_view, null);
        setContentView(view);
        _listView = (ListView) view.findViewById(R.id.gen_recycler_view);

        // The manager's combined list of bookmarks and notes is read once here, with
        // AnnotationItemView given as the row class.
        AFGenAdapter<IAnnotation> _adpatper = new AFGenAdapter<IAnnotation>(this, _annotationsManager.getBookmarksAndNotes(), AnnotationItemView.class);
        _listView.setAdapter(_adpatper);
        // Android calls this listener only while the list is in CHOICE_MODE_MULTIPLE_MODAL. The
        // count it keeps feeds the "N selected" title and is reset when a mode starts or delete is
        // chosen.
        _listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            private int selectedCount = 0;

            @Override
            public void onItemCheckedStateChanged(
                    ActionMode mode, int position, long id, boolean checked) {
                // For example, checking three rows and then unchecking one shows "2 selected".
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

                // Finishing the mode makes Android clear the checked rows. The method returns
                // false for every item.
                if (item.getItemId() == R.id.item_delete)
                {
                    selectedCount = 0;
                    mode.finish();
                }

                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Zeroed so a count left from a previous mode does not carry into the new title.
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
                return false;
            }
        });
    }


}
