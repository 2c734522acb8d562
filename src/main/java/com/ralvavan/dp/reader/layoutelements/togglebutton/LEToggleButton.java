/*
 * Image toggle button that shows a default or a selected bitmap, optionally covered by a tinted
 * overlay bitmap and a highlight border or underline. A static map keyed by channel keeps one
 * selected button per channel: selecting a button deselects the one that held the channel before
 * it. onPreload creates and preloads the bitmap wrappers, registers for color-channel changes and
 * adds the highlight view, and onLoad starts loading. onValidBitmap applies the initial selection
 * and recomputes the load state, while onUnload and onDestroy release the resources.
 * CustomBitmapDrawable draws the chosen bitmap and then the overlay with the shared tint paint.
 */
package com.ralvavan.dp.reader.layoutelements.togglebutton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.OnColorChannelModified;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.dp.reader.model.LinkHighlighter;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.media.BitmapWrapper;

import java.util.Hashtable;

public class LEToggleButton extends LayoutElement<LEToggleButtonDescription> implements BitmapWrapper.BitmapWrapperListener, OnColorChannelModified {

    /**
     * Shared by every instance: maps a channel number to the button currently selected on it.
     */
    private static Hashtable<Integer, LEToggleButton> _currentSelection = new Hashtable<Integer, LEToggleButton>();

    /** Default Image BitmapWrapper **/
    private BitmapWrapper _defaultImage;

    /** Selected Image BitmapWrapper **/
    private BitmapWrapper _selectedImage = null;

    /** ImageView for bitmap display **/
    private ImageView _imageView;

    /**
     * Stays null unless the description has a color overlay with an overlay image.
     */
    private BitmapWrapper _colorOverlay = null;
    private LEToggleButtonEventWellListener _gestureDetector = new LEToggleButtonEventWellListener(this);

    /**
     * Tint paint for the overlay bitmap; onPreload sets its filter, blend mode and alpha, and
     * onColorChannelModified replaces the filter.
     */
    private Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private HighlightView _highlightView;

    public LEToggleButton(Context context) {
        super(context);
        buildUI();
    }

    /**
     * Channel -1 means no exclusivity: nothing is recorded, so such buttons never deselect each
     * other. Otherwise a different holder is told it is deselected and this button takes the
     * channel. The holder's onSelectionChange(false) does not subscribe, so the call does not
     * recurse.
     */
    protected static void subscribeChannelAccess(int channel, LEToggleButton toggleButton) {
        // If channel = -1, unlock the access
        if (channel == -1) {
            return;
        }

        if (_currentSelection.get(channel) != null && _currentSelection.get(channel) != toggleButton) {
            _currentSelection.get(channel).onSelectionChange(false);
        }
        _currentSelection.put(channel, toggleButton);
    }

    /**
     * The entry is removed only while this button holds it, so a button that was already replaced
     * cannot clear the newer holder.
     */
    protected static void unsubscribeChannelAccess(int channel, LEToggleButton toggleButton) {
        // If channel = -1, unlock the access
        if (channel == -1) {
            return;
        }

        if (_currentSelection.get(channel) != null && _currentSelection.get(channel) == toggleButton) {
            _currentSelection.remove(channel);
        }
    }

    /**
     * True only when this button holds the channel; -1 always gives false.
     */
    protected static boolean isChannelAccessSubscribed(int channel, LEToggleButton toggleButton) {
        // If channel = -1, unlock the access
        if (channel == -1) {
            return false;
        }

        return (_currentSelection.get(channel) != null && _currentSelection.get(channel) == toggleButton);
    }

    protected void buildUI() {
        _imageView = new ImageView(getContext());
        FrameLayout.LayoutParams imageViewLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        _imageView.setLayoutParams(imageViewLayoutParam);
        _imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(_imageView);
    }

