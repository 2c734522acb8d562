/*
 * Runs a capture-and-crop screen: a ViewSwitcher holds the camera viewer first and the clipping
 * view after it, and the activity flips between them as images arrive. A camera shot
 * (onPictureTaken) or a gallery pick (onActivityResult) is loaded into the clipping view, which is
 * then shown with sensor rotation allowed. Cancelling clears the image and returns to the
 * landscape-locked camera, and saving finishes the activity. In screenshot mode the camera viewer
 * is never added, so the clipping view is the only child and starts with the screenshot.
 */
package com.ralvavan.dp.reader.layoutelements.cameracapture;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ViewSwitcher;

import com.ralvavan.utils.widgets.CameraView;

import java.io.File;

public class CameraCaptureActivity extends Activity implements CameraView.OnCameraViewListener, ClippingImageView.OnClippingImageViewListener {

    /**
     * Request code CameraViewer uses for its gallery pick; onActivityResult ignores results under
     * any other code.
     */
    public static final int IMAGE_SELECT = 801;

    public static final String EXTRA_HIMAGE_PATH = "horizontalLayoutElementImagePath";
    public static final String EXTRA_VIMAGE_PATH = "VerticalLayoutElementImagePath";
    public static final String EXTRA_LAYOUTELEMENT_VERTICAL_RATIO = "LayoutElementVRatio";
    public static final String EXTRA_LAYOUTELEMENT_HORIZONTAL_RATIO = "LayoutElementHRatio";
    public static final String EXTRA_SCREENSHOT_PATH = "ScreenshotImagePath";
    public static final String EXTRA_SCREENSHOT_ACTION = "callScreenShot";

    private ViewSwitcher _contentView;
    private CameraViewer _cameraView;
    private ClippingImageView _captureView;
    private AlphaAnimation _animVisibilityIn;
    private AlphaAnimation _animVisibilityOut;

    private String _captureHFilePath;
    private String _captureVFilePath;
    private boolean _callScreenShot;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _captureHFilePath = getIntent().getStringExtra(EXTRA_HIMAGE_PATH);
        _captureVFilePath = getIntent().getStringExtra(EXTRA_VIMAGE_PATH);
        _callScreenShot = getIntent().getBooleanExtra(EXTRA_SCREENSHOT_ACTION, false);
        String captureScreenshotPath = getIntent().getStringExtra(EXTRA_SCREENSHOT_PATH);
        // Both ratios default to 0 when the extras are missing.
        float verticalRatio = getIntent().getFloatExtra(EXTRA_LAYOUTELEMENT_VERTICAL_RATIO, 0);
        float horizontalRatio = getIntent().getFloatExtra(EXTRA_LAYOUTELEMENT_HORIZONTAL_RATIO, 0);

        // The camera preview is locked to landscape; sensor rotation is allowed only while an
        // image is being clipped.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        buildAnimations();

        _contentView = new ViewSwitcher(this);
        _contentView.setBackgroundColor(Color.BLACK);

        _cameraView = new CameraViewer(this);
        _cameraView.setOnCameraViewListener(this);

        //Ratio need to be set before setImageUri()

        _captureView = new ClippingImageView(this, verticalRatio, horizontalRatio);
        _captureView.setHFilePath(_captureHFilePath);
        _captureView.setVFilePath(_captureVFilePath);
        _captureView.setOnClippingImageViewListener(this);


        // When screenshot mode is on but the path is empty, neither branch runs, so the clipping
        // view is added with no image.
        if (!_callScreenShot) {
            _contentView.addView(_cameraView);
        } else if (_callScreenShot && !TextUtils.isEmpty(captureScreenshotPath)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

            File captureScreenshot = new File(captureScreenshotPath);
            Uri captureScreenshotUri = Uri.fromFile(captureScreenshot);
            _captureView.setImageUri(captureScreenshotUri);
        }

        // This is index 1 after the camera viewer, or index 0 in screenshot mode, so showing child
        // 0 shows whichever view was added first.
        _contentView.addView(_captureView);

        _contentView.setDisplayedChild(0);

        // The animations must already exist here, which is why buildAnimations runs near the start
        // of onCreate.
        _contentView.setInAnimation(_animVisibilityIn);
        _contentView.setOutAnimation(_animVisibilityOut);

        setContentView(_contentView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        super.onActivityResult(requestCode, resultCode, intentData);

        // Only a successful gallery pick is handled; a cancelled pick or another request leaves
        // the current view as it is.
        if (resultCode != RESULT_OK || requestCode != IMAGE_SELECT) {

            return;
        }

        if (intentData == null) {
            return;
        }

        Uri url = intentData.getData();
        _captureView.setImageUri(url);
        showClippingImageView();
    }

    @Override
    public void onBackPressed() {
        // While the clipping view is shown, Back cancels clipping and returns to the camera
        // instead of closing the activity.
        if (!isCameraViewShown()) {
            onClippingCanceled();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Creates 500 ms fades: the outgoing view speeds up as it fades out and the incoming one slows
     * down as it fades in.
     */
    protected void buildAnimations() {
        _animVisibilityOut = new AlphaAnimation(1.0f, 0.0f);
        _animVisibilityOut.setDuration(500);
        _animVisibilityOut.setInterpolator(new AccelerateInterpolator());

        _animVisibilityIn = new AlphaAnimation(0.0f, 1.0f);
        _animVisibilityIn.setDuration(500);
        _animVisibilityIn.setInterpolator(new DecelerateInterpolator());
    }

    private void showClippingImageView() {
        // Switches only from index 0, so a second image arriving while clipping replaces the image
        // without another transition.
        if (isCameraViewShown()) {
            _contentView.setDisplayedChild(1);
        }

        //let the sensor rotate the screen while the image is shown
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public boolean isCameraViewShown() {
        return _contentView.getDisplayedChild() == 0;
    }


    @Override
    public void onPictureTaken(final String picturePath) {

        // Skips a null path or the path already loaded, so a repeated callback for the same shot
        // does not reload it.
        if (picturePath == null || picturePath.equals(_captureView.getPicturePath()))
            return;

        File capturedImage = new File(picturePath);
        Uri capturedImageUri = Uri.fromFile(capturedImage);
        _captureView.setImageUri(capturedImageUri);

        showClippingImageView();
    }

    @Override
    public void onPictureTaken(final String picturePath, final Bitmap pictureBitmap) {
        // The bitmap variant is ignored without a bitmap; the path is passed along with it.
        if (pictureBitmap == null)
            return;

        _captureView.setImageBitmap(picturePath, pictureBitmap);

        showClippingImageView();
    }

    @Override
    public void onVideoRecorded(final String videoPath) {
    }

    @Override
    public void onClippingCanceled() {
        if (!isCameraViewShown()) {
            // Clears the clipping view with an empty path and null bitmap before going back, so a
            // later shot with the same path is not skipped as a duplicate.
            _captureView.setImageBitmap("", null);
            _contentView.setDisplayedChild(0);

            //lock the camera view back to landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onClippingSaved(String filePath) {
        // Finishes without calling setResult; the saved path is not passed back to the caller.
        finish();
    }
}
