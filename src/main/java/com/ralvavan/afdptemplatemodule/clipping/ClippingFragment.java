/*
 * Shows the user's saved clippings as a grid of folders and clips, and routes clip and folder
 * actions. onCreateView builds a ClippingBrowserController for the clipping output directory and a
 * ClippingBrowserLayout, which reports folder and clip taps back through the grid listener
 * callbacks. Tapping a clip opens ClipDetailActivity with request code 2. When that activity
 * returns the go-to-reader result, the clip's issue is opened through the IssueController of a
 * host that implements IClippingListener. The add-folder action bar item appears only on the main
 * directory, so each directory change invalidates the options menu, and back navigation first
 * leaves a subfolder.
 */
package com.ralvavan.afdptemplatemodule.clipping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.clippings.ClipDetailActivity;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingAdapter;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingBrowserController;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingBrowserLayout;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingClip;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingDirectory;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingFileItem;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingGridLayout;
import com.ralvavan.dp.kioskwidgets.clippings.OnClippingActionListener;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.events.DispatchListenersManager;

public class ClippingFragment extends Fragment implements ClippingGridLayout.OnClippingGridLayoutListener {

    /**
     * Tag of this fragment.
     */
    public static final String CLIPPING_FRAGMENT_TAG = "ClippingFragmentTag";

    /**
     * The clipping controller.
     */
    protected ClippingBrowserController _clippingController;

    /**
     * The clipping layout.
     */
    protected ClippingBrowserLayout _clippingLayout;

    /**
     * Taken from the host activity in onAttach; startReaderFromClipping does nothing while it is null.
     */
    private IClippingListener _iClippingListener;

    /**
     * Interface to request extra information that ClippingFragment doesn't contains.
     */
    public interface IClippingListener {

        /**
         * Returns the {@link IssueController} used by the application.
         * @return The {@link IssueController} used by the application.
         */
        IssueController getIssueController();
    }

