/*
 * Builds the camera screen as a FrameLayout: a full-size CameraView preview plus a right-hand
 * panel of switch, gallery and capture buttons. Construction runs in a fixed order (views, layout
 * params, listeners, then adding children) because later steps read ids and objects created by
 * earlier ones. While the host activity is held in landscape, an OrientationEventListener turns
 * device tilt into quarter-turn angles that are animated on the three buttons so they stay
 * upright. One-off global layout listeners replay the stored angle after layout, and clicks switch
 * cameras, open the gallery picker or take a picture.
 */
package com.ralvavan.dp.reader.layoutelements.cameracapture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.widgets.CameraView;

/**
 * The buttons panel sits at the top right, fills the height and wraps its width; the preview is
 * resized and centred once its surface exists.
 */
@SuppressLint("NewApi")
public class CameraViewer extends FrameLayout implements View.OnClickListener, TextureView.SurfaceTextureListener {

    // ///////////////////////
    // ATTRIBUTES
    // ///////////////////////
    protected CameraView _cameraView;
    /**
     * Children are the three buttons; its padding is 5 dp on every side.
     */
    protected RelativeLayout _buttonsPanel;
    protected Button _switchButton, _captureButton, _galleryButton;
    protected LayoutParams _cameraLayoutParams;
    protected LayoutParams _buttonsPanelLayoutParams;
    protected RelativeLayout.LayoutParams _switchButtonLayoutParams, _galleryButtonLayoutParams, _captureButtonLayoutParams;
    protected OrientationEventListener _orientationEventListener;
    protected CameraView.OnCameraViewListener _onCameraViewListener;

    /**
     * 0 when the current display size and rotation show a landscape natural orientation, otherwise
     * 90; it is added to each sensor reading.
     */
    protected int _initialRotate;
    /**
     * Last settled button angle, one of 0, -90, 90, 180 or -180 from
     * applyOrientationTransformationFinalValue; its sign picks the animation direction.
     */
    protected int _lastOrientationRotation;
    protected String _captureFilePath;
    /**
     * Set by the global layout listeners so the next orientation event re-rotates the buttons even
     * when the quadrant has not changed.
     */
    protected boolean _forceOrientationRefresh;

    /**
     * Duration in milliseconds of each button rotation.
     */
    public static final int DEFAULT_ROTATE_ANIMATION_DURATION = 300;

    // ///////////////////////
    // CONSTRUCTOR
    // ///////////////////////
    public CameraViewer(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        initComponent();
    }

    public CameraViewer(Context context, AttributeSet set) {
        super(context, set);
        initComponent();
    }

    public CameraViewer(Context context) {
        super(context);
        initComponent();
    }

    /**
     * Order matters: the gallery id is set before the layout rules refer to it, and the
     * orientation listener exists before the first layout calls it.
     */
    public void initComponent() {
        //create Internal component
        createInternalComponents();

        //create layout params
        createInternalLayoutParams();

        //set Listeners
        createInternalListeners();

        //add View to the view Hierarchy
        addInternalViews();
    }