    /**
     * Posted to the handler. Each call wraps the bitmap in a new CustomBitmapDrawable so that the
     * overlay is drawn over it.
     */
    protected void applyBitmap(final Bitmap bitmap) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _imageView.setImageDrawable(new CustomBitmapDrawable(getResources(), bitmap));
            }
        });
    }

    public void setColorFilter(final int color, final PorterDuff.Mode mode) {
        // Acts on the drawable shown at the moment; before any bitmap is applied this does
        // nothing.
        if (_imageView.getDrawable() != null) {
            _imageView.getDrawable().setColorFilter(color, mode);
            _imageView.invalidate();
        }
    }

    public void disableColorFilter() {
        if (_imageView.getDrawable() != null) {
            _imageView.getDrawable().setColorFilter(null);
            _imageView.invalidate();
        }
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _gestureDetector;
    }

    /**
     * On selection the selected image is shown, falling back to the default only when there is no
     * selected wrapper at all; if the selected wrapper exists but has not loaded, nothing changes.
     * On deselection the default image is shown and the channel entry is kept.
     */
    public void onSelectionChange(boolean isSelected) {
        if (isSelected == true) {
            subscribeChannelAccess(_layoutElementDescription.getChannel(), this);

            if (_selectedImage != null) {
                if (_selectedImage.loaded()) {
                    applyBitmap(_selectedImage.get());
                }
            } else if (_defaultImage != null) {
                if (_defaultImage.loaded()) {
                    applyBitmap(_defaultImage.get());
                }
            }
        } else {
            if (_defaultImage != null) {
                if (_defaultImage.loaded()) {
                    applyBitmap(_defaultImage.get());
                }
            }
        }

    }

    @Override
    public void onPreload() {
        if (_layoutElementDescription.getDefaultImage() != null) {
            // Wrappers are created only for images the description defines; each reports back
            // through onValidBitmap or onInvalidBitmap.
            _defaultImage = new BitmapWrapper(getContext(), _layoutElementDescription.getDefaultImage().getAbsoluteFilePath(), this);
            _defaultImage.preload();
        }

        if (_layoutElementDescription.getSelectedImage() != null) {
            _selectedImage = new BitmapWrapper(getContext(), _layoutElementDescription.getSelectedImage().getAbsoluteFilePath(), this);
            _selectedImage.preload();
        }

        // The overlay needs both an overlay entry and its image. Its color is applied with
        // SRC_ATOP, and the alpha of 160 out of 255 draws it at about 63% opacity.
        if (_layoutElementDescription.getColorOverlay() != null && _layoutElementDescription.getColorOverlay().getOverlay() != null) {
            DispatchListenersManager.getInstance().addListener(OnColorChannelModified.class, this);

            _paint.setColorFilter(new PorterDuffColorFilter(_layoutElementDescription.getColorOverlay().getColor(), PorterDuff.Mode.SRC_ATOP));
            _paint.setXfermode(new PorterDuffXfermode(_layoutElementDescription.getColorOverlay().getBlendMode()));
            _paint.setAlpha(160);

            _colorOverlay = new BitmapWrapper(getContext(), _layoutElementDescription.getColorOverlay().getOverlay().getAbsoluteFilePath(), this);
            _colorOverlay.preload();
        }

        if (_layoutElementDescription.needHighlight()) {
            _highlightView = new HighlightView(getContext());
            FrameLayout.LayoutParams highlightLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            _highlightView.setLayoutParams(highlightLayoutParams);
            // The highlight view is added through the handler; its fade timer starts in onLoad.
            _handler.post(new Runnable() {

                @Override
                public void run() {
                    addView(_highlightView);
                }
            });
        }

        // Stays Loading until checkLoadContentState finds every wrapper loaded.
        setLoadContentState(Status.LoadState.Loading);
    }

    @Override
    public void onLoad() {
        if (_defaultImage != null) {
            _defaultImage.load();
        }

        if (_selectedImage != null) {
            _selectedImage.load();
        }

        if (_colorOverlay != null) {
            _colorOverlay.load();
        }

        // Starts the highlight's timed fade when the highlight is not persistent.
        if (_highlightView != null) {
            _highlightView.load();
        }
    }

    @Override
    public void onUnload() {
        // Unloads the bitmaps but keeps the wrappers, so onLoad can load them again; the
        // highlight's fade is cancelled and the highlight is shown again.
        if (_defaultImage != null) {
            _defaultImage.unload();
        }

        if (_selectedImage != null) {
            _selectedImage.unload();
        }

        if (_colorOverlay != null) {
            _colorOverlay.unload();
        }

        if (_highlightView != null) {
            _highlightView.unload();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Releases the channel if this button holds it, stops listening for color changes and
        // destroys the wrappers.
        unsubscribeChannelAccess(_layoutElementDescription.getChannel(), this);
        if (_layoutElementDescription.getColorOverlay() != null) {
            DispatchListenersManager.getInstance().removeListener(OnColorChannelModified.class, this);
        }

        if (_defaultImage != null) {
            _defaultImage.destroy();
        }

        if (_selectedImage != null) {
            _selectedImage.destroy();
        }

        if (_colorOverlay != null) {
            _colorOverlay.destroy();
        }
    }

    @Override
    public void onActivityPause() {
        // Activity pause and resume are passed on to every existing wrapper.
        if (_defaultImage != null) {
            _defaultImage.pause();
        }

        if (_selectedImage != null) {
            _selectedImage.pause();
        }

        if (_colorOverlay != null) {
            _colorOverlay.pause();
        }
    }

    @Override
    public void onActivityResume() {
        if (_defaultImage != null) {
            _defaultImage.resume();
        }

        if (_selectedImage != null) {
            _selectedImage.resume();
        }

        if (_colorOverlay != null) {
            _colorOverlay.resume();
        }
    }

    @Override
    public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap) {
        // Need a Color Overlay
        if (_colorOverlay == null) {
            // Without an overlay each bitmap is handled as it arrives: an initially selected
            // button reacts to its selected image (or to the default when there is no selected
            // wrapper), and any other button reacts to its default image.
            if (_layoutElementDescription.isInitialySelected() && (bitmapWrapper == _selectedImage || (_selectedImage == null && bitmapWrapper == _defaultImage))) {
                onSelectionChange(true);
            } else if (!_layoutElementDescription.isInitialySelected() && bitmapWrapper == _defaultImage) {
                onSelectionChange(false);
            }
        } else if (_colorOverlay.loaded()) {
            // With an overlay nothing is shown until the overlay has loaded; from then on, any
            // callback shows the image once the image it needs has also loaded, whatever the order
            // in which the bitmaps arrive.
            if (_layoutElementDescription.isInitialySelected() && (_selectedImage != null ? _selectedImage.loaded() : _defaultImage != null && _defaultImage.loaded())) {
                onSelectionChange(true);
            } else if (!_layoutElementDescription.isInitialySelected() && _defaultImage != null && _defaultImage.loaded()) {
                onSelectionChange(false);
            }
        }

        checkLoadContentState();
    }

    private void checkLoadContentState() {
        // Loaded only when every wrapper that exists has loaded; wrappers that are absent are
        // skipped.
        Status.LoadState currentState = Status.LoadState.Loaded;
        if (_defaultImage != null && !_defaultImage.loaded()) {
            currentState = Status.LoadState.Loading;
        }

        if (_selectedImage != null && !_selectedImage.loaded()) {
            currentState = Status.LoadState.Loading;
        }

        if (_colorOverlay != null && !_colorOverlay.loaded()) {
            currentState = Status.LoadState.Loading;
        }

        setLoadContentState(currentState);
    }

    @Override
    public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable error) {
        // Any failed bitmap, whichever wrapper it came from, clears the image to transparent; the
        // load state is not recomputed here.
        _imageView.setImageResource(android.R.color.transparent);
    }

    @Override
    public void onColorChannelModified(int colorChannel, int color) {
        // Only changes to this overlay's channel apply. The tint color is replaced while the blend
        // mode and alpha stay, and invalidate redraws with the new color.
        if (colorChannel == _layoutElementDescription.getColorOverlay().getColorChannel()) {
            _paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            _imageView.invalidate();
        }
    }

    /**
     * Bitmap drawable that paints the overlay bitmap over its own bitmap using the outer class's
     * tint paint.
     */
    private class CustomBitmapDrawable extends BitmapDrawable {

        private boolean _applyGravity = true;
        private Rect _dstRect = new Rect();

        public CustomBitmapDrawable(Resources res, Bitmap bitmap) {
            super(res, bitmap);
        }

        @Override
        public void draw(Canvas canvas) {
            // A recycled bitmap is skipped, but the overlay is still drawn.
            if (!getBitmap().isRecycled()) {
                super.draw(canvas);
            }
            if (_colorOverlay != null && _colorOverlay.loaded()) {
                if (_applyGravity) {
                    copyBounds(_dstRect);

                    // The overlay rectangle is worked out from the overlay's own size once per
                    // bounds change and cached in _dstRect. With BitmapDrawable's default FILL
                    // gravity it covers the whole bounds.
                    Gravity.apply(getGravity(), _colorOverlay.get().getWidth(), _colorOverlay.get().getHeight(), getBounds(), _dstRect);

                    _applyGravity = false;
                }
                canvas.drawBitmap(_colorOverlay.get(), null, _dstRect, _paint);
            }
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // New bounds make the next draw recompute the overlay rectangle.
            _applyGravity = true;
        }

    }

    /**
     * Transparent view over the button that draws the reader's link highlight style, a filled box
     * or an underline, and can fade out after a set time.
     */
    @SuppressLint("NewApi")
    private class HighlightView extends View {

        private BorderDrawable _linkHighlightDrawable;
        LinkHighlighter _linkHighlighter;

        public HighlightView(Context context) {
            super(context);
            // Reads the highlight settings from the reader settings of the parent page; with none
            // set, this view draws nothing.
            _linkHighlighter = _layoutElementDescription.getParentPage().getReaderSettings().getLinkHighlighter();
            if (_linkHighlighter != null) {
                if (_linkHighlighter.getType().equals(LinkHighlighter.HighlightType.HIGHLIGHT)) {
                    HighlightStyle highlightStyle = _linkHighlighter.get(LinkHighlighter.HighlightType.HIGHLIGHT);
                    if (highlightStyle != null) {
                        _linkHighlightDrawable = new BorderDrawable(new RectShape());
                        _linkHighlightDrawable.setFillColor(highlightStyle.getColor());
                        _linkHighlightDrawable.setFillAlpha(highlightStyle.getAlpha());
                        _linkHighlightDrawable.setStrokeColor(highlightStyle.getBorderColor());
                        _linkHighlightDrawable.setStrokeWidth(highlightStyle.getThickness());
                        // Padding is rounded to the nearest pixel, for example 3.6 + 0.5 = 4.1,
                        // which truncates to 4.
                        int padding = (int) (highlightStyle.getPadding() + .5);
                        _linkHighlightDrawable.setPadding(new Rect(padding, padding, padding, padding));
                    }
                } else if (_linkHighlighter.getType().equals(LinkHighlighter.HighlightType.UNDERLINE)) {
                    HighlightStyle underlineStyle = _linkHighlighter.get(LinkHighlighter.HighlightType.UNDERLINE);
                    if (underlineStyle != null) {
                        _linkHighlightDrawable = new BorderDrawable(new RectShape());
                        // An underline has a fully transparent fill, so only its stroke shows.
                        _linkHighlightDrawable.setFillAlpha(0);
                        _linkHighlightDrawable.setStrokeColor(underlineStyle.getBorderColor());
                        _linkHighlightDrawable.setStrokeWidth(underlineStyle.getThickness());
                        int padding = (int) (underlineStyle.getPadding() + .5);
                        _linkHighlightDrawable.setPadding(new Rect(padding, padding, padding, padding));
                    }
                }
            }
            // Without this the view would skip drawing and the highlight would never appear.
            setWillNotDraw(false);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A highlight covers the whole view; any other type becomes a strip at the bottom as
            // thick as the underline, for example rows 97 to 100 for a height of 100 and a
            // thickness of 3.
            if (_linkHighlighter != null && _linkHighlightDrawable != null) {
                if (_linkHighlighter.getType().equals(LinkHighlighter.HighlightType.HIGHLIGHT)) {
                    _linkHighlightDrawable.setBounds(0, 0, getWidth(), getHeight());
                } else {
                    HighlightStyle underlineStyle = _linkHighlighter.get(LinkHighlighter.HighlightType.UNDERLINE);
                    _linkHighlightDrawable.setBounds(0, getHeight() - underlineStyle.getThickness(), getWidth(), getHeight());
                }
            }
        }

        @Override
        public void draw(Canvas canvas) {
            // The highlight drawable is painted after the view's own content.
            super.draw(canvas);
            if (_linkHighlightDrawable != null) {
                _linkHighlightDrawable.draw(canvas);
            }
        }

        private Runnable _highlightDelayed = new Runnable() {

            @Override
            public void run() {
                // On API 11 and up the view fades to alpha 0 over 500 ms; older versions hide it
                // at once.
                if (Build.VERSION.SDK_INT >= 11) {
                    animate().alpha(0).setDuration(500);
                } else {
                    setVisibility(GONE);
                }
            }
        };

        public void load() {
            if (_linkHighlighter != null) {
                if (!_linkHighlighter.isPersistence()) {
                    // The display duration is in seconds: 3 schedules the fade after 3000 ms.
                    _handler.postDelayed(_highlightDelayed, _linkHighlighter.getDisplayDuration() * 1000);
                }
            }
        }

        public void unload() {
            if (_linkHighlighter != null) {
                if (!_linkHighlighter.isPersistence()) {
                    // Cancels a pending fade and restores full visibility, so the next load starts
                    // from a visible highlight.
                    _handler.removeCallbacks(_highlightDelayed);
                    if (Build.VERSION.SDK_INT >= 11) {
                        setAlpha(1);
                    } else {
                        setVisibility(VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Shape drawable painted twice, first filled with its own paint and then outlined with a
     * separate stroke paint.
     */
    public class BorderDrawable extends ShapeDrawable {

        private static final int WIDTH = 1;
        Paint fillpaint, strokepaint;

        public BorderDrawable(Shape s) {
            super(s);
            fillpaint = this.getPaint();
            // The stroke paint copies the fill paint, then becomes a 1 px opaque black outline
            // until the setters change it.
            strokepaint = new Paint(fillpaint);
            strokepaint.setStyle(Paint.Style.STROKE);
            strokepaint.setStrokeWidth(WIDTH);
            strokepaint.setARGB(255, 0, 0, 0);
            // Turns off the will-not-draw flag on the outer toggle button, not on the drawable.
            LEToggleButton.this.setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
            // The fill is drawn first and the stroke over it, so the border stays visible on top
            // of the fill.
            shape.draw(canvas, paint);
            shape.draw(canvas, strokepaint);
        }

        public void setFillAlpha(float alpha) {
            // Alpha is given as a fraction from 0 to 1 and rounded to 0–255: 0.5 gives 128 and 1
            // gives 255.
            fillpaint.setAlpha((int) (alpha * 255f + 0.5f));
        }

        public void setFillColor(int color) {
            fillpaint.setColor(color);
        }

        public void setStrokeColor(int color) {
            strokepaint.setColor(color);
        }

        public void setStrokeWidth(int width) {
            strokepaint.setStrokeWidth(width);
        }
    }

}
