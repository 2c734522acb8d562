/*
 * Shows an image collection full screen, one image per page, and reports back the page the user
 * left on. onCreate reads the collection description and start index from the launching Intent and
 * forces each image's caption flag to its full-screen value. If there are no images it finishes
 * with RESULT_CANCELED; otherwise buildUI stacks a pager, a bottom dot indicator and an event well
 * in one FrameLayout. The activity listens to the pager, and each isAtIndex call updates
 * _currentIndex, the active dot and which item's pan-zoom event well is registered with the top
 * event well. Back press and pager double click both put _currentIndex and the description into a
 * RESULT_OK result before finishing with a fade-out.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * The {@link LEImagesCollectionFullScreenActivity} is for fullscreen
 * imagescollections mode. This activity will create a {@link Pager} to present
 * the images {@link Bitmap}
 *
 */
public class LEImagesCollectionFullScreenActivity extends AQReportableActivity implements OnPagerChangeListener {
    /**
     * Handed to the pager as its double-click action in buildUI. It stores the result before
     * finish() so the caller gets the current index, then closes with a fade-out and no enter
     * animation.
     */
    private Runnable finishActivityRunnable = new Runnable() {

        @Override
        public void run() {
            setResult();
            finish();
            overridePendingTransition(0, android.R.anim.fade_out);
        }
    };

    /**
     * Intent extra keys used both to read the start index and description from the launching
     * Intent and to return them in the result Intent.
     */
    public static final String EXTRA_DIAPORAMA_INDEX = "ExtraDiaporamaIndex";
    public static final String EXTRA_DESCRIPTION = "ExtraDescription";

    public static final int REQUEST_CODE_LEIMAGESCOLLECTION = 4900;

    private ImagesCollectionAdapter _pagerAdapter;
    private Pager _pager;
    private PageIndicator _pagerIndicator;
    /**
     * Page item whose pan-zoom event well is currently registered with _eventWell, kept so
     * isAtIndex can unregister it when the page changes. It is null until the first isAtIndex call
     * with scrolling enabled.
     */
    private ImagesCollectionItem _currentImagesColItem;
    private EventWellLayout _eventWell;
    private List<LEImageDescription> _layoutElementImageDesc;
    private LEImageCollectionDescription _layoutElemImageCollDesc;

    private int _heightBottomBar;
    /**
     * Start page taken from EXTRA_DIAPORAMA_INDEX (default 0) and used once by the deferred
     * goToArticle in buildUI; _currentIndex starts equal to it and then follows the pager.
     */
    private int _extraImagesCollectionIndex;
    private int _currentIndex;

    private Handler _handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _layoutElementImageDesc = new ArrayList<>();
        // Height reserved under the images for captions, passed to the adapter only when captions
        // and the indicator are both shown.
        _heightBottomBar = Pixels.convertPixelsToDips(30);
        _currentIndex = 0;

        _handler = SafeHandler.getInstance().createHandler();

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {

            // The description is read only when the Intent has extras. A missing or null
            // description leaves the image list empty, which leads to the cancel path below.
            _layoutElemImageCollDesc = (LEImageCollectionDescription) intent.getSerializableExtra(EXTRA_DESCRIPTION);

            if (_layoutElemImageCollDesc != null) {
                _extraImagesCollectionIndex = intent.getIntExtra(EXTRA_DIAPORAMA_INDEX, 0);
                _currentIndex = _extraImagesCollectionIndex;

                // LEImagesCollectionDescription is used both in embedded mode
                // and fullscreen mode.
                // Ensure the caption will be displayed in fullscreen mode by
                // overriding the value.
                for (LEImageDescription imageDesc : _layoutElemImageCollDesc.getLayoutElementsImageDescription()) {
                    imageDesc.setShowedCaption(imageDesc.isShowedCaptionFullScreen());
                }
                // The list holds the same entry objects whose caption flag was just overwritten.
                _layoutElementImageDesc.addAll(_layoutElemImageCollDesc.getLayoutElementsImageDescription());
            }
        }

