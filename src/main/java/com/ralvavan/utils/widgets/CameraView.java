/*
 * Shows a live camera preview on a TextureView through the android.hardware.Camera API. The view
 * installs its own surface listener: when the texture becomes available it opens the camera of the
 * chosen facing and starts the preview on it. When the texture is destroyed it releases the
 * camera, so a camera is held only while the surface exists. A listener given to
 * setSurfaceTextureListener is called after each of these steps. switchBetweenCamera flips the
 * facing and reopens on the current surface, and takePicture writes the JPEG bytes to a file,
 * reports the path and restarts the preview.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Camera preview on a TextureView, able to switch between the back and front cameras and to take
 * pictures. The camera is opened while the surface exists.
 */
@SuppressWarnings("deprecation")
public class CameraView extends TextureView {

    private static final String LOG_TAG = "CameraView";

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Told of the pictures and videos taken.
     */
    public interface OnCameraViewListener {

        void onPictureTaken(String picturePath);

        void onPictureTaken(String picturePath, Bitmap pictureBitmap);

        void onVideoRecorded(String videoPath);
    }

    private Camera _camera;
    /**
     * Facing wanted, not a camera index; findCamera turns it into an index each time a camera is
     * opened.
     */
    private int _cameraType = Camera.CameraInfo.CAMERA_FACING_BACK;
    private SurfaceTextureListener _externalListener;
    private OnCameraViewListener _listener;

    public CameraView(Context context) {
        super(context);
        init();
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // super is used because the override below only stores the caller's listener; this
        // internal listener is the one the TextureView actually calls.
        super.setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                startPreview(surface);
                if (_externalListener != null) {
                    _externalListener.onSurfaceTextureAvailable(surface, width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if (_externalListener != null) {
                    _externalListener.onSurfaceTextureSizeChanged(surface, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                releaseCamera();
                if (_externalListener != null) {
                    _externalListener.onSurfaceTextureDestroyed(surface);
                }
                // Returning true lets the TextureView release the SurfaceTexture; the camera has
                // already stopped using it.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                if (_externalListener != null) {
                    _externalListener.onSurfaceTextureUpdated(surface);
                }
            }
        });
    }

    /**
     * The listener is told of the surface events after the view's own handling.
     */
    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        _externalListener = listener;
    }

    public void setOnCameraViewListener(OnCameraViewListener listener) {
        _listener = listener;
    }

    /**
     * The camera shown: {@link Camera.CameraInfo#CAMERA_FACING_BACK} or FRONT.
     */
    public int getCameraType() {
        return _cameraType;
    }

    private void startPreview(SurfaceTexture surface) {
        try {
            // Any open camera is released first, which lets switchBetweenCamera reopen on the same
            // surface.
            releaseCamera();
            _camera = Camera.open(findCamera(_cameraType));
            if (_camera == null) {
                return;
            }
            _camera.setPreviewTexture(surface);
            _camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(LOG_TAG, "Cannot start the camera", e);
            releaseCamera();
        }
    }

    /**
     * Returns the first camera with the given facing, else index 0. On a device with only a front
     * camera, asking for the back one opens camera 0.
     */
    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    private void releaseCamera() {
        if (_camera != null) {
            try {
                // stopPreview can throw on a camera whose preview is not running; release must
                // still happen.
                _camera.stopPreview();
            } catch (RuntimeException e) {
                // already stopped
            }
            _camera.release();
            _camera = null;
        }
    }

    /**
     * Shows the other camera, when the device has two.
     */
    public void switchBetweenCamera() {
        // With fewer than two cameras the facing stays unchanged.
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        _cameraType = _cameraType == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        // Without a surface only the facing changes; the matching camera opens when the surface
        // becomes available.
        if (getSurfaceTexture() != null) {
            startPreview(getSurfaceTexture());
        }
    }

    /**
     * Largest size of the preview ratio of the camera fitting in the size given.
     *
     * @param fit true: inside the size; false: covering it
     */
    public Point getPerfectSizeLayout(Point available, int cameraType, boolean fit) {
        // 4:3 is used when no camera is open or its parameters cannot be read.
        float ratio = 4f / 3f;
        if (_camera != null) {
            try {
                Camera.Size size = _camera.getParameters().getPreviewSize();
                // the preview is in landscape: width over height of the portrait view is reversed
                ratio = size.width * 1f / size.height;
            } catch (RuntimeException e) {
                Log.e(LOG_TAG, "Cannot read the preview size", e);
            }
        }
        // Example: available 1080x1700 (portrait) and preview 1280x720 give ratio 1.777 and
        // viewRatio 0.5625; height = 1080/0.5625 = 1920.
        boolean portrait = available.y > available.x;
        float viewRatio = portrait ? 1f / ratio : ratio;
        int width = available.x;
        // Adding 0.5 before truncation rounds positive sizes to the nearest pixel.
        int height = (int) (width / viewRatio + 0.5f);
        // With fit, a box taller than available is shrunk to its height, e.g. 1920 > 1700 gives
        // 1700x956. Without fit, a box too short is raised to the full height, so its width grows
        // past available.x and the box covers the area.
        if (fit ? height > available.y : height < available.y) {
            height = available.y;
            width = (int) (height * viewRatio + 0.5f);
        }
        return new Point(width, height);
    }

    /**
     * Takes a picture into the file of the path (a new media file when empty).
     *
     * @param withBitmap also give the decoded picture to the listener
     */
    public void takePicture(String path, final OnCameraViewListener listener, final boolean withBitmap) {
        // With no open camera there is no picture and no callback.
        if (_camera == null) {
            return;
        }
        // The file is chosen before shooting; a null or empty path gives a new timestamped file in
        // the public pictures folder.
        final File file = (path == null || path.length() == 0) ? getOutputMediaFile(MEDIA_TYPE_IMAGE) : new File(path);
        _camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // A listener passed to this call wins over the one set on the view; with neither,
                // the file is still written.
                OnCameraViewListener target = listener != null ? listener : _listener;
                try {
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        // Parent folders are created so that a path inside a new folder can be
                        // written.
                        parent.mkdirs();
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(data);
                    } finally {
                        // The stream is closed even when the write fails, and the IOException then
                        // skips the listener.
                        out.close();
                    }
                    if (target != null) {
                        if (withBitmap) {
                            // BitmapFactory returns null for bytes it cannot decode, so the bitmap
                            // given to the listener may be null.
                            target.onPictureTaken(file.getAbsolutePath(), BitmapFactory.decodeByteArray(data, 0, data.length));
                        } else {
                            target.onPictureTaken(file.getAbsolutePath());
                        }
                    }
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Cannot save the picture", e);
                }
                try {
                    // The camera stops its preview after a picture, so it is restarted here; on a
                    // released camera this throws and is ignored.
                    camera.startPreview();
                } catch (RuntimeException e) {
                    // the view is gone
                }
            }
        });
    }

    /**
     * A new file of the pictures folder for a picture (MEDIA_TYPE_IMAGE) or a video.
     */
    public static File getOutputMediaFile(int type) {
        // The Camera folder under the public pictures directory is created when missing.
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // Timestamp to the millisecond with Locale.US digits keeps names distinct for shots in the
        // same second. Any type other than MEDIA_TYPE_VIDEO gets an IMG_ name ending in .jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(directory, (type == MEDIA_TYPE_VIDEO ? "VID_" + timeStamp + ".mp4" : "IMG_" + timeStamp + ".jpg"));
    }
}
