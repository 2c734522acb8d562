/*
 * Hosts a center view with edge panels laid out just outside its bounds: left and right for
 * horizontal mode, top and bottom for vertical mode, or all four when built two-dimensional. Each
 * panel shows a rotated copy of one arrow bitmap, and a panel comes into view only when the
 * group's own scroll offset moves. Gesture callbacks arrive in order: beginGesture, then
 * scrollHorizontal or scrollVertical, then endGesture or fling. Each drag step moves the content,
 * and release or fling picks a target screen for snapToScreen to animate with a Scroller.
 * computeScroll steps that animation and then commits the screen, while a small switch-state
 * machine flips the arrow once a drag passes the threshold and notifies the listener.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.SafeHandler;

/**
 * Children are built in code from constructor arguments, so there is no XML-inflation constructor.
 */
@SuppressLint("ViewConstructor")
public class SnapView extends ViewGroup implements ITouchEventWell {
    /**
     * Axis flag that selects which panels are measured and laid out, which scroll callback acts,
     * and which axis snaps use.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    /**
     * Length in milliseconds of the arrow flip shown when a switch starts or is cancelled.
     */
    public static final int ROTATE_ANIM_DURATION = 300;

    /**
     * Screen indices also index _views and _imgViews, and their order matters: horizontal
     * navigation steps by 2 over 0, 2 and 4, while vertical navigation steps by 1 over 1, 2 and 3.
     */
    public static final int SCREEN_LEFT = 0;
    public static final int SCREEN_TOP = 1;
    public static final int SCREEN_CENTER = 2;
    public static final int SCREEN_BOTTOM = 3;
    public static final int SCREEN_RIGHT = 4;

    /**
     * Snap duration per _snapWidth of travel; with _snapWidth 100, a 150 px snap takes 150 ms.
     */
    private static final int ANIMATION_SCREEN_SET_DURATION_MILLIS = 100;
    protected static final int INVALID_SCREEN = -1;
    /**
     * A fling faster than this in either direction along the active axis switches screens.
     */
    private static final int SNAP_VELOCITY = 700;

    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;
    protected int mTouchState = TOUCH_STATE_REST;

    /**
     * Drives the snap animation started in snapToScreen; computeScroll reads positions from it on
     * each frame.
     */
    protected Scroller mScroller;
    
    protected float mLastMotionX;
    protected float mLastMotionY;

    protected int mOrientation;
    protected int mTouchSlop;
    /**
     * Target of the pending snap; INVALID_SCREEN means none, and computeScroll commits the target
     * once and then resets this field.
     */
    protected int mNextScreen = INVALID_SCREEN;
    /**
     * Chooses which edge of the target view is aligned with the viewport during a snap; the value
     * is kept when a snap targets the current screen again.
     */
    protected boolean mSnapLeft = true;
    protected boolean mSnapTop = true;

    protected FrameLayout _leftView;
    protected FrameLayout _topView;
    protected View _centerView;
    protected FrameLayout _bottomView;
    protected FrameLayout _rightView;
    
    /**
     * When true, all four side panels are built and laid out regardless of mOrientation.
     */
    protected boolean _hasTwoDimensions = false;

    /**
     * Both arrays are indexed by SCREEN_* constants; slot 2 of _imgViews stays null because the
     * center has no arrow, and _views holds null for panels that were not built.
     */
    protected ImageView[] _imgViews = new ImageView[5];
    protected View[] _views = new View[5];

    /**
     * Updated only in computeScroll after a snap finishes, so during a drag or snap it still names
     * the screen the gesture started from.
     */
    protected int _currentScreen;
    protected View _currentView;
    /**
     * Thickness in pixels of each edge panel, and also the scale for the switch threshold and the
     * snap duration.
     */
    protected int _snapWidth;

    /**
     * Fraction of _snapWidth the content must be scrolled to count as a switch; with _snapWidth
     * 120 and 0.5 the threshold is 60 px.
     */
    protected float _snapPercent;
    /**
     * While set, drags in either direction are clamped to panel bounds instead of being damped.
     */
    protected boolean _blockScroll = false;

