/*
 * Shows a gallery as a horizontal strip of images with a row of group labels under it, a
 * navigation bar above, and a bottom bar holding a sort spinner and a slider. Most shared state
 * lives in the GalleryControler singleton. onCreate takes the gallery and current item position
 * from it, or seeds it from the launching intent. The strips, slider and spinner write back the
 * selected position, sort order and quit flag. Scrolling is mirrored between the two strips, and
 * the slider scrolls both. A double tap or navigation button animates the chosen image to a target
 * rectangle, then starts the fullscreen or detail activity for a result; onActivityResult and
 * onResume then restore the selection, or finish if the gallery was quit.
 */
package com.ralvavan.dp.reader.gallery;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.gallery.detail.GalleryDetailActivity;
import com.ralvavan.dp.reader.gallery.fullscreen.LEImageListFullScreenActivity;
import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.model.gallery.AVEGalleryDescription;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.animation.ViewBoundsAnimation;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.widgets.SeekBarView;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner.OnItemSelectedChangeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * The activity is the listener for its own sort spinner, slider, image strip selection, item
 * double taps and navigation bar buttons. The build methods register it on each of them while the
 * views are created.
 */
public class GalleryActivity extends AQReportableActivity implements OnItemSelectedListener, OnSeekBarChangeListener,
        OnItemSelectedChangeListener, GalleryItemListener, GalleryNavigationBarListener {

    /**
     * Intent extra carrying a serializable AVEGallery. It is read only when GalleryControler has
     * no instance yet, and is then used to create that instance.
     */
    public static final String EXTRA_GALLERY = "ExtraGallery";

    /**
     * Intent extra naming the image to show. testIntentAction turns it into a position through
     * GalleryControler.getPositionOf.
     */
    public static final String EXTRA_CURRENT_IMAGE = "ExtraCurrentImage";

    /**
     * Display height and width in pixels, refreshed by initDisplaySizes. They are static, so all
     * instances of this activity share them, and every layout sum below reads the latest values.
     */
    private static int _sheightDisplay;
    private static int _swidthDisplay;

    /**
     * Deceleration coefficient given to both strips, so their fling scrolling slows at the same
     * rate.
     */
    private static final float VELOCITY_COEF = 0.7f;

    /**
     * Set by onActivityResult when a child activity returns without quitting. The next onResume
     * re-reads the intent, re-selects both strips and clears it. Being public and static, it is
     * shared by all instances.
     */
    public static boolean _sResumeFromActivity = false;

    // Widget Components
    private FrameLayout _listViewContainer;
    /**
     * Adapter over the group names from GalleryControler. It is notified after each re-sort,
     * together with the image adapter.
     */
    private AFGenAdapter<String> _groupHLVAdapter;
    private GalleryImageAdapter _horizontalLVAdapter;
    private Spinner _spinnerSort;
    private SeekBarView _slider;
    /**
     * Image strip and group strip. In buildGroupHorizontalListView each is set to pass its scroll
     * on to the other.
     */
    private GalleryAbsSpinner _groupHorizontalListView, _imagesHorizontalListView;
    /**
     * Root view. It is a FrameLayout so the animated transition image can be laid over
     * _subContentLayout at absolute margins.
     */
    private FrameLayout _contentLayout;
    private LinearLayout _subContentLayout, _typeSortContainer, _imageLayout;
    private RelativeLayout _bottomBarContainer;
    /**
     * Overlay created for each transition in animateViewToPosition. onActivityResult removes it
     * from _contentLayout.
     */
    private ImageView _imageAnimated;

    // GALLERY PARAMETERS
    private String _imageDisplay;
    /**
     * Position of the image named by EXTRA_CURRENT_IMAGE, as resolved by GalleryControler.
     */
    private int _actionPosition;
    /**
     * Last slider progress (0 to 100) taken into account. onProgressChanged scrolls by the
     * difference from it. onItemSelectedChange resets it, so slider moves made by code are not
     * counted as drag distance.
     */
    private int _progressPrec;
    private AVEGallery _gallery;
    /**
     * Index of the sort type in use. It starts at 0, so the spinner's first selection callback at
     * position 0 does not re-sort.
     */
    private int _positionSpinner;
    private AVEGalleryDescription _galleryDescription;
    private GalleryNavigationBar _navigationBar;

    /**
     * True from a double tap until onActivityResult. It blocks a second transition, and stops
     * selection changes from moving the slider or the stored position in the meantime.
     */
    private boolean _isActivityChangeAnimationRun;

    /**
     * Chooses the next transition: true for GalleryDetailActivity, false for the fullscreen list.
     * runDetailActivity and runFullScreenActivity set it, and it also decides the size of the
     * target rectangle.
     */
    private boolean _detailActivityIsLastOpen = false;

    // LifeCycle Methods
    // ---------------------
    // Get Infos and init components
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // If a controller already exists, its gallery is reused. Otherwise the controller is
        // created from the intent extra and sorted by its first sort type, so the data order
        // matches spinner position 0.
        if (GalleryControler.getInstance() != null)
            _gallery = GalleryControler.getInstance().getGallery();
        else {
            if (intent != null && intent.getExtras() != null) {
                _gallery = (AVEGallery) intent.getSerializableExtra(EXTRA_GALLERY);
                GalleryControler.getInstance(this, _gallery).sortBy(GalleryControler.getInstance(this, _gallery).getSortType()[0]);
            }
        }

        // Runs after the controller exists. It stores the intent's image position in the
        // controller, and both build methods read that position for their first selection.
        testIntentAction();

        // Initialize the components
        _contentLayout = new FrameLayout(this);
        _contentLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        _subContentLayout = new LinearLayout(this);
        _subContentLayout.setOrientation(LinearLayout.VERTICAL);
        _subContentLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        _galleryDescription = _gallery.getGalleryDescription();

        // Add the navigation bar
        _navigationBar = new GalleryNavigationBar(this, _gallery, 0);
        // Button presses on the navigation bar come back to the on...ButtonPressed methods below.
        _navigationBar.setListener(this);

        // Build components
        buildHorizontalListView();
        // Order matters. buildHorizontalListView creates _listViewContainer and the image strip,
        // and this call adds to that container and links scrolling to that strip.
        buildGroupHorizontalListView();

        // Children of the vertical layout are added top to bottom: navigation bar, list container,
        // then the bottom bar that buildSpinner appends. buildSpinner must therefore stay after
        // these two addView calls.
        _subContentLayout.addView(_navigationBar);

        _subContentLayout.addView(_listViewContainer);

        // Build Spinner and all Buttons in the bottom Bar
        buildSpinner();

        // Change background color
        _subContentLayout.setBackgroundColor(_galleryDescription.getBackgroundColor());

        // Change background image
        if (_galleryDescription.getBackgroundImage() != null) {
            // The background image is a file path. A missing file is skipped and only the
            // background colour shows; a FileNotFoundException is just printed.
            try {

                // Open the file to the path specified
                File imageFile = new File(_galleryDescription.getBackgroundImage());

                if (imageFile.exists()) {

                    // Open a stream from the file
                    FileInputStream fis = new FileInputStream(imageFile);

                    // Set the bitmap as the layout background
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeStream(fis));

                    AQViewUtils.setBackgroundDrawable(_subContentLayout, drawable);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }

        // Add the content to the Activity View
        _contentLayout.addView(_subContentLayout);

        // Set the Activity View
        setContentView(_contentLayout);

        // Tells the controller the gallery screen is running, once the content view is set.
        GalleryControler.getInstance().galleryActivityRun();
    }

    /**
     * Initialize sizes variables with the current display
     */
    private void initDisplaySizes() {

        // The result goes into static fields. The method runs again in onConfigurationChanged, so
        // later sums use the new orientation.
        Point displaySize = DeviceUtils.getDisplaySize(this);
        _sheightDisplay = displaySize.y;
        _swidthDisplay = displaySize.x;
    }

    /**
     * Build the image gallery
     */
    private void buildHorizontalListView() {

        // Set the background color with the fullscreen background
        ColorDrawable colorDrawable = new ColorDrawable(_gallery.getGalleryDescription().getFullScreenBackgroundColor());

        // Activate it for the activity
        getWindow().setBackgroundDrawable(colorDrawable);

        // Get display size.
        initDisplaySizes();

        // Initiate container for groupes and Images
        _listViewContainer = new FrameLayout(this);
        // Container height is the display height minus 40dp and 60dp; the 60dp is the bottom bar
        // height set in buildSpinner. For example, if these convert to 60 and 90 pixels on an 800
        // pixel display, the container is 800 - 150 = 650 pixels high.
        _listViewContainer.setLayoutParams(new LayoutParams(_swidthDisplay, _sheightDisplay - (Pixels.convertDipsToPixels(40) + Pixels.convertDipsToPixels(60))));

        // Init Image layout.
        _imageLayout = new LinearLayout(this);
        _imageLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        // The 7dp top margin set next moves the image layout down inside the container.
        _imageLayout.setGravity(Gravity.TOP);
        ((FrameLayout.LayoutParams) _imageLayout.getLayoutParams()).setMargins(0, Pixels.convertDipsToPixels(7), 0, 0);

        // Init the _horizontalListView
        _imagesHorizontalListView = new GalleryAbsSpinner(this);
        // Strip height is the container height, plus the item shadow on both sides, minus the
        // group row height and 7. This keeps the images above the group row at the container
        // bottom. For example, 650 + 2*10 - 80 - 7 = 583.
        _imagesHorizontalListView.setLayoutParams(new LayoutParams(
                        LayoutParams.FILL_PARENT,
                        _sheightDisplay - (Pixels.convertDipsToPixels(40) + Pixels.convertDipsToPixels(60)) + (ImageGalleryItem.ITEM_SHADOW_SIZE * 2)
                                        - _gallery.getGalleryDescription().getGroupsHeight() - 7));
        _imagesHorizontalListView.setSpacing(100);
        _imagesHorizontalListView.setGravity(Gravity.BOTTOM);
        _imagesHorizontalListView.setGalleryType(GalleryAbsSpinner.HORIZONTAL_LIST_VIEW);

        // HorizontalListView adapter for the image part (bottom part).
        _horizontalLVAdapter = new GalleryImageAdapter(this, _gallery.getImageCollection(), ImageGalleryItem.class);
        // Double taps on image items arrive at onGalleryItemDoubleTapPressed.
        _horizontalLVAdapter.addGalleryItemListener(this);

        // Assign adapter to HorizontalListView
        _imagesHorizontalListView.setAdapter(_horizontalLVAdapter);
        // Replaces the BOTTOM gravity set a few lines above.
        _imagesHorizontalListView.setGravity(Gravity.CENTER_VERTICAL);
        _imagesHorizontalListView.setCenterItemSelected(false);

        _imagesHorizontalListView.setFadingEdgeLength(0);

        _imagesHorizontalListView.setVelocityDecelerationCoeficiant(VELOCITY_COEF);
        // Deactivate the listener.
        _imagesHorizontalListView.setDoubleTapListenerEnable(false);

        // Selection changes go to onItemSelectedChange, which updates the slider and the stored
        // position, and to onItemSelectedChangeInLayout, which moves the group row.
        _imagesHorizontalListView.addItemSelectedListener(this);

        // Opens on the position saved in the controller, which testIntentAction may have set from
        // EXTRA_CURRENT_IMAGE.
        int position = GalleryControler.getInstance().getItemPosition();
        _imagesHorizontalListView.setSelection(position);

        // Add the Imagelist view on the ImageLayout.
        _imageLayout.addView(_imagesHorizontalListView);

        // Add the ImageLayout in container.
        _listViewContainer.addView(_imageLayout);
    }

    /**
     * Build the group gallery
     */
    private void buildGroupHorizontalListView() {

        // Get display size.
        initDisplaySizes();

        // Init the _horizontalListView
        _groupHorizontalListView = new GalleryAbsSpinner(this);

        // Group items get their own animation class, unlike the image strip.
        _groupHorizontalListView.setAnimationClass(GalleryItemGroupAnimation.class);

        // Set Layout Params
        FrameLayout.LayoutParams paramGroup = new FrameLayout.LayoutParams(_swidthDisplay, _gallery.getGalleryDescription().getGroupsHeight());
        // The top margin equals the container height minus the group height, so the group row sits
        // at the bottom of the shared FrameLayout, just under the image strip.
        paramGroup.setMargins(0, _sheightDisplay - (Pixels.convertDipsToPixels(40) + Pixels.convertDipsToPixels(60))
                        - _gallery.getGalleryDescription().getGroupsHeight(), 0, 0);
        paramGroup.gravity = Gravity.NO_GRAVITY;

        _groupHorizontalListView.setLayoutParams(paramGroup);

        _groupHorizontalListView.setSpacing(0);

        // Auto-scroll is turned off for the group row. It is positioned by the scroll passed from
        // the image strip and by the setSelection calls below.
        _groupHorizontalListView.setAutoScrollActivate(false);

        _groupHorizontalListView.setGalleryType(GalleryAbsSpinner.HORIZONTAL_LIST_VIEW);

        // HorizontalListView for groupe.
        _groupHLVAdapter = new AFGenAdapter<String>(this, GalleryControler.getInstance().getGroups(), GroupGalleryItem.class);

        // Assign adapter to HorizontalListView
        _groupHorizontalListView.setAdapter(_groupHLVAdapter);
        _groupHorizontalListView.setGravity(Gravity.CENTER_VERTICAL);
        _groupHorizontalListView.setCenterItemSelected(false);

        _groupHorizontalListView.setFadingEdgeLength(0);

        // Link scrolling between the image and group list views.
        _imagesHorizontalListView.addViewToDispatchScroll(_groupHorizontalListView);
        _groupHorizontalListView.addViewToDispatchScroll(_imagesHorizontalListView);

        _groupHorizontalListView.setVelocityDecelerationCoeficiant(VELOCITY_COEF);

        // Deactivate the listener.
        _groupHorizontalListView.setDoubleTapListenerEnable(false);

        // Add group listview on the container.
        _listViewContainer.addView(_groupHorizontalListView);

        // Lines the group row up with the current image. getGroupPosition gives the group that
        // holds the item, and getDistanceToSroll gives the pixel offset inside it. Both go to
        // setSelection with the flag set to true.
        int position = GalleryControler.getInstance().getItemPosition();

        int pos = GalleryControler.getInstance().getGroupPosition(position);
        int distance = GalleryControler.getInstance().getDistanceToSroll(pos, position);

        _groupHorizontalListView.setSelection(pos, distance, true);
    }

    /**
     * Build the spinner for sorted images in the gallery
     */
    private void buildSpinner() {

        // Init Spinner
        _spinnerSort = new Spinner(this);

        // Set the adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.afdpreaderengine_gallery_spinner_button, GalleryControler.getInstance().getSortType());
        // The controller's sort type names are the spinner entries. onItemSelected passes the
        // chosen string back to sortBy.
        adapter.setDropDownViewResource(R.layout.afdpreaderengine_gallery_spinner_item);

        Drawable spinnerdrawable = getResources().getDrawable(R.drawable.afdpreaderengine_gallery_spinner);
        AQViewUtils.setBackgroundDrawable(_spinnerSort, spinnerdrawable);
        _spinnerSort.setAdapter(adapter);

        // The spinner's first selection reports position 0, which equals _positionSpinner, so
        // onItemSelected does nothing then.
        _spinnerSort.setOnItemSelectedListener(this);

        File sliderImageCursor = new File(_gallery.getGalleryDescription().getSliderImageCursor());

        File sliderImageLeft = new File(_gallery.getGalleryDescription().getSliderImageLeft());

        File sliderImageRight = new File(_gallery.getGalleryDescription().getSliderImageRight());

        // Custom slider images are used only when all three files exist; otherwise the default
        // SeekBarView is built. Both branches set the same width, converted from dips.
        if (sliderImageRight.exists() && sliderImageLeft.exists() && sliderImageCursor.exists()) {
            _slider = new SeekBarView(this, _gallery.getGalleryDescription().getSliderImageCursor(), _gallery.getGalleryDescription().getSliderImageLeft(), null,
                            _gallery.getGalleryDescription().getSliderImageRight());

            _slider.setSeekBarSize(Pixels.convertDipsToPixels(_gallery.getGalleryDescription().getSliderWidth()), 0);
        } else {
            _slider = new SeekBarView(this);
            _slider.setSeekBarSize(Pixels.convertDipsToPixels(_gallery.getGalleryDescription().getSliderWidth()), 0);
        }
        // User drags on the slider arrive at onProgressChanged.
        _slider.setSeekBarChangeListener(this);

        _typeSortContainer = new LinearLayout(this);

        _typeSortContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        _typeSortContainer.setGravity(Gravity.CENTER);

        _typeSortContainer.addView(_spinnerSort);

        _bottomBarContainer = new RelativeLayout(this);

        // The bottom bar is 60dp high, the same 60dp taken off the list container height.
        _bottomBarContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(60)));

        _bottomBarContainer.addView(_typeSortContainer);
        _bottomBarContainer.addView(_slider);

        _subContentLayout.addView(_bottomBarContainer);
    }

    /**
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Test if the action of the intent to launch the activity
     * 
     * @return
     */
    private boolean testIntentAction() {
        // Update to deplayed the current image
        Intent intent = getIntent();
        // Acts only when EXTRA_CURRENT_IMAGE is present and differs from _imageDisplay. It then
        // resolves the name to a position and stores it in the controller, so both strips open on
        // that image. It returns true only in that case; the callers ignore the result.
        if (intent.getStringExtra(EXTRA_CURRENT_IMAGE) != null && _imageDisplay != intent.getStringExtra(EXTRA_CURRENT_IMAGE)) {

            _imageDisplay = intent.getStringExtra(EXTRA_CURRENT_IMAGE);
            _actionPosition = GalleryControler.getInstance().getPositionOf(_imageDisplay);
            GalleryControler.getInstance().setItemPosition(_actionPosition);
            return true;
        }
        return false;
    }

    /**
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // After a child activity returns (flag set in onActivityResult), the intent is re-read and
        // both strips move to the controller's position, which the child may have changed. The
        // group row moves with the flag false. On an ordinary resume only the group row is
        // realigned, with the flag true.
        if (_sResumeFromActivity) {

            testIntentAction();

            int pos = GalleryControler.getInstance().getItemPosition();

            _imagesHorizontalListView.setSelection(pos);

            int posGroup = GalleryControler.getInstance().getGroupPosition(pos);

            // -1 means no group was found for the item, so the group row stays where it is.
            if (posGroup != -1) {
                int distance = GalleryControler.getInstance().getDistanceToSroll(posGroup, pos);

                _groupHorizontalListView.setSelection(posGroup, distance, false);
            }

            // Cleared so the next ordinary resume takes the else branch.
            _sResumeFromActivity = false;
        } else {

            int itemPos = GalleryControler.getInstance().getItemPosition();
            int posGroup = GalleryControler.getInstance().getGroupPosition(itemPos);

            if (posGroup != -1) {
                int distance = GalleryControler.getInstance().getDistanceToSroll(posGroup, itemPos);
                _groupHorizontalListView.setSelection(posGroup, distance, true);
            }

        }
    }

    /**
     * When a new name in the spinner is selected, sort the grid
     * 
     * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
     */
    public void onItemSelected(AdapterView<?> parent, View v, final int position, final long id) {

        // Choosing the sort already in use is ignored, including the spinner's first callback.
        if (_positionSpinner != position) {

            // A 500ms fade-in on the whole content covers the reordering.
            AlphaAnimation animAlpha = new AlphaAnimation(0.0f, 1f);
            animAlpha.setInterpolator(new AccelerateInterpolator());
            animAlpha.setDuration(500);

            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(animAlpha);

            _contentLayout.setAnimation(animationSet);

            // The controller re-sorts the shared data. Both adapters read from it, so they are
            // notified afterwards, and both strips go back to the first item.
            GalleryControler.getInstance().sortBy((String) parent.getItemAtPosition(position));

            try {
                // Blocks the calling thread for 100ms before the adapters are refreshed.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            _horizontalLVAdapter.notifyDataSetChanged();
            _groupHLVAdapter.notifyDataSetChanged();

            _groupHorizontalListView.setSelection(0);
            _imagesHorizontalListView.setSelection(0);

            _positionSpinner = position;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
     */
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // This activity fades out, with no entering animation for the activity below.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
     */
    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {

        // Only user drags scroll the strips. Progress set by code in onItemSelectedChange comes
        // through with fromUser false and is ignored.
        if (fromUser) {

            // Change in progress since the last update, in percentage points; it can be negative.
            int distanceByProgress = progress - _progressPrec;

            int itemPosition = (int) (GalleryControler.getInstance().getGallery().getImageCollection().size() * (progress / 100.0f));

            if (itemPosition < 0) {
                itemPosition = 0;
            }

            if (itemPosition > GalleryControler.getInstance().getGallery().getImageCollection().size() - 1) {
                itemPosition = GalleryControler.getInstance().getGallery().getImageCollection().size();
            }

            // The distance is the change's share of the scrollable width (total width minus one
            // screen), negated so that dragging right moves the content left. For example, with a
            // maximum of 5000, a 1000 pixel screen and a change of +5: -(4000 * 5 / 100) = -200
            // pixels.
            int distance = -((GalleryControler.getInstance().getSizeMaxOfScroll() - _swidthDisplay) * distanceByProgress / 100);

            _imagesHorizontalListView.scrollByPixel(distance);
            // Both strips scroll by the same amount, so the groups stay lined up with the images.
            _groupHorizontalListView.scrollByPixel(distance);

            // Stored so the next callback scrolls only by the new change.
            _progressPrec = progress;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Nothing to implements
    }

    /*
     * (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Nothing to implements
    }

    /**
     * When an item is selected, we move the slider to the good progress.
     * 
     * @see com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner.OnItemSelectedChangeListener#onItemSelectedChange(int)
     */
    public void onItemSelectedChange(int position) {

        // Skipped while a transition runs, so the stored position keeps the item being opened.
        if (!_isActivityChangeAnimationRun) {
            int progressPosition;
            // Progress uses position + 2, or position + 1 when + 2 would pass the item count, as a
            // percentage of the count. For example, with 50 images, position 10 gives 12 * 100 /
            // 50 = 24, and position 49 gives 50 * 100 / 50 = 100.
            if (position + 2 > GalleryControler.getInstance().getGallery().getImageCollection().size())
                progressPosition = position + 1;
            else
                progressPosition = position + 2;

            int progress = progressPosition * 100 / GalleryControler.getInstance().getGallery().getImageCollection().size();

            // Kept inside the slider's 0 to 100 range.
            if (progress < 0)
                progress = 0;
            if (progress > 100)
                progress = 100;

            _slider.setSeekBarProgress(progress);
            // Keeps the next user drag measured from this progress, so it does not scroll by the
            // jump just made.
            _progressPrec = progress;

            // Saved in the controller, so child activities and onResume use the same item.
            GalleryControler.getInstance().setItemPosition(position);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner.OnItemSelectedChangeListener#onItemSelectedChangeInLayout(int)
     */
    public void onItemSelectedChangeInLayout(int position) {
        // Moves the group row to the group that holds the newly selected image. The flag is false
        // here, unlike the initial setup in buildGroupHorizontalListView.
        int pos = GalleryControler.getInstance().getGroupPosition(position);
        if (pos != -1) {
            int distanceToScrollTo = GalleryControler.getInstance().getDistanceToSroll(pos, position);
            _groupHorizontalListView.setSelection(pos, distanceToScrollTo, false);
        }
    }

    // Receive event from the subActivity
    // ------------------------------

    /**
     * 
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If the child did not quit the gallery, the transition is undone: the overlay is removed,
        // the fades are cleared so the content shows again, and onResume is told to resync.
        // Otherwise the controller is told and this activity closes too.
        if (!GalleryControler.getInstance().isGalleryQuitted()) {
            _isActivityChangeAnimationRun = false;

            _contentLayout.removeView(_imageAnimated);

            _contentLayout.clearAnimation();
            _subContentLayout.clearAnimation();
            _sResumeFromActivity = true;

        } else {

            GalleryControler.getInstance().galleryActivityFinish();

            finish();
        }
    }

    // -------------------------------------------------------------
    // Code that's launch Diaporama function.

    /**
     * Do the animation of a bitmap from a start area to a destination area,
     * then launch the fullscreen or detail activity.
     * 
     * @param bitmap
     * @param startRect
     * @param destinationRect
     */
    public void animateViewToPosition(final Bitmap bitmap, Rect startRect, Rect destinationRect) {

        // The overlay ImageView is sized to startRect and placed by its top and left margins in
        // the root FrameLayout, so it starts right over the tapped image. A 700ms bounds animation
        // then carries it to destinationRect.
        _imageAnimated = new ImageView(this);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(startRect.width(), startRect.height());

        param.setMargins(startRect.left, startRect.top, 0, 0);
        param.gravity = Gravity.NO_GRAVITY;
        _imageAnimated.setLayoutParams(param);
        _imageAnimated.setImageBitmap(bitmap);

        _contentLayout.addView(_imageAnimated);

        ViewBoundsAnimation animation = new ViewBoundsAnimation(startRect, destinationRect);
        animation.setDuration(700);

        // Fill-after keeps the image at the destination until the child activity covers it.
        animation.setFillAfter(true);
        animation.setAnimationListener(new AnimationListener() {

            public void onAnimationStart(Animation animation) {

                // As the move starts, the rest of the content fades out over 500ms and stays
                // hidden (fill-after) until onActivityResult clears the animation.
                AlphaAnimation animAlpha = new AlphaAnimation(1f, 0);
                animAlpha.setInterpolator(new AccelerateInterpolator());
                animAlpha.setDuration(500);
                animAlpha.setFillAfter(true);

                _subContentLayout.setAnimation(animAlpha);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {

                // The target follows _detailActivityIsLastOpen. Both children get the controller's
                // current item index and request code 1, so onActivityResult handles them the same
                // way.
                if (!_detailActivityIsLastOpen) {

                    Intent intent = new Intent(GalleryActivity.this, LEImageListFullScreenActivity.class);
                    intent.putExtra("ExtraGalleryPosition", GalleryControler.getInstance().getItemPosition());
                    startActivityForResult(intent, 1);
                    overridePendingTransition(android.R.anim.fade_in, 0);

                } else {

                    final Intent intent = new Intent(GalleryActivity.this, GalleryDetailActivity.class);
                    intent.putExtra("ExtraDiaporamaIndex", GalleryControler.getInstance().getItemPosition());
                    startActivityForResult(intent, 1);

                    overridePendingTransition(android.R.anim.fade_in, 0);

                }
            }
        });

        _imageAnimated.setAnimation(animation);

    }

    /** Listener that's waiting for double tap on ImageGalleryItem */
    public void onGalleryItemDoubleTapPressed(final ImageGalleryItem imageGalleryItem) {

        // The guard turns repeated taps into no-ops while a transition runs; onActivityResult
        // clears it.
        if (!_isActivityChangeAnimationRun) {

            _isActivityChangeAnimationRun = true;

            Rect startRect = new Rect();
            // The start rectangle is the item's image bounds, from its margins and size. For
            // example, margins (30, 12) and a 200x150 image give left 30, top 12, right 230,
            // bottom 162.
            startRect.bottom = (int) (imageGalleryItem.getImageHeight() + imageGalleryItem.getImageMarginTop());
            startRect.top = (int) (imageGalleryItem.getImageMarginTop());
            startRect.left = (int) (imageGalleryItem.getImageMarginLeft());
            startRect.right = (int) (imageGalleryItem.getImageWidth() + imageGalleryItem.getImageMarginLeft());

            Rect rectScreen = new Rect();

            // For fullscreen, the target is the whole display.
            if (!_detailActivityIsLastOpen) {
                rectScreen.bottom = _sheightDisplay;
                rectScreen.top = 0;
                rectScreen.left = 0;
                rectScreen.right = _swidthDisplay;
            }

            else {

                // For detail, the target is a box below the navigation bar. For example, in
                // landscape with 1280x800 and a 60 pixel bar: top 20+40+5+60 = 125, bottom
                // 533+40-25+60 = 608, left 20+426+5 = 451, right 1255.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    rectScreen.bottom = _sheightDisplay * 2 / 3 + _sheightDisplay / 20 - 25 + _navigationBar.getHeight();
                    rectScreen.top = 20 + _sheightDisplay / 20 + 5 + _navigationBar.getHeight();
                    rectScreen.left = 20 + _swidthDisplay / 3 + 5;
                    rectScreen.right = _swidthDisplay - 25;

                } else {
                    // In portrait the box is the full width minus 25 on each side, about two
                    // fifths of the height. For example, 800x1280 with a 60 pixel bar: top 149,
                    // bottom 512+64-25+60 = 611, left 25, right 775.
                    rectScreen.bottom = _sheightDisplay * 2 / 5 + _sheightDisplay / 20 - 25 + _navigationBar.getHeight();
                    rectScreen.top = 20 + _sheightDisplay / 20 + 5 + _navigationBar.getHeight();
                    rectScreen.left = 25;
                    rectScreen.right = _swidthDisplay - 25;
                }

            }
            // The bitmap from the tapped item is what the overlay shows during the move.
            animateViewToPosition(imageGalleryItem.getImageBitmap(), startRect, rectScreen);
        }

    }

    /*
     * (non-Javadoc)
     * @see com.ralvavan.dp.reader.gallery.GalleryNavigationBarListener#onGalleryButtonPressed()
     */
    public void onGalleryButtonPressed() {
    }

    /*
     * (non-Javadoc)
     * @see com.ralvavan.dp.reader.gallery.GalleryNavigationBarListener#onDetailButtonPressed()
     */
    public void onDetailButtonPressed() {
        runDetailActivity();

    }

    /*
     * (non-Javadoc)
     * @see com.ralvavan.dp.reader.gallery.GalleryNavigationBarListener#onFullscreenButtonPressed()
     */
    public void onFullscreenButtonPressed() {
        runFullScreenActivity();

    }

    /**
     * The flag is set before the transition, which reads it both for the target rectangle and for
     * the activity it starts. The image animated is the one currently selected in the strip.
     */
    public void runDetailActivity() {

        _detailActivityIsLastOpen = true;

        onGalleryItemDoubleTapPressed((ImageGalleryItem) _imagesHorizontalListView.getItemSelected());

    }

    /**
     * Same as runDetailActivity, but sets up the fullscreen transition.
     */
    public void runFullScreenActivity() {

        _detailActivityIsLastOpen = false;

        onGalleryItemDoubleTapPressed((ImageGalleryItem) _imagesHorizontalListView.getItemSelected());

    }

    /*
     * (non-Javadoc)
     * @see com.ralvavan.dp.reader.gallery.GalleryNavigationBarListener#onQuitButtonPressed()
     */
    public void onQuitButtonPressed() {

        // Marks the gallery as quit in the controller before closing. The finish override adds the
        // fade-out.
        GalleryControler.getInstance().quitGallery();

        finish();

    }

    public void onItemValidated(int position) {
    }

    /**
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Marks the gallery as quit, as the quit button does, before the default back handling
        // closes the activity.
        GalleryControler.getInstance().quitGallery();
        overridePendingTransition(0, android.R.anim.fade_out);
        super.onBackPressed();
    }

    /**
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     * @param config
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        // Recomputes the display size, then repeats the build methods' size sums with the new
        // width and height. LinearLayout params are used where the parent is a LinearLayout.
        super.onConfigurationChanged(config);

        initDisplaySizes();

        // Landscape keeps the 7dp top margin and top gravity of the image layout from
        // buildHorizontalListView.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            _listViewContainer.setLayoutParams(new LinearLayout.LayoutParams(_swidthDisplay, _sheightDisplay
                            - (Pixels.convertDipsToPixels(40) + Pixels.convertDipsToPixels(60))));

            // Set Layout Params
            FrameLayout.LayoutParams paramGroup = new FrameLayout.LayoutParams(_swidthDisplay, _gallery.getGalleryDescription().getGroupsHeight());
            paramGroup.setMargins(
                            0,
                            _sheightDisplay - (Pixels.convertDipsToPixels(40) + Pixels.convertDipsToPixels(60))
                                            - _gallery.getGalleryDescription().getGroupsHeight(), 0, 0);
            paramGroup.gravity = Gravity.NO_GRAVITY;

            // Init Image layout.
            _imageLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            _imageLayout.setGravity(Gravity.TOP);
            ((FrameLayout.LayoutParams) _imageLayout.getLayoutParams()).setMargins(0, Pixels.convertDipsToPixels(7), 0, 0);

            _imagesHorizontalListView
                            .setLayoutParams(new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.FILL_PARENT,
                                            _sheightDisplay - (Pixels.convertDipsToPixels(40) + Pixels.convertDipsToPixels(60))
                                                            + (ImageGalleryItem.ITEM_SHADOW_SIZE * 2) - _gallery.getGalleryDescription().getGroupsHeight()
                                                            - 7));

            // The group row gets the recomputed top margin, so it stays at the bottom of the
            // resized container.
            _groupHorizontalListView.setLayoutParams(paramGroup);

        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            _listViewContainer.setLayoutParams(new LinearLayout.LayoutParams(_swidthDisplay, _sheightDisplay
                            - (Pixels.convertDipsToPixels(40) + Pixels.convertDipsToPixels(60))));

            // Set Layout Params
            FrameLayout.LayoutParams paramGroup = new FrameLayout.LayoutParams(_swidthDisplay, _gallery.getGalleryDescription().getGroupsHeight());
            paramGroup.setMargins(
                            0,
                            _sheightDisplay - (Pixels.convertDipsToPixels(40) + Pixels.convertDipsToPixels(60))
                                            - _gallery.getGalleryDescription().getGroupsHeight(), 0, 0);
            paramGroup.gravity = Gravity.NO_GRAVITY;

            // Init Image layout.
            _imageLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            // This is the only difference from landscape: the image layout is centred vertically
            // and gets no 7dp top margin.
            _imageLayout.setGravity(Gravity.CENTER_VERTICAL);

            _imagesHorizontalListView
                            .setLayoutParams(new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.FILL_PARENT,
                                            _sheightDisplay - (Pixels.convertDipsToPixels(40) + Pixels.convertDipsToPixels(60))
                                                            + (ImageGalleryItem.ITEM_SHADOW_SIZE * 2) - _gallery.getGalleryDescription().getGroupsHeight()
                                                            - 7));

            _groupHorizontalListView.setLayoutParams(paramGroup);

        }
    }
}
