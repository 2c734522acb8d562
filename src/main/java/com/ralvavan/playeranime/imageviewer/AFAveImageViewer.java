/*
 * Shows a list of pictures one at a time and moves between them by drag, fling, tap or D-pad. The
 * view lays itself out three viewport-lengths long, with negative margins so only the middle slot
 * shows. The previous, current and next ImageViews are placed in their slots by padding, plus a
 * shared offset _translate. Drags change _translate directly. Releases, flings and keys start an
 * AFAveImageViewerAnimation that eases _translate on its own thread, and its end callback calls
 * next() or previous() to shift _currentIndex and rebuild the trio. Views are built only once both
 * the picture list and a nonzero viewport size are known, whichever of setPictures or
 * setGlobalLayoutParams comes last.
 */
package com.ralvavan.playeranime.imageviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.playeranime.AFAveRunnablePictureLoader;
import com.ralvavan.playeranime.AFAveWorkQueue;
import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playeranime.textmode.AFAveArticleViewer;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.xml.zave.AFAveImageShot;

import java.util.Vector;

/**
 * This class displays a set of pictures in a PlayerAnime article. Pictures can be : - moved to left to get the next
 * picture, - moved to right to get the previous picture.
 */
public class AFAveImageViewer extends FrameLayout
{
    // possible orientations.
    // be carefull : do not change these values
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;

    // possible alignments
    public static final int PREVIOUS = 0;
    /**
     * Alignment of a picture smaller than the viewport along the orientation axis, as used by
     * display(): PREVIOUS puts it against the left/top edge, CENTER centres it and NEXT puts it
     * against the right/bottom edge.
     */
    public static final int CENTER = 1;
    public static final int NEXT = 2;

    Context _context = null;

    /**
     * Chooses the axis used for the layout size, the drag offset, the animation target and the
     * D-pad keys.
     */
    int _orientation = HORIZONTAL;// by default : horizontal

    int _align = CENTER;// by default : centered
    int _viewerHeight = 0;
    int _viewerWidth = 0;
    /**
     * Gap in pixels between adjacent slots; it is counted in the layout size, the negative margins
     * and every slot position.
     */
    int _spaceBetweenPict = 10;
    /**
     * Index in _data of the picture in the middle slot; next() and previous() keep it within
     * 0..size-1.
     */
    int _currentIndex = 0;// first picture
    AFAveImageViewerAnimation _currentAnimation = null;
    /**
     * Offset in pixels added to every trio view's padding; negative values show more of the next
     * picture, positive more of the previous.
     */
    int _translate = 0;
    /**
     * Running drag total that onScroll builds on; it is zeroed whenever an animation starts or the
     * index changes.
     */
    int _previousTranslate = 0;
    int _backgroundColor = 0;
    /**
     * Views for the previous, current and next pictures; slot 0 is null at the first picture and
     * slot 2 at the last.
     */
    ImageView[] _trio = null;
    private Vector<AFAveImageShot> _data = null;
    /**
     * Set when an animation starts; the next display() call does nothing except clear it.
     */
    private boolean hasToIgnoreFrame = false;
    /**
     * Kept from ACTION_DOWN to detect a tap on release; onScroll clears it so a drag is never
     * taken as a tap.
     */
    private MotionEvent _downEvent = null;

    String userLogin;
    boolean drm;


    Handler _myHandler;