    private OnScreenSwitchListener mOnScreenSwitchListener;

    boolean detectGesture = true;
    boolean gestureStart = false;
    GestureDirection gestureDirection = GestureDirection.None;
    /**
     * Recorded by beginGesture; the scroll callbacks act only when it matches mOrientation.
     */
    GestureType gestureType = GestureType.ScrollHorizontal;

    /**
     * Scroll offset captured at touch down; a drag from the center is never allowed to go past it
     * against the gesture direction.
     */
    int startScrollX = 0;
    int startScrollY = 0;

    /**
     * Used to post the screen-switched notification so it can be retried until the arrow animation
     * ends.
     */
    Handler _handler = SafeHandler.getInstance().createHandler();

    public SnapView(Context context, int snapWidth, float snapPercent) {
        this(context, null, snapWidth, snapPercent, false);
    }
    
    public SnapView(Context context, int snapWidth, float snapPercent, boolean hasTwoDimensions) {
        this(context, null, snapWidth, snapPercent, hasTwoDimensions);
    }
    
    /**
     * Main constructor that the others delegate to; a null center is replaced by an empty
     * transparent FrameLayout in BuildUI.
     */
    public SnapView(Context context, View center, int snapWidth, float snapPercent, boolean hasTwoDimensions) {
        super(context);
        _snapWidth = snapWidth;
        _snapPercent = snapPercent;
        _centerView = center;
        _hasTwoDimensions = hasTwoDimensions;
        init();
    }
    
    public SnapView(Context context, View center, int snapWidth, float snapPercent) {
        this(context, center, snapWidth, snapPercent, false);
    }

    /**
     * Runs once from init, after mOrientation has been set to HORIZONTAL, so without
     * hasTwoDimensions only the left and right panels exist.
     */
    private void BuildUI() {
        Context context = getContext();
        Bitmap bitmapBase = BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_right_arrow);
        float pivX, pivY;
        // Pivot at the bitmap center so each matrix rotation turns the arrow about its middle:
        // none for the left arrow, -90 degrees for bottom, 180 for right and 90 for top.
        pivX = bitmapBase.getWidth() / 2.0f;
        pivY = bitmapBase.getHeight() / 2.0f;

        // LEFT
        ImageView imgLeft = new ImageView(context);
        Bitmap bitmapLeft = bitmapBase;
        imgLeft.setImageBitmap(bitmapLeft);

        // BOTTOM
        ImageView imgBottom = new ImageView(context);
        imgBottom.setImageBitmap(bitmapLeft);
        Matrix matrixBottom = new Matrix();
        matrixBottom.postRotate(-90, pivX, pivY);
        imgBottom.setScaleType(ImageView.ScaleType.MATRIX);
        imgBottom.setImageMatrix(matrixBottom);

        // RIGHT
        ImageView imgRight = new ImageView(context);
        Bitmap bitmapRight = bitmapBase;
        imgRight.setImageBitmap(bitmapRight);
        Matrix matrixRight = new Matrix();
        matrixRight.postRotate(180, pivX, pivY);
        imgRight.setScaleType(ImageView.ScaleType.MATRIX);
        imgRight.setImageMatrix(matrixRight);

        // TOP
        ImageView imgTop = new ImageView(context);
        Bitmap bitmapTop = bitmapBase;
        imgTop.setImageBitmap(bitmapTop);
        Matrix matrixTop = new Matrix();
        matrixTop.postRotate(90, pivX, pivY);
        imgTop.setScaleType(ImageView.ScaleType.MATRIX);
        imgTop.setImageMatrix(matrixTop);

        // Stored by screen index so startRotateAnim and cancelRotateAnim can find the arrow for a
        // target screen directly.
        _imgViews[0] = imgLeft;
        _imgViews[4] = imgRight;
        _imgViews[1] = imgTop;
        _imgViews[3] = imgBottom;

