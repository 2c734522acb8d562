/*
 * Shows a gallery's images one per page in a full-screen pager. The image list comes from the
 * running GalleryControler singleton, or from a serialized gallery in the launching intent when
 * getInstance() returns null. onCreate works out the starting index, builds a frame holding the
 * pager, a touch event well and a hidden navigation bar, and then posts a jump to that index. On
 * each page change, isAtIndex moves the event well's pan-zoom registration to the new page and
 * stores its index in the controller. A single tap toggles the navigation bar, and a double tap
 * acts like the gallery button.
 */
package com.ralvavan.dp.reader.gallery.fullscreen;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.gallery.GalleryActivity;
import com.ralvavan.dp.reader.gallery.GalleryControler;
import com.ralvavan.dp.reader.gallery.GalleryNavigationBar;
import com.ralvavan.dp.reader.gallery.GalleryNavigationBarListener;
import com.ralvavan.dp.reader.gallery.detail.GalleryDetailActivity;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionAdapter;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionItem;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.exception.AQReportableActivity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity full screen specific for the diaporama control
 */
public class LEImageListFullScreenActivity extends AQReportableActivity implements OnPagerChangeListener, PropertyChangeListener,
        GalleryNavigationBarListener {

    /**
     * Intent extra key for a serialized AVEGallery; it is read only when no GalleryControler
     * instance exists.
     */
    public static final String EXTRA_GALLERY = "ExtraGalleryDescription";
    /**
     * Intent extra key for the image identifier string whose gallery position becomes the starting
     * page.
     */
    public static final String EXTRA_CURRENT_IMAGE = "ExtraDiaporamaIndex";

    /**
     * Intent extra key for an explicit starting index; when it is absent or -1, the controller's
     * stored item position is used.
     */
    public static final String EXTRA_GALLERY_POSITION = "ExtraGalleryPosition";

    /**
     * Counts Loaded events from the starting image's status; the first is only counted, and later
     * ones reapply the pager background colour.
     */
    private int _countLayoutElementLoaded = 0;

    private EventWellLayout _eventWell;
    private Pager _pager;
    private ImagesCollectionItem _currentImagesColItem;
    /**
     * Image descriptions that back the pager adapter; if this list is empty, onCreate finishes the
     * activity straight away.
     */
    private List<LEImageDescription> _layoutElementImageDesc;
    /**
     * Index of the first page shown; it also selects whose status is listened to and which page
     * skips its first animation.
     */
    private int _extraImagesCollectionIndex;
    private String _imageDisplay;
    private int _actionPosition;

    private ImagesCollectionAdapter _pagerAdapter;

    private GalleryNavigationBar _navigationBar;

    /**
     * Mirrors the navigation bar's visibility so that each single tap can flip it; it starts false
     * to match the bar's initial INVISIBLE state.
     */
    private boolean _isVisible = false;
    /**
     * Set as the pager's double-click action, so a double tap behaves exactly like the gallery
     * button.
     */
    private Runnable _finishActivityRunnable = new Runnable() {

        @Override
        public void run() {
            onGalleryButtonPressed();
        }
    };
    private AVEGallery _aveGallery;

    private Handler _handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _layoutElementImageDesc = new ArrayList<>();

        // Handler used to post the initial page jump out of onCreate.
        _handler = SafeHandler.getInstance().createHandler();

        Intent intent = this.getIntent();

        if (GalleryControler.getInstance() != null) {

            _aveGallery = GalleryControler.getInstance().getGallery();

            // The extra takes priority over the controller: an extra of 3 starts on page 3, while
            // a missing extra (read as -1) falls back to getItemPosition().
            _extraImagesCollectionIndex = intent.getIntExtra(EXTRA_GALLERY_POSITION, -1) == -1? GalleryControler.getInstance().getItemPosition() :
                    intent.getIntExtra(EXTRA_GALLERY_POSITION, -1);
            _layoutElementImageDesc.addAll(_aveGallery.getImageCollection());

        } else if(intent != null && intent.getExtras() != null){

            // Fallback path with no controller: the whole gallery travels in the intent, and
            // nothing is loaded if it is absent.
            _aveGallery = (AVEGallery) intent.getSerializableExtra(EXTRA_GALLERY);
            if (_aveGallery != null) {

                _imageDisplay = intent.getStringExtra(EXTRA_CURRENT_IMAGE);
                // The two-argument getInstance is given the intent's gallery, and the position it
                // reports for the requested image becomes the start index.
                _actionPosition = GalleryControler.getInstance(this, _aveGallery).getPositionOf(_imageDisplay);
                _extraImagesCollectionIndex = _actionPosition;

                _layoutElementImageDesc.addAll(_aveGallery.getImageCollection());

                // Sorts the gallery by the first entry of the controller's sort types.
                GalleryControler.getInstance(this,_aveGallery).sortBy(GalleryControler.getInstance(this,_aveGallery).getSortType()[0]);
            }
        }

        // When EXTRA_CURRENT_IMAGE is set, this can replace the start index and also write it to
        // the controller.
        testIntentAction();

        // With no images there is nothing to page through, so the controller (if any) quits the
        // gallery and the activity closes. Returning here skips the steps below that index into
        // the list and use the pager.
        if (_layoutElementImageDesc.size() == 0) {
            if (GalleryControler.getInstance() != null) GalleryControler.getInstance().quitGallery();
            this.finish();
            return;
        } else {
            buildUI();
        }

        // Listening to the starting image's status lets propertyChange react as it loads.
        _layoutElementImageDesc.get(_extraImagesCollectionIndex).getStatus().addPropertyChangeListener(this);

        // The jump is posted rather than run inline, so it runs on a later turn of the handler's
        // queue, after buildUI has set the content view.
        _handler.post(new Runnable() {

            @Override
            public void run() {

                _pager.goToArticle(_extraImagesCollectionIndex, false);
            }
        });
    }

    /**
     * Build the UI
     */
    protected void buildUI() {
        FrameLayout rootView = new FrameLayout(this);
        // Colour 0 is fully transparent, so the window and root show nothing of their own and the
        // pager supplies the gallery's background colour.
        ColorDrawable backColor = new ColorDrawable(0);
        getWindow().setBackgroundDrawable(backColor);

        rootView.setBackgroundColor(0);
        ViewGroup.LayoutParams rootViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootViewLayoutParams);

        // The event well spans the screen above the pager and starts with the pager's event well;
        // isAtIndex later adds and removes each page's pan-zoom event well.
        _eventWell = new EventWellLayout(this);
        FrameLayout.LayoutParams eventWellParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _eventWell.setLayoutParams(eventWellParams);

        /* Pager Settings */
        _pager = new Pager(this, AVEDocument.NavigationModeType.SCROLL);
        _pager.addEffect(EffectDecorator.EffectType.ELLASTIC);
        FrameLayout.LayoutParams pagerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _pager.setLayoutParams(pagerParams);
        _pager.addOnPagerChangeListener(this);
        // Double tap runs the gallery-button action, and single tap toggles the navigation bar.
        _pager.setActionOnDoubleClick(_finishActivityRunnable);
        _pager.setActionOnClick(changeNavigationBarVisibility);
        _pager.setBackgroundColor(_aveGallery.getGalleryDescription().getFullScreenBackgroundColor());

        // Create a new ImagesCollectionAdapter
        _pagerAdapter = new ImagesCollectionAdapter(this, _layoutElementImageDesc, LEImage.LEImageType.PanZoom, true);
        _pagerAdapter.setOffsetForCaption(-1);
        // The start index is passed so that this page's first animation is disabled.
        _pagerAdapter.setDisableFirstAnimation(_extraImagesCollectionIndex);
        // We assign the adapter
        _pager.setAdapter(_pagerAdapter, false);

        _eventWell.addViewToReceiveEvents(_pager.getPagerLayoutEventWell());

        // Add Gallery navigation bar
        _navigationBar = new GalleryNavigationBar(this, _aveGallery, 1);
        _navigationBar.setVisibility(View.INVISIBLE);
        _navigationBar.setListener(this);

        // Later children draw on top in a FrameLayout, so the pager sits at the bottom, the event
        // well above it, and the navigation bar topmost.
        rootView.addView(_pager);
        rootView.addView(_eventWell);
        rootView.addView(_navigationBar);

        setContentView(rootView);
    }

    @Override
    public void onBackPressed() {
        // The gallery is quit in the controller and a fade-out is set before the default back
        // handling closes the activity.
        GalleryControler.getInstance().quitGallery();
        overridePendingTransition(0, android.R.anim.fade_out);
        super.onBackPressed();
    }

    // -------------------------------------------------------------------------
    //
    // Interface implementation
    //
    // -------------------------------------------------------------------------

    // OnPagerChangeListener

    @Override
    public void isAtIndex(Pager pager, int index, ITouchEventWell currentLayoutPager) {

        // Unregisters the previous page's pan-zoom event well first, so only the page now shown
        // receives forwarded gestures.
        if (_currentImagesColItem != null && _currentImagesColItem.getLEImage() != null) {
            _eventWell.removeViewToReceiveEvents(_currentImagesColItem.getPanZoomImageViewEventWell());
        }

        // The current page is read from the pager argument; the currentLayoutPager parameter is
        // not used.
        _currentImagesColItem = (ImagesCollectionItem) pager.getCurrentLayoutPager();
        _eventWell.addViewToReceiveEvents(_currentImagesColItem.getPanZoomImageViewEventWell());

        if (_currentImagesColItem != null) {
            // Stores the page index, which the controller branch of onCreate reads back as the
            // default start index.
            GalleryControler.getInstance().setItemPosition(_currentImagesColItem.getPagerIndex());
        }
    }

    /**
     * Left empty, so the full-screen button does nothing on this screen.
     */
    @Override
    public void onFullscreenButtonPressed() {

    }

    @Override
    protected void onDestroy() {
        // Destroys each ImagesCollectionItem child. The null check matters because onDestroy can
        // follow the early finish in onCreate, before buildUI has created the pager.
        if (_pager != null) {
            for (int i = 0; i < _pager.getChildCount(); i++) {
                View currentView = _pager.getChildAt(i);
                if (currentView instanceof ImagesCollectionItem) {
                    ((ImagesCollectionItem) currentView).destroy();
                }
            }
        }

        super.onDestroy();
    }

    /**
     * Returns true after taking the image named by EXTRA_CURRENT_IMAGE, turning it into an index
     * through the controller and storing it there; otherwise it leaves state alone and returns
     * false.
     */
    private boolean testIntentAction() {
        Intent intent = getIntent();
        if (intent.getStringExtra(EXTRA_CURRENT_IMAGE) != null && _imageDisplay != intent.getStringExtra(EXTRA_CURRENT_IMAGE)) {

            _imageDisplay = intent.getStringExtra(EXTRA_CURRENT_IMAGE);
            _extraImagesCollectionIndex = GalleryControler.getInstance().getPositionOf(_imageDisplay);
            GalleryControler.getInstance().setItemPosition(_extraImagesCollectionIndex);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the bar each time the activity resumes, for example on return from the detail
        // screen.
        _navigationBar.setVisibility(View.INVISIBLE);
    }

    private Runnable changeNavigationBarVisibility = new Runnable() {

        @Override
        public void run() {
            if (_isVisible) {
                _navigationBar.setVisibility(View.INVISIBLE);
                _isVisible = false;
            } else {
                _navigationBar.setVisibility(View.VISIBLE);
                _isVisible = true;
            }
        }
    };

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        // Every activity started from here fades in, and the fade-out in finish matches it on the
        // way out.
        overridePendingTransition(android.R.anim.fade_in, 0);
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        // Only Loaded transitions count. The first one moves the counter from 0 to 1 and does
        // nothing else; the second and later ones find it above 0 and reapply the background
        // colour.
        if (pce.getNewValue() == Status.LoadState.Loaded) {
            if (_countLayoutElementLoaded > 0) {
                _pager.setBackgroundColor(_aveGallery.getGalleryDescription().getFullScreenBackgroundColor());
            } else {
                _countLayoutElementLoaded++;
            }
        }
    }

    @Override
    public void onQuitButtonPressed() {
        GalleryControler.getInstance().quitGallery();
        finish();
    }

    @Override
    public void onGalleryButtonPressed() {
        // If the gallery activity is not running, it is started with the static resume flag set
        // and marked as running. Otherwise this screen finishes to reveal the running gallery, and
        // the controller is told not to quit it.
        if (!GalleryControler.getInstance().isGalleryActivityRun()) {
            GalleryActivity._sResumeFromActivity = true;
            startActivity(new Intent(this, GalleryActivity.class));
            GalleryControler.getInstance().galleryActivityRun();
        } else {
            GalleryControler.getInstance().notQuitGallery();
            overridePendingTransition(android.R.anim.fade_in, 0);
            finish();
        }
    }

    @Override
    public void onDetailButtonPressed() {
        final Intent intent = new Intent(this, GalleryDetailActivity.class);
        // Opens the detail screen with request code 1, and the controller is told not to quit the
        // gallery while this screen stays below.
        startActivityForResult(intent, 1);
        overridePendingTransition(android.R.anim.fade_in, 0);
        GalleryControler.getInstance().notQuitGallery();
    }

}
