/*
 * Shows an animated image as frames the user steps through by scrolling, loading each frame as a
 * bitmap whose sample size adapts to how quickly frames are requested. The activity reads the
 * frame description from its launching intent and hands it to an inner AsyncImageView subclass. A
 * scroll that comes after the frame interval picks a sample size, moves one frame forward or back
 * with wraparound and loads it. onDrawableVisible then restamps the frame time and releases the
 * lock that gates quality increases, while a delayed runnable reloads the current frame at full
 * resolution once scrolling pauses.
 */
package com.ralvavan.dp.reader.engine.debug;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.draw.LEDraw;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;
import com.github.garlatro.dwiinaar.bitmapmanager.AsyncImageView;
import com.github.garlatro.dwiinaar.bitmapmanager.BitmapCache;

import java.io.File;

public class AnimatedImageViewTest extends Activity {
    public static String LOG_TAG = "AnimatedImageViewTest";

    public static String EXTRA_DESC = "LEAnimatedImageDescription";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra must hold a serialized LEAnimatedImageDescription, or the cast fails.
        AnimatedImageView iv = new AnimatedImageView(this, (LEAnimatedImageDescription) getIntent().getSerializableExtra(EXTRA_DESC));
        setContentView(iv);
    }

    class AnimatedImageView extends AsyncImageView {
        LEDraw.SimpleLock _lock = new LEDraw.SimpleLock(false);

        LEAnimatedImageDescription _desc;
        GestureDetector _detector;
        int _currentFrame = 0;
        long _currentFrameTime = 0;
        int _currentSampleSize = 1;

        /**
         * Reloads the current frame at sample size 1; setFrame reposts it 500 ms ahead on every
         * frame change, so it only runs once scrolling has paused that long.
         */
        Runnable _goHiRes = new Runnable() {
            @Override
            public void run() {
                Log.d("DEBUG", "Running HiRes");
                load(getKey(_currentFrame, 1));
                removeCallbacks(_goHiRes);
            }
        };

        /**
         * Counts increaseQuality calls so that the sample size halves only on every second one.
         */
        int _increaseIgnoreCount = 0;

        public AnimatedImageView(Context context, LEAnimatedImageDescription desc) {
            super(context);
            _detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // getAnimationFrameRate is scaled by 1000 and compared with milliseconds since
                    // the last frame became visible, so 0.1 lets a new frame start 100 ms after
                    // the previous one appeared; earlier scroll events change nothing.
                    if (e2.getEventTime() - _currentFrameTime > _desc.getAnimationFrameRate() * 1000f) {
                        // Quality rises only when _key is null and the lock can be taken, both of
                        // which onDrawableVisible restores for the previous load; otherwise the
                        // sample size doubles.
                        if (_key == null && _lock.tryLock())
                            increaseQuality();
                        else
                            reduceQuality();

                        Log.d("DEBUG", "Current sample size " + _currentSampleSize);
                        // Positive distanceY, a finger moving up, steps forward; mod wraps so
                        // stepping back from frame 0 of 5 gives frame 4.
                        _currentFrame = mod(_currentFrame + (distanceY > 0 ? 1 : -1), _desc.getFileSources().size());
                        setFrame(_currentFrame);
                    }
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }
            });
            _desc = desc;
            // Frame 0 loads at sample size 1 and the frame time starts now, so the first scroll
            // must wait one frame interval.
            setFrame(0);
            _currentFrameTime = SystemClock.uptimeMillis();
        }

        /**
         * Non-negative remainder: mod(-1, 5) is ((-1 % 5) + 5) % 5 = 4, where plain % would give
         * -1.
         */
        public int mod(int n, int m) {
            return ((n % m) + m) % m;
        }

        /**
         * Loads at the current sample size and restarts the 500 ms full-resolution timer.
         */
        public void setFrame(int frame) {
            load(getKey(frame, _currentSampleSize));
            removeCallbacks(_goHiRes);
            postDelayed(_goHiRes, 500);
        }

        private void reduceQuality() {
            // Doubles the sample size, capped at 16: 1, 2, 4, 8, 16.
            _currentSampleSize = Math.min(16, _currentSampleSize << 1);
        }

        private void increaseQuality() {
            _increaseIgnoreCount++;
            // From sample size 4, the first call only sets the count to 1; the second halves the
            // size to 2 and resets the count.
            if (_increaseIgnoreCount > 1) {
                _currentSampleSize = Math.max(1, _currentSampleSize >> 1);
                _increaseIgnoreCount = 0;
            }
        }

        private BitmapCache.Key getKey(int frame, int samplesize) {
            FileSource fs = _desc.getFileSources().get(frame);
            File f = new File(fs.getAbsoluteFilePath());
            // Files named .jpeg or .jpg decode as RGB_565 without alpha; every other file uses
            // ARGB_8888.
            boolean jpeg = f.getName().endsWith(".jpeg") || f.getName().endsWith(".jpg");

            return BitmapCache.reconfigure(BitmapCache.getKey(f),
                    jpeg ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888, samplesize, 0, 0, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // onDown returns true, so the detector claims each gesture from its down event and
            // goes on to report scrolls.
            return _detector.onTouchEvent(event) || super.onTouchEvent(event);
        }

        @Override
        public void onDrawableVisible(BitmapCache.Key key, Drawable bmp, View from) {
            super.onDrawableVisible(key, bmp, from);
            // Restamping here makes the frame interval count from when a frame was shown, and
            // clearing _key and unlocking lets the next scroll raise quality.
            _currentFrameTime = SystemClock.uptimeMillis();
            _default = bmp;
            _key = null;
            _lock.unlock();
        }
    }
}