    public void createInternalComponents() {

        _cameraView = new CameraView(getContext());
        _buttonsPanel = new RelativeLayout(getContext());

        _switchButton = new Button(getContext());
        _captureButton = new Button(getContext());
        _galleryButton = new Button(getContext());

        // Each button gets a touch listener built from the same grey SRC_ATOP filter.
        _switchButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xFF999999, PorterDuff.Mode.SRC_ATOP)));
        _captureButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xFF999999, PorterDuff.Mode.SRC_ATOP)));
        _galleryButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xFF999999, PorterDuff.Mode.SRC_ATOP)));

        // Registered before the orientation listener exists; these callbacks only fire after
        // layout, by which time createInternalListeners has run.
        initViewTreeObservers();

        int margin = Pixels.convertDipsToPixels(5);
        // The id is needed because on tablets the switch button is placed below the gallery button
        // by id.
        _galleryButton.setId(R.id.afdpreaderengine_cameracapture_gallerycamera_button);
        _buttonsPanel.setBackgroundColor(getResources().getColor(R.color.afdpreaderengine_cameracapture_button_panel_color));
        _buttonsPanel.setPadding(margin, margin, margin, margin);

        AQViewUtils.setBackgroundDrawable(_switchButton, getResources().getDrawable(R.drawable.afau_cameracapture_switch_button));
        AQViewUtils.setBackgroundDrawable(_captureButton, getResources().getDrawable(R.drawable.afau_cameracapture_capture_button));
        AQViewUtils.setBackgroundDrawable(_galleryButton, getResources().getDrawable(R.drawable.afau_cameracapture_gallery_button));

        // With at most one camera, the switch button's background is greyed and its touch listener
        // is rebuilt from two identical grey filters.
        if (Camera.getNumberOfCameras() <= 1) {
            _switchButton.getBackground().setColorFilter(0xFF999999, PorterDuff.Mode.SRC_ATOP);
            _switchButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xFF999999, PorterDuff.Mode.SRC_ATOP), new PorterDuffColorFilter(0xFF999999, PorterDuff.Mode.SRC_ATOP)));
        }
    }

    public void createInternalLayoutParams() {
        _cameraLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _buttonsPanelLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _buttonsPanelLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        _switchButtonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _galleryButtonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _captureButtonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Tablets stack switch directly under gallery at the top; phones put gallery at the top
        // and switch at the bottom, with capture centred either way.
        if (isTablet(getContext())) {
            _galleryButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            _galleryButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            _switchButtonLayoutParams.addRule(RelativeLayout.BELOW, _galleryButton.getId());
            _switchButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            _galleryButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            _galleryButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            _switchButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            _switchButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        _captureButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    public void addInternalViews() {
        _buttonsPanel.addView(_switchButton, _switchButtonLayoutParams);
        _buttonsPanel.addView(_galleryButton, _galleryButtonLayoutParams);
        _buttonsPanel.addView(_captureButton, _captureButtonLayoutParams);

        // The preview is added first so the buttons panel draws over it.
        addView(_cameraView, _cameraLayoutParams);
        addView(_buttonsPanel, _buttonsPanelLayoutParams);
    }

    public void createInternalListeners() {
        _cameraView.setSurfaceTextureListener(this);

        _switchButton.setOnClickListener(this);
        _galleryButton.setOnClickListener(this);
        _captureButton.setOnClickListener(this);

        createOrientationListener();
    }

    public void createOrientationListener() {

        // Two separate display-size lookups; width and height are compared with the rotation index
        // below.
        int width = DeviceUtils.getDisplaySize(getContext()).x;
        int height = DeviceUtils.getDisplaySize(getContext()).y;
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        // The rotation constants 0 to 3 stand for 0, 90, 180 and 270 degrees, so an even index
        // means the natural orientation or its flip. Example: a portrait-natural phone in
        // landscape reports width 1920, height 1080 and rotation 1; neither clause holds, so
        // _initialRotate is 90.
        if ((width > height && rotation % 2 == 0) || (width < height && rotation % 2 != 0)) {
            _initialRotate = 0;
        } else {
            _initialRotate = 90;
        }

        if ((((Activity) getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ||
                ((Activity) getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            _orientationEventListener = new OrientationEventListener(getContext()) {

                public void onOrientationChanged(int orientation) {
                    // The sensor passes degrees from 0 to 359 or -1 when unknown; values of 0 or
                    // below are skipped. The buttons animate only when the settled quadrant
                    // changes, or when a refresh is forced. Sums of 361 to 449 (for example 90 +
                    // 300) fall through to the last branch and keep the current angle.
                    if (orientation > 0 && (_lastOrientationRotation != applyOrientationTransformationFinalValue(_initialRotate + orientation)
                            || _forceOrientationRefresh)) {

                        _forceOrientationRefresh = false;

                        // The animation target may be ±270 so the turn takes the short way from
                        // the current angle.
                        rotateView(_switchButton, _lastOrientationRotation, applyOrientationTransformation(_initialRotate + orientation), DEFAULT_ROTATE_ANIMATION_DURATION);
                        rotateView(_galleryButton, _lastOrientationRotation, applyOrientationTransformation(_initialRotate + orientation), DEFAULT_ROTATE_ANIMATION_DURATION);
                        rotateView(_captureButton, _lastOrientationRotation, applyOrientationTransformation(_initialRotate + orientation), DEFAULT_ROTATE_ANIMATION_DURATION);

                        //final value of the orientation is applied
                        _lastOrientationRotation = applyOrientationTransformationFinalValue(orientation + _initialRotate);
                        // Stores the normalised angle (±270 becomes 90 or -90) so the next
                        // comparison and sign checks work from one of five values.
                        requestLayout();
                        invalidate();
                    }
                }
            };
            _orientationEventListener.enable();
        }
    }

    private void initViewTreeObservers() {
        // Each button gets its own listener with its own once-only flag, so the replay can run up
        // to three times.
        _switchButton.getViewTreeObserver().addOnGlobalLayoutListener(createGlobalListnerForButtons());
        _galleryButton.getViewTreeObserver().addOnGlobalLayoutListener(createGlobalListnerForButtons());
        _captureButton.getViewTreeObserver().addOnGlobalLayoutListener(createGlobalListnerForButtons());
    }

    @SuppressWarnings("deprecation")
    public ViewTreeObserver.OnGlobalLayoutListener createGlobalListnerForButtons() {
        return new ViewTreeObserver.OnGlobalLayoutListener() {

            boolean _isShown = false;

            @Override
            public void onGlobalLayout() {
                // The flag makes each listener act only on its first layout; it stays registered
                // afterwards.
                if (!_isShown) {
                    _isShown = true;
                    _forceOrientationRefresh = true;
                    // Feeds the stored angle back in as a sensor reading with the refresh forced.
                    // This has an effect only while the stored angle is positive, because of the
                    // orientation > 0 guard.
                    _orientationEventListener.onOrientationChanged(_lastOrientationRotation);
                }
            }
        };
    }

    public void rotateView(View av, int from, int to, int animationDuration) {
        // Views not attached or not visible are left alone; their angle is still recorded by the
        // caller.
        if (av.getParent() == null || !av.isShown())
            return;

        // The pivot is in absolute pixels, so before layout it is 0,0; that is one reason the
        // rotation is replayed after the first layout.
        final int centerX = av.getWidth() / 2;
        final int centerY = av.getHeight() / 2;

        RotateAnimation rotateAnimation = new RotateAnimation(from, to, centerX, centerY);
        rotateAnimation.setDuration(animationDuration);
        // fillAfter keeps the button at its final angle, because a view animation does not change
        // the view's own rotation.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                //nothing to do
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //nothing to do
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                requestLayout();
                invalidate();
            }
        });

        av.startAnimation(rotateAnimation);

    }

    /**
     * Maps a reading to the quarter-turn animation target, choosing the sign from the current
     * angle. Example: current 180 and reading 100 give 270, a 90° turn rather than 270° back to
     * -90. Readings of 0 to 44 or 316 to 360 give 0, negatives give 0, and anything else keeps the
     * current angle.
     */
    public int applyOrientationTransformation(int orientation) {
        if ((orientation < 45 && orientation >= 0) || (orientation > 315 && orientation < 361))
            return 0;
        else if (orientation >= 45 && orientation < 135) {
            if (_lastOrientationRotation <= 0)
                return -90;
            else
                return 270;
        } else if (orientation >= 135 && orientation < 225) {
            if (_lastOrientationRotation > 0)
                return 180;
            else
                return -180;
        } else if (orientation >= 225 && orientation < 315) {
            if (_lastOrientationRotation >= 0)
                return 90;
            else
                return -270;
        } else if (orientation < 0) {
            return 0;
        } else
            return _lastOrientationRotation;
    }

    /**
     * Same quadrants as applyOrientationTransformation but settles on -90 or 90 for the side
     * quadrants, so the stored angle never becomes ±270. Only the upside-down quadrant keeps its
     * sign, so 180 and -180 both remain possible.
     */
    public int applyOrientationTransformationFinalValue(int orientation) {
        if ((orientation < 45 && orientation >= 0) || (orientation > 315 && orientation < 361))
            return 0;
        else if (orientation >= 45 && orientation < 135) {
            return -90;
        } else if (orientation >= 135 && orientation < 225) {
            if (_lastOrientationRotation > 0)
                return 180;
            else
                return -180;
        } else if (orientation >= 225 && orientation < 315) {
            return 90;
        } else if (orientation < 0) {
            return 0;
        } else
            return _lastOrientationRotation;
    }

    public void setOnCameraViewListener(final CameraView.OnCameraViewListener onCameraViewListener) {
        _onCameraViewListener = onCameraViewListener;
    }

    /**
     * Path handed to takePicture; it stays null until this is called.
     */
    public void setCapturePath(String capturePath) {
        _captureFilePath = capturePath;
    }

    /**
     * Counts large and xlarge screen-layout sizes as tablets; this only changes where the switch
     * button is placed.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    // ///////////////////////
    // OVERRIDE METHODS
    // ///////////////////////

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        // The listener is enabled again here, so rotation tracking resumes each time the preview
        // surface is recreated.
        _orientationEventListener.enable();
        Point sizeLayout = new Point(width, height);
        // The CameraView picks a preview size for the surface and current camera. Changing the
        // same params object given to addView and then requesting layout resizes the preview and
        // centres it.
        Point layoutResolution = _cameraView.getPerfectSizeLayout(sizeLayout, _cameraView.getCameraType(), true);
        _cameraLayoutParams.width = layoutResolution.x;
        _cameraLayoutParams.height = layoutResolution.y;
        _cameraLayoutParams.gravity = Gravity.CENTER;
        requestLayout();
        invalidate();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        //nothing to do
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Rotation tracking stops while there is no preview; returning false tells TextureView not
        // to release the SurfaceTexture itself.
        _orientationEventListener.disable();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        //nothing to do
    }

    @Override
    public void onClick(View v) {
        if (_switchButton == v) {
            _cameraView.switchBetweenCamera();
        } else if (_galleryButton == v) {
            // Requires the context to be an Activity; the pick result goes to
            // CameraCaptureActivity.onActivityResult under IMAGE_SELECT.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ((Activity) getContext()).startActivityForResult(intent, CameraCaptureActivity.IMAGE_SELECT);
        } else if (_captureButton == v) {
            // The registered listener, the capture activity, receives the onPictureTaken callbacks
            // for this shot.
            _cameraView.takePicture(_captureFilePath, _onCameraViewListener, true);
        }
    }

}