    /**
     * A host activity that does not implement IClippingListener leaves the listener null. That
     * only disables opening the reader from a clip; browsing, folders and clip details still work.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IClippingListener) {
            _iClippingListener = (IClippingListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework would not call onCreateOptionsMenu and onPrepareOptionsMenu,
        // so the add-folder item would never appear.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The controller is looked up by the parent directory of the clipping tool's output media
        // file, so this fragment browses the directory the clipping tool writes into. A controller
        // is fetched again each time the view is created.
        _clippingController = ClippingBrowserController.getControlerFormPath(getActivity(), ClippingToolActivity.getOutputClippingMediaFile(getActivity()).getParent());

        _clippingLayout = new ClippingBrowserLayout(getActivity(), _clippingController, this);
        _clippingLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Item height is the issue cover height divided by 1.7, using the vertical or default
        // cover dimension according to the kiosk setting. For example, a 340 px cover height gives
        // 200 px items.
        _clippingLayout.setGridItemHeight((int) (getResources()
                .getDimensionPixelSize(KioskParams.isIssueViewCoverVertical(getActivity()) ? R.dimen.grid_issue_layout_height_vertical_cover : R.dimen.grid_issue_layout_height_default_cover) / 1.7f));
        _clippingLayout.setBestGridItemWidth(
                getResources().getDimensionPixelSize(R.dimen.grid_issue_layout_width));

        // Runs for each clipping item the adapter initializes, applying the module's text colors,
        // checked icon and background to it.
        _clippingLayout.setOnInitClippingItemListener(new ClippingAdapter.OnInitClippingItemListener() {
            @Override
            public void onInitClippingItem(ClippingFileItem item) {

                item.setFileNameTextColor(getResources().getColor(R.color.clipping_item_text_color));
                item.setFileDateTextColor(getResources().getColor(R.color.clipping_item_text_color));

                item.setCheckedViewDrawable(KioskParams.getClippingItemCheckedIcon(getActivity()));
                item.setBackgroundItemDrawable(KioskParams.getClippingItemBackground(getActivity()));
            }
        });

        _clippingLayout.setHeaderTextColor(getResources().getColor(R.color.clipping_item_text_color));

        // Two helper texts: one for the main directory when no clip has been created, one for an
        // empty subfolder, both shown in the same color.
        _clippingLayout.setMainDirectoryTextHelperResource(R.string.afdptek_clipping_had_not_created_clip);
        _clippingLayout.setDirectoryTextHelperResource(R.string.afdptek_clipping_had_no_clip);
        _clippingLayout.setMainDirectoryTextHelperColor(getResources().getColor(R.color.clipping_main_directory_helper_text_color));
        _clippingLayout.setDirectoryTextHelperColor(getResources().getColor(R.color.clipping_main_directory_helper_text_color));

        _clippingLayout.setBackgroundResource(R.drawable.afdptek_app_background_repeat);
        return _clippingLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 matches the one used in onShowClipping, so only ClipDetailActivity
        // results are handled here. Any result code other than RESULTCODE_GOTOREADER is ignored.
        if (requestCode == 2) {
            if (resultCode == ClipDetailActivity.RESULTCODE_GOTOREADER) {
                // The chosen clip comes back as a serializable extra under "GoToReader".
                startReaderFromClipping((ClippingClip) (data.getSerializableExtra("GoToReader")));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The item is added only when absent, so creating the menu again does not add a second
        // add-folder item.
        if (menu.findItem(R.id.actionbar_item_clipping_fragment_actionbar_add_folder) == null) {
            Drawable iconOpenKiosk = KioskUtils.createDrawableIcon(getActivity(), R.drawable.afdpkw_actionbar_ic_clipping_addfolder_normal);

            menu.add(
                    Menu.NONE,
                    R.id.actionbar_item_clipping_fragment_actionbar_add_folder,
                    Menu.CATEGORY_CONTAINER,
                    R.string.stitch_afdpkw_clipping_menu_longclick_create_directory)
                    .setIcon(iconOpenKiosk)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem addFolderItemVisibility = menu.findItem(R.id.actionbar_item_clipping_fragment_actionbar_add_folder);

        boolean isMenuVisible = addFolderItemVisibility.isVisible();

        boolean isMenuMainDirectoryShown = (_clippingLayout == null || _clippingLayout.isMainDirectoryShown());

        // The item keeps any hidden state it already had and is also hidden while a subfolder is
        // shown. Before the view exists (_clippingLayout null), the main directory is assumed to
        // be shown.
        addFolderItemVisibility.setVisible(isMenuVisible && isMenuMainDirectoryShown);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.actionbar_item_clipping_fragment_actionbar_add_folder) {
            // Folder creation is delegated to the layout, which works on the directory it
            // currently shows.
            _clippingLayout.createFolder();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Destroying the controller on stop also stops its clipping actions; a view shown again
        // without a new onCreateView still uses it.
        DispatchListenersManager.getInstance().addListener(OnClippingActionListener.class, _clippingController);
    }

    @Override
    public void onStop() {
        super.onStop();
        _clippingController.destroyController();
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreateClippingMenu(ActionMode mode) {
        // Replaces the icons of the four action-mode items with ones built by
        // KioskUtils.createDrawableIcon. Each findItem expects its id to be present in that menu.
        mode.getMenu().findItem(R.id.clipping_item_delete).setIcon(KioskUtils.createDrawableIcon(getActivity(), R.drawable.afdpkw_actionbar_ic_clipping_trash_normal));
        mode.getMenu().findItem(R.id.clipping_item_select).setIcon(KioskUtils.createDrawableIcon(getActivity(), R.drawable.afdpkw_actionbar_ic_clipping_selectall_normal));
        mode.getMenu().findItem(R.id.clipping_item_move_to_folder).setIcon(KioskUtils.createDrawableIcon(getActivity(), R.drawable.afdptek_actionbar_ic_clipping_moveto_normal));
        mode.getMenu().findItem(R.id.clipping_item_create_folder).setIcon(KioskUtils.createDrawableIcon(getActivity(), R.drawable.afdpkw_actionbar_ic_clipping_addfolder_normal));
    }

    @Override
    public void onShowFolder(ClippingDirectory clippingDirectory) {
        // Showing a folder changes whether the main directory is visible, so the menu is
        // invalidated to rerun onPrepareOptionsMenu and hide the add-folder item.
        _clippingLayout.showDirectory(clippingDirectory);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onShowClipping(ClippingClip clippingClip) {
        // The clip travels as the "ExClippingClip" extra. Request code 2 ties the result back to
        // onActivityResult.
        Intent intent = new Intent(getActivity(), ClipDetailActivity.class);
        intent.putExtra("ExClippingClip", clippingClip);
        startActivityForResult(intent, 2);
    }

    /**
     * Looks up the clip's issue in the host's IssueController and does nothing when the issue is
     * unknown. Otherwise it picks the best content source and opens the reader at the clip's
     * location map.
     */
    private void startReaderFromClipping(ClippingClip clippingClip) {
        if (_iClippingListener != null) {
            IssueKiosk mag = _iClippingListener.getIssueController().getIssueKiosk(clippingClip.getIssueId());
            if (mag != null) {
                String sourceId = IssueController.getBestSource(getActivity(), mag, SourceInfo.SourceType.CONTENT).getId();
                _iClippingListener.getIssueController().read(getActivity(), mag, sourceId, clippingClip.getLocationMap());
            }
        }
    }

    /**
     * Called by the host, not by the framework. It returns true after stepping from a subfolder
     * back to the main directory, and false on the main directory so the host handles back itself.
     */
    public boolean onBackPressed() {

        if (!_clippingLayout.isMainDirectoryShown()) {
            _clippingLayout.showMainDirectory();
            getActivity().supportInvalidateOptionsMenu();
            return true;
        }

        return false;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Both entering and leaving use a 500 ms alpha fade; transit and nextAnim are ignored.
        if (enter) {
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(500);
            return fadeIn;
        } else {
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(500);
            return fadeOut;
        }
    }
}