    public AFAveImageViewer(Context context, boolean drm, String userLogin) {
        super(context);
        Log.d("PlayerAnime", "ImageViewer instanciation.");
this._context = context;
        this.userLogin = userLogin;
        this.drm = drm;

        _myHandler = new Handler();
        _data = new Vector<AFAveImageShot>();

        // The same detector is fed both by this touch listener and by onTouchEvent, and its
        // listener drives scrolling and flings.
        this.gestureDetector = new GestureDetector(new MyGestureDetector());
        this.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (AFAveImageViewer.this.gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                else {
                    return false;
                }
            }
        });
    }

    // these flags will be used during scroll the viewer
    private static int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    // we create a gesture detector in this class
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;

    /**
     * Define layout params (it'll be generated automatically)
     */
    public void setGlobalLayoutParams(LinearLayout.LayoutParams p) {
        if (p != null) {
            _viewerWidth = p.width;
            _viewerHeight = p.height;
        }

        if (_data.isEmpty()) {
            _viewerHeight = _viewerWidth = 0;
            super.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            return;
        }

        // pictures are together
        if (_orientation != AFAveImageViewer.VERTICAL) {
            MarginLayoutParams mlp = new MarginLayoutParams(_viewerWidth * 3
                    + (_spaceBetweenPict * 2), _viewerHeight);
            mlp.setMargins((-_viewerWidth - _spaceBetweenPict), 0, (-_viewerWidth - _spaceBetweenPict), 0);

            super.setLayoutParams(new LinearLayout.LayoutParams(mlp));
        }
        else {
            MarginLayoutParams mlp = new MarginLayoutParams(_viewerWidth,
                    _viewerHeight * 3 + (_spaceBetweenPict * 2));
            mlp.setMargins(0, (-_viewerHeight - _spaceBetweenPict), 0, (-_viewerHeight - _spaceBetweenPict));

            super.setLayoutParams(new LinearLayout.LayoutParams(mlp));
        }

        // A null p only updates the layout; the views are not rebuilt.
        if (p == null) {
            return;
        }

        if (_data == null) {
            return;
        }

        // The order matters: setViews stores a new ImageView in each shot, resetTrio reads those
        // views and display positions them.
        setViews();

        resetTrio();

        display();

    }

    /**
     * reset viewer params, this method is used when the viewer has to display a new article
     */
    public void reset() {
        _data.removeAllElements();
        _orientation = HORIZONTAL;
        _align = CENTER;
        _viewerHeight = 0;
        _viewerWidth = 0;
        _spaceBetweenPict = 10;
        _currentIndex = 0;// first picture
        _currentAnimation = null;
        _translate = 0;
        _previousTranslate = 0;
        _backgroundColor = 0;

    }

    /**
     * set pictures to be displayed by the viewer
     *
     * @param pictures a vector of AFAveImageShot elements
     */
    public void setPictures(Vector<AFAveImageShot> pictures) {
        // Appends to any pictures already held, so call reset() first to replace the list.
        _data.addAll(pictures);
        // Without a size the views cannot be scaled yet; setGlobalLayoutParams builds them later.
        if (this._viewerHeight != 0 && this._viewerWidth != 0) {
            setViews();
            resetTrio();
            display();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // Remembered so that each ImageView created in setViews gets the same background.
        _backgroundColor = color;
    }

    /**
     * define pictures orientation
     *
     * @param orientation must be VERTICAL or HORIZONTAL
     */
    public void setOrientation(int orientation) {
        if (orientation == VERTICAL) {
            SWIPE_MIN_DISTANCE = 80;
        }
        else {
            SWIPE_MIN_DISTANCE = 120;
        }
        if (orientation != this._orientation) {
            this._orientation = orientation;
            setGlobalLayoutParams(null);
        }
    }

    /**
     * define picture align (center, bottom(resp. right) of top(resp. left))
     *
     * @param align
     */
    public void setAlign(int align) {
        // Takes effect at the next display().
        _align = align;
    }

    /**
     * set ImageView element in the viewer
     */
    private void setViews() {
        if (this._data == null) {
            Log.e("AFAveViewer", " pictures aren't set  !");
            return;
        }

        if (this._data.isEmpty()) {
            return;
        }

        if (this.getChildCount() != 0) {
            removeAllViews();
        }

        for (int i = 0; i < _data.size(); i++) {
            ImageView iv = new ImageView(_context);

            AFAveRunnablePictureLoader loader = new AFAveRunnablePictureLoader(_context, _data.get(i).getImagePath(), drm, userLogin);
            // The context has to be a MainPlayerGL, or this cast throws.
            loader.avePath = ((MainPlayerGL)_context).avePath;
            loader.run();

            byte[] bitmapData = AFAveWorkQueue.getInstance().files.get(_data.get(i).getImagePath());
            Bitmap b = bitmapData == null ? null : BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
            if (b != null) {
                // compare aspect ratios to fit the picture by width or by height
                if ((b.getWidth() * 1.0f / b.getHeight()) >= (_viewerWidth * 1.0f / _viewerHeight)) {
                    iv.setImageBitmap(BitmapUtils.createScaledBitmapNRecycle(b, _viewerWidth, (int) (_viewerWidth * (b.getHeight() * 1.0f / b.getWidth())), true));
                }
                else {
                    iv.setImageBitmap(Bitmap.createScaledBitmap(
                            b,
                            (int) (_viewerHeight * (b.getWidth() * 1.0f) / b.getHeight()), _viewerHeight,
                            true));
                }
            }

            iv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            iv.setBackgroundColor(_backgroundColor);

            // The shot keeps its view so resetTrio can find it by index; the view id is also the
            // index.
            _data.get(i).setImageView(iv);
            iv.setId(i);
            this.addView(iv);
        }

    }

    /**
     * display pictures according with current translate values
     */
    public void display() {
        if (!hasToIgnoreFrame && !_data.isEmpty()) {
            if (_orientation == AFAveImageViewer.VERTICAL) {
                int margin = 0;
                int centerMargin = 0;

                if (_trio[2] != null) {
                    // Views are raised in the order next, current, previous, so the previous one
                    // ends up drawn on top.
                    bringChildToFront(_trio[2]);
                    if (_align == AFAveImageViewer.CENTER) {
                        centerMargin = (_viewerHeight - (_trio[2].getHeight() - _trio[2].getPaddingTop())) / 2;
                    }
                    else if (_align == AFAveImageViewer.PREVIOUS) {
                        centerMargin = 0;

                    }
                    else if (_align == AFAveImageViewer.NEXT) {
                        centerMargin = (_viewerHeight - (_trio[2].getHeight() - _trio[2].getPaddingTop())) - 0;

                    }

                    margin = 2 * _viewerHeight + centerMargin + (2 * _spaceBetweenPict) + _translate;
                    _trio[2].setPadding(0, margin, 0, 0);
                }

                bringChildToFront(_trio[1]);

                if (_align == AFAveImageViewer.CENTER) {
                    centerMargin = (_viewerHeight - (_trio[1].getHeight() - _trio[1].getPaddingTop())) / 2;
                    // This equality holds when the view's height minus its top padding is 0 or, by
                    // integer division, 1; the margin is then replaced by a fixed 59 pixels.
                    if (centerMargin == _viewerHeight / 2) {
                        centerMargin = 59;
                    }
                }
                else if (_align == AFAveImageViewer.PREVIOUS) {
                    centerMargin = 0;

                }
                else if (_align == AFAveImageViewer.NEXT) {
                    centerMargin = (_viewerHeight - (_trio[1].getHeight() - _trio[1].getPaddingTop()));
                }

                margin = _viewerHeight + centerMargin + _spaceBetweenPict + _translate;
                _trio[1].setPadding(0, margin, 0, 0);

                if (_trio[0] != null) {
                    if (_align == AFAveImageViewer.CENTER) {
                        centerMargin = (_viewerHeight - (_trio[0].getHeight() - _trio[0].getPaddingTop())) / 2;
                    }
                    else if (_align == AFAveImageViewer.PREVIOUS) {
                        centerMargin = 0;

                    }
                    else if (_align == AFAveImageViewer.NEXT) {
                        centerMargin = (_viewerHeight - (_trio[0].getHeight() - _trio[0].getPaddingTop())) - 0;

                    }
                    margin = centerMargin + _translate;

                    bringChildToFront(_trio[0]);
                    _trio[0].setPadding(0, margin, 0, 0);
                }
            }
            else {

                int margin = 0;
                int centerMargin = 0;

                if (_trio[2] != null) {
                    bringChildToFront(_trio[2]);

                    if (_align == AFAveImageViewer.CENTER) {
                        centerMargin = (_viewerWidth - (_trio[2].getWidth() - _trio[2].getPaddingLeft())) / 2;
                    }
                    else if (_align == AFAveImageViewer.PREVIOUS) {
                        centerMargin = 0;

                    }
                    else if (_align == AFAveImageViewer.NEXT) {
                        centerMargin = (_viewerWidth - (_trio[2].getWidth() - _trio[2].getPaddingLeft())) - 0;

                    }

                    margin = 2 * _viewerWidth + centerMargin + (2 * _spaceBetweenPict) + _translate;
                    _trio[2].setPadding(margin, 0, 0, 0);
                }

                bringChildToFront(_trio[1]);

                if (_align == AFAveImageViewer.CENTER) {
                    centerMargin = (_viewerWidth - (_trio[1].getWidth() - _trio[1].getPaddingLeft())) / 2;
                }
                else if (_align == AFAveImageViewer.PREVIOUS) {
                    centerMargin = 0;

                }
                else if (_align == AFAveImageViewer.NEXT) {
                    centerMargin = (_viewerWidth - (_trio[1].getWidth() - _trio[1].getPaddingLeft()));
                }
                margin = _viewerWidth + centerMargin + _spaceBetweenPict + _translate;

                _trio[1].setPadding(margin, 0, 0, 0);

                if (_trio[0] != null) {
                    if (_align == AFAveImageViewer.CENTER) {
                        centerMargin = (_viewerWidth - (_trio[0].getWidth() - _trio[0].getPaddingLeft())) / 2;
                    }
                    else if (_align == AFAveImageViewer.PREVIOUS) {
                        centerMargin = 0;

                    }
                    else if (_align == AFAveImageViewer.NEXT) {
                        centerMargin = (_viewerWidth - (_trio[0].getWidth() - _trio[0].getPaddingLeft())) - 0;

                    }
                    margin = centerMargin + _translate;

                    bringChildToFront(_trio[0]);
                    _trio[0].setPadding(margin, 0, 0, 0);

                }
            }
        }
        else {
            hasToIgnoreFrame = false;
        }

    }

    /** called when a touch event is dispached * */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!this.isShown()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            _downEvent = event;
            return true;
        }

        if (this.gestureDetector.onTouchEvent(event)) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {

            if (_downEvent != null) {
                if (Math.abs(event.getX() - _downEvent.getX()) < 5 && Math.abs(event.getY() - _downEvent.getY()) < 5) {
                    AFAveRunnablePictureLoader loader = new AFAveRunnablePictureLoader(_context, _data.get(_currentIndex).getImagePath(), drm, userLogin);
                    loader.avePath = ((MainPlayerGL)getContext()).avePath;
                    loader.run();
                    byte[] bitmapData = AFAveWorkQueue.getInstance().files.get(_data.get(_currentIndex).getImagePath());
                    if (bitmapData != null)
                        ((AFAveArticleViewer) getParent().getParent()).showPicture(BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length));
                    return true;
                }
            }

            // Example: a horizontal drag to the left that leaves _translate at -150 passes the
            // -120 limit, so the next picture slides in.
            if (_translate < -SWIPE_MIN_DISTANCE) {
                if (_currentIndex < _data.size() - 1) {
                    animNext(0);
                    return true;
                }
            }
            else if (_translate > SWIPE_MIN_DISTANCE) {
                if (_currentIndex > 0) {
                    animPrevious(0);
                    return true;
                }
            }

            animRelease();
            return true;
        }
        return false;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && _orientation == HORIZONTAL) {
            if (_currentIndex != _data.size() - 1) {
                animNext(0);
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && _orientation == HORIZONTAL) {
            if (_currentIndex != 0) {
                animPrevious(0);
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && _orientation == VERTICAL) {
            if (_currentIndex != _data.size() - 1) {
                animNext(0);
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && _orientation == VERTICAL) {
            if (_currentIndex != 0) {
                animPrevious(0);
            }
        }

        if ((_orientation == HORIZONTAL && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT))
                || (_orientation == VERTICAL && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN))) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * called as soon current index is changed
     */
    public void resetTrio() {
        if (_data.isEmpty())
        {
            return;
        }

        // build the new trio locally, then swap it in
        ImageView[] trio = new ImageView[3];

        trio[1] = _data.get(_currentIndex).getImageView();

        if (_currentIndex > 0) {
            trio[0] = _data.get(_currentIndex - 1).getImageView();
        }
        else {
            trio[0] = null;
        }

        if (_currentIndex < _data.size() - 1) {
            trio[2] = _data.get(_currentIndex + 1).getImageView();
        }
        else {
            trio[2] = null;
        }

        _trio = trio;
    }

    /**
     * Slide pictures to next picture.
     */
    public void animNext(float speed) {
        // A speed of 0 or less falls back to a step of 0.1, about ten frames.
        if (speed <= 0) {
            speed = 0.1f;
        }

        // Example: width 300 and spacing 10 make the target -(300+10)+10 = -300. The end callback
        // then calls next(), which puts the new current picture back in the middle slot with
        // _translate at 0.
        int viewerDimension = _viewerWidth;
        if (_orientation == VERTICAL) {
            viewerDimension = _viewerHeight;
        }

        _previousTranslate = 0;
        // if there is already an animation in progress, one has to destroy it
        if (_currentAnimation != null) {
            // stopAnimation only clears the old animation's running flag; its thread leaves its
            // loop at the next check.
            _currentAnimation.stopAnimation();
        }
        _currentAnimation = new AFAveImageViewerAnimation(this, _translate,
                -(viewerDimension + _spaceBetweenPict) + 10, speed);// small margin
        _currentAnimation.setOnAnimationEnd(new Runnable() {
            public void run() {
                _currentAnimation = null;
                next();
            }
        });
        // Drops the next display() call, which may be a drag frame already posted.
        hasToIgnoreFrame = true;
        _currentAnimation.startAnimation();
    }

    /**
     * Slide pictures to next previous picture.
     */
    public void animPrevious(float speed) {
        if (speed <= 0) {
            speed = 0.1f;
        }

        int viewerDimension = _viewerWidth;
        if (_orientation == VERTICAL) {
            viewerDimension = _viewerHeight;
        }

        _previousTranslate = 0;

        // if there is already an animation in progress, one has to destroy it
        if (_currentAnimation != null) {
            _currentAnimation.stopAnimation();
        }
        // Example: width 300 and spacing 10 give a target of +310, a full slot with no extra
        // margin, before previous() takes over.
        _currentAnimation = new AFAveImageViewerAnimation(this, _translate, viewerDimension
                + _spaceBetweenPict, speed);
        _currentAnimation.setOnAnimationEnd(new Runnable() {
            public void run() {
                _currentAnimation = null;
                previous();
            }
        });
        hasToIgnoreFrame = true;
        _currentAnimation.startAnimation();
    }

    /**
     * reset ImageViewer (set translate at zero value)
     */
    private void animRelease() {
        _previousTranslate = 0;
        if (_currentAnimation != null) {
            _currentAnimation.stopAnimation();
        }
        // Eases _translate back to 0 with the default step; the end callback only clears the
        // field.
        _currentAnimation = new AFAveImageViewerAnimation(this, _translate, 0, 0.1f);
        hasToIgnoreFrame = true;
        _currentAnimation.setOnAnimationEnd(new Runnable() {
            public void run() {
                _currentAnimation = null;
                // nothing to do as the translation is at zero
            }
        });
        _currentAnimation.startAnimation();
    }

    /**
     * set picture next to the current one as the new current picture
     */
    public void next() {

        // Does nothing at the last picture; otherwise _translate goes back to 0 because the
        // shifted trio already places the new current picture in the middle slot.
        if (_currentIndex < _data.size() - 1) {
            _currentIndex++;
            resetTrio();

            _translate = 0;
            _previousTranslate = 0;

            display();

        }
    }

    /**
     * set picture just before the current one as the new current picture
     */
    public void previous() {
        // Does nothing at the first picture, and otherwise mirrors next().
        if (_currentIndex > 0) {
            _currentIndex--;
            resetTrio();

            _translate = 0;
            _previousTranslate = 0;

            display();
        }
    }

    // this class is used to scroll pictures within the viewer

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {

            // Flings that stray more than 250 pixels vertically are rejected. The distance and
            // velocity tests below use only X, whatever the orientation.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                return false;
            }

            if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                if (_currentIndex < _data.size() - 1) {
                    float a = 0.08f;
                    float b = 0.4f;
                    // compute animation speed from swipe velocity
                    float speed = 0;
                    if (Math.abs(velocityX) <= 900) {
                        // Maps velocity onto the animation step. Example: 550 px/s gives
                        // (350/700)*0.08+0.02 = 0.06; both branches give 0.1 at 900, and 4000 px/s
                        // gives 0.4+0.1 = 0.5.
                        speed = ((Math.abs(velocityX) - 200) / 700) * a + 0.02f;
                    }
                    else {
                        speed = ((Math.abs(velocityX) - 900) / 3100) * b + 0.1f;
                    }
                    animNext(speed);
                    return true;
                }
            }
            else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                if (_currentIndex > 0) {
                    float a = 0.08f;
                    float b = 0.4f;

                    // compute animation speed from swipe velocity
                    float speed = 0;
                    if (Math.abs(velocityX) <= 900) {
                        speed = ((Math.abs(velocityX) - 200) / 700) * a + 0.02f;
                    }
                    else {
                        speed = ((Math.abs(velocityX) - 900) / 3100) * b + 0.1f;
                    }
                    animPrevious(speed);
                    return true;

                }
            }

            // if the swipe isn't enough either speed, move back at start position
            animRelease();

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                final float distanceX, final float distanceY) {
            _downEvent = null;

            final int x = (int) distanceX;
            final int y = (int) distanceY;
            _myHandler.post(new Runnable() {

                public void run() {
                    if (_orientation == HORIZONTAL) {
                        _translate = _previousTranslate - x;
                    }
                    else {
                        _translate = _previousTranslate - y;
                    }

                    _previousTranslate = _translate;

                    display();
                }
            });
            return true;
        }
    }

}
