/*
 * Routes touch gestures for the tab navigation mode to a SnapView overlay stacked over the
 * PagerLayout in a FrameLayout, instead of using the pager's default touch handling. The
 * constructor switches that default handling off, registers for the pager's screen switches and
 * builds the container, which getNewLayout hands to the caller. Gesture start, scroll, end and
 * fling calls are forwarded to the SnapView, but a start or a fling is refused while some SnapView
 * in the shared static list sits away from screen 2. When the SnapView changes screen, the pager
 * is told to begin switching one page. When the pager finishes a switch, the SnapView is snapped
 * back to screen 2.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.SnapView;

import java.util.ArrayList;
import java.util.List;

public class PagerLayoutTabOverlayEventWell extends PagerLayoutEventWell implements SnapView.OnScreenSwitchListener, PagerLayout.OnScreenSwitchListener{
    /**
     * Constantes.
     */
    protected static final int TOUCH_STATE_REST = 0;
    /**
     * The two values that mTouchState takes.
     */
    protected static final int TOUCH_STATE_SCROLLING = 1;
    
    /**
     * Cette liste regroupe les SnapView afin de les lier lors des scrolls.
     */
    protected static List<SnapView> _snapViews = new ArrayList<SnapView>();

    protected LinearLayout _arrowLayout;
    protected LinearLayout.LayoutParams _arrowLayoutParams;

    protected LinearLayout _arrowLayoutR;

    /**
     * Holds the pager with the SnapView over it. getNewLayout returns it.
     */
    protected FrameLayout _pagerContainer;

    /**
     * Recomputed on every down event in actionEventDown.
     */
    protected int mTouchState = TOUCH_STATE_REST;

    public PagerLayoutTabOverlayEventWell(PagerLayout horizontalPager){
        super(horizontalPager);
        // Gestures now reach the pager only through this well and its SnapView.
        _pagerLayout.setActivatedDefaultTouchEvent(false);
        // Needed so onScreenSwitched(PagerLayout...) can return the SnapView to screen 2 after
        // each pager switch.
        _pagerLayout.addOnScreenSwitchListener(this);
        // Runs after super so that _pagerLayout is already set.
        buildUI();
    }

    /**
     * Overlay that receives every forwarded gesture. It is created in buildUI.
     */
    SnapView _snapView;
    
    protected void buildUI(){
        Context context = _pagerLayout.getContext();
 
        _pagerContainer = new FrameLayout(context);
        _snapView = new SnapView(context, 50, 1.5f);
        // Screen changes on the SnapView drive the pager through onScreenSwitched(SnapView...).
        _snapView.setOnScreenSwitchListener(this);
        // Adds this SnapView to the shared static list that beginGesture and fling scan.
        PagerLayoutTabEventWell.keepWhileAttached(_snapViews, _snapView);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        _pagerLayout.setLayoutParams(params);
        // The pager is added first, so the SnapView, added after it, is drawn on top in the
        // FrameLayout.
        _pagerContainer.addView(_pagerLayout);
        _pagerContainer.addView(_snapView);
    }
    
    @Override
    public AVEDocument.NavigationModeType getSwitchPageEventType() {
        return AVEDocument.NavigationModeType.TAB;
    }

    @Override
    public ViewGroup getNewLayout() {
        return _pagerContainer;
    }
    
    @Override
    public void actionEventDown() {
        // Set to TOUCH_STATE_SCROLLING if the pager's scroller is still animating when the finger
        // goes down, and to TOUCH_STATE_REST otherwise.
        mTouchState =  (_pagerLayout.getScroller().isFinished() ? TOUCH_STATE_REST
                    : TOUCH_STATE_SCROLLING);
    }
    
    @Override
    public boolean beginGesture(ITouchEventWell.GestureType gestureType,
                                ITouchEventWell.GestureDirection direction, Constants.Point currentPos) {
        boolean retour = false;
        // Only horizontal or vertical scrolls that isHandledScroll accepts go further. Every other
        // gesture returns false.
        if(isHandledScroll(gestureType, direction, null) && (gestureType == ITouchEventWell.GestureType.ScrollHorizontal || gestureType == ITouchEventWell.GestureType.ScrollVertical)){
            // Synced on every gesture so the SnapView follows the pager's current orientation.
            _snapView.setOrientation(_pagerLayout.getOrientation());
            // Another SnapView scrolled away from its resting screen (2) blocks the gesture
            for (SnapView snapView : _snapViews) {
                // A vertical scroll is refused while any SnapView with orientation 0 is off screen
                // 2. A horizontal scroll is refused while any SnapView with orientation 1 is. The
                // list also contains this well's own SnapView.
                if(gestureType == ITouchEventWell.GestureType.ScrollVertical && snapView.getOrientation() == 0 && snapView.getCurrentScreen() != 2 ){
                    retour = true;
                } else if (gestureType == ITouchEventWell.GestureType.ScrollHorizontal && snapView.getOrientation() == 1 && snapView.getCurrentScreen() != 2) {
                    retour = true;
                }
            }
            if (!retour) {
                // The SnapView's answer becomes the result only when no SnapView blocked the
                // gesture.
                retour = _snapView.beginGesture(gestureType, direction, currentPos);
            }
        }

        return retour;
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType gestureType,
                              ITouchEventWell.GestureDirection direction) {
        
        // Forwarded unconditionally, even if beginGesture refused the gesture.
        return _snapView.endGesture(gestureType, direction);
    }


    @Override
    public ITouchEventWell.GestureReturn scrollHorizontal(MotionEvent e, float value) {
        return _snapView.scrollHorizontal(e, value);
    }

    @Override
    public ITouchEventWell.GestureReturn scrollVertical(MotionEvent e, float value) {
        return _snapView.scrollVertical(e, value);
    }
    
    @Override
    public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        for (SnapView snapView : _snapViews) {
            // Unlike beginGesture, this check skips this well's own SnapView and ignores
            // orientation. Any other SnapView off screen 2 makes the fling return false.
            if(snapView != _snapView && snapView.getCurrentScreen() != 2){
                return false;
            }
        }
        // The motion events are dropped, so only the velocities reach the SnapView.
        return _snapView.fling(null, null, velocityX, velocityY);
    }

    @Override
    public boolean actionEventMoveX(MotionEvent e, int select) {
        return true;
    }

    @Override
    public boolean actionEventMoveY(MotionEvent e, int select) {
        return true;
    }

    @Override
    public void actionEventUp() {
        
    }

    @Override
    public void onScreenSwitched(SnapView pager, int oldScreen, int newScreen) {
        int currentScreen = _pagerLayout.getCurrentScreen();

        // With the pager on screen 5, a SnapView move from 1 to 2 begins a switch to 4, and a move
        // from 3 to 2 begins a switch to 6. A move that leaves screen 2 changes nothing.
        if (oldScreen != 2) {
            if (newScreen > oldScreen) {
                currentScreen--;
                _pagerLayout.performScreenBeginSwitching(this, currentScreen);
            } else if (newScreen < oldScreen) {
                currentScreen++;
                _pagerLayout.performScreenBeginSwitching(this, currentScreen);
            }
        } 
    }
    @Override
    public void onHorizontalScrollFinished() {
        
    }

    @Override
    public void onSwitchCanceled(SnapView pager, int screen) {
        
    }

    @Override
    public void onSwitchStart(SnapView pager, int screen) {
        
    }

    @Override
    public void onScreenSwitched(PagerLayout pager, int screen, ITouchEventWell currentEventWell) {
        // Resets the overlay to its resting screen, which is the screen the checks in beginGesture
        // and fling expect.
        _snapView.snapToScreen(2);
        
    }

    @Override
    public void onScreenReturnToCurrent(PagerLayout pager, int screen, ITouchEventWell currentEventWell) {
        
    }

    @Override
    public void onScreenBeginSwitching(PagerLayout pager, int screen, ITouchEventWell currentEventWell) {
        
    }

    @Override
    public boolean onScreenScrolled(PagerLayout pager, int screen, ITouchEventWell currentEventWell, float scroll) {
        return true;
    }

    @Override
    public boolean onScreenFlinged(float velocity_x, float velocity_y) {
        return true;
    }
}
