/*
 * Shows a before/after comparison of two stacked full-size images, split by a cursor held as a
 * drawable level from 0 to 10000. The level is pushed to both image drawables, and the after
 * drawable follows it only when the two bitmaps share the same aspect ratio. The element lifecycle
 * drives BitmapWrapper instances: onPreload creates and preloads them, onLoad loads them, onUnload
 * unloads them and resets the view, and onDestroy destroys them. Bitmaps arrive through
 * onValidBitmap and onInvalidBitmap, which match each wrapper by identity to a main image view or
 * a thumbnail adapter. When either side has several images, two bottom thumbnail galleries pick
 * the compared pair, fade out after five seconds and can show a preview popup. The event well
 * listener calls back into the package-private methods.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEImageComparatorDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LEImageComparatorState;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinnerNoInteraction;
import com.ralvavan.utils.widgets.galleryview.ZoomCenterGalleryAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the callbacks of every BitmapWrapper it creates, and the callbacks of its help and
 * selector fade animations; onAnimationEnd tells those animations apart by identity.
 */
public class LEImageComparator extends LayoutElement<LEImageComparatorDescription> implements BitmapWrapper.BitmapWrapperListener,
        Animation.AnimationListener {

    public static final String STATE_CURSOR_POS = "stateCursorPos";
    public static final String STATE_BEFORE_INDEX = "stateBeforeIndex";
    public static final String STATE_AFTER_INDEX = "stateAfterIndex";
    private static final String LOG_TAG = "LEImageComparator";
    /**
     * Width in pixels of each help arrow at scale 1; setFactorScale multiplies it by the parent
     * scale.
     */
    public static final int HELP_IMAGES_PX = 60;
    /**
     * Caption text size given to setTextSize at build time; setFactorScale later treats it as
     * pixels, multiplies it by the screen-fit and parent scales and converts it to dips.
     */
    public static final int LABEL_PX = 30;
    /**
     * Middle of the 0..10000 drawable level range, so the split sits at the centre; used as the
     * initial cursor and the cursor after a reset.
     */
    public static final int CLIPLEVEL_HALF = 5000;
    /**
     * Size cap for thumbnail wrappers, and, converted from dips, the maximum width and height of
     * the popup preview image.
     */
    public static final int MAX_THUMBS_SIZE_PX = 128;
    /**
     * Size cap for the two main image wrappers, including those replaced by
     * loadBeforeImageAtPosition and loadAfterImageAtPosition.
     */
    public static final int MAX_IMAGE_SIZE_PX = 512;
    /**
     * Height of the bottom selectors strip in dips; setFactorScale converts it to pixels and
     * multiplies it by the parent scale.
     */
    public static final int SELECTOR_HEIGHT_DIPS = 60;

    private ImageView _beforeImageView;
    private ImageView _afterImageView;
    private BitmapWrapper _beforeBitmapWrapper;
    private BitmapWrapper _afterBitmapWrapper;
    private LEImageComparatorEventWellListener _eventWell;
    private LinearLayout _helpContainer;
    private ImageView _beforeArrowImageView;
    private ImageView _afterArrowImageView;
    private TextView _beforeCaptionTextView;
    private TextView _afterCaptionTextView;
    /**
     * Current cursor level in the 0..10000 range. New drawables start at this level and it is
     * written to saved state; setCursorPosition does nothing when asked for this same value.
     */
    private int _lastPosition;
    /**
     * Width divided by height of the loaded main before bitmap; if it differs from the after
     * ratio, the after drawable is held at level 0 instead of following the cursor.
     */
    private float _beforeImageRatio;
    private float _afterImageRatio;

    /**
     * Thumbnail wrappers, filled only when needsSelectors() is true. The item listeners receive
     * the same list objects, and onValidBitmap and onInvalidBitmap use contains on them to
     * recognise thumbnail callbacks.
     */
    private List<BitmapWrapper> _beforeThumbsBitmapWrappers;
    private List<BitmapWrapper> _afterThumbsBitmapWrappers;

    private LinearLayout _selectorsContainer;
    private BeforeThumbsItemListener _beforeThumbsItemListener;
    private AfterThumbsItemListener _afterThumbsItemListener;
    private GalleryAbsSpinnerNoInteraction _beforeThumbsGallery;
    private GalleryAbsSpinnerNoInteraction _afterThumbsGallery;
    private ThumbsAdapter _beforeThumbsAdapter;
    private ThumbsAdapter _afterThumbsAdapter;
    /**
     * Set by onStart and cleared by onUnload; the _hideSelectors runnable only fades out while
     * this is true.
     */
    private boolean _isStarted;
    /**
     * Cleared while gallery selections are changed from code, so the resulting selection callbacks
     * do not open the preview popup; enablePopupDelayed sets it again 500 ms later.
     */
    private boolean _enablePopup;
    private ArrowPopup _thumbPreviewPopup;
    private ImageView _popupImageView;
    private TextView _popupIndexTextView;

    /**
     * Scratch objects reused by updateCursor to map a touch point into bitmap coordinates, so no
     * allocation happens for each event.
     */
    private Matrix _tmpMatrix;
    private float[] _tmpBuffer;

    private AlphaAnimation _helpFadeOutAnimation;

    private AlphaAnimation _selectorsFadeOutAnimation;
    private AlphaAnimation _selectorsFadeInAnimation;

    /**
     * Posted 5 s after the last refresh, or at once by startSelectorsFadeOutAnimation. While
     * started, it restarts the fade-out, and onAnimationEnd then hides the selectors. Before start
     * it re-arms the timer, so the selectors stay visible until the element starts.
     */
    private Runnable _hideSelectors = new Runnable() {

        @Override
        public void run() {
            if (_isStarted) {
                _selectorsContainer.clearAnimation();

                // Resetting and setting a start time of -1 (start on first frame) lets this shared
                // animation instance play again from its beginning each time.
                _selectorsFadeOutAnimation.reset();
                _selectorsFadeOutAnimation.setStartTime(-1);

                _selectorsContainer.startAnimation(_selectorsFadeOutAnimation);
            } else {
                refreshSelectorsFadeOutTimer();
            }
        }
    };

    public LEImageComparator(Context context) {
        super(context);
        this.init();
    }

    public LEImageComparator(Context context, LEImageComparatorDescription layoutElementDescription) {
        super(context, layoutElementDescription);
        this.init();

        this.hideEverything();
    }

    /**
     * Shared by both constructors. The animations, event well, lists and scratch buffers must
     * exist before buildUI, which attaches listeners to the animations.
     */
    private void init() {
        this._lastPosition = CLIPLEVEL_HALF;
        this._isStarted = false;
        this._enablePopup = true;
        this._beforeThumbsBitmapWrappers = new ArrayList<BitmapWrapper>();
        this._afterThumbsBitmapWrappers = new ArrayList<BitmapWrapper>();

        this._helpFadeOutAnimation = new AlphaAnimation(1, 0);

        this._selectorsFadeOutAnimation = new AlphaAnimation(1, 0);
        this._selectorsFadeInAnimation = new AlphaAnimation(0, 1);

        this._eventWell = new LEImageComparatorEventWellListener(this);
        this._tmpMatrix = new Matrix();
        this._tmpBuffer = new float[2];

        this.buildUI();
    }

    /**
     * Child order sets the drawing order: the after image at the bottom, the before image over it,
     * then the selectors strip, then the help overlay on top. The galleries are built in a posted
     * runnable, so getBeforeGallery and getAfterGallery return null until it runs; other methods
     * check for that null.
     */
    private void buildUI() {
        final int basicSpacing = Pixels.convertDipsToPixels(10);

        this._beforeImageView = new ImageView(this.getContext());
        this._beforeImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this._afterImageView = new ImageView(this.getContext());
        this._afterImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this._helpContainer = new LinearLayout(this.getContext());
        this._helpContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this._helpFadeOutAnimation.setDuration(250);
        this._helpFadeOutAnimation.setInterpolator(new LinearInterpolator());
        this._helpFadeOutAnimation.setAnimationListener(this);

        // Arrows get a fixed width and no weight, while the captions get weight 1 and share the
        // remaining width. With the order caption, arrow, arrow, caption, the two arrows sit in
        // the middle.
        LinearLayout.LayoutParams helpItemsParams = new LinearLayout.LayoutParams(HELP_IMAGES_PX, LayoutParams.MATCH_PARENT, 0f);
        helpItemsParams.gravity = Gravity.CENTER;

        // A width of 1 with weight 1 makes each caption take half of the space the arrows leave.
        LinearLayout.LayoutParams captionParams = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT, 1f);
        captionParams.gravity = Gravity.CENTER;

        this._beforeArrowImageView = new ImageView(this.getContext());
        this._beforeArrowImageView.setLayoutParams(helpItemsParams);
        this._beforeArrowImageView.setImageResource(R.drawable.afdpreaderengine_imagecomparator_before);
        this._beforeArrowImageView.setPadding(0, 0, basicSpacing, 0);

        this._afterArrowImageView = new ImageView(this.getContext());
        this._afterArrowImageView.setLayoutParams(helpItemsParams);
        this._afterArrowImageView.setImageResource(R.drawable.afdpreaderengine_imagecomparator_after);
        this._afterArrowImageView.setPadding(basicSpacing, 0, 0, 0);

        this._beforeCaptionTextView = new TextView(this.getContext());
        this._beforeCaptionTextView.setLayoutParams(captionParams);
        this._beforeCaptionTextView.setTextSize(LABEL_PX);
        // A dark offset shadow keeps the white caption text readable over any image.
        this._beforeCaptionTextView.setShadowLayer(1, 2, 2, 0x99000000);
        this._beforeCaptionTextView.setTextColor(Color.WHITE);
        this._beforeCaptionTextView.setGravity(Gravity.CENTER);
        this._beforeCaptionTextView.setBackgroundColor(0x00000000);

        this._afterCaptionTextView = new TextView(this.getContext());
        this._afterCaptionTextView.setLayoutParams(captionParams);
        this._afterCaptionTextView.setTextSize(LABEL_PX);
        this._afterCaptionTextView.setShadowLayer(1, 2, 2, 0x99000000);
        this._afterCaptionTextView.setTextColor(Color.WHITE);
        this._afterCaptionTextView.setGravity(Gravity.CENTER);
        this._afterCaptionTextView.setBackgroundColor(0x00000000);

        this._helpContainer.addView(this._beforeCaptionTextView);
        this._helpContainer.addView(this._beforeArrowImageView);
        this._helpContainer.addView(this._afterArrowImageView);
        this._helpContainer.addView(this._afterCaptionTextView);

        // The preview popup does not take touches, so gestures on the galleries reach the element
        // while it is shown.
        this._thumbPreviewPopup = new ArrowPopup(this.getContext());
        this._thumbPreviewPopup.setTouchable(false);

        LinearLayout popupContainer = new LinearLayout(this.getContext());
        popupContainer.setOrientation(LinearLayout.VERTICAL);

        this._popupIndexTextView = new TextView(this.getContext());
        this._popupIndexTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this._popupIndexTextView.setPadding(basicSpacing, basicSpacing, basicSpacing, basicSpacing / 2);
        this._popupIndexTextView.setGravity(Gravity.CENTER);
        this._popupIndexTextView.setBackgroundColor(0x00000000);

        this._popupImageView = new ImageView(this.getContext());
        this._popupImageView.setMaxWidth(Pixels.convertDipsToPixels(MAX_THUMBS_SIZE_PX));
        this._popupImageView.setMaxHeight(Pixels.convertDipsToPixels(MAX_THUMBS_SIZE_PX));
        this._popupImageView.setAdjustViewBounds(true);
        this._popupImageView.setPadding(basicSpacing, basicSpacing / 2, basicSpacing, basicSpacing);

        popupContainer.addView(this._popupIndexTextView);
        popupContainer.addView(this._popupImageView);

        this._thumbPreviewPopup.setContentView(popupContainer);

        this._selectorsContainer = new LinearLayout(this.getContext());
        // The strip spans the full width with a fixed height and sits at the bottom edge of the
        // frame.
        FrameLayout.LayoutParams selectorsLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                Pixels.convertDipsToPixels(SELECTOR_HEIGHT_DIPS), Gravity.NO_GRAVITY);
        selectorsLayoutParams.gravity = Gravity.BOTTOM;
        this._selectorsContainer.setLayoutParams(selectorsLayoutParams);

        this._selectorsFadeInAnimation.setDuration(250);
        this._selectorsFadeInAnimation.setInterpolator(new LinearInterpolator());
        this._selectorsFadeInAnimation.setAnimationListener(this);

        this._selectorsFadeOutAnimation.setDuration(250);
        this._selectorsFadeOutAnimation.setInterpolator(new LinearInterpolator());
        this._selectorsFadeOutAnimation.setAnimationListener(this);
        // Fill-after keeps the container transparent once the fade-out ends, until onAnimationEnd
        // sets it GONE through hideSelectors.
        this._selectorsFadeOutAnimation.setFillAfter(true);
        this._selectorsFadeOutAnimation.setFillEnabled(true);

        this._beforeThumbsAdapter = new ThumbsAdapter(this.getContext());
        this._afterThumbsAdapter = new ThumbsAdapter(this.getContext());

        // This runs after construction returns. hideEverything, when called from the constructor,
        // posts later and so runs after this, once the galleries exist.
        this._handler.post(new Runnable() {

            @Override
            public void run() {
                _beforeThumbsGallery = new GalleryAbsSpinnerNoInteraction(getContext());

                LinearLayout.LayoutParams beforeGalleryParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT, 0.5f);
                beforeGalleryParams.topMargin = basicSpacing;
                beforeGalleryParams.rightMargin = basicSpacing / 2;
                _beforeThumbsGallery.setLayoutParams(beforeGalleryParams);
                _beforeThumbsGallery.setSpacing(0);
                _beforeThumbsGallery.setGravity(Gravity.CENTER_VERTICAL);
                _beforeThumbsGallery.setCenterItemSelected(true);
                _beforeThumbsGallery.setAdapter(_beforeThumbsAdapter);
                _beforeThumbsGallery.setBackgroundResource(R.drawable.afdpreaderengine_imagecomparator_listbg);
                _beforeThumbsGallery.setPadding(basicSpacing, basicSpacing, basicSpacing, basicSpacing);
                _beforeThumbsGallery.setVelocityDecelerationCoeficiant(0.5f);
                _beforeThumbsGallery.setFadingEdgeLength(basicSpacing * 2);
                _beforeThumbsGallery.setHorizontalFadingEdgeEnabled(true);
                _beforeThumbsGallery.setWaitForConfirmation(false);
                // The listener is stored as it is created, so resetState and restoreInstanceState
                // can call onItemValidated directly; it holds the thumbnail list and its gallery.
                _beforeThumbsGallery.addItemSelectedListener(_beforeThumbsItemListener = new BeforeThumbsItemListener(LEImageComparator.this, _beforeThumbsBitmapWrappers, _beforeThumbsGallery));
                _beforeThumbsGallery.setAnimationClass(ZoomCenterGalleryAnimation.class);

                _afterThumbsGallery = new GalleryAbsSpinnerNoInteraction(getContext());

                LinearLayout.LayoutParams afterGalleryParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT, 0.5f);
                afterGalleryParams.topMargin = basicSpacing;
                afterGalleryParams.leftMargin = basicSpacing / 2;
                _afterThumbsGallery.setLayoutParams(afterGalleryParams);
                _afterThumbsGallery.setSpacing(0);
                _afterThumbsGallery.setGravity(Gravity.CENTER_VERTICAL);
                _afterThumbsGallery.setCenterItemSelected(true);
                _afterThumbsGallery.setAdapter(_afterThumbsAdapter);
                _afterThumbsGallery.setBackgroundResource(R.drawable.afdpreaderengine_imagecomparator_listbg);
                _afterThumbsGallery.setPadding(basicSpacing, basicSpacing, basicSpacing, basicSpacing);
                _afterThumbsGallery.setVelocityDecelerationCoeficiant(0.5f);
                _afterThumbsGallery.setFadingEdgeLength(basicSpacing * 2);
                _afterThumbsGallery.setHorizontalFadingEdgeEnabled(true);
                _afterThumbsGallery.setWaitForConfirmation(false);
                _afterThumbsGallery.addItemSelectedListener(_afterThumbsItemListener = new AfterThumbsItemListener(LEImageComparator.this, _afterThumbsBitmapWrappers, _afterThumbsGallery));
                _afterThumbsGallery.setAnimationClass(ZoomCenterGalleryAnimation.class);

                _selectorsContainer.addView(_beforeThumbsGallery);
                _selectorsContainer.addView(_afterThumbsGallery);
            }
        });

        // Added in drawing order, so the before image covers the after image and the overlays
        // cover both.
        addView(_afterImageView);
        addView(_beforeImageView);
        addView(_selectorsContainer);
        addView(_helpContainer);
    }

    @Override
    public void onPause() {

    }

    /**
     * Only the first image of each side becomes a main wrapper. If either side lacks one,
     * isLEStateWrong() stays true and the main images are never loaded, unloaded or destroyed.
     * Thumbnails use the thumbnail file when there is one and otherwise the full image, and
     * entries with neither are skipped. Captions are replaced only when non-empty.
     */
    @Override
    public void onPreload() {
        setLoadContentState(Status.LoadState.Loading);

        String beforeImageFilePath = null, afterImageFilePath = null;

        if (_layoutElementDescription.getBeforeImages().size() > 0
                && _layoutElementDescription.getBeforeImages().get(0).getImage() != null) {
            beforeImageFilePath = _layoutElementDescription.getBeforeImages().get(0).getImage().getAbsoluteFilePath();
            this._beforeBitmapWrapper = new BitmapWrapper(this.getContext(), beforeImageFilePath, this);
            this._beforeBitmapWrapper.setMaxSize(MAX_IMAGE_SIZE_PX);
            this._beforeBitmapWrapper.preload();
        }

        if (_layoutElementDescription.getAfterImages().size() > 0
                && _layoutElementDescription.getAfterImages().get(0).getImage() != null) {
            afterImageFilePath = _layoutElementDescription.getAfterImages().get(0).getImage().getAbsoluteFilePath();
            this._afterBitmapWrapper = new BitmapWrapper(this.getContext(), afterImageFilePath, this);
            this._afterBitmapWrapper.setMaxSize(MAX_IMAGE_SIZE_PX);
            this._afterBitmapWrapper.preload();
        }

        if (this.isLEStateWrong()) {
            Log.d(
                    LOG_TAG,
                    "After/before image not available, correct your document, the comparator will not be displayed and won't handle any events.");
            this.hideHelp();
        }

        if (this.needsSelectors()) {
            for (LEImageComparatorDescription.Image image : this._layoutElementDescription.getBeforeImages()) {
                // A thumbnail file is preferred because it is smaller to decode; the full image is
                // the fallback.
                FileSource imageFile = (image.getThumbnail() != null) ? image.getThumbnail() : image.getImage();
                if (imageFile == null) {
                    continue;
                }
                BitmapWrapper bitmapWrapper = new BitmapWrapper(this.getContext(), imageFile.getAbsoluteFilePath(), this);
                bitmapWrapper.setMaxSize(MAX_THUMBS_SIZE_PX);

                this._beforeThumbsBitmapWrappers.add(bitmapWrapper);
                bitmapWrapper.preload();
            }

            for (LEImageComparatorDescription.Image image : this._layoutElementDescription.getAfterImages()) {
                FileSource imageFile = (image.getThumbnail() != null) ? image.getThumbnail() : image.getImage();
                if (imageFile == null) {
                    continue;
                }
                BitmapWrapper bitmapWrapper = new BitmapWrapper(this.getContext(), imageFile.getAbsoluteFilePath(), this);
                bitmapWrapper.setMaxSize(MAX_THUMBS_SIZE_PX);

                this._afterThumbsBitmapWrappers.add(bitmapWrapper);
                bitmapWrapper.preload();
            }
        } else {
            // With at most one image per side there is nothing to choose, so the strip is hidden
            // and its galleries detached.
            hideSelectors();
        }

        if (!TextUtils.isEmpty(_layoutElementDescription.getBeforeCaption())) {
            this._beforeCaptionTextView.setText(_layoutElementDescription.getBeforeCaption());
        }

        if (!TextUtils.isEmpty(_layoutElementDescription.getAfterCaption())) {
            this._afterCaptionTextView.setText(_layoutElementDescription.getAfterCaption());
        }

        setBackgroundColor(_layoutElementDescription.getBackgroundColor());

        // The element starts unscaled; onUnload later sets the factor to the inverse of the parent
        // scale.
        this.setFactorScale(1d);
    }

    /**
     * Relies on the wrappers made in onPreload. The main pair loads only when both exist, and
     * thumbnails load only when selectors are needed.
     */
    @Override
    public void onLoad() {
        if (!this.isLEStateWrong()) {
            this._beforeBitmapWrapper.load();
            this._afterBitmapWrapper.load();
        }

        if (this.needsSelectors()) {
            for (BitmapWrapper wrapper : this._beforeThumbsBitmapWrappers) {
                wrapper.load();
            }

            for (BitmapWrapper wrapper : this._afterThumbsBitmapWrappers) {
                wrapper.load();
            }
        }
    }

    /**
     * Marks the element started and arms the 5 s timer that fades the selectors out.
     */
    @Override
    public void onStart() {
        this._isStarted = true;
        this.refreshSelectorsFadeOutTimer();
    }

    /**
     * The popup is dismissed 500 ms later through the handler. After the bitmaps are released,
     * resetState shows help, fades the selectors in, centres the cursor and selects the first
     * thumbnail on each side.
     */
    @Override
    public void onUnload() {
        this.dismissPopup();

        if (!this.isLEStateWrong()) {
            this._beforeBitmapWrapper.unload();
            this._afterBitmapWrapper.unload();
        }

        if (this.needsSelectors()) {
            for (BitmapWrapper wrapper : this._beforeThumbsBitmapWrappers) {
                wrapper.unload();
            }

            for (BitmapWrapper wrapper : this._afterThumbsBitmapWrappers) {
                wrapper.unload();
            }
        }

        // The check prevents dividing by zero; with a parent scale of 2 the factor becomes 0.5.
        if (getParentScale() != 0D) {
            this.setFactorScale(1d / getParentScale());
        }

        this.resetState();

        this._isStarted = false;
    }

    /**
     * Mirrors onUnload: the main pair is destroyed only when both exist, and thumbnails only when
     * selectors are needed.
     */
    @Override
    public void onDestroy() {
        if (!this.isLEStateWrong()) {
            this._beforeBitmapWrapper.destroy();
            this._afterBitmapWrapper.destroy();
        }

        if (this.needsSelectors()) {
            for (BitmapWrapper wrapper : this._beforeThumbsBitmapWrappers) {
                wrapper.destroy();
            }

            for (BitmapWrapper wrapper : this._afterThumbsBitmapWrappers) {
                wrapper.destroy();
            }
        }
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return this._eventWell;
    }

    /**
     * Null bitmaps are ignored. A main bitmap gets a new drawable at the current cursor level and
     * has its ratio recorded; for example, 800x600 gives about 1.333. Loaded is reported only when
     * both main wrappers and every thumbnail are loaded, and an empty thumbnail list counts as
     * loaded.
     */
    @Override
    public void onValidBitmap(BitmapWrapper wrappedBitmap, Bitmap bitmap) {
        if (bitmap != null) {
            if (wrappedBitmap == this._beforeBitmapWrapper) {
                BeforeDrawable beforeDrawable = new BeforeDrawable(this.getContext().getResources(), bitmap);
                this._beforeImageView.setImageDrawable(beforeDrawable);
                beforeDrawable.setLevel(this._lastPosition);
                this._beforeImageRatio = ((float) bitmap.getWidth()) / bitmap.getHeight();
            } else if (wrappedBitmap == this._afterBitmapWrapper) {
                AfterClipDrawable afterDrawable = new AfterClipDrawable(this.getContext().getResources(), bitmap);
                this._afterImageView.setImageDrawable(afterDrawable);
                afterDrawable.setLevel(this._lastPosition);
                this._afterImageRatio = ((float) bitmap.getWidth()) / bitmap.getHeight();
            } else if (this._beforeThumbsBitmapWrappers.contains(wrappedBitmap)) {
                this._beforeThumbsAdapter.onValidBitmap(wrappedBitmap, bitmap);
            } else if (this._afterThumbsBitmapWrappers.contains(wrappedBitmap)) {
                this._afterThumbsAdapter.onValidBitmap(wrappedBitmap, bitmap);
            }

            if (!this.isLEStateWrong() && this._beforeBitmapWrapper.loaded() && this._afterBitmapWrapper.loaded()
                    && this.allLoaded(this._beforeThumbsBitmapWrappers) && this.allLoaded(this._afterThumbsBitmapWrappers)) {
                setLoadContentState(Status.LoadState.Loaded);
            }

            // The ratios are known only after both main bitmaps arrive, and the after drawable may
            // have been given _lastPosition before the before ratio existed. So the after level is
            // checked again once both are loaded.
            Drawable currentDrawable = this._afterImageView.getDrawable();
            if (currentDrawable != null && (wrappedBitmap == this._beforeBitmapWrapper || wrappedBitmap == this._afterBitmapWrapper)
                    && this._beforeBitmapWrapper.loaded() && this._afterBitmapWrapper.loaded()) {
                // For example, a before of 800x600 (1.333) and an after of 600x800 (0.75) give
                // level 0. Equal ratios make the after drawable follow the cursor.
                currentDrawable.setLevel(this._beforeImageRatio != this._afterImageRatio ? 0 : this._lastPosition);
            }
        }
    }

    /**
     * A failed main image is shown as transparent; a failed thumbnail is passed to the adapter
     * that owns it.
     */
    @Override
    public void onInvalidBitmap(BitmapWrapper wrappedBitmap, Throwable exception) {
        if (wrappedBitmap == this._beforeBitmapWrapper) {
            this._beforeImageView.setImageResource(android.R.color.transparent);
        } else if (wrappedBitmap == this._afterBitmapWrapper) {
            this._afterImageView.setImageResource(android.R.color.transparent);
        } else if (this._beforeThumbsBitmapWrappers.contains(wrappedBitmap)) {
            this._beforeThumbsAdapter.onInvalidBitmap(wrappedBitmap, exception);
        } else if (this._afterThumbsBitmapWrappers.contains(wrappedBitmap)) {
            this._afterThumbsAdapter.onInvalidBitmap(wrappedBitmap, exception);
        }
    }

    /**
     * The end of the help fade-out sets the overlay to GONE. The end of the selectors fade-out
     * detaches the galleries; the end of the fade-in needs no action here.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);

        if (animation == this._helpFadeOutAnimation) {
            this.hideHelp();
        } else if (animation == this._selectorsFadeOutAnimation) {
            this.hideSelectors();
        }
    }

    /**
     * Rescales the overlays to the parent scale. For example, with a screen-fit scale of 1.5 and a
     * parent scale of 2, the captions become 30*1.5*2 = 90 px converted to dips, each arrow is
     * 60*2 = 120 px wide and the strip is twice its 60-dip height in pixels. The galleries may
     * still be null, because they are created in a posted runnable.
     */
    @Override
    public void setFactorScale(double scale) {
        super.setFactorScale(scale);

        if (getLayoutContainerParent() != null) {
            final int textSizeDips = Pixels.convertPixelsToDips((int) (LABEL_PX * getLayoutContainerParent().getScreenFitScale() * getParentScale()));
            this._beforeCaptionTextView.setTextSize(textSizeDips);
            this._afterCaptionTextView.setTextSize(textSizeDips);

            final int imageWidth = (int) (HELP_IMAGES_PX * getParentScale());
            this._afterArrowImageView.getLayoutParams().width = imageWidth;
            this._beforeArrowImageView.getLayoutParams().width = imageWidth;

            this._selectorsContainer.getLayoutParams().height = (int) (Pixels.convertDipsToPixels(SELECTOR_HEIGHT_DIPS) * getParentScale());

            // Gallery padding is 10 times the parent scale, run through convertPixelsToDips.
            final int selectorsItemsPadding = Pixels.convertPixelsToDips((int) (10 * getParentScale()));
            if (this._afterThumbsGallery != null) {
                this._afterThumbsGallery.setPadding(selectorsItemsPadding, selectorsItemsPadding,
                        selectorsItemsPadding, selectorsItemsPadding);
            }

            if (this._beforeThumbsGallery != null) {
                this._beforeThumbsGallery.setPadding(selectorsItemsPadding, selectorsItemsPadding,
                        selectorsItemsPadding, selectorsItemsPadding);
            }
        }
    }

    /**
     * The overlays are hidden through a posted runnable before the fullscreen toggle animates;
     * elements that are not fullscreen-able ignore the call.
     */
    @Override
    public void startFullscreen() {
        if (this.canFullscreen()) {
            this.hideEverything();

            this.toggleFullscreenWithAnimation();
        }
    }

    /**
     * Returns to the initial look: help shown, selectors faded in, cursor centred. With selectors,
     * both galleries go back to item 0 and the popup is kept off during that change so it does not
     * open.
     */
    private void resetState() {
        this.showHelp();
        this.startSelectorsFadeInAnimation();
        this.setCursorPosition(CLIPLEVEL_HALF);

        if (this.needsSelectors()) {
            this.disablePopup();

            if (this._beforeThumbsGallery != null && !this._beforeThumbsAdapter.isEmpty()) {
                this._beforeThumbsGallery.setSelection(0);
                this._beforeThumbsItemListener.onItemValidated(0);
            }

            if (this._afterThumbsGallery != null && !this._afterThumbsAdapter.isEmpty()) {
                this._afterThumbsGallery.setSelection(0);
                this._afterThumbsItemListener.onItemValidated(0);
            }

            this.enablePopupDelayed();
        }
    }

    /**
     * A null state is ignored; casting null is allowed in Java. Gallery positions are applied only
     * when they differ from the current selection and fall inside the description's image count,
     * so a saved -1 or a stale index is skipped.
     */
    @Override
    public void restoreInstanceState(LayoutElementState layoutElementState) {

        LEImageComparatorState state = (LEImageComparatorState) layoutElementState;

        if (layoutElementState != null) {
            this.hideEverything();

            this.setCursorPosition(state.getCursorPosition());

            this.disablePopup();

            if (this._beforeThumbsGallery != null
                    && state.getBeforeGalleryPosition() != this._beforeThumbsGallery.getSelectedItemPosition()
                    && state.getBeforeGalleryPosition() >= 0
                    && state.getBeforeGalleryPosition() < this._layoutElementDescription.getBeforeImages().size()) {
                this._beforeThumbsGallery.setSelection(state.getBeforeGalleryPosition());
                this._beforeThumbsItemListener.onItemValidated(state.getBeforeGalleryPosition());
            }

            if (this._afterThumbsGallery != null
                    && state.getAfterGalleryPosition() != this._afterThumbsGallery.getSelectedItemPosition()
                    && state.getAfterGalleryPosition() >= 0
                    && state.getAfterGalleryPosition() < this._layoutElementDescription.getAfterImages().size()) {
                this._afterThumbsGallery.setSelection(state.getAfterGalleryPosition());
                this._afterThumbsItemListener.onItemValidated(state.getAfterGalleryPosition());
            }

            this.enablePopupDelayed();
        }
    }

    /**
     * Writes -1 as the gallery position while the galleries have not been created yet.
     */
    @Override
    public LayoutElementState saveInstanceState() {
        LEImageComparatorState layoutElementState = new LEImageComparatorState();

        layoutElementState.setCursorPosition(this._lastPosition);
        layoutElementState.setBeforeGalleryPosition(this._beforeThumbsGallery != null ? this._beforeThumbsGallery.getSelectedItemPosition()
                : -1);
        layoutElementState.setAfterGalleryPosition(this._beforeThumbsGallery != null ? this._afterThumbsGallery.getSelectedItemPosition()
                : -1);

        return layoutElementState;
    }

    /**
     * True when either main wrapper is missing, which happens when a side has no first image;
     * every use of the main wrappers is guarded by this.
     */
    boolean isLEStateWrong() {
        return this._beforeBitmapWrapper == null || this._afterBitmapWrapper == null;
    }

    /**
     * Inverts the before view's image matrix to turn view coordinates into bitmap coordinates,
     * then scales x to the 0..10000 range. For example, on a 400 px wide bitmap, a mapped x of 100
     * gives 2500. Points left of the bitmap give 0 and points right of it give 10000.
     */
    void updateCursor(Constants.Point eventPoint) {
        this._beforeImageView.getImageMatrix().invert(this._tmpMatrix);

        this._tmpBuffer[0] = (float) eventPoint.x;
        this._tmpBuffer[1] = (float) eventPoint.y;

        this._tmpMatrix.mapPoints(this._tmpBuffer);

        if (!this.isLEStateWrong() && this._beforeBitmapWrapper.loaded() && this._afterBitmapWrapper.loaded()) {
            if (this._tmpBuffer[0] <= 0) {
                this.setCursorPosition(0);
            } else if (this._tmpBuffer[0] >= this._beforeBitmapWrapper.get().getWidth()) {
                this.setCursorPosition(10000);
            } else {
                this.setCursorPosition((int) ((this._tmpBuffer[0] / this._beforeBitmapWrapper.get().getWidth()) * 10000.0f));
            }
        }
    }

    /**
     * Moves the cursor from the before drawable's current level by the drag distance as a share of
     * the view width, clamped to 0..10000. For example, a level of 5000, a width of 1000 and a
     * decalY of -100 give 5000 + 1000 = 6000.
     */
    void updateCursorWithDecalY(float decalY) {
        if (!this.isLEStateWrong() && this._beforeBitmapWrapper.loaded() && this._afterBitmapWrapper.loaded()) {
            this.setCursorPosition(Math.max(
                    0,
                    Math.min(10000, (int) (this._beforeImageView.getDrawable().getLevel() + (-decalY / this._beforeImageView.getWidth())
                            * 10000.0f))));
        }
    }

    /**
     * Does nothing while a main wrapper is missing, so such calls do not change _lastPosition. An
     * unchanged position is skipped, since onValidBitmap already gave the drawables that level.
     */
    void setCursorPosition(int position) {
        if (!this.isLEStateWrong()) {
            if (position != _lastPosition) {
                Drawable beforeDrawable = this._beforeImageView.getDrawable();
                if (beforeDrawable != null) {
                    beforeDrawable.setLevel(position);
                }

                Drawable afterDrawable = this._afterImageView.getDrawable();
                if (afterDrawable != null) {
                    afterDrawable.setLevel(this._beforeImageRatio != this._afterImageRatio ? 0 : position);
                }

                this._lastPosition = position;
            }
        }
    }

    /**
     * True when either side has two or more images; for example, one before image and three after
     * images need selectors.
     */
    boolean needsSelectors() {
        return _layoutElementDescription.getAfterImages().size() > 1 || _layoutElementDescription.getBeforeImages().size() > 1;
    }

    /**
     * Fades in only when the strip is not already visible, and re-attaches the galleries that
     * hideSelectors removed. The 5 s hide timer is re-armed either way.
     */
    void startSelectorsFadeInAnimation() {
        if (this.needsSelectors()) {
            if (this._selectorsContainer.getVisibility() != View.VISIBLE) {
                this._selectorsFadeInAnimation.reset();
                this._selectorsFadeInAnimation.setStartTime(-1);

                this._selectorsContainer.clearAnimation();
                this._selectorsContainer.startAnimation(this._selectorsFadeInAnimation);

                this._selectorsContainer.addView(this._beforeThumbsGallery);
                this._selectorsContainer.addView(this._afterThumbsGallery);

                this._selectorsContainer.setVisibility(View.VISIBLE);
            }
            this.refreshSelectorsFadeOutTimer();
        }
    }

    /**
     * Removing the pending runnable first keeps at most one delayed hide queued; each call pushes
     * the hide back to 5 s from now.
     */
    void refreshSelectorsFadeOutTimer() {
        if (this.needsSelectors() && this._selectorsContainer.isShown()) {
            this.disableSelectorsFadeOutCallback();
            this._handler.postDelayed(this._hideSelectors, 5000);
        }
    }

    /**
     * Cancels the delayed hide and runs it at once; it only fades out while the element is
     * started.
     */
    void startSelectorsFadeOutAnimation() {
        if (this.needsSelectors() && this._selectorsContainer.isShown()) {
            this.disableSelectorsFadeOutCallback();
            this._selectorsContainer.clearAnimation();
            this._handler.post(this._hideSelectors);
        }
    }

    /**
     * Besides hiding the strip, detaches both galleries; startSelectorsFadeInAnimation adds them
     * back.
     */
    void hideSelectors() {
        this._selectorsContainer.setVisibility(View.GONE);

        this._selectorsContainer.removeView(this._beforeThumbsGallery);
        this._selectorsContainer.removeView(this._afterThumbsGallery);
    }

    void hideHelp() {
        this._helpContainer.setVisibility(View.GONE);
    }

    void showHelp() {
        this._helpContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Fades out only a visible overlay; onAnimationEnd then sets it GONE.
     */
    void startHelpFadeOutAnimation() {
        if (this._helpContainer.getVisibility() == View.VISIBLE) {
            this._helpContainer.startAnimation(this._helpFadeOutAnimation);
        }
    }

    /**
     * Posted, so when called from the constructor it runs after buildUI's posted gallery creation,
     * and the removed galleries already exist.
     */
    void hideEverything() {
        this._handler.post(new Runnable() {
            @Override
            public void run() {
                _selectorsContainer.clearAnimation();
                hideSelectors();
                hideHelp();

                _thumbPreviewPopup.dismiss();
            }
        });
    }

    private void disablePopup() {
        this._enablePopup = false;
    }

    /**
     * The 500 ms delay lets the selection callbacks from the preceding code-driven setSelection
     * calls pass while the popup is still off.
     */
    private void enablePopupDelayed() {
        this._handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                _enablePopup = true;
            }
        }, 500);
    }

    /**
     * Shows only when enabled, when the parent's class is exactly LayoutContainer and when 0 <
     * position < size, so the first thumbnail never gets a popup. For example, position 2 of 5
     * reads "3 / 5". A thumbnail that is not loaded yet leaves the previous image in the popup.
     */
    void showPopup(final int position, final List<BitmapWrapper> thumbsWrapper, final View target) {
        if (this._enablePopup && getParent().getClass().equals(LayoutContainer.class) && position > 0 && position < thumbsWrapper.size()) {
            this._handler.post(new Runnable() {
                @Override
                public void run() {
                    _popupIndexTextView.setText(String.valueOf((position + 1)) + " / " + thumbsWrapper.size());

                    if (thumbsWrapper.get(position).loaded()) {
                        _popupImageView.setImageBitmap(thumbsWrapper.get(position).get());
                    }

                    _thumbPreviewPopup.show(target);
                }
            });
        }
    }

    /**
     * Dismissed 500 ms later through the handler rather than immediately.
     */
    void dismissPopup() {
        this._handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _thumbPreviewPopup.dismiss();
            }
        }, 500);
    }

    /**
     * Returns true for an empty list, so a side with no thumbnails does not block the Loaded
     * state.
     */
    private boolean allLoaded(List<BitmapWrapper> list) {
        boolean allLoaded = true;

        for (BitmapWrapper wrapper : list) {
            allLoaded &= wrapper.loaded();
        }

        return allLoaded;
    }

    boolean canFullscreen() {
        return this._layoutElementDescription.isFullScreenable();
    }

    /**
     * Cancels any delayed or queued _hideSelectors run.
     */
    void disableSelectorsFadeOutCallback() {
        this._handler.removeCallbacks(this._hideSelectors);
    }

    /**
     * Indexes outside the description, or entries without a full image, are ignored. The new
     * wrapper is loaded directly without preload, and its callback reaches onValidBitmap, which
     * matches it by identity as the main before wrapper.
     */
    void loadBeforeImageAtPosition(int position) {
        if (position < 0 || position >= this._layoutElementDescription.getBeforeImages().size()
                || this._layoutElementDescription.getBeforeImages().get(position).getImage() == null) {
            return;
        }

        // The previous bitmap is unloaded before the wrapper is replaced. The new wrapper is
        // capped like the ones created during preload.
        if (this._beforeBitmapWrapper != null && this._beforeBitmapWrapper.loaded()) {
            this._beforeBitmapWrapper.unload();
        }

        this._beforeBitmapWrapper = new BitmapWrapper(
                this.getContext(),
                this._layoutElementDescription.getBeforeImages().get(position).getImage().getAbsoluteFilePath(),
                this);

        this._beforeBitmapWrapper.setMaxSize(MAX_IMAGE_SIZE_PX);
        this._beforeBitmapWrapper.load();
    }

    /**
     * Same as loadBeforeImageAtPosition for the after side: the old bitmap is unloaded, a capped
     * wrapper is created and its bitmap replaces the after drawable through onValidBitmap.
     */
    void loadAfterImageAtPosition(int position) {
        if (position < 0 || position >= this._layoutElementDescription.getAfterImages().size()
                || this._layoutElementDescription.getAfterImages().get(position).getImage() == null) {
            return;
        }

        if (this._afterBitmapWrapper != null && this._afterBitmapWrapper.loaded()) {
            this._afterBitmapWrapper.unload();
        }

        this._afterBitmapWrapper = new BitmapWrapper(
                this.getContext(),
                this._layoutElementDescription.getAfterImages().get(position).getImage().getAbsoluteFilePath(),
                this);

        this._afterBitmapWrapper.setMaxSize(MAX_IMAGE_SIZE_PX);
        this._afterBitmapWrapper.load();
    }

    View getSelectorsContainer() {
        return this._selectorsContainer;
    }

    GalleryAbsSpinnerNoInteraction getBeforeGallery() {
        return this._beforeThumbsGallery;
    }

    GalleryAbsSpinnerNoInteraction getAfterGallery() {
        return this._afterThumbsGallery;
    }

    boolean isSelectorsVisible() {
        return this._selectorsContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Adds the allocation size of each loaded bitmap, thumbnails and both main images, to the base
     * element's own estimate; unloaded or missing wrappers add 0.
     */
    @Override
    protected long onComputeMemorySize() {
        long totalMemory = 0;

        for (BitmapWrapper wrapper : _afterThumbsBitmapWrappers) {
            totalMemory += wrapper.loaded() ? BitmapUtils.getAllocationByteCount(wrapper.get()) : 0;
        }

        for (BitmapWrapper wrapper : _beforeThumbsBitmapWrappers) {
            totalMemory += wrapper.loaded() ? BitmapUtils.getAllocationByteCount(wrapper.get()) : 0;
        }

        totalMemory += _beforeBitmapWrapper != null && _beforeBitmapWrapper.loaded() ? BitmapUtils.getAllocationByteCount(_beforeBitmapWrapper.get()) : 0;
        totalMemory += _afterBitmapWrapper != null && _afterBitmapWrapper.loaded() ? BitmapUtils.getAllocationByteCount(_afterBitmapWrapper.get()) : 0;

        return totalMemory + super.onComputeMemorySize();
    }
}
