/*
 * Displays a picture under one or two draggable crop rectangles held to fixed width-to-height
 * ratios, and writes each chosen region to a JPEG file when the user validates. Constructors run
 * initComponent, which builds the children, their layout params and their listeners, then adds
 * them in that order. Whenever the picture view's bounds change, the selection matching the
 * current orientation is brought forward and updateSelectionRectBounds re-maps both rectangles
 * onto the displayed image. The selection views call back into executeApplyLimits to enforce the
 * ratio and into onSelectionDraw to paint borders. The validate button asks for storage permission
 * before takeSnapshot saves each region and reports it through OnClippingImageViewListener.
 */
package com.ralvavan.dp.reader.layoutelements.cameracapture;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.RectSelectionTool;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.CameraView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The view is its own selection listener, ratio-limit executor and click handler, so both
 * RectSelectionView children and both buttons route their callbacks back here.
 */
public class ClippingImageView extends FrameLayout implements
        RectSelectionTool.RectSelectionToolListener, View.OnClickListener,
        RectSelectionTool.IRectLimitSelectionToolExecutor {

    /**
     * Shared by every instance and overwritten during each construction with 65 dp in pixels. It
     * is the minimum selection size, the minimum that applyRatioLimits grows small rectangles to,
     * and the width a selection must exceed before getRelativeSelection keeps it.
     */
    public static int MIN_SELECT_RECT_SIZE = 250;

    /**
     * When true, construction forces the horizontal ratio to the reciprocal of the vertical one
     * and shows both selections with their arrow bitmaps.
     */
    protected boolean _debugView = false;
    /**
     * Last image source given to a setter; only read back by getPicturePath.
     */
    protected String _picturePath = "";

    /**
     * Target width/height ratios of the two selections. When they are equal, including the 0/0
     * left by the constructors without ratios, only the horizontal selection is used. A ratio of 0
     * or below leaves that selection unconstrained in applyRatioLimits.
     */
    protected float _verticalSelectionRatio = 0;
    protected float _horizontalSelectionRatio = 0;

    protected FrameLayout.LayoutParams _imageLayoutParams;
    protected FrameLayout.LayoutParams _selectionLayoutParams;
    protected FrameLayout.LayoutParams _buttonsPanelLayoutParams;

    protected RelativeLayout.LayoutParams _cancelButtonLayoutParams;
    protected RelativeLayout.LayoutParams _validateButtonLayoutParams;

    protected ImageView _pictureView;
    protected RectSelectionView _selectionViewHorizontal;
    protected RectSelectionView _selectionViewVertical;

    protected RelativeLayout _buttonsPanel;
    protected Button _cancelButton;
    protected Button _validateButton;

    /**
     * Stroke paints for the vertical and horizontal selection borders. Their colors and widths are
     * swapped by showVerticalSelectionView and showHorizontalSelectionView, and a white color is
     * what marks a selection as active in onSelectionDraw. _paintRect draws the corner handles.
     */
    protected Paint _paintVSelectInner = new Paint();
    protected Paint _paintRect = new Paint();
    protected Paint _paintHSelectInner = new Paint();

    /**
     * Destination files for the vertical and horizontal snapshots; an empty or null path makes
     * takeSnapshot generate one through CameraView.
     */
    protected String _saveVFilePath;
    protected String _saveHFilePath;

    /**
     * Arrow images drawn in the bottom-right corner of each selection. They are loaded only in
     * two-selection mode or debug mode, and onSelectionDraw skips them when not loaded.
     */
    protected BitmapWrapper _clipVArrowBitmap;
    protected BitmapWrapper _clipHArrowBitmap;

    /**
     * Set by RectSelectionView once the user moves a selection in that orientation. While set, the
     * selection shown in the other orientation stops driving its partner. Every image setter
     * clears both flags.
     */
    protected boolean _movedInPortaitOrientation;
    protected boolean _movedInLandscapeOrientation;

    protected OnClippingImageViewListener _onClippingImageViewListener;

    public ClippingImageView(Context context) {
        super(context);
        initComponent();
    }

    /**
     * The ratios must be stored before initComponent, because createInternalComponents decides
     * between one and two selections from them.
     */
    public ClippingImageView(Context context, float verticalRatio, float horizontalRatio) {
        super(context);
        _verticalSelectionRatio = verticalRatio;
        _horizontalSelectionRatio = horizontalRatio;
        initComponent();
    }

    public ClippingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public ClippingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    /**
     * The order matters. The layout params need the validate button's id, which is set while
     * components are created, and views are added last because createInternalListeners may replace
     * _pictureView on old API levels.
     */
    public void initComponent() {
        createInternalComponents();
        createInternalLayoutParams();
        createInternalListeners();
        addInternalViews();
    }

    protected void createInternalComponents() {

        // Reassigns the static for all instances, so it must happen before the minimum sizes are
        // handed to the selection views below.
        MIN_SELECT_RECT_SIZE = Pixels.convertDipsToPixels(65);
        _paintRect.setColor(Color.WHITE);

        // The picture view must exist before createRectWithViewBounds runs. With no drawable yet,
        // the initial surface is the full display size, and the 1x1 starting rectangles are
        // replaced when updateSelectionRectBounds runs.
        _pictureView = new ImageView(getContext());
        _selectionViewHorizontal = new RectSelectionView(getContext(), createRectWithViewBounds(),
                new Rect(0, 0, 1, 1), this);
        _selectionViewVertical = new RectSelectionView(getContext(), createRectWithViewBounds(),
                new Rect(0, 0, 1, 1), this);

        _buttonsPanel = new RelativeLayout(getContext());
        _validateButton = new Button(getContext());
        _cancelButton = new Button(getContext());

        PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;

        // Both buttons get a touch listener from ButtonUtils built around a gray SRC_ATOP color
        // filter.
        _validateButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xFF999999, mode)));
        _cancelButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xFF999999, mode)));

        _pictureView.setAdjustViewBounds(true);
        _selectionViewHorizontal.setLimitExecutor(this);
        _selectionViewHorizontal.setMinimumRectSize(MIN_SELECT_RECT_SIZE);
        // At first the horizontal selection forwards its gestures to the vertical one, so the two
        // move together.
        _selectionViewHorizontal.setRectViewWhichCacthGesture(_selectionViewVertical);
        _selectionViewVertical.setLimitExecutor(this);
        _selectionViewVertical.setMinimumRectSize(MIN_SELECT_RECT_SIZE);

        _clipVArrowBitmap = new BitmapWrapper(getContext(), R.drawable.afau_cameracapture_vertical_arrow, null);
        _clipHArrowBitmap = new BitmapWrapper(getContext(), R.drawable.afau_cameracapture_horizontal_arrow, null);

        // Equal ratios mean single-selection mode: the vertical view is hidden, the horizontal
        // border is white and 5 dp wide, and the arrow bitmaps stay unloaded so none are drawn.
        if (_verticalSelectionRatio == _horizontalSelectionRatio) {
            _selectionViewVertical.setVisibility(View.INVISIBLE);
            _paintHSelectInner.setColor(Color.WHITE);
            _paintHSelectInner.setStrokeWidth(Pixels.convertDipsToPixels(5));
        } else {
            _clipVArrowBitmap.load();
            _clipHArrowBitmap.load();
        }

        // Runs after the mode check, so debug mode re-shows the vertical view even if it was
        // hidden above.
        if (_debugView) {
            _horizontalSelectionRatio = 1 / _verticalSelectionRatio;
            _selectionViewVertical.setVisibility(View.VISIBLE);
            _clipVArrowBitmap.load();
            _clipHArrowBitmap.load();
        }

        // The id must be set here because the cancel button's ABOVE rule in
        // createInternalLayoutParams refers to it.
        _validateButton.setId(R.id.afdpreaderengine_cameracapture_validate_button);
        AQViewUtils.setBackgroundDrawable(_cancelButton, getResources().getDrawable(R.drawable.afau_cameracapture_cancel_button));
        AQViewUtils.setBackgroundDrawable(_validateButton, getResources().getDrawable(R.drawable.afau_cameracapture_validate_button));
    }

    public void createInternalLayoutParams() {

        int marginCancelButton = Pixels.convertDipsToPixels(7);

        _imageLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        _imageLayoutParams.gravity = Gravity.CENTER;

        _selectionLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        _selectionLayoutParams.gravity = Gravity.CENTER;

        // The buttons panel is a full-height column pinned to the top-right corner, with validate
        // centered and cancel stacked directly above it.
        _buttonsPanelLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        _buttonsPanelLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

        _cancelButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        _validateButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        _cancelButtonLayoutParams.setMargins(0, marginCancelButton, 0, marginCancelButton);
        _cancelButtonLayoutParams.addRule(RelativeLayout.ABOVE, _validateButton.getId());
        _cancelButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        _validateButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

    }

    public void addInternalViews() {
        _buttonsPanel.addView(_cancelButton, _cancelButtonLayoutParams);
        _buttonsPanel.addView(_validateButton, _validateButtonLayoutParams);

        // Later children draw on top, so the horizontal selection starts above the vertical one
        // and the buttons above both. The show*SelectionView methods reorder this with
        // bringChildToFront.
        addView(_pictureView, _imageLayoutParams);
        addView(_selectionViewVertical, _selectionLayoutParams);
        addView(_selectionViewHorizontal, _selectionLayoutParams);
        addView(_buttonsPanel, _buttonsPanelLayoutParams);
    }

    @SuppressLint("NewApi")
    public void createInternalListeners() {
        _cancelButton.setOnClickListener(this);
        _validateButton.setOnClickListener(this);
        // API 11 and later get a layout-change listener. Older levels instead swap in an ImageView
        // subclass whose onSizeChanged does the same work, which is why this runs before
        // addInternalViews.
        if (Build.VERSION.SDK_INT >= 11) {
            _pictureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    // Only a real change of bounds triggers the update, so repeated layout passes
                    // with the same frame leave the user's selections as they are.
                    if (left != oldLeft || top != oldTop || right != oldRight
                            || bottom != oldBottom) {

                        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            showVerticalSelectionView();
                        } else if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            showHorizontalSelectionView();
                        }
                        // False means the current selections are kept in relative terms and
                        // re-projected onto the new image bounds.
                        updateSelectionRectBounds(false);
                    }
                }
            });
        } else {

            // The replacement is a new ImageView instance, and it is the one later added to the
            // layout and rendered by takeSnapshot.
            _pictureView = new ImageView(getContext()) {

                @Override
                protected void onSizeChanged(int w, int h, int oldw, int oldh) {

                    if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        showVerticalSelectionView();
                    } else if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        showHorizontalSelectionView();
                    }

                    super.onSizeChanged(w, h, oldw, oldh);
                    updateSelectionRectBounds(false);
                }
            };
        }
    }

    /**
     * Portrait mode: the vertical selection becomes active. Has no effect in single-selection
     * mode.
     */
    public void showVerticalSelectionView() {

        if (_horizontalSelectionRatio != _verticalSelectionRatio) {

            // The buttons are brought forward again after the selection, so they stay on top and
            // clickable.
            this.bringChildToFront(_selectionViewVertical);
            this.bringChildToFront(_buttonsPanel);
            // The horizontal view stops forwarding before the vertical one may start forwarding to
            // it, so the two never point at each other at the same time.
            _selectionViewHorizontal.setRectViewWhichCacthGesture(null);

            // Only the active selection darkens the area outside it. The inactive one keeps a thin
            // translucent white border so it stays visible.
            _selectionViewHorizontal.setOutPaintingZoneColor(Color.TRANSPARENT);
            _selectionViewVertical.setOutPaintingZoneColor(0x99000000);

            _paintVSelectInner.setColor(Color.WHITE);
            _paintVSelectInner.setStrokeWidth(Pixels.convertDipsToPixels(3));

            _paintHSelectInner.setColor(0x99ffffff);
            _paintHSelectInner.setStrokeWidth(Pixels.convertDipsToPixels(1));

            // Once the user has adjusted a selection in landscape, the vertical selection no
            // longer drags the horizontal one along, so that adjustment is preserved.
            if (!_movedInLandscapeOrientation)
                _selectionViewVertical.setRectViewWhichCacthGesture(_selectionViewHorizontal);

            this.requestLayout();
            this.invalidate();

        }

    }

    /**
     * Landscape mirror of showVerticalSelectionView: the horizontal selection becomes active, gets
     * the dark surround and the 5 dp white border, and drives the vertical selection only until
     * the user has moved a selection in portrait.
     */
    public void showHorizontalSelectionView() {

        if (_horizontalSelectionRatio != _verticalSelectionRatio) {

            this.bringChildToFront(_selectionViewHorizontal);
            this.bringChildToFront(_buttonsPanel);
            _selectionViewVertical.setRectViewWhichCacthGesture(null);

            _selectionViewVertical.setOutPaintingZoneColor(Color.TRANSPARENT);
            _selectionViewHorizontal.setOutPaintingZoneColor(0x99000000);

            _paintHSelectInner.setColor(Color.WHITE);
            _paintHSelectInner.setStrokeWidth(Pixels.convertDipsToPixels(5));

            _paintVSelectInner.setColor(0x99ffffff);
            _paintVSelectInner.setStrokeWidth(Pixels.convertDipsToPixels(2));

            if (!_movedInPortaitOrientation)
                _selectionViewHorizontal.setRectViewWhichCacthGesture(_selectionViewVertical);

            this.requestLayout();
            this.invalidate();
        }
    }

    /**
     * Rounds the selection to whole pixels, has AQViewUtils render that area of the picture view
     * into a bitmap, and writes it as JPEG at quality 85, creating missing parent directories and
     * the file. The listener gets the final path only after a successful write. On an IOException
     * the trace is printed and no callback occurs.
     */
    @RequiresPermission(allOf = Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void takeSnapshot(String filePath, RectF rectF) {

        Rect rect = new Rect();
        rectF.round(rect);

        Bitmap bitmap;
        bitmap = AQViewUtils.drawViewRect(_pictureView, rect, null);

        // An empty or null path falls back to a file from CameraView.getOutputMediaFile.
        if (TextUtils.isEmpty(filePath)) {
            filePath = CameraView.getOutputMediaFile(1)
                    .getAbsolutePath();
        }

        if (!TextUtils.isEmpty(filePath)) {
            try {

                File file = new File(filePath);
                if (!file.exists()) {
                    File path = new File(file.getParent());
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    file.createNewFile(); // Create file
                }

                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                out.flush();
                out.close();

                if (_onClippingImageViewListener != null)
                    _onClippingImageViewListener.onClippingSaved(filePath);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public String getPicturePath() {
        return _picturePath;
    }

    /**
     * Each image setter resets both movement flags and passes true. The selections are then
     * rebuilt at their default centered position on the image bounds taken from the current image
     * matrix, instead of keeping relative positions.
     */
    public void setImageBitmap(String picturePath, Bitmap bm) {
        _picturePath = picturePath;
        _pictureView.setImageBitmap(bm);
        _movedInPortaitOrientation = false;
        _movedInLandscapeOrientation = false;
        updateSelectionRectBounds(true);
    }

    public void setImageRessource(int resId) {
        // For resources, the stored path is just the resource id in decimal.
        _picturePath = resId + "";
        _pictureView.setImageResource(resId);
        _movedInPortaitOrientation = false;
        _movedInLandscapeOrientation = false;
        updateSelectionRectBounds(true);
    }

    public void setImageUri(Uri uri) {
        _picturePath = uri.getPath();
        _pictureView.setImageURI(uri);
        _movedInPortaitOrientation = false;
        _movedInLandscapeOrientation = false;
        updateSelectionRectBounds(true);
    }

    public String getVFilePath() {
        return _saveVFilePath;
    }

    public void setVFilePath(String saveVFilePath) {
        this._saveVFilePath = saveVFilePath;
    }

    public String getHFilePath() {
        return _saveHFilePath;
    }

    public void setHFilePath(String saveHFilePath) {
        this._saveHFilePath = saveHFilePath;
    }

    public OnClippingImageViewListener getOnClippingImageViewListener() {
        return _onClippingImageViewListener;
    }

    public void setOnClippingImageViewListener(
            OnClippingImageViewListener onClippingImageViewListener) {
        this._onClippingImageViewListener = onClippingImageViewListener;
    }

    /**
     * Called by a selection view for each rectangle it draws. The rectangle is compared by value
     * with the horizontal selection to pick its paint and arrow. Then four border lines are drawn
     * inset by half the stroke width, so the stroke lies inside the rectangle.
     */
    @Override
    public void onSelectionDraw(Canvas canvas, RectF outSelectionRectF) {

        Paint paint;

        if (outSelectionRectF.equals(_selectionViewHorizontal.getSelection())) {
            paint = _paintHSelectInner;
            if (_clipHArrowBitmap.loaded()) {
                // The arrow sits in the bottom-right corner inside the border. With right 500,
                // bottom 400, a 40x30 bitmap and a 5 px stroke, it is drawn at 455, 365.
                float left = outSelectionRectF.right - _clipHArrowBitmap.get().getWidth()
                        - paint.getStrokeWidth();
                float top = outSelectionRectF.bottom - _clipHArrowBitmap.get().getHeight()
                        - paint.getStrokeWidth();

                canvas.drawBitmap(_clipHArrowBitmap.get(), left, top, new Paint());
            }
        } else {
            paint = _paintVSelectInner;
            if (_clipVArrowBitmap.loaded()) {
                float left = outSelectionRectF.right - _clipVArrowBitmap.get().getWidth()
                        - paint.getStrokeWidth();
                float top = outSelectionRectF.bottom - _clipVArrowBitmap.get().getHeight()
                        - paint.getStrokeWidth();

                canvas.drawBitmap(_clipVArrowBitmap.get(), left, top, new Paint());
            }

        }

        // For a 5 px stroke, the left line is centered at left + 2.5 and covers left to left + 5,
        // so the outer edge of the stroke meets the rectangle edge.
        canvas.drawLine(outSelectionRectF.left + paint.getStrokeWidth() / 2, outSelectionRectF.top,
                outSelectionRectF.left + paint.getStrokeWidth() / 2, outSelectionRectF.bottom, paint);
        canvas.drawLine(outSelectionRectF.right - paint.getStrokeWidth() / 2,
                outSelectionRectF.top, outSelectionRectF.right - paint.getStrokeWidth() / 2,
                outSelectionRectF.bottom, paint);
        canvas.drawLine(outSelectionRectF.left, outSelectionRectF.top + paint.getStrokeWidth() / 2,
                outSelectionRectF.right, outSelectionRectF.top + paint.getStrokeWidth() / 2, paint);
        canvas.drawLine(outSelectionRectF.left,
                outSelectionRectF.bottom - paint.getStrokeWidth() / 2, outSelectionRectF.right,
                outSelectionRectF.bottom - paint.getStrokeWidth() / 2, paint);

        // A white paint marks the active selection, or the only one, and only that selection gets
        // the nine-patch shadow and the four corner handles.
        if (paint.getColor() == Color.WHITE) {

            NinePatchDrawable shadow = (NinePatchDrawable) getResources().getDrawable(R.drawable.afdpreaderengine_cameracapture_shadow);
            Rect p = new Rect();
            shadow.getPadding(p);

            if (shadow != null) {
                // The shadow bounds grow outward by the nine-patch padding, so the shadow falls
                // outside the selection border.
                shadow.setBounds((int) outSelectionRectF.left - p.left, (int) (outSelectionRectF.top - p.top), (int) outSelectionRectF.right + p.right, (int) (outSelectionRectF.bottom + p.left));
                shadow.draw(canvas);
            }

            // Handles are 10 dp squares centered on each corner.
            int sizeRect = Pixels.convertDipsToPixels(10);

            drawRectAtCenterXY(canvas, outSelectionRectF.left, outSelectionRectF.top, sizeRect,
                    _paintRect);
            drawRectAtCenterXY(canvas, outSelectionRectF.left, outSelectionRectF.bottom, sizeRect,
                    _paintRect);
            drawRectAtCenterXY(canvas, outSelectionRectF.right, outSelectionRectF.top, sizeRect,
                    _paintRect);
            drawRectAtCenterXY(canvas, outSelectionRectF.right, outSelectionRectF.bottom, sizeRect,
                    _paintRect);
        }

    }

    /**
     * Outlines a size-by-size square centered at x, y, with each side inset by half the stroke
     * width. halfSize uses integer division, so a size of 11 draws a 10-pixel square.
     */
    public void drawRectAtCenterXY(Canvas canvas, float x, float y, int size, Paint p) {
        int halfSize = size / 2;
        canvas.drawLine(x - halfSize + p.getStrokeWidth() / 2, y - halfSize, x - halfSize + p.getStrokeWidth() / 2, y + halfSize, p);
        canvas.drawLine(x + halfSize - p.getStrokeWidth() / 2, y - halfSize, x + halfSize - p.getStrokeWidth() / 2, y + halfSize, p);
        canvas.drawLine(x - halfSize, y - halfSize + p.getStrokeWidth() / 2, x + halfSize, y - halfSize + p.getStrokeWidth() / 2, p);
        canvas.drawLine(x - halfSize, y + halfSize - p.getStrokeWidth() / 2, x + halfSize, y + halfSize - p.getStrokeWidth() / 2, p);
    }

    /**
     * Validate asks for storage permission through Dexter before saving, and the context must be
     * an Activity or the cast fails. Cancel only notifies the listener.
     */
    @Override
    public void onClick(View v) {
        if (v == _validateButton) {
            //Check Permission

            Dexter.withActivity((Activity) getContext())

                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)

                    .withListener(new BasePermissionListener() {

                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            // In single-selection mode only the horizontal selection is saved, to
                            // the horizontal path. Otherwise the horizontal one is saved first,
                            // then the vertical one, each with its own listener callback.
                            if (_horizontalSelectionRatio == _verticalSelectionRatio) {
                                takeSnapshot(_saveHFilePath, _selectionViewHorizontal.getSelection());
                            }
                            else {
                                takeSnapshot(_saveHFilePath, _selectionViewHorizontal.getSelection());
                                takeSnapshot(_saveVFilePath, _selectionViewVertical.getSelection());
                            }
                        }

                        // A denial only runs the base listener's handling: nothing is saved and no
                        // listener callback occurs.
                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            super.onPermissionDenied(response);
                        }

                    }).check();
        } else if (v == _cancelButton) {
            if (_onClippingImageViewListener != null)
                _onClippingImageViewListener.onClippingCanceled();
        }
    }

    @Override
    public void onRectUserInteractionStart() {
    }

    @Override
    public void onRectUserInteractionEnd() {
    }

    /**
     * Picks the ratio according to which selection view is asking; any other widget gets an empty
     * rectangle.
     */
    @Override
    public RectF executeApplyLimits(RectSelectionTool widget) {

        if (widget == _selectionViewHorizontal) {
            return applyRatioLimits(_horizontalSelectionRatio, widget);
        } else if (widget == _selectionViewVertical) {
            return applyRatioLimits(_verticalSelectionRatio, widget);
        }

        return new RectF();
    }

    /**
     * Returns a corrected copy of the widget's selection and never modifies the widget itself. A
     * ratio of 0 or less returns the copy unchanged. Otherwise the rectangle is reshaped toward
     * the ratio according to the borders being dragged, then fitted to the available surface or
     * grown to the minimum size.
     */
    public RectF applyRatioLimits(float ratio, RectSelectionTool widget) {

        RectF tempRectF = new RectF(widget.getSelection());

        if (ratio > 0) {

            // These are the pixel changes needed to reach the target ratio, truncated toward zero
            // by the int cast. For example, with a 400x300 selection and ratio 1.5, difwidth = 450
            // - 400 = 50 and difheight = (int)(266.67 - 300) = -33. Both are computed once from
            // the incoming rectangle and reused by the border adjustments below. The surface
            // clamping derives the other side from the ratio instead.
            int difwidth = (int) ((tempRectF.height() * ratio) - tempRectF.width());
            int difheight = (int) ((tempRectF.width() / ratio) - tempRectF.height());

            // Both ratios are rounded to two decimals, so tiny float differences do not trigger a
            // reshape. A 400x300 selection gives 1.33 against a target of 1.50.
            float ratioCalc = (Math.round(((tempRectF.width() / tempRectF.height()) * 100)) / (float) 100);
            float ratioCalc2 = (Math.round((ratio * 100)) / (float) 100);

            if (ratioCalc != ratioCalc2) { // comme d'hab faut savoir ou tu bouges !

                boolean noBorderSelected = false;

                // When a corner is dragged, only one of its two edges moves, so the opposite
                // corner stays fixed. With the top-left corner, a 400x300 selection and ratio 1.5,
                // the target is wider than the current shape, so top -= -33 moves the top down and
                // leaves 400x267.
                if (widget.isLeftBorderSelected() && widget.isTopBorderSelected()) {
                    if (ratio >= tempRectF.width() / tempRectF.height()) {
                        tempRectF.top -= difheight;
                    } else {
                        tempRectF.left -= difwidth;
                    }
                } else if (widget.isRightBorderSelected() && widget.isBottomBorderSelected()) {
                    if (ratio >= tempRectF.width() / tempRectF.height()) {
                        tempRectF.bottom += difheight;
                    } else {
                        tempRectF.right += difwidth;
                    }
                } else if (widget.isLeftBorderSelected() && widget.isBottomBorderSelected()) {
                    if (ratio >= tempRectF.width() / tempRectF.height()) {
                        tempRectF.bottom += difheight;
                    } else {
                        tempRectF.left -= difwidth;
                    }
                } else if (widget.isRightBorderSelected() && widget.isTopBorderSelected()) {
                    if (ratio >= tempRectF.width() / tempRectF.height()) {
                        tempRectF.top -= difheight;
                    } else {
                        tempRectF.right += difwidth;
                    }
                } else if (!widget.isLeftBorderSelected() && !widget.isRightBorderSelected()) {
                    if (!widget.isTopBorderSelected() && !widget.isBottomBorderSelected()) {
                        noBorderSelected = true;
                    } else {
                        // Only a top or bottom edge is held, so width is corrected evenly on both
                        // sides. For example, a difwidth of 50 moves left and right out by 25
                        // each.
                        tempRectF.left -= difwidth / 2;
                        tempRectF.right += difwidth / 2;
                    }
                } else {
                    // A left or right edge is held without a corner, so height is corrected
                    // evenly. Java integer division truncates toward zero, so a difheight of -33
                    // moves top and bottom in by 16 each.
                    tempRectF.top -= difheight / 2;
                    tempRectF.bottom += difheight / 2;
                }

                // In the no-border case nothing has moved yet, so this only confirms the mismatch
                // before the centered reshape below.
                ratioCalc = (Math.round(((tempRectF.width() / tempRectF.height()) * 100)) / (float) 100);

                // No border grabbed: grow the selection around its center
                if (ratioCalc != ratioCalc2 && noBorderSelected && tempRectF.height() != 0) {
                    // A ratio at or above the current width/height means the shape is too tall, so
                    // the height changes by difheight split between top and bottom; otherwise the
                    // width changes by difwidth. The zero-height check above keeps the division
                    // safe.
                    if (ratio >= tempRectF.width() / tempRectF.height()) {
                        tempRectF.top -= difheight / 2;
                        tempRectF.bottom += difheight / 2;
                    } else if (ratio < tempRectF.width() / tempRectF.height()) {
                        tempRectF.left -= difwidth / 2;
                        tempRectF.right += difwidth / 2;
                    }
                }

            }

            // The center is taken after reshaping, so clamping keeps the rectangle where the user
            // left it.
            float centerX = tempRectF.centerX();
            float centerY = tempRectF.centerY();

            // A selection as tall as the surface is pinned to its top and bottom, and its width is
            // derived from the ratio: a surface 800 high with ratio 1.5 yields a 1200-wide
            // rectangle centered on centerX. Width is checked only when the height fits.
            if (tempRectF.height() >= widget.getAvailableSurface().height()) {
                tempRectF.top = widget.getAvailableSurface().top;
                tempRectF.bottom = widget.getAvailableSurface().bottom;

                tempRectF.left = centerX - (tempRectF.height() * ratio) / 2;
                tempRectF.right = centerX + (tempRectF.height() * ratio) / 2;
            } else if (tempRectF.width() >= widget.getAvailableSurface().width()) {
                tempRectF.left = widget.getAvailableSurface().left;
                tempRectF.right = widget.getAvailableSurface().right;

                tempRectF.top = centerY - (tempRectF.width() / ratio) / 2;
                tempRectF.bottom = centerY + (tempRectF.width() / ratio) / 2;
            } else {
                // Below the minimum height, the height is set around the center first, so the
                // width computed next uses the new height. If MIN_SELECT_RECT_SIZE is 195, integer
                // halving gives 97 and a height of 194. With ratio 1.5, each half-width is
                // (int)145.5 = 145.
                if (tempRectF.height() < MIN_SELECT_RECT_SIZE) {
                    tempRectF.top = centerY - MIN_SELECT_RECT_SIZE / 2;
                    tempRectF.bottom = centerY + MIN_SELECT_RECT_SIZE / 2;
                    tempRectF.left = centerX - (int) ((tempRectF.height() * ratio) / 2);
                    tempRectF.right = centerX + (int) ((tempRectF.height() * ratio) / 2);
                } else if (tempRectF.width() < MIN_SELECT_RECT_SIZE) {
                    tempRectF.left = centerX - MIN_SELECT_RECT_SIZE / 2;
                    tempRectF.right = centerX + MIN_SELECT_RECT_SIZE / 2;
                    tempRectF.top = centerY - (int) ((tempRectF.width() / ratio) / 2);
                    tempRectF.bottom = centerY + (int) ((tempRectF.width() / ratio) / 2);
                }
            }
        }

        return tempRectF;
    }

    /**
     * Expresses the selection as fractions of the surface: a surface with left 100 and width 800
     * and a selection with left 300 give 0.25. Returns null for a missing argument, a selection or
     * surface not wider than MIN_SELECT_RECT_SIZE, or a negative left. A null makes
     * updateSelectionRectBounds rebuild the default rectangle.
     */
    public RectF getRelativeSelection(RectF selection, RectF surface) {
        RectF relativeRect;

        if (selection == null || surface == null) {
            relativeRect = null;
        } else {

           if ((selection.width() > MIN_SELECT_RECT_SIZE) && (surface.width() > MIN_SELECT_RECT_SIZE)
                && (surface.left >= 0) && (selection.left >= 0)) {

                relativeRect = new RectF();
                relativeRect.left = (selection.left - surface.left) / (surface.width());
                relativeRect.right = (selection.right - surface.left) / (surface.width());
                relativeRect.top = (selection.top - surface.top) / (surface.height());
                relativeRect.bottom = (selection.bottom - surface.top) / (surface.height());

            } else
                relativeRect = null;

        }

        return relativeRect;
    }

    /**
     * With false, relative positions are captured from the old surfaces before those are replaced,
     * then projected onto the new image bounds. With true, or when capture yields null, each
     * selection is rebuilt as the largest centered ratio-shaped rectangle that fits the bounds,
     * then given applyScaleFactor(0.7f). Both views are redrawn at the end.
     */
    public void updateSelectionRectBounds(final boolean wasLayoutChange) {
        RectF relativeSelectionVertical = null;
        RectF relativeSelectionHorizontal = null;

        if (!wasLayoutChange) {
            relativeSelectionVertical = getRelativeSelection(
                    _selectionViewVertical.getSelection(),
                    _selectionViewVertical.getAvailableSurface());

            relativeSelectionHorizontal = getRelativeSelection(
                    _selectionViewHorizontal.getSelection(),
                    _selectionViewHorizontal.getAvailableSurface());

        }

        Rect boundsRect = createRectWithViewBounds();

        // Updates horizontal and vertical selection
        _selectionViewHorizontal.setAvailableSurface(boundsRect);
        _selectionViewVertical.setAvailableSurface(boundsRect);

        // -----------------------------------------------------------------------------------------
        // -- Vertical Selection Position
        // -----------------------------------------------------------------------------------------

        RectF selectionSurface;

        float vRatio;

        // vRatio is chosen so that width / vRatio or height / vRatio gives the side that matches
        // the ratio. On 1000x500 bounds (aspect 2), ratio 3 fills the width with height 333 at top
        // offset 83. Ratio 0.75 uses a vRatio of 1.333, fills the height, and gives width 375 at
        // left offset 312.
        if (_verticalSelectionRatio >= ((float) boundsRect.width() / (float) boundsRect.height()))
            vRatio = _verticalSelectionRatio;
        else
            vRatio = 1 / _verticalSelectionRatio;

        int relativeSelectionVerticalLeft;
        int relativeSelectionVerticalTop;
        int relativeSelectionVerticalRight;
        int relativeSelectionVerticalBottom;

        if (relativeSelectionVertical == null) {

            // init our Rectangle
            if (_verticalSelectionRatio >= ((float) boundsRect.width() / (float) boundsRect.height())) {

                relativeSelectionVerticalLeft = boundsRect.left;
                relativeSelectionVerticalTop = boundsRect.top + (int) (((float) boundsRect.height() - (float) boundsRect.width() / vRatio) / 2);
                relativeSelectionVerticalRight = relativeSelectionVerticalLeft + boundsRect.width();
                relativeSelectionVerticalBottom = (int) (relativeSelectionVerticalTop + (float) boundsRect.width() / vRatio);

            } else {

                relativeSelectionVerticalLeft = boundsRect.left + (int) (((float) boundsRect.width() - (float) boundsRect.height() / vRatio) / 2);
                relativeSelectionVerticalTop = boundsRect.top;
                relativeSelectionVerticalRight = (int) (relativeSelectionVerticalLeft + (float) boundsRect.height() / vRatio);
                relativeSelectionVerticalBottom = relativeSelectionVerticalTop + boundsRect.height();

            }

        } else {

            // The surface was already replaced above, so the fractions are scaled by the new
            // bounds: a fraction of 0.25 on a 600-wide surface at left 0 gives 150.
            selectionSurface = _selectionViewVertical.getAvailableSurface();

            relativeSelectionVerticalLeft = boundsRect.left + (int) (selectionSurface.width() * relativeSelectionVertical.left);
            relativeSelectionVerticalTop = boundsRect.top + (int) (selectionSurface.height() * relativeSelectionVertical.top);
            relativeSelectionVerticalRight = boundsRect.left + (int) (selectionSurface.width() * relativeSelectionVertical.right);
            relativeSelectionVerticalBottom = boundsRect.top + (int) (selectionSurface.height() * relativeSelectionVertical.bottom);

        }

        _selectionViewVertical.setSelection(new Rect(relativeSelectionVerticalLeft,
                relativeSelectionVerticalTop, relativeSelectionVerticalRight, relativeSelectionVerticalBottom));

        // Only a freshly built default rectangle is shrunk; restored positions keep their
        // proportional size.
        if (relativeSelectionVertical == null)
            _selectionViewVertical.applyScaleFactor(0.7f);
        // --------------------------------------------------------------------------------------------
        // -- Horizontal Selection Position
        // --------------------------------------------------------------------------------------------

        float hRatio;
        int relativeSelectionHorizontalLeft;
        int relativeSelectionHorizontalTop;
        int relativeSelectionHorizontalRight;
        int relativeSelectionHorizontalBottom;

        // Same fitting rule as the vertical selection, applied with the horizontal ratio.
        if (_horizontalSelectionRatio >= ((float) boundsRect.width() / (float) boundsRect.height()))
            hRatio = _horizontalSelectionRatio;
        else
            hRatio = 1 / _horizontalSelectionRatio;

        if (relativeSelectionHorizontal == null) {
            if (_horizontalSelectionRatio >= ((float) boundsRect.width() / (float) boundsRect.height())) {

                relativeSelectionHorizontalLeft = boundsRect.left;
                relativeSelectionHorizontalTop = boundsRect.top + (int) (((float) boundsRect.height() - (float) boundsRect.width() / hRatio) / 2);
                relativeSelectionHorizontalRight = relativeSelectionHorizontalLeft + boundsRect.width();
                relativeSelectionHorizontalBottom = (int) (relativeSelectionHorizontalTop + (float) boundsRect.width() / hRatio);

            } else {
                relativeSelectionHorizontalLeft = boundsRect.left + (int) (((float) boundsRect.width() - (float) boundsRect.height() / hRatio) / 2);
                relativeSelectionHorizontalTop = boundsRect.top;
                relativeSelectionHorizontalRight = (int) (relativeSelectionHorizontalLeft + (float) boundsRect.height() / hRatio);
                relativeSelectionHorizontalBottom = relativeSelectionHorizontalTop + boundsRect.height();

            }

        } else {

            selectionSurface = _selectionViewHorizontal.getAvailableSurface();

            relativeSelectionHorizontalLeft = boundsRect.left + (int) (selectionSurface.width() * relativeSelectionHorizontal.left);
            relativeSelectionHorizontalTop = boundsRect.top + (int) (selectionSurface.height() * relativeSelectionHorizontal.top);
            relativeSelectionHorizontalRight = boundsRect.left + (int) (selectionSurface.width() * relativeSelectionHorizontal.right);
            relativeSelectionHorizontalBottom = boundsRect.top + (int) (selectionSurface.height() * relativeSelectionHorizontal.bottom);

        }

        _selectionViewHorizontal.setSelection(new Rect(relativeSelectionHorizontalLeft,
                relativeSelectionHorizontalTop, relativeSelectionHorizontalRight, relativeSelectionHorizontalBottom));

        if (relativeSelectionHorizontal == null)
            _selectionViewHorizontal.applyScaleFactor(0.7f);

        // ---------------------------------------------------------------------------------------------
        _selectionViewVertical.invalidate();
        _selectionViewHorizontal.invalidate();

    }

    /**
     * Returns the on-screen rectangle of the displayed image in this layout's coordinates. Without
     * a drawable or matrix, it falls back to the full display size. Otherwise the matrix scale
     * entries times the intrinsic size give the drawn size, which is centered in the picture
     * view's frame: a 2000x1500 image at scale 0.54 in a 1080x1500 view gives 1080x810 at top 345.
     * The matrix translation is not read.
     */
    protected Rect createRectWithViewBounds() {
        float[] values = new float[9];
        Rect result;
        Matrix matrix;

        Drawable drawable = _pictureView.getDrawable();
        matrix = _pictureView.getImageMatrix();

        if (matrix == null || drawable == null) {

            result = new Rect(0, 0, DeviceUtils.getDisplaySize(getContext()).x, DeviceUtils
                    .getDisplaySize(getContext()).y);

        } else {

            matrix.getValues(values);
            drawable.copyBounds(new Rect());

            int drawableRealHeight = (int) (values[4] * drawable.getIntrinsicHeight());
            int drawableRealWidth = (int) (values[0] * drawable.getIntrinsicWidth());
            int left = _pictureView.getLeft() + (_pictureView.getWidth() - drawableRealWidth) / 2;
            int top = _pictureView.getTop() + (_pictureView.getHeight() - drawableRealHeight) / 2;

            result = new Rect(left, top, left + drawableRealWidth, top + drawableRealHeight);

        }
        return result;
    }

    /**
     * A selection view that can be paired with a partner. Its touches, scrolls and bound
     * corrections are mirrored onto the partner, so both rectangles move and scale together.
     */
    public class RectSelectionView extends RectSelectionTool {

        /**
         * Set when a scroll begins with no active selection. The next touch event then skips
         * forwarding and movement tracking, and clears the flag.
         */
        protected boolean _dontDispatchScroll;
        protected RectSelectionView _rectViewWhichCatchGesture;

        public RectSelectionView(Context context) {
            super(context);
        }

        public RectSelectionView(Context context, Rect availableSurface,
                                 Rect initialRect, RectSelectionToolListener selectionToolListener) {
            super(context, availableSurface, initialRect, selectionToolListener);
        }

        public RectSelectionView(Context context, Rect availableSurface,
                                 Rect initialRect, RectSelectionToolListener selectionToolListener, RectSelectionView rectViewWhichCatchGesture) {
            this(context, availableSurface, initialRect, selectionToolListener);
            _rectViewWhichCatchGesture = rectViewWhichCatchGesture;
        }

        /**
         * The view's own gesture handling runs first. The event is then forwarded through
         * onDispatchedTouchEvent, which calls the base handler directly so the partner does not
         * forward it again. The partner's result is OR-ed into the return value.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean result;
            result = super.onTouchEvent(event);

            if (_rectViewWhichCatchGesture != null && !_dontDispatchScroll) {

                moveSelectionElement();
                result |= _rectViewWhichCatchGesture.onDispatchedTouchEvent(event);

            } else if (_dontDispatchScroll) {

                _dontDispatchScroll = false;

            } else if (!(_dontDispatchScroll)) {
                moveSelectionElement();
            }

            return result;
        }

        /**
         * After this selection is clamped to its surface, this selection's center is passed to the
         * partner's setRectCenter, so the two stay centered on the same point.
         */
        @Override
        protected void boundToAvailableSurface(boolean proportional) {

            super.boundToAvailableSurface(proportional);

            if (_rectViewWhichCatchGesture != null) {
                _rectViewWhichCatchGesture.setRectCenter(getSelection().centerX(), getSelection().centerY());
            }

        }

        /**
         * The width before and after the base scroll handling gives the factor passed to the
         * partner's applyScaleFactor: 400 growing to 440 scales the partner by 1.1. The partner is
         * then clamped to its own surface.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            float previousSelectionSize;
            boolean result;

            if (!hasActiveSelection()) {

                _dontDispatchScroll = true;
                previousSelectionSize = 0;

            } else {

                previousSelectionSize = getSelection().width();

            }

            result = super.onScroll(e1, e2, distanceX, distanceY);

            if (hasActiveSelection() && _rectViewWhichCatchGesture != null) {

                float newSelectionSize;
                float scaleFactor;

                newSelectionSize = getSelection().width();

                scaleFactor = newSelectionSize / previousSelectionSize;

                _rectViewWhichCatchGesture.applyScaleFactor(scaleFactor);
                _rectViewWhichCatchGesture.boundToAvailableSurface(false);
            }

            return result;
        }
        /**
         * Entry point for forwarded events: it bypasses this class's onTouchEvent, so forwarding
         * never loops back.
         */
        public boolean onDispatchedTouchEvent(MotionEvent event) {
            return super.onTouchEvent(event);
        }

        public RectSelectionView getRectViewWhichCacthGesture() {
            return _rectViewWhichCatchGesture;
        }

        public void setRectViewWhichCacthGesture(RectSelectionView rectViewWhichCacthGesture) {
            this._rectViewWhichCatchGesture = rectViewWhichCacthGesture;
        }

        /**
         * Acts only in two-selection mode. It records the orientation in which the user moved a
         * selection, which the show*SelectionView methods read to stop pairing the other
         * selection.
         */
        private void moveSelectionElement() {
            if (_horizontalSelectionRatio != _verticalSelectionRatio) {
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    _movedInPortaitOrientation = true;
                else if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    _movedInLandscapeOrientation = true;

            }
        }
    }

    /**
     * Implemented by the host. onClippingSaved fires once per file written, so twice in
     * two-selection mode, and onClippingCanceled fires on the cancel button.
     */
    interface OnClippingImageViewListener {
        void onClippingSaved(String snapShotFilePath);

        void onClippingCanceled();
    }
}
