package com.ralvavan.utils.wrapper;

import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to wrap MotionEvent and manage a multitouch.
 */
public class AFMultitouchWrapper {

    /**
     * Indexed by pointer id, so the list grows to cover the highest id seen; entry zero is created
     * up front.
     */
    private final List<PointerState> mPointers = new ArrayList<PointerState>();    
    private float mScaleFactor = 1;
    private OnScaleCustomListener onScaleListener;
    private float lastFocusX;
    private float lastFocusY;
    private float lastDistance = 0;
    
    public AFMultitouchWrapper() {
        final PointerState pointerZero = new PointerState();
        pointerZero.mVelocity = VelocityTracker.obtain();
        mPointers.add(pointerZero);
    }
    
    //State of a touch.
    public static class PointerState {
    	private final List<Float> mXs = new ArrayList<Float>();
    	private final List<Float> mYs = new ArrayList<Float>();
    	private boolean mCurDown;
        private int mCurX;
        private int mCurY;
        private float mCurPressure;
        private float mCurSize;
        private VelocityTracker mVelocity;
    }
    
    static int getPointerCount(MotionEvent ev) {
        int pointerCount = 1;
        // Before API 5 a MotionEvent holds one pointer, so 1 is assumed.
        if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
            pointerCount = ev.getPointerCount();
        }
        return pointerCount;
    }
    
    /**
     * Compute a distance between 2 points.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
		float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx*dx + dy*dy);
	}
    
    /**
     * Compute the center point of a segment.
     */
	public static Point centerSegment(float x1, float y1, float x2, float y2) {
        float x = (x1 + x2) / 2;
        float y = (y1 + y2) / 2;
        // The centre is truncated to whole pixels, for example (3, 4) and (6, 9) give (4, 6).
		return new Point((int)x, (int)y);
	}
	
	/**
	 * Listener to be implemented for scaling.
	 */
    public static interface OnScaleCustomListener {
    	/**
    	 * User is at the beginning of a scale event.
    	 * 
    	 * @param scale : precedent scale factor.
    	 * @param xc, yc : center point of the segment composed by the two fingers.
    	 * @param p1, p2 : the two points.
    	 */
        void onScaleBegin(float scale, float xc, float yc, Point p1, Point p2);
        
        /**
         * User is scaling.
         * 
         * @param scale : new scale factor.
         * @param xc, yc : center point of the segment composed by the two fingers.
    	 */
        void onScaleEvent(float scale, float xc, float yc);
        
        /**
         * User is at the end of the scale event.
         * 
         * @param scale : new scale factor.
         * @param xc, yc : center point of the segment composed by the two fingers.
  		 */
        void onScaleEnd(float scale, float xc, float yc);
    }

    /**
     * Set Listener callback.
     */
    public void setOnScaleCustomListener(OnScaleCustomListener listener) {
    	onScaleListener = listener; 
    }
    
    /**
     * Listener callback.
     */
    public OnScaleCustomListener getListener() {
    	 return onScaleListener;
    }
    
    /**
     * Used to manage multitouch for scaling.
     */
    public boolean onTouchEvent(MotionEvent ev) {
    	int pointerCount = ev.getPointerCount();
    	//Not a multitouch.
    	if (pointerCount <=1) {
            // Single-touch events return false so the caller can handle them itself.
            return false;
        }

        final int action = ev.getAction();

        int N = mPointers.size();
        switch (action&MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN: {
            	// The shifted bits give the pointer index of the finger that went down.
            	int pointerIndex = (action&MotionEvent.ACTION_POINTER_ID_MASK)>>8;
                // Adds states until the new index fits, so mPointers.get(pointerIndex) cannot go
                // out of range.
                while (N <= pointerIndex) {
                    final PointerState ps = new PointerState();
                    ps.mVelocity = VelocityTracker.obtain();
                    mPointers.add(ps);
                    N++;
                }
                PointerState p = mPointers.get(pointerIndex);
                p.mVelocity = VelocityTracker.obtain();
            	p.mCurDown = true;
                
            	//Calculate center point of scaling (beginning) : users first finger.
            	//Start of scale event.
            	if (mPointers.size()>=2 && onScaleListener != null && pointerCount == 2) {
            		
            		Point segCenter = centerSegment((int)ev.getX(0), (int)ev.getY(0), (int)ev.getX(1), (int)ev.getY(1));
            		
            		lastFocusX = segCenter.x;
            		lastFocusY = segCenter.y;
            		// Resetting the distance makes the first move after a new pinch keep the
            		// previous scale factor instead of dividing by a stale distance.
            		lastDistance = 0;
            		
            		//First finger.
            		Point p1 = new Point((int)ev.getX(0), (int)ev.getY(0));
            		
            		//Second finger.
            		Point p2 = new Point((int)ev.getX(1), (int)ev.getY(1));
            		
        			// Reported only when exactly two fingers are down and a listener is set.
        			onScaleListener.onScaleBegin(mScaleFactor, segCenter.x, segCenter.y, p1, p2);
            	}
            }
            break;
        }
        if (mPointers.size()>=2) {
	        // Only the first two pointers of the event are tracked; extra fingers are ignored.
	        for (int i=0; i<2; i++) {
	        	try {
		        	PointerState ps = null;
		        	//Get pointer from the event on pointer id.
		        	ps = mPointers.get(ev.getPointerId(i));
		            ps.mVelocity.addMovement(ev);
		            ps.mVelocity.computeCurrentVelocity(1);
		            int NH = ev.getHistorySize();
		            for (int j=0; j<NH; j++) {
		                ps.mXs.add(ev.getHistoricalX(i, j));
		                ps.mYs.add(ev.getHistoricalY(i, j));
		            }
		            ps.mXs.add(ev.getX(i));
		            ps.mYs.add(ev.getY(i));
		            // Positions are truncated to ints, so distance and focus lose sub-pixel
		            // precision.
		            ps.mCurX = (int)ev.getX(i);
		            ps.mCurY = (int)ev.getY(i);
		            ps.mCurPressure = ev.getPressure(i);
		            ps.mCurSize = ev.getSize(i);
	        	}
	        	catch (Exception e) {
	        		// Failures for one pointer are logged and the other pointer is still
	        		// processed.
	        		Log.e("AFMultitouchWrapper", e.getMessage());
	        	}
	        }
        }
        
        //Calculate center point of scaling.
        //From the scale event to the end (if user is not unpinching quickly).
        if ((action&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE && mPointers.size()>=2
        		&& onScaleListener != null) {

        	float totalX = 0f;
        	float totalY = 0f;
        	
        	for (int i = 0 ; i < 2 ; i++) {
        		totalX+=mPointers.get(i).mCurX;
        		totalY+=mPointers.get(i).mCurY;
        	}
        	
        	final float focusX = lastFocusX = totalX / 2f;
            final float focusY = lastFocusY = totalY / 2f;
            
            
            float curDistance = distance(mPointers.get(0).mCurX, mPointers.get(0).mCurY, mPointers.get(1).mCurX, mPointers.get(1).mCurY);
            // The scale factor is relative to the previous move, not to the pinch start: fingers
            // going from 100px to 110px apart give 1.1.
            if (lastDistance != 0) {
            	mScaleFactor = curDistance/lastDistance;
            }
            
            // Stored after the division so the next move compares against this one.
            lastDistance = curDistance;
            

            onScaleListener.onScaleEvent(mScaleFactor, focusX, focusY);
        }
        
        //Calculate center point of scaling (ending).
        if ((action&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP && mPointers.size()>=2
        		&& onScaleListener != null && pointerCount == 2) {
     
        	int i = (action&MotionEvent.ACTION_POINTER_ID_MASK)>>8;
        	
        	final PointerState ps = mPointers.get(i);
            // NaN entries mark where this finger's trace breaks in the stored history.
            ps.mXs.add(Float.NaN);
            ps.mYs.add(Float.NaN);
            ps.mCurDown = false;

            // The end callback reuses the last focus and scale from the move events.
            onScaleListener.onScaleEnd(mScaleFactor, lastFocusX, lastFocusY);
        }
    	
    	// Any multitouch event is reported as consumed.
    	return true;
    }
 
}
