/*
 * Shows one clipping image full screen. onCreate takes the image path from the intent, preferring
 * the file path of a passed ClippingClip, and builds a vertical layout with a pan-and-zoom image
 * view above a share menu bar. The menu bar loses its save button and gains a button that returns
 * the clip to the caller with RESULTCODE_GOTOREADER. PanZoomableImageView loads the bitmap
 * asynchronously through BitmapWrapper and fits it to the view on load and on layout change. It
 * routes touches to scale, scroll and fling handlers, all of which pass through setImageMatrix,
 * where scale and translation are clamped to limits.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingMenuBarLayout;

import java.io.File;

public class ClipDetailActivity extends AQReportableActivity implements ClippingMenuBarLayout.OnShareButtonListener {

    public static final String EXTRA_CLIPPATH = "ExClipPath";
    /**
     * Carries a serialized ClippingClip; when it is present, the clip's file path replaces any
     * EXTRA_CLIPPATH value.
     */
    public static final String EXTRA_CLIPPING_CLIP = "ExClippingClip";

    /**
     * Result code sent when the go-to-reader button is pressed. The result intent holds the
     * current clip under EXTRA_RESULT_GOTOREADER, and that clip is null when the activity was
     * opened with only a path.
     */
    public static final int RESULTCODE_GOTOREADER = 2;
    public static final String EXTRA_RESULT_GOTOREADER = "GoToReader";

    public static final String LOG_TAG = "ClipDetailActivity";

    protected ClippingClip _currentClip;
    protected String           _clipPath;
    protected PanZoomableImageView   _imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        _clipPath = intent.getStringExtra(EXTRA_CLIPPATH);
        _currentClip = (ClippingClip) intent.getSerializableExtra(EXTRA_CLIPPING_CLIP);
        if (_currentClip != null)
            _clipPath = _currentClip.getFilePath();

        // An absent or empty path is logged as an error and the activity is asked to finish.
        if ( TextUtils.isEmpty(_clipPath) ) {
            Log.e(LOG_TAG, "EXTRA_CLIPPATH null, empty or not passed in intent");
            finish();
        }

        buildUI();
    }

    private void buildUI() {
        _imageView = new PanZoomableImageView(this);
        // Weight 1 lets the image take the height left over after the menu bar, which has weight 0
        // and wraps its content.
        _imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        // Starts an asynchronous load, and the bitmap arrives later through onValidBitmap.
        _imageView.reuse(_clipPath);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        View menuBar = buildMenuBar();
        menuBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));

        root.addView(_imageView);
        root.addView(menuBar);

        // Set background color
        root.setBackgroundColor(getResources().getColor(R.color.afdpkw_clipping_detail_background_color));

        setContentView(root);
    }

    protected View buildMenuBar() {
        final ClippingMenuBarLayout menuBar = ClippingMenuBarLayout.createDefaultMenuBar(this, this);

        // Set the drawable divider if available
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            Resources resources = getResources();
            menuBar.setDividerDrawable(resources.getDrawable(R.drawable.afau_clipping_button_divider_shape));
            menuBar.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
        }

        // Set Gravity
        menuBar.setGravity(Gravity.CENTER);
        // 7 dp of padding on every side, converted to pixels for the current screen density.
        menuBar.setPadding(Pixels.convertDipsToPixels(7), Pixels.convertDipsToPixels(7), Pixels.convertDipsToPixels(7), Pixels.convertDipsToPixels(7));

        // Set background color
        menuBar.setBackgroundColor(getResources().getColor(R.color.afdpkw_clipping_detail_menubar_color));

        menuBar.removeView(ClippingMenuBarLayout.DefaultButtonType.TYPE_SAVE_FILE);

        // Add the go-to-reader button
        menuBar.addView(createGoToReaderButton(), EXTRA_RESULT_GOTOREADER);

        return menuBar;
    }

    public View createGoToReaderButton() {
        ImageView goToReaderButton = new ImageView(this);
        goToReaderButton.setBackgroundColor(Color.TRANSPARENT);

        new BitmapWrapper(this, R.drawable.afdpkw_clipping_detail_backtoreader, new BitmapWrapper.SimpleImageViewProviderListener(goToReaderButton)).load();
        LinearLayout.LayoutParams btnGoToReaderParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        btnGoToReaderParams.setMargins(Pixels.convertDipsToPixels(15), 0, Pixels.convertDipsToPixels(15), 0);
        goToReaderButton.setLayoutParams(btnGoToReaderParams);

        goToReaderButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent();
                // The clip is serialized into the result so the caller can open it in the reader.
                intent.putExtra(EXTRA_RESULT_GOTOREADER, _currentClip);
                setResult(RESULTCODE_GOTOREADER, intent);
                finish();
            }
        });

        return goToReaderButton;
    }

    @Override
    public File onTakePicture(ClippingMenuBarLayout.DefaultButtonType buttonType) {
        // Sharing uses the clip file itself; the URL, body and subject callbacks below return null
        // for every button type.
        return new File(_clipPath);
    }

    @Override
    public String getShareUrl(ClippingMenuBarLayout.DefaultButtonType buttonType) {
        return null;
    }

    @Override
    public String getShareBody(ClippingMenuBarLayout.DefaultButtonType buttonType) {
        return null;
    }

    @Override
    public String getShareSubject(ClippingMenuBarLayout.DefaultButtonType buttonType) {
        return null;
    }


    /**
     * Button that dims while pressed by setting a translucent grey colour filter on ACTION_DOWN
     * and clearing it on ACTION_UP; its padding is given in raw pixels, not dp.
     */
    class MenuBarButton extends ImageView {

        public MenuBarButton(Context context, int id) {
            super(context);
            setImageResource(id);
            setPadding(16, 32, 16, 32);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch(event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    setColorFilter(0x99999999);
                    break;
                case MotionEvent.ACTION_UP:
                    setColorFilter(null);
                    break;
            }
            return super.onTouchEvent(event);
        }
    }



    // =====================
    // = Interactive Image =
    // =====================

    protected class PanZoomableImageView extends ImageView implements GestureDetector.OnGestureListener,
                                                                      ScaleGestureDetector.OnScaleGestureListener,
                                                                      BitmapWrapper.BitmapWrapperListener {

        /**
         * Caps zoom relative to the fill scale: _maxScale is this ratio times the larger of the
         * width and height ratios.
         */
        public static final float MAX_SCALE_RATIO = 2.0f;

        protected GestureDetector      _gestureDetector;
        protected ScaleGestureDetector _scaleDetector;
        protected OverScroller         _scroller;

        protected BitmapWrapper        _wrapper;
        /**
         * Holds the nine values of the image matrix as last set. The scroll, fling, scale and
         * scrollbar methods read the current scale and translation from here instead of querying
         * the matrix.
         */
        protected float[]              _tmpBuff  = new float[9];
        /**
         * The limits start at a scale of 1 and a translation of 0, and scaleToFit and
         * computeScrollLimits replace them once a bitmap is loaded and measured.
         */
        protected float                _minScale = 1.f;
        protected float                _maxScale = 1.f;
        protected int                  _minScrollX = 0;
        protected int                  _maxScrollX = 0;
        protected int                  _minScrollY = 0;
        protected int                  _maxScrollY = 0;

        public PanZoomableImageView(Context context) {
            super(context);

            _gestureDetector = new GestureDetector(context, this);
            _scaleDetector   = new ScaleGestureDetector(context, this);
            _scroller        = new OverScroller(context);

            // The MATRIX scale type makes the ImageView draw using the matrix given to
            // setImageMatrix instead of fitting the image itself.
            setScaleType(ImageView.ScaleType.MATRIX);
            setImageMatrix(new Matrix());

            _wrapper = new BitmapWrapper(context, this);
        }

        public void reuse(final String path) {
            _wrapper.reuse(path);
            _wrapper.load();
        }

        public void scaleToFit() {
            if (_wrapper.loaded()) {
                final int width  = getMeasuredWidth();
                final int height = getMeasuredHeight();
                final int imgW   = _wrapper.get().getWidth();
                final int imgH   = _wrapper.get().getHeight();

                final float scaleW = (width  / (float) imgW);
                final float scaleH = (height / (float) imgH);

                // Example: a 2000x1000 image in a 1000x800 view gives scaleW 0.5 and scaleH 0.8,
                // so _minScale is 0.5 and _maxScale is 2 x 0.8 = 1.6. The image is drawn at
                // 1000x500 and translated by (0, 150) to centre it. An image that fits in both
                // dimensions starts unscaled at 1.
                _minScale = ( imgW > width  || imgH > height ? Math.min(scaleW, scaleH) : 1.f );
                _maxScale = MAX_SCALE_RATIO * Math.max(scaleW, scaleH);

                // Limits must be computed before setImageMatrix, because that method clamps
                // translation to them.
                computeScrollLimits(_minScale, _minScale);

                Matrix m = getImageMatrix();
                m.setScale(_minScale, _minScale);
                m.postTranslate( (int) (width / 2 - imgW*_minScale / 2.f) ,
                                 (int) (height / 2 - imgH*_minScale / 2.f) );
                setImageMatrix(m);
            }
        }

        public void computeScrollLimits(float scaleX, float scaleY) {
            if (_wrapper.loaded()) {
                final float imgWidth    = _wrapper.get().getWidth()  * scaleX;
                final float imgHeight   = _wrapper.get().getHeight() * scaleY;
                final int containerWidth = getMeasuredWidth();
                final int containerHeight = getMeasuredHeight();
                // When the scaled image is narrower than the view, the minimum and maximum both
                // equal the centred offset, which locks it in the middle. When it is wider,
                // translation runs from view width minus image width up to 0, so no gap opens at
                // either edge. For example, a 1600-wide image in a 1000-wide view gives -600 to 0.
                _minScrollX =  (int) ( containerWidth  > imgWidth  ? containerWidth/2  - imgWidth /2.f : containerWidth  - imgWidth );
                _maxScrollX =  (int) ( containerWidth  > imgWidth  ? containerWidth/2  - imgWidth /2.f : 0 );
                _minScrollY =  (int) ( containerHeight > imgHeight ? containerHeight/2 - imgHeight/2.f : containerHeight - imgHeight );
                _maxScrollY =  (int) ( containerHeight > imgHeight ? containerHeight/2 - imgHeight/2.f : 0 );
            }
        }

        /** Proxies
         *********************************************************************/

        @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // The image is refit only when the view's bounds change.
            if (changed)
                scaleToFit();
        }

        @Override public void computeScroll() {
            super.computeScroll();

            // While a fling runs, each frame rebuilds the matrix from the cached scale and the
            // scroller position; setImageMatrix clamps it, and invalidate schedules the next
            // frame.
            if (_scroller.computeScrollOffset()) {
                Matrix m = getImageMatrix();
                m.setScale(_tmpBuff[Matrix.MSCALE_X], _tmpBuff[Matrix.MSCALE_Y]);
                m.postTranslate(_scroller.getCurrX(), _scroller.getCurrY());
                setImageMatrix(m);
                invalidate();
            }
        }

        @Override protected int computeHorizontalScrollOffset() {
            // Scroll offsets use the size of the translation, because panning toward the image's
            // right side moves it to negative offsets.
            return (int) Math.abs(_tmpBuff[Matrix.MTRANS_X]);
        }

        @Override protected int computeHorizontalScrollExtent() {
            return getMeasuredWidth();
        }

        @Override protected int computeHorizontalScrollRange() {
            // The range is the scaled bitmap width, so the scrollbar thumb shows the visible
            // fraction of the image.
            return (int) (_wrapper.get().getWidth()  * _tmpBuff[Matrix.MSCALE_X]);
        }

        @Override protected int computeVerticalScrollOffset() {
            return (int) Math.abs(_tmpBuff[Matrix.MTRANS_Y]);
        }

        @Override protected int computeVerticalScrollExtent() {
            return getMeasuredHeight();
        }

        @Override protected int computeVerticalScrollRange() {
            return (int) (_wrapper.get().getHeight() * _tmpBuff[Matrix.MSCALE_Y]);
        }

        @Override public void onValidBitmap(BitmapWrapper sender, Bitmap bitmap) {
            setImageBitmap(bitmap);
            scaleToFit();
        }

        @Override public void onInvalidBitmap(BitmapWrapper sender, Throwable e) {
            // A BitmapUnloadedException is ignored; any other load failure is logged and closes
            // the activity.
            if (!(e instanceof BitmapWrapper.BitmapUnloadedException)) {
                Log.e(LOG_TAG, "Couldn't load clip:");
                e.printStackTrace();
                finish();
            }
        }

        /**
         * Reads the values from m, clamps translation and scale each to their own limits, and
         * applies a fresh scale-then-translate matrix. Because setScale resets the matrix, any
         * rotation or skew in m is dropped. _tmpBuff is then refreshed from m.
         */
        @Override public void setImageMatrix(Matrix m) {

            m.getValues(_tmpBuff);

            final int   tx = (int) Math.max(_minScrollX, Math.min(_tmpBuff[Matrix.MTRANS_X], _maxScrollX));
            final int   ty = (int) Math.max(_minScrollY, Math.min(_tmpBuff[Matrix.MTRANS_Y], _maxScrollY));
            final float sx = Math.max(_minScale, Math.min(_tmpBuff[Matrix.MSCALE_X], _maxScale));
            final float sy = Math.max(_minScale, Math.min(_tmpBuff[Matrix.MSCALE_Y], _maxScale));

            Matrix matrix = getImageMatrix();
            matrix.setScale(sx, sy);
            matrix.postTranslate(tx, ty);

            super.setImageMatrix(matrix);
            m.getValues(_tmpBuff);
        }


        /** Dispatch
         *********************************************************************/

        @Override public boolean onTouchEvent(MotionEvent event) {

            // Every event goes to the scale detector so it can notice a second finger. While a
            // pinch is in progress the gesture detector is skipped, so the pinch does not also
            // pan.
            final boolean scaleCaptured = _scaleDetector.onTouchEvent(event);

            return ( _scaleDetector.isInProgress() ?
                        scaleCaptured :
                        _gestureDetector.onTouchEvent(event)
                     )
                   || super.onTouchEvent(event);
        }

        @Override public boolean onScale(ScaleGestureDetector detector) {
            // The target scale is clamped. For example, at a current scale of 1.6 with _maxScale
            // 1.6, any factor above 1 clamps back to 1.6, the check below sees no change, and the
            // step is skipped.
            final float sx = Math.max(_minScale, Math.min( _tmpBuff[Matrix.MSCALE_X]*detector.getScaleFactor(),_maxScale));
            final float sy = Math.max(_minScale, Math.min( _tmpBuff[Matrix.MSCALE_Y]*detector.getScaleFactor(),_maxScale));

            if( _tmpBuff[Matrix.MSCALE_X] != sx && _tmpBuff[Matrix.MSCALE_Y] != sy) {
                // Limits are recomputed for the target scale before setImageMatrix so the
                // translation is clamped to the new size. postScale uses the raw factor around the
                // focus point, and setImageMatrix then clamps the resulting scale.
                computeScrollLimits(sx,sy);
                Matrix m = getImageMatrix();
                m.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(m);
                final float imgWidth  = _wrapper.get().getWidth() * _tmpBuff[Matrix.MSCALE_X];
                final float imgHeight  = _wrapper.get().getHeight() * _tmpBuff[Matrix.MSCALE_Y];

                // Scrollbars are switched on once the zoomed image is larger than the view, and
                // nothing here switches them off again.
                if ( imgWidth > getMeasuredWidth() && (!isHorizontalScrollBarEnabled()) )
                    setHorizontalScrollBarEnabled(true);
                if ( imgHeight > getMeasuredHeight() && (!isVerticalScrollBarEnabled()) )
                    setVerticalScrollBarEnabled(true);

                invalidate();
            }

            awakenScrollBars();

            return true;
        }

        @Override public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override public void onScaleEnd(ScaleGestureDetector detector) {
        }


        @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            Matrix m = getImageMatrix();
            // dx and dy are the distance moved since the previous scroll event, measured opposite
            // to the finger, so negating them moves the image with the finger.
            m.postTranslate(-dx, -dy);
            setImageMatrix(m);
            awakenScrollBars();
            invalidate();

            return true;
        }

        @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            // The fling starts from the cached translation and is bounded by the scroll limits;
            // computeScroll then animates it frame by frame.
            _scroller.fling((int) _tmpBuff[Matrix.MTRANS_X],
                            (int) _tmpBuff[Matrix.MTRANS_Y],
                            (int) vx,
                            (int) vy,
                            _minScrollX,
                            _maxScrollX,
                            _minScrollY,
                            _maxScrollY);
            awakenScrollBars();
            invalidate();

            return true;
        }

        @Override public boolean onDown(MotionEvent e) {

            // A new touch stops any running fling, and returning true claims the touch so the rest
            // of the gesture keeps reaching this view.
            if (!_scroller.isFinished())
                _scroller.forceFinished(true);

            return true;
        }

        @Override public void onLongPress(MotionEvent e) {
        }

        @Override public void onShowPress(MotionEvent e) {
        }

        @Override public boolean onSingleTapUp(MotionEvent e) {
            // Taps are left unconsumed.
            return false;
        }
    }
}