        // Vertical panels span the full width and are _snapWidth tall, with each arrow anchored to
        // the edge that borders the center.
        if (mOrientation == VERTICAL || _hasTwoDimensions) {
            _topView = new FrameLayout(context);
            _topView.setBackgroundColor(Color.TRANSPARENT);
            _topView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _snapWidth));
            _topView.addView(imgTop, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
            _views[SCREEN_TOP] = _topView;
            addView(_topView);

            _bottomView = new FrameLayout(context);
            _bottomView.setBackgroundColor(Color.TRANSPARENT);
            _bottomView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _snapWidth));
            _bottomView.addView(imgBottom, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL | Gravity.TOP));
            _views[SCREEN_BOTTOM] = _bottomView;
            addView(_bottomView);
        }
        
        // Horizontal panels are _snapWidth wide and full height, with each arrow anchored to the
        // edge that borders the center.
        if (mOrientation == HORIZONTAL || _hasTwoDimensions) {
            _leftView = new FrameLayout(context);
            _leftView.setBackgroundColor(Color.TRANSPARENT);
            _leftView.setLayoutParams(new ViewGroup.LayoutParams(_snapWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            _leftView.addView(imgLeft, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL | Gravity.RIGHT));
            _views[SCREEN_LEFT] = _leftView;
            addView(_leftView);

            _rightView = new FrameLayout(context);
            _rightView.setBackgroundColor(Color.TRANSPARENT);
            _rightView.setLayoutParams(new ViewGroup.LayoutParams(_snapWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            _rightView.addView(imgRight, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL | Gravity.LEFT));
            _views[SCREEN_RIGHT] = _rightView;
            addView(_rightView);
        }

        if (_centerView == null) {
            _centerView = new FrameLayout(context);
            _centerView.setBackgroundColor(Color.TRANSPARENT);
            _centerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        
        _views[SCREEN_CENTER] = _centerView;
        addView(_centerView);

        // Every instance starts on the center screen, with nothing pending.
        _currentView = _centerView;
        _currentScreen = SCREEN_CENTER;
    }

    /**
     * Flips the target screen's arrow half a turn: -180 degrees for left and top (indices below
     * 2), +180 for bottom and right. Fill-after keeps it flipped, and the animation is recorded so
     * a posted onScreenSwitched notice waits until it ends.
     */
    private void startRotateAnim(int direction, int duration) {
        ImageView img = _imgViews[direction];
        if (img != null) {
            float angle = direction < 2 ? -180 : 180;
            RotateAnimation rotAnimation = new RotateAnimation(0, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotAnimation.setFillAfter(true);
            rotAnimation.setDuration(duration);
            _runningInstance = rotAnimation;
            img.startAnimation(rotAnimation);
        }
    }

    /**
     * Plays the flip in reverse back to 0 degrees. Clearing _runningInstance lets any waiting
     * listener notice fire at once, and a duration of 0, as passed from onSwitched, resets the
     * arrow instantly.
     */
    private void cancelRotateAnim(int direction, int duration) {
        ImageView img = _imgViews[direction];
        if (img != null) {
            float angle = direction < 2 ? -180 : 180;
            RotateAnimation rotAnimation = new RotateAnimation(angle, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotAnimation.setFillAfter(true);
            rotAnimation.setDuration(duration);
            _runningInstance = null;
            img.startAnimation(rotAnimation);
        }
    }

    private void init() {
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        mScroller = new Scroller(getContext(), interpolator);
        // Computed here, but not read in this class.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        mOrientation = HORIZONTAL;

        BuildUI();
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * Only changes the flag and requests layout; no panels are built here, since BuildUI has
     * already run.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base View measure sets this group's own size; the children are measured after it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Side panels are measured EXACTLY at their stored _snapWidth along the scroll axis and
        // with the parent's spec across it.
        if (mOrientation == VERTICAL || _hasTwoDimensions) {
            ViewGroup.LayoutParams topParams = _topView.getLayoutParams();
            ViewGroup.LayoutParams bottomParams = _bottomView.getLayoutParams();

            int height = View.MeasureSpec.makeMeasureSpec(topParams.height, MeasureSpec.EXACTLY);
            _topView.measure(widthMeasureSpec, height);

            height = View.MeasureSpec.makeMeasureSpec(bottomParams.height, MeasureSpec.EXACTLY);
            _bottomView.measure(widthMeasureSpec, height);
        }

        if (mOrientation == HORIZONTAL || _hasTwoDimensions) {    
            ViewGroup.LayoutParams leftParams = _leftView.getLayoutParams();
            ViewGroup.LayoutParams rightParams = _rightView.getLayoutParams();
    
            int width = View.MeasureSpec.makeMeasureSpec(leftParams.width, MeasureSpec.EXACTLY);
            _leftView.measure(width, heightMeasureSpec);

            width = View.MeasureSpec.makeMeasureSpec(rightParams.width, MeasureSpec.EXACTLY);
            _rightView.measure(width, heightMeasureSpec);
        }
        
        _centerView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        _centerView.layout(0, 0, _centerView.getMeasuredWidth(), _centerView.getMeasuredHeight());

        if (mOrientation == VERTICAL || _hasTwoDimensions) {
            _topView.layout(0, -_topView.getMeasuredHeight(), _topView.getMeasuredWidth(), 0);
            _bottomView.layout(0, _centerView.getBottom(), _bottomView.getMeasuredWidth(), _centerView.getBottom() + _bottomView.getMeasuredHeight());
        }

        if (mOrientation == HORIZONTAL || _hasTwoDimensions) {
            _leftView.layout(-_leftView.getMeasuredWidth(), 0, 0, _leftView.getMeasuredHeight());
            _rightView.layout(_centerView.getRight(), 0, _centerView.getRight() + _rightView.getMeasuredWidth(), _rightView.getMeasuredHeight());
        }
    }

    /**
     * Stops any snap in progress so a new drag starts from where the content currently is, then
     * records that starting offset.
     */
    protected void actionEventDown() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
        gestureDirection = GestureDirection.None;
        detectGesture = true;

        startScrollX = getScrollX();
        startScrollY = getScrollY();
        gestureStart = true;
    }

    /**
     * Decides where a released drag settles. With _snapWidth 100 and percent 0.5, scrollX -70 goes
     * to previousScreen, which is LEFT from the center. On LEFT at -100, dragging back to -30
     * falls below 50 and returns to the center, while -80 gives previousScreen, which stays LEFT
     * because 0 - 2 is out of range.
     */
    protected void actionEventUp() {
        int position = mOrientation == HORIZONTAL ? getScrollX() : getScrollY();

        int nextScreen = SCREEN_CENTER;

        if (Math.abs(position) >= _snapWidth * _snapPercent) {
            nextScreen = position > 0 ? nextScreen() : previousScreen();
        }

        snapToScreen(nextScreen);
    }

    /**
     * A positive diffX raises scrollX and moves toward the right panel. A blocked drag, or one
     * leaving a side screen, is clamped to the panel bounds, and an unblocked drag is halved past
     * the edge to give resistance.
     */
    protected void actionEventMoveX(MotionEvent event, int diffX) {
        if (mOrientation == HORIZONTAL && gestureDirection != GestureDirection.None) {
            int scrollX = getScrollX();

            if (diffX < 0) {
                if ((_currentScreen == SCREEN_RIGHT) || _blockScroll) {
                    if (scrollX > _leftView.getLeft()) {
                        // Limits the step to whichever is smaller: the distance back to the left
                        // panel's left edge, or how far the current view's left edge is past the
                        // viewport's right side.
                        diffX = Math.max(-Math.min(getWidth() + scrollX - _currentView.getLeft(), scrollX - _leftView.getLeft()), diffX);
                    } else {
                        diffX = 0;
                    }
                } else if (scrollX < 0) {
                    diffX /= 2;
                }
            } else if (diffX > 0) {
                // Room left before the viewport's right edge would pass the current view's right
                // edge or the right panel's right edge.
                int max = Math.min(_currentView.getRight() - scrollX, _rightView.getRight() - scrollX - getWidth());

                if ((_currentScreen == SCREEN_LEFT) || _blockScroll) {
                    if (max > 0) {
                        diffX = Math.min(max, diffX);
                    } else {
                        diffX = 0;
                    }
                } else if (diffX > max) {
                    diffX /= 2;
                }
            } else
                diffX = 0;

            // From the center screen, moving against the gesture direction is not allowed
            boolean b = gestureDirection == GestureDirection.Right ? (startScrollX - (scrollX + diffX)) <= 0 : (startScrollX - (scrollX + diffX)) >= 0;
            // For Right, any new offset at or beyond the start resets to the start. Starting at 0,
            // a step of +5 gives 0 - 5 = -5, which is <= 0, so the content stays at 0.
            if ((_currentScreen == SCREEN_CENTER) && (b)) {
                scrollTo(startScrollX, startScrollY);
                diffX = 0;
            }

            scrollBy(diffX, 0);

            // Uses the offset read before this step's scrollBy; an offset of exactly 0 counts as
            // heading right.
            int nextScreen = SCREEN_CENTER;
            if (scrollX < 0) {
                nextScreen = SCREEN_LEFT;
            } else {
                nextScreen = SCREEN_RIGHT;
            }

            // Past the threshold the arrow flips, and falling back below it reverses the flip; the
            // switch state keeps repeated calls from re-animating.
            if (Math.abs(scrollX) >= _snapWidth * _snapPercent) {
                onSwitchStart(nextScreen);
            } else {
                onSwitchCanceled(nextScreen);
            }
        }
    }

    /**
     * Mirrors actionEventMoveX on the vertical axis, with top in the role of left and bottom in
     * the role of right; it acts whenever the orientation is vertical.
     */
    protected void actionEventMoveY(MotionEvent event, int diffY) {
        if (mOrientation == VERTICAL) {
            int scrollY = getScrollY();

            if (diffY < 0) {
                if (_currentScreen == SCREEN_BOTTOM || _blockScroll) {
                    if (scrollY > _topView.getTop()) {
                        diffY = Math.max(-Math.min(getHeight() + scrollY - _currentView.getTop(), scrollY - _topView.getTop()), diffY);
                    } else {
                        diffY = 0;
                    }
                } else if (scrollY < 0) {
                    diffY /= 2;
                }
            } else if (diffY > 0) {
                int max = Math.min(_currentView.getBottom() - scrollY, _bottomView.getBottom() - scrollY - getHeight());

                if ((_currentScreen == SCREEN_TOP) || _blockScroll) {
                    if (max > 0) {
                        diffY = Math.min(max, diffY);
                    } else {
                        diffY = 0;
                    }
                } else if (diffY > max) {
                    diffY /= 2;
                }
            } else
                diffY = 0;

            // For Bottom, any new offset at or below the start resets to the start.
            boolean b = gestureDirection == GestureDirection.Bottom ? (startScrollY - (scrollY + diffY)) <= 0 : (startScrollY - (scrollY + diffY)) >= 0;
            if ((_currentScreen == SCREEN_CENTER) && (b)) {
                scrollTo(startScrollX, startScrollY);
                diffY = 0;
            }

            scrollBy(0, diffY);
            int nextScreen = SCREEN_CENTER;
            if (scrollY < 0) {
                nextScreen = SCREEN_TOP;
            } else {
                nextScreen = SCREEN_BOTTOM;
            }
            if (Math.abs(scrollY) >= _snapWidth * _snapPercent) {
                onSwitchStart(nextScreen);
            } else {
                onSwitchCanceled(nextScreen);
            }
        }
    }

    /**
     * From the center, picks the axis with the larger delta, and a tie picks vertical; off-center
     * the axis is kept. The direction then follows the sign of the delta on that axis.
     */
    protected void detectScrollGesture(int diffX, int diffY) {
        if (_currentScreen == SCREEN_CENTER) {
            if (Math.abs(diffX) > Math.abs(diffY)) {
                mOrientation = HORIZONTAL;
            } else {
                mOrientation = VERTICAL;
            }
        }

        if (mOrientation == HORIZONTAL) {
            gestureDirection = diffX < 0 ? GestureDirection.Right : GestureDirection.Left;
        } else {
            gestureDirection = diffY < 0 ? GestureDirection.Bottom : GestureDirection.Top;
        }
    }

    /**
     * Ignored while a snap animation is still running. A target with a lower index than the
     * current screen aligns its left or top edge with the viewport, and a higher index aligns its
     * right or bottom edge.
     */
    public void snapToScreen(int whichScreen) {
        if (!mScroller.isFinished())
            return;

        mNextScreen = whichScreen;
        View mNextView = getView(whichScreen);

        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int dx = 0;
        int dy = 0;
        int duration = 0;

        if (mOrientation == HORIZONTAL) {
            mSnapLeft = _currentScreen > mNextScreen || (_currentScreen == mNextScreen && mSnapLeft);
            if (mSnapLeft) {
                dx = mNextView.getLeft() - scrollX;
                mSnapLeft = true;
            } else {
                // For example, with the right panel spanning 720 to 820, a viewport 720 px wide
                // and scrollX 40, dx = 720 + 100 - 720 - 40 = 60, and the duration is 60/100 * 100
                // = 60 ms.
                dx = mNextView.getLeft() + mNextView.getWidth() - getWidth() - scrollX;
                mSnapLeft = false;
            }
            duration = (int) (((float) Math.abs(dx) / _snapWidth) * ANIMATION_SCREEN_SET_DURATION_MILLIS);
        } else {
            mSnapTop = _currentScreen > mNextScreen || (_currentScreen == mNextScreen && mSnapTop);
            if (mSnapTop) {
                dy = mNextView.getTop() - scrollY;
                mSnapTop = true;
            } else {
                dy = mNextView.getTop() + mNextView.getHeight() - getHeight() - scrollY;
                mSnapTop = false;
            }
            duration = (int) (((float) Math.abs(dy) / _snapWidth) * ANIMATION_SCREEN_SET_DURATION_MILLIS);
        }
        mScroller.startScroll(scrollX, scrollY, dx, dy, duration);

        // A snap from the center back to the center fires no switch start.
        if (_currentScreen != SCREEN_CENTER || mNextScreen != SCREEN_CENTER)
            onSwitchStart(mNextScreen);

        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        } else if (mNextScreen != INVALID_SCREEN) {
            int oldScreen = _currentScreen;

            _currentScreen = mNextScreen;
            _currentView = getView(_currentScreen);

            onSwitched(_currentScreen, oldScreen);

            mNextScreen = INVALID_SCREEN;
        }
    }

    public int getCurrentScreen() {
        return _currentScreen;
    }

    /**
     * Steps toward the right or bottom screen; previousScreen steps the other way.
     */
    public int nextScreen() {
        return navigateScreen(1);
    }

    public int previousScreen() {
        return navigateScreen(-1);
    }

    /**
     * Horizontal moves step ±2 and are refused on top or bottom, and vertical moves step ±1 and
     * are refused on left or right. Out of range returns the current screen, so next from RIGHT (4
     * + 2 = 6) stays 4.
     */
    private int navigateScreen(int direction) {
        int nextScreen = _currentScreen;
        if (mOrientation == HORIZONTAL && _currentScreen != 1 && _currentScreen != 3) {
            if (nextScreen + direction * 2 < 0 || nextScreen + direction * 2 > 4) {
                return nextScreen;
            }
            nextScreen += direction * 2;
        } else if (mOrientation == VERTICAL && _currentScreen != 0 && _currentScreen != 4) {
            if (nextScreen + direction < 1 || nextScreen + direction * 1 > 3) {
                return nextScreen;
            }
            nextScreen += direction * 1;
        } else {
            return nextScreen;
        }
        return nextScreen;
    }

    @Override
    public boolean endGesture(GestureType gestureType, GestureDirection gestureDirection) {

        boolean handled = false;

        if ((mOrientation == HORIZONTAL && gestureType == GestureType.ScrollHorizontal) || (mOrientation == VERTICAL && gestureType == GestureType.ScrollVertical)) {
            handled = true;
            actionEventUp();
        }

        _firstScroll = true;
        return handled;
    }

    @Override
    public GestureReturn scale(float scaleFactor, float focusX, float focusY) {
        return GestureReturn.NotHandled;
    }

    @Override
    public GestureReturn scrollHorizontal(MotionEvent event, float distanceX) {
        boolean ret = false;
        if ((mOrientation == HORIZONTAL && gestureType == GestureType.ScrollHorizontal)) {
            ret = true;
            if (_firstScroll) {
                _firstScroll = false;
                return GestureReturn.Handled;
            }
            actionEventMoveX(event, (int) distanceX);
        }

        return ret ? GestureReturn.Handled : GestureReturn.NotHandled;
    }

    @Override
    public GestureReturn scrollVertical(MotionEvent event, float distanceY) {

        boolean ret = false;
        if ((mOrientation == VERTICAL && gestureType == GestureType.ScrollVertical)) {
            ret = true;
            if (_firstScroll) {
                _firstScroll = false;
                return GestureReturn.Handled;
            }
            actionEventMoveY(event, (int) distanceY);
        }

        return ret ? GestureReturn.Handled : GestureReturn.NotHandled;
    }

    @Override
    public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        int nextScreen = INVALID_SCREEN;

        if (mOrientation == HORIZONTAL) {
            if (velocityX > SNAP_VELOCITY) {
                nextScreen = previousScreen();
            } else if (velocityX < -SNAP_VELOCITY) {
                nextScreen = nextScreen();
            }
        } else {
            if (velocityY > SNAP_VELOCITY) {
                nextScreen = previousScreen();
            } else if (velocityY < -SNAP_VELOCITY) {
                nextScreen = nextScreen();
            }
        }

        if (nextScreen != INVALID_SCREEN) {
            snapToScreen(nextScreen);
            return true;
        }

        return false;
    }

    @Override
    public boolean beginGesture(GestureType gestureType, GestureDirection gestureDirection, Constants.Point point) {

        this.gestureType = gestureType;
        actionEventDown();
        boolean ret = false;
        if (mOrientation == HORIZONTAL) {
            if (gestureType == GestureType.ScrollHorizontal) {
                ret = true;
                this.gestureDirection = gestureDirection;
            } else if (gestureType == GestureType.ScrollVertical && _currentScreen != SCREEN_CENTER) {
                ret = true;
            }

        } else {
            if (gestureType == GestureType.ScrollVertical) {
                ret = true;
                this.gestureDirection = gestureDirection;
            } else if (gestureType == GestureType.ScrollHorizontal && _currentScreen != SCREEN_CENTER) {
                ret = true;
            }

        }
        _firstScroll = true;
        return ret;
    }

    /**
     * Replaces the field only; _views[SCREEN_CENTER] and the child list keep the earlier center
     * view.
     */
    public void setView(View view) {
        _centerView = view;
    }

    /**
     * Valid indices are 0 to 4; panels that were not built come back as null.
     */
    public View getView(int index) {
        return _views[index];
    }

    public void blockScroll() {
        _blockScroll = true;
    }

    public void unblockScroll() {
        _blockScroll = false;
    }

    /**
     * DEFAULT means no switch is under way, SWITCHING means the threshold was crossed and the
     * arrow is flipped, and SWITCHED means the view has settled on a side screen.
     */
    public enum SwitchState {
        DEFAULT, SWITCHING, SWITCHED
    };

    /**
     * Only from DEFAULT does it animate and notify, so the calls made on every drag step fire
     * once. From SWITCHED it only re-arms SWITCHING, leaving the arrow already flipped.
     */
    protected void onSwitchStart(int nextScreen) {
        if (_switchState == SwitchState.DEFAULT) {
            startRotateAnim(nextScreen, ROTATE_ANIM_DURATION);
            if (mOnScreenSwitchListener != null) {
                mOnScreenSwitchListener.onSwitchStart(this, nextScreen);
            }
            _switchState = SwitchState.SWITCHING;
        } else if (_switchState == SwitchState.SWITCHED) {
            _switchState = SwitchState.SWITCHING;
        }
    }

    /**
     * Acts only while SWITCHING, so it does nothing below the threshold before any switch has
     * started.
     */
    protected void onSwitchCanceled(int screen) {
        if (_switchState == SwitchState.SWITCHING) {
            cancelRotateAnim(screen, ROTATE_ANIM_DURATION);
            if (mOnScreenSwitchListener != null) {
                mOnScreenSwitchListener.onSwitchCanceled(this, screen);
            }
            _switchState = SwitchState.DEFAULT;
        }
    }

    private SwitchState _switchState = SwitchState.DEFAULT;
    private RotateAnimation _runningInstance = null;

    /**
     * Landing on the center snaps the old screen's arrow back with no delay. The listener is told
     * only when the screen actually changed, through a posted task that polls every 50 ms until
     * the flip has ended, and it reports _currentScreen as read when that task runs.
     */
    protected void onSwitched(final int currentScreen, final int oldScreen) {
        if (currentScreen == SCREEN_CENTER) {
            cancelRotateAnim(oldScreen, 0);
            _switchState = SwitchState.DEFAULT;
        } else {
            _switchState = SwitchState.SWITCHED;
        }
        if (mOnScreenSwitchListener != null && currentScreen != oldScreen) {

            // Notify the listener once the arrow rotation has finished
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    if (_runningInstance == null || _runningInstance.hasEnded()) {
                        mOnScreenSwitchListener.onScreenSwitched(SnapView.this, _currentScreen, oldScreen);
                    } else {
                        _handler.postDelayed(this, 50);
                    }
                }
            });
        }
    }

    public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
        mOnScreenSwitchListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Set by beginGesture and endGesture so that the next scroll event only primes the drag.
     */
    private boolean _firstScroll = false;

    /**
     * onSwitchStart can come from a drag crossing the threshold or from snapToScreen, and
     * onScreenSwitched is posted after the snap has ended.
     */
    public interface OnScreenSwitchListener {
        /**
         * Called on snap start
         * 
         * @param snapView
         *            current SnapView
         * @param newScreen
         *            can be SnapView.SCREEN_TOP, SnapView.SCREEN_RIGHT ...
         */
        public void onSwitchStart(SnapView snapView, int newScreen);

        /**
         * Called when screen is settled (after snap)
         * 
         * @param snapView
         *            current SnapView
         * @param newScreen
         *            can be SnapView.SCREEN_TOP, SnapView.SCREEN_RIGHT ...
         */
        public void onScreenSwitched(SnapView snapView, int newScreen, int oldScreen);

        /**
         * Called when a started switch is canceled
         * 
         * @param snapView
         *            current SnapView
         * @param screen
         *            can be SnapView.SCREEN_TOP, SnapView.SCREEN_RIGHT ...
         */
        public void onSwitchCanceled(SnapView snapView, int screen);
    }

    @Override
    public boolean isHandledScroll(GestureType gestureType, GestureDirection gestureDirection) {
        return true;
    }

    @Override
    public boolean isContainsGesture(Constants.Point pointReadingOSPosition) {
        return false;
    }
}
