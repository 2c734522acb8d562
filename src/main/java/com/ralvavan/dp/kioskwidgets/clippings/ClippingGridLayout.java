/*
 * Shows the files of one clipping directory as a stretchable grid, with a centred help text when
 * the grid is empty and a tinted title bar over the top of the grid when the directory is not the
 * main one. Every constructor runs the same five setup steps. Item taps go out through
 * OnClippingGridLayoutListener. On Honeycomb and later, a long press starts a modal multi-select
 * action mode that can delete items, create a folder, select or unselect all, or move clips into
 * another directory. The adapter, the grid's checked positions and _clippingDirectory.getFiles()
 * are all indexed by the same positions. Each change to files goes through the controller, and
 * then the adapter and the help and header views are refreshed.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;

import java.util.ArrayList;
import java.util.List;

public class ClippingGridLayout extends RelativeLayout implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    protected GridView _documentsGridView;
    protected ClippingAdapter _documentsAdapter;
    /**
     * Does the file operations (remove, move, create directory) on behalf of this view. Only the
     * constructor that takes a directory and a controller sets it, so the standard constructors
     * leave it null.
     */
    protected ClippingBrowserController _clippingControler;
    /**
     * The directory being shown. Its file list supplies the adapter data and is also indexed
     * directly by grid position in the click handlers and in isFoldersSelected.
     */
    protected ClippingDirectory _clippingDirectory;
    protected TextView _helpView;
    protected TextView _headerView;

    protected LayoutParams _clippingGridLayoutParams;
    protected LayoutParams _helpViewLayoutParams;
    protected LayoutParams _headerViewLayoutParams;

    protected OnClippingGridLayoutListener _onClippingGridLayoutListener;

    /**
     * Help text resources and colours. updateTextsVisibility picks the main pair or the
     * sub-directory pair according to the current directory.
     */
    protected int _mainDirectoryTextHelperResource = R.string.afdpkw_clipping_had_not_created_clip;
    protected int _directoryTextHelperResource = R.string.afdpkw_clipping_had_no_clip;
    protected int _mainDirectoryTextHelperColor = Color.BLACK;
    protected int _directoryTextHelperColor = Color.BLACK;


    /**
     * The order of the setup calls matters. The views and adapter must exist before
     * initInternalComponents configures them, and the layout params must exist before
     * addInternalComponents uses them. The directory is still null here, so no data is loaded and
     * the help text is not updated.
     */
    public ClippingGridLayout(Context context) {
        super(context);

        createInternalComponents();
        createInternalLayoutParams();
        initInternalComponents();
        addInternalListeners();
        addInternalComponents();
    }

    public ClippingGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        createInternalComponents();
        createInternalLayoutParams();
        initInternalComponents();
        addInternalListeners();
        addInternalComponents();
    }

    public ClippingGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        createInternalComponents();
        createInternalLayoutParams();
        initInternalComponents();
        addInternalListeners();
        addInternalComponents();
    }

    /**
     * The directory and controller are stored before setup so that initInternalComponents can fill
     * the adapter and choose the top padding and help text.
     */
    public ClippingGridLayout(Context context, ClippingDirectory directory, ClippingBrowserController controller) {
        super(context);

        _clippingControler = controller;
        _clippingDirectory = directory;

        createInternalComponents();
        createInternalLayoutParams();
        initInternalComponents();
        addInternalListeners();
        addInternalComponents();
    }

    public void setOnInitClippingItemListener(ClippingAdapter.OnInitClippingItemListener onInitClippingItemListener) {
        _documentsAdapter.setOnInitClippingItemListener(onInitClippingItemListener);
    }

    public void createInternalComponents() {
        _documentsGridView = new GridView(getContext());
        _helpView = new TextView(getContext());
        _headerView = new TextView(getContext());

        // The adapter starts with wrap-content item sizes. setGridItemWidth and setGridItemHeight
        // can replace them later.
        _documentsAdapter = new ClippingAdapter(getContext(), AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    public void createInternalLayoutParams() {
        // 40dp matches the topSpacing that is added to the grid's top padding for sub-directories,
        // so the first row starts just below the header.
        int headerHeight = Pixels.convertDipsToPixels(40);
        _clippingGridLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        _helpViewLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        _headerViewLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, headerHeight);
    }

    private void initInternalComponents() {
        int padding = Pixels.convertDipsToPixels(4);
        int topSpacing = 0;
        // Only a known non-main directory shows the header. Otherwise the grid starts at the top
        // of the view.
        if (_clippingDirectory != null && !_clippingDirectory.isMainDirectory())
            topSpacing = Pixels.convertDipsToPixels(40);
        setBackgroundColor(Color.TRANSPARENT);
        if (_clippingDirectory != null) {
            _documentsAdapter.updateData(_clippingDirectory.getFiles());
        }

        // AUTO_FIT with STRETCH_COLUMN_WIDTH makes the column width a minimum: as many columns as
        // fit are laid out, and the leftover width is shared among them.
        _documentsGridView.setNumColumns(GridView.AUTO_FIT);
        _documentsGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        _documentsGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        _documentsGridView.setAdapter(_documentsAdapter);
        _documentsGridView.setClipToPadding(true);
        // With padding = 4dp, a sub-directory gives a top padding of 44dp: 40dp for the header
        // plus 4dp.
        _documentsGridView.setPadding(padding, topSpacing + padding, padding, 0);

        // Spacing is twice the padding, so 8dp between items and 4dp at the edges.
        _documentsGridView.setHorizontalSpacing(padding * 2);
        _documentsGridView.setVerticalSpacing(padding * 2);


        _documentsGridView.setScrollBarStyle(GridView.SCROLLBARS_OUTSIDE_OVERLAY);
        _documentsGridView.setLongClickable(true);

        // This later call overrides the earlier setClipToPadding(true), so items scroll through
        // the padded top area behind the header.
        _documentsGridView.setClipToPadding(false);
        _documentsGridView.setFadingEdgeLength(2 * padding);
        _documentsGridView.setVerticalFadingEdgeEnabled(true);


        // Help text view
        _helpView.setGravity(Gravity.CENTER);
        _helpView.setTextSize(16);
        _helpView.setTypeface(null, Typeface.BOLD);
        _helpView.setText(_directoryTextHelperResource);
        // updateTextsVisibility reads the directory, so it is called here only when one is already
        // set. Otherwise setClippingDirectory does it later.
        if (_clippingDirectory != null)
            updateTextsVisibility();


        _headerView.setGravity(Gravity.CENTER);
        _headerView.setTextSize(16);
        _headerView.setTextColor(getResources().getColor(R.color.afdpkw_clipping_grid_header_text_color));
        int headerColor = getResources().getColor(R.color.afdpkw_clipping_grid_header_background_color);
        {
            // Keeps the theme colour's RGB but forces alpha to 150 of 255 (about 59% opaque), so
            // grid items scrolling under the header stay partly visible.
            _headerView.setBackgroundColor(Color.argb(150, Color.red(headerColor), Color.green(headerColor), Color.blue(headerColor)));
        }
        _headerView.setTypeface(null, Typeface.BOLD);
    }

    /**
     * RelativeLayout draws children in the order they are added. The help text sits behind the
     * grid, and the header is added last so it draws over the grid's top area.
     */
    public void addInternalComponents() {
        addView(_helpView, _helpViewLayoutParams);
        addView(_documentsGridView, _clippingGridLayoutParams);
        addView(_headerView, _headerViewLayoutParams);
    }

    @SuppressLint("NewApi")
    private void addInternalListeners() {

        _documentsGridView.setOnItemClickListener(this);
        // Before Honeycomb there is no modal multi-choice mode, so only a long-click listener is
        // attached, and it does not consume the event.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            _documentsGridView.setOnItemLongClickListener(this);
        else {
            AbsListView.MultiChoiceModeListener modeListener = new AbsListView.MultiChoiceModeListener() {
                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                      long id, boolean checked) {

                    // Recomputes the subtitle and menu visibility on every check change, so the
                    // counts and options always match the current selection.
                    int selectCount = _documentsGridView.getCheckedItemCount();
                    if (selectCount > 0) {
                        mode.setSubtitle(getContext().getResources().getQuantityString(R.plurals.afdpkw_clipping_menu_selected, selectCount, selectCount));
                    } else {
                        mode.setSubtitle(getContext().getString(R.string.afdpkw_clipping_menu_selected_zero));
                    }
                    SparseBooleanArray sparseArray = _documentsGridView.getCheckedItemPositions();
                    // The existing comment on isFoldersSelected explains its result: true means no
                    // directory is checked. Create-folder shows only when no directory is checked
                    // and this is the main directory. Move-to-folder shows whenever no directory
                    // is checked.
                    mode.getMenu().findItem(R.id.clipping_item_create_folder).setVisible(isFoldersSelected(sparseArray) && _clippingDirectory.isMainDirectory());
                    mode.getMenu().findItem(R.id.clipping_item_move_to_folder).setVisible(isFoldersSelected(sparseArray));

                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.afdpkw_clipping_menu_items, menu);
                    mode.setTitle(getContext().getString(R.string.afdpkw_clipping_menu_title));
                    // Sets the first visibility before any item is checked.
                    // onItemCheckedStateChanged then refines it each time the selection changes.
                    menu.findItem(R.id.clipping_item_create_folder).setVisible(_clippingDirectory.isMainDirectory());
                    initClippingActionBarIcons(mode);

                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                    // The checked-position array can keep entries whose value is false, so each
                    // branch below keeps only the keys where valueAt is true.
                    SparseBooleanArray touchedItem = _documentsGridView
                            .getCheckedItemPositions();
                    if (item.getItemId() == R.id.clipping_item_delete) {
                        List<Integer> listToRemove = new ArrayList<>();
                        // Example: entries {1:true, 3:false, 4:true} produce [1, 4] for deletion.
                        for (int i = 0; i < touchedItem.size(); i++) {
                            if (touchedItem.valueAt(i))
                                listToRemove.add(touchedItem.keyAt(i));
                        }
                        deleteClippingFilesPosition(listToRemove);
                        mode.finish();
                    } else if (item.getItemId() == R.id.clipping_item_create_folder) {

                        createFolder();
                        mode.finish();

                    } else if (item.getItemId() == R.id.clipping_item_select) {
                        // Select acts as a toggle. With 5 items and 5 checked, all are unchecked.
                        // With 5 items and 3 checked, all 5 are checked. The action mode stays
                        // open in both cases.
                        if (_documentsGridView.getCheckedItemCount() == _documentsAdapter.getCount()) {
                            for (int i = 0; i < _documentsAdapter.getCount(); i++) {
                                _documentsGridView.setItemChecked(i, false);
                            }
                        } else {
                            for (int j = 0; j < _documentsAdapter.getCount(); j++) {
                                _documentsGridView.setItemChecked(j, true);
                            }
                        }
                    } else if (item.getItemId() == R.id.clipping_item_move_to_folder) {
                        List<String> directoriesName = new ArrayList<String>();
                        List<ClippingDirectory> directories = new ArrayList<>();
                        // Builds two parallel lists, so a row index picked in the move dialog maps
                        // directly to its target directory.
                        for (int i = 0; i < _clippingDirectory.getDirectories().size(); i++) {
                            directoriesName.add(_clippingDirectory.getDirectories().get(i).getFileName());
                            directories.add(_clippingDirectory.getDirectories().get(i));
                        }
                        List<Integer> listToMove = new ArrayList<>();
                        for (int i = 0; i < touchedItem.size(); i++) {
                            if (touchedItem.valueAt(i)) {
                                listToMove.add(touchedItem.keyAt(i));
                            }
                        }

                        // From a sub-directory, index 0 of both lists becomes the main directory
                        // from the controller, which shifts every sub-directory entry down by one.
                        if (!_clippingDirectory.isMainDirectory()) {
                            directoriesName.add(0, "Parent Directory");
                            directories.add(0, _clippingControler.getMainDirectory());
                        }

                        moveFileToDirectory(directoriesName, directories, listToMove);
                        mode.finish();
                    }

                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }

            };
            // Modal multi-choice mode starts the action mode on long press and sends check changes
            // to modeListener.
            _documentsGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
            _documentsGridView.setMultiChoiceModeListener(modeListener);
        }
    }

    // Returns false as soon as one of the checked items is a directory
    public boolean isFoldersSelected(SparseBooleanArray array) {
        List<ClippingFile> clippingFiles = _clippingDirectory.getFiles();

        for (int i = 0; i < array.size(); i++) {
            // Indexes the directory's own file list by grid position, which relies on the adapter
            // holding that list in the same order.
            if (array.valueAt(i) && clippingFiles.get(array.keyAt(i)).getFileType().equals(ClippingFile.ClippingFileType.FILETYPE_DIRECTORY))
                return false;

        }

        return true;
    }

    /**
     * The adapter removes the given positions and returns the removed files. Those files are then
     * deleted through the controller one by one.
     */
    public void deleteClippingFilesPosition(List<Integer> positions) {
        List<ClippingFile> clippingFiles = _documentsAdapter.removeRange(positions, false);

        deleteClippingFiles(clippingFiles);
    }

    public void deleteClippingFiles(List<ClippingFile> clippingFiles) {
        for (ClippingFile clippingFile : clippingFiles) {
            _clippingControler.removeFile(clippingFile, _clippingDirectory, false);
        }

        // Refreshes the grid after the controller calls, and shows the help text if the directory
        // is now empty.
        _documentsAdapter.notifyDataSetChanged();
        updateTextsVisibility();
    }

    public void moveFileToDirectory(List<String> directoriesName, final List<ClippingDirectory> directories, final List<Integer> listFileMoved) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Move To Folder");

        ListView modeList = new ListView(getContext());
        modeList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, directoriesName));

        builder.setView(modeList);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // nothing to do
            }
        });

        // The dialog is shown before the row listener is set because that listener needs the
        // returned dialog in order to dismiss it.
        final AlertDialog moveToDialog = builder.show();

        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Every selected position is removed from the grid, but only entries of clip type
                // are passed to moveFileTo, using the directory at the same index as the tapped
                // row.
                List<ClippingFile> clippingFiles = _documentsAdapter.removeRange(listFileMoved, false);

                _documentsAdapter.notifyDataSetChanged();

                updateTextsVisibility();

                for (ClippingFile clippingFile : clippingFiles) {
                    if (clippingFile.getFileType().equals(ClippingFile.ClippingFileType.FILETYPE_CLIP)) {
                        _clippingControler.moveFileTo(clippingFile, _clippingDirectory, directories.get(position));
                    }
                }
                moveToDialog.dismiss();
            }
        });
    }

    public void createFolder() {
        if (_clippingDirectory.isMainDirectory()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Create Folder");

            final EditText input = new EditText(getContext());

            // Adding the visible-password variation to plain text switches off keyboard
            // suggestions and autocorrection for the folder name.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            builder.setView(input);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String directoryName = input.getText().toString();
                    // createDirectory returns null on failure, which leads to the error toast. On
                    // success the adapter reloads the whole file list from the current directory.
                    ClippingDirectory clippingDirectory = _clippingControler.createDirectory(_clippingDirectory, directoryName);
                    // Hides the soft keyboard that the text field opened before the dialog closes.
                    InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    if (clippingDirectory != null) {
                        _documentsAdapter.updateData(_clippingDirectory.getFiles());
                        updateTextsVisibility();
                    } else {
                        Toast.makeText(getContext(), getContext().getString(R.string.an_error_occurred), Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // nothing to do
                }
            });
            builder.show();
        }
    }

    @SuppressLint("NewApi")
    protected void initClippingActionBarIcons(ActionMode mode) {
        mode.getMenu().findItem(R.id.clipping_item_delete).setIcon(R.drawable.afdpkw_actionbar_ic_clipping_trash_normal);
        mode.getMenu().findItem(R.id.clipping_item_create_folder).setIcon(R.drawable.afdpkw_actionbar_ic_clipping_addfolder_normal);
        mode.getMenu().findItem(R.id.clipping_item_move_to_folder).setIcon(R.drawable.afdptek_actionbar_ic_clipping_moveto_normal);
        mode.getMenu().findItem(R.id.clipping_item_select).setIcon(R.drawable.afdpkw_actionbar_ic_clipping_selectall_normal);

        // Lets the listener adjust the action mode after the default icons are set, for example to
        // change or add menu items.
        if (_onClippingGridLayoutListener != null)
            _onClippingGridLayoutListener.onCreateClippingMenu(mode);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Without a listener, taps do nothing. The tapped position is resolved against the
        // directory's file list, and only clip and directory types are dispatched.
        if (_onClippingGridLayoutListener != null) {
            _clippingDirectory.getFiles().get(position);
            if (_clippingDirectory.getFiles().get(position).getFileType() == ClippingFile.ClippingFileType.FILETYPE_CLIP)
                _onClippingGridLayoutListener.onShowClipping((ClippingClip) _clippingDirectory.getFiles().get(position));
            else if (_clippingDirectory.getFiles().get(position).getFileType() == ClippingFile.ClippingFileType.FILETYPE_DIRECTORY)
                _onClippingGridLayoutListener.onShowFolder((ClippingDirectory) _clippingDirectory.getFiles().get(position));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long click unconsumed, so on older platforms a long press
        // just falls through to the grid's normal handling.
        return false;
    }

    /**
     * Needs a non-null directory. It replaces the adapter data and recalculates the header, top
     * padding and help text for the new directory.
     */
    public void setClippingDirectory(ClippingDirectory clippingDirectory) {
        _clippingDirectory = clippingDirectory;
        _documentsAdapter.updateData(_clippingDirectory.getFiles());
        updateTextsVisibility();
    }

    public void setOnClippingGridLayoutListener(OnClippingGridLayoutListener onClippingGridLayoutListener) {
        this._onClippingGridLayoutListener = onClippingGridLayoutListener;
    }

    /**
     * Fixes both the grid's minimum column width and each item's width, so stretched columns keep
     * items at this exact width.
     */
    public void setGridItemWidth(int width) {
        _documentsGridView.setColumnWidth(width);
        _documentsAdapter.setWidth(width);

    }

    /**
     * Items wrap their content, so the column width acts only as a minimum while AUTO_FIT fills
     * the row and stretches the columns.
     */
    public void setBestGridItemWidth(int minWidth) {
        _documentsGridView.setColumnWidth(minWidth);
        _documentsAdapter.setWidth(LayoutParams.WRAP_CONTENT);

    }

    public void setGridItemHeight(int height) {
        _documentsAdapter.setHeight(height);

    }
    /**
     * Needs a directory to be set, because it reads _clippingDirectory right away. It is the
     * single place that syncs the header, help text and grid top padding with the current
     * directory and item count.
     */
    public void updateTextsVisibility() {

        int padding = Pixels.convertDipsToPixels(4);
        int topSpacing = 0;

        if (_clippingDirectory.isMainDirectory()) {
            // The main directory keeps the header invisible rather than gone. It still takes its
            // place in the RelativeLayout, but the grid padding no longer reserves room for it.
            _headerView.setVisibility(View.INVISIBLE);
            _headerView.setText("Clipping");
            _helpView.setText(_mainDirectoryTextHelperResource);
            _helpView.setTextColor(_mainDirectoryTextHelperColor);
        } else {
            topSpacing = Pixels.convertDipsToPixels(40);
            _headerView.setVisibility(View.VISIBLE);
            _headerView.setText(_clippingDirectory.getFileName());
            _helpView.setText(_directoryTextHelperResource);
            _helpView.setTextColor(_directoryTextHelperColor);
        }

        // Repeats the padding calculation from initInternalComponents, so a change of directory
        // also moves the first row below or back up from the header.
        _documentsGridView.setPadding(padding, topSpacing + padding, padding, 0);

        // The help text appears only when the adapter is empty, so it is not covered by grid
        // items.
        if (_documentsAdapter.getCount() == 0)
            _helpView.setVisibility(View.VISIBLE);
        else
            _helpView.setVisibility(View.INVISIBLE);
    }

    /**
     * Each help text or colour setter stores its value and reapplies it at once. Because of this,
     * a directory must be set before any of them is called.
     */
    public void setMainDirectoryTextHelperRessource(int hasNotCreatedClip) {
        this._mainDirectoryTextHelperResource = hasNotCreatedClip;
        updateTextsVisibility();
    }

    public void setDirectoryTextHelperRessource(int hasNotCreatedClip) {
        this._directoryTextHelperResource = hasNotCreatedClip;
        updateTextsVisibility();
    }

    public void setMainDirectoryTextHelperColor(int hasNotCreatedClip) {
        this._mainDirectoryTextHelperColor = hasNotCreatedClip;
        updateTextsVisibility();
    }

    public void setDirectoryTextHelperColor(int clip) {
        this._directoryTextHelperColor = clip;
        updateTextsVisibility();
    }

    /**
     * Only changes the header's text colour. The tinted background set in initInternalComponents
     * stays as it is.
     */
    public void setHeaderTextColor(int color) {
        _headerView.setTextColor(color);
    }

    /**
     * Callbacks for a tapped clip, a tapped folder, and the creation of the selection action mode,
     * after its default icons are set.
     */
    public interface OnClippingGridLayoutListener {
        public void onShowClipping(ClippingClip clippingClip);

        public void onShowFolder(ClippingDirectory clippingDirectory);

        public void onCreateClippingMenu(ActionMode argMode);

    }
}