        // With no images the activity ends at once with RESULT_CANCELED and buildUI never runs. A
        // non-empty list also guarantees _layoutElemImageCollDesc is non-null, which buildUI
        // dereferences.
        if (_layoutElementImageDesc.size() == 0) {
            Log.e("FullScreenImageCollectionActivity",
                  "IMAGE_PATH Parameter : load error. finishing fullscreen activity");
            setResult(RESULT_CANCELED);
            finish();
        } else {
            buildUI();
        }
    }

    /**
     * Builds the {@link FrameLayout} which contains the {@link Pager},
     * {@link EventWellLayout} and {@link PageIndicator}
     */
    @SuppressWarnings("incomplete-switch")
    protected void buildUI() {

        FrameLayout contentView = new FrameLayout(this);
        ViewGroup.LayoutParams contentViewParams = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                                                              android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(contentViewParams);

        _eventWell = new EventWellLayout(this);
        FrameLayout.LayoutParams eventWellParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        _eventWell.setLayoutParams(eventWellParams);

        // Scroll navigation with an elastic effect, on the collection's cell background colour.
        _pager = new Pager(this, AVEDocument.NavigationModeType.SCROLL);
        _pager.addEffect(EffectDecorator.EffectType.ELLASTIC);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                                                       android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        _pager.setLayoutParams(params);
        _pager.setBackgroundColor(_layoutElemImageCollDesc.getCellBackgroundColor());
        _pager.addOnPagerChangeListener(this);
        _pager.setActionOnDoubleClick(finishActivityRunnable);

        // Show the pager indicator only if showPageControlFullScreen is true.
        _pagerIndicator = new PageIndicator(this);
        FrameLayout.LayoutParams pagerIndicatorParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                     android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        pagerIndicatorParams.gravity = Gravity.BOTTOM;
        _pagerIndicator.setLayoutParams(pagerIndicatorParams);
        // Semi-transparent dark grey strip (alpha 150 of 255) pinned to the bottom behind the
        // dots.
        _pagerIndicator.setBackgroundColor(Color.argb(150, 50, 50, 50));
        int padding = Pixels.convertPixelsToDips(8);
        _pagerIndicator.setPadding(0, padding, 0, padding);

        // One dot per image: for example, five images give five dots, and isAtIndex marks the
        // active one.
        _pagerIndicator.setDotCount(_layoutElementImageDesc.size());

        if (_layoutElemImageCollDesc.isShowPageControlFullScreen()) {
            _pagerIndicator.setVisibility(View.VISIBLE);
        } else {
            _pagerIndicator.setVisibility(View.GONE);
        }

        // Instantiate the images collection adapter
        _pagerAdapter = new ImagesCollectionAdapter(this,
                                                    _layoutElementImageDesc,
                                                    LEImage.LEImageType.PanZoom,
                                                    true);
        // The caption offset is used only when captions are shown and the indicator is visible;
        // otherwise -1 is passed.
        if (_layoutElemImageCollDesc.hasCaptionShowed() && _layoutElemImageCollDesc.isShowPageControlFullScreen()) {
            _pagerAdapter.setOffsetForCaption(_heightBottomBar);
        } else {
            _pagerAdapter.setOffsetForCaption(-1);
        }
        _pager.setAdapter(_pagerAdapter, false);

        // The pager's own event well is registered only when full-screen scrolling is allowed;
        // isAtIndex applies the same condition to item wells.
        if (_layoutElemImageCollDesc.isCanScrollFullScreen()) {
            _eventWell.addViewToReceiveEvents(_pager.getPagerLayoutEventWell());
        }

        // Add everything to the contentView
        contentView.addView(_pager);
        contentView.addView(_pagerIndicator);
        // Added last, the full-screen event well lies above the pager and indicator in the
        // FrameLayout's drawing order.
        contentView.addView(_eventWell);

        setContentView(contentView);

        // goToArticle is posted to the handler rather than called directly, so it runs after
        // onCreate returns and the content view is set. For example, a start index of 3 moves the
        // pager to the fourth image.
        _handler.post(new Runnable() {
            @Override
            public void run() {
                if (_pager != null) {
                    _pager.goToArticle(_extraImagesCollectionIndex, false);
                }
            }
        });
    }

    /**
     * Builds the RESULT_OK result shared by back press and double click. It holds the last index
     * reported by isAtIndex (or the start index if none was reported) and the description, whose
     * caption flags were overwritten in onCreate.
     */
    private void setResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DIAPORAMA_INDEX, _currentIndex);
        intent.putExtra(EXTRA_DESCRIPTION, _layoutElemImageCollDesc);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        setResult();
        super.onBackPressed();
        // The fade-out transition is applied after super.onBackPressed(), matching the
        // double-click close.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        if (_pager != null) {
            // Only children that are ImagesCollectionItem are destroyed; other pager children are
            // left alone.
            for (int i = 0; i < _pager.getChildCount(); i++) {
                View view = _pager.getChildAt(i);
                if (view instanceof ImagesCollectionItem)
                    ((ImagesCollectionItem) view).destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public void isAtIndex(Pager pager, int index, ITouchEventWell touchEventWell) {
        // Called by the pager on page changes. For example, with 4 images and index 2, the third
        // dot becomes active and 2 is what setResult returns.
        _currentIndex = index;
        _pagerIndicator.setActiveDot(index);
        if (_layoutElemImageCollDesc.isCanScrollFullScreen()) {
            if (_currentImagesColItem != null) {
                _eventWell.removeViewToReceiveEvents(_currentImagesColItem.getPanZoomImageViewEventWell());
            }
            // The previous item's well is removed first, so only the current item's well stays
            // registered. The current page must be an ImagesCollectionItem, or this cast throws
            // ClassCastException.
            _currentImagesColItem = (ImagesCollectionItem) pager.getCurrentLayoutPager();
            _eventWell.addViewToReceiveEvents(_currentImagesColItem.getPanZoomImageViewEventWell());
        }
    }
}
