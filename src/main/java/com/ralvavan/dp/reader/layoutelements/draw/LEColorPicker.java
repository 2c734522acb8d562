/*
 * Shows a palette image, loaded through a BitmapWrapper from the description's file path and
 * scaled to fit the element, and turns a tap into a color pick. The lifecycle callbacks forward to
 * the wrapper: onPreload creates it and marks the element as loading, and the wrapper reports back
 * through onValidBitmap or onInvalidBitmap. A paired event-well listener passes tap coordinates
 * relative to the element to performNotifyForCoords. That method maps them through the inverse
 * image matrix to a bitmap pixel and broadcasts the pixel's color, with the description's color
 * channel, to OnColorChannelModified listeners.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.OnColorChannelModified;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEColorPickerDescription;
import com.ralvavan.events.DispatchEvent2;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.media.BitmapWrapper;

public class LEColorPicker extends LayoutElement<LEColorPickerDescription> implements BitmapWrapper.BitmapWrapperListener {

    private LEColorPickerEventWellListener _eventWell;
    /**
     * Main view
     */
    private ImageView _view;
    private BitmapWrapper _palette;

    /**
     * Constructor
     *
     * @param context the context
     */
    public LEColorPicker(final Context context) {
        super(context);
        buildUI();
        _eventWell = new LEColorPickerEventWellListener(this);
    }

    private void buildUI() {
        // Build UI
        _view = new ImageView(getContext());
        _view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(_view);
    }

    @Override
    public void onPreload() {
        setLoadContentState(Status.LoadState.Loading);

        // onPreload must run before the other wrapper-using hooks, since _palette is created only
        // here.
        _palette = new BitmapWrapper(getContext(), _layoutElementDescription.getImage().getAbsoluteFilePath(), this);
        _palette.preload();
    }

    @Override
    public void onLoad() {
        _palette.load();
    }

    @Override
    public void onUnload() {
        _palette.unload();
    }

    @Override
    public void onDestroy() {
        _palette.destroy();
    }

    @Override
    public void onStart() {
        // Nothing todo on start
    }

    @Override
    public void onPause() {
        // Nothing todo on pause
    }

    @Override
    public void onActivityPause() {
        _palette.pause();
    }

    @Override
    public void onActivityResume() {
        _palette.resume();
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _eventWell;
    }

    /**
     * Called when bitmap is correctly created
     */
    @Override
    public void onValidBitmap(final BitmapWrapper wrapper, final Bitmap bitmap) {
        _view.setImageBitmap(bitmap);
        // Loaded is set only once the bitmap is shown; onInvalidBitmap leaves the load state as it
        // was.
        setLoadContentState(Status.LoadState.Loaded);
    }

    /**
     * Called when an error occur while creating the bitmap
     *
     * @param throwable the error
     */
    @Override
    public void onInvalidBitmap(final BitmapWrapper wrapper, final Throwable throwable) {
        _view.setImageResource(android.R.color.transparent);
    }

    public void performNotifyForCoords(final int x, final int y) {
        // Taps that arrive before the palette has loaded are ignored, because there is no bitmap
        // to sample.
        if (!_palette.loaded()) {
            return;
        }

        final Matrix imageInvMatrix = new Matrix();
        // Under FIT_CENTER the image matrix maps bitmap pixels to view coordinates, so its inverse
        // maps the tap back to a pixel. Example: a 100x100 bitmap scaled 2x with no offset maps a
        // tap at (50, 80) to pixel (25, 40).
        _view.getImageMatrix().invert(imageInvMatrix);
        final float[] touchPt = new float[]{x, y};
        imageInvMatrix.mapPoints(touchPt);

        final Bitmap paletteBitmap = _palette.get();
        // The int cast truncates toward zero, so a mapped x of -0.5 becomes 0 and still passes the
        // bounds check below.
        final int pixelX = (int) touchPt[0];
        final int pixelY = (int) touchPt[1];

        // Touches outside of the palette image pick nothing
        if (pixelX < 0 || pixelY < 0 || pixelX >= paletteBitmap.getWidth() || pixelY >= paletteBitmap.getHeight()) {
            return;
        }

        int pickedColor = paletteBitmap.getPixel(pixelX, pixelY);

        // Pixels with an alpha of 9 or less, the nearly transparent areas of the palette, pick
        // nothing.
        if (Color.alpha(pickedColor) > 9) {
            DispatchListenersManager.getInstance().perform(new DispatchEvent2<OnColorChannelModified, Integer, Integer>(OnColorChannelModified.class) {
                @Override
                public void dispatch(OnColorChannelModified listener, Integer channel, Integer color) {
                    listener.onColorChannelModified(channel, color);
                }
            }, _layoutElementDescription.getColorChannel(), pickedColor);
        }
    }
}
