/*
 * Shows a floating popup over the reader view with a title and a button, and positions it next to
 * a selection. Pressing the button swaps it for a progress spinner and, one second later, asks the
 * activity's reflow controller to perform the go-to-reflow, then fades the popup out. setPopupXY
 * turns the selection rectangles into a target position (_toX, _toY) and an arrow code, so it must
 * run before movePopup. movePopup then either fades the popup in at that spot or slides it there
 * from the last shown position. _fromX/_fromY and _isPopupAdded hold that shown state, which the
 * fade-in and fade-out listeners update.
 */
package com.ralvavan.dp.reader.reflow;

import android.os.Handler;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.SafeHandler;

import java.util.List;

public class ReflowPopup implements OnClickListener {

	private static final String REFLOW_POPUP_TAG = "ReflowPopup";

    private ReaderActivity _controller;
    private ReaderView _readerView;
    /**
     * Posted with a one-second delay by spinnerGoToReflow and cancelled by refeshUiAndGoToReflow
     * and enableSpinner(false), so at most one run is pending at a time.
     */
    private Runnable _runGoToReflow;
    private ProgressBar _spinnerGoToReflow;
    /**
     * Set to true once by buildSpinner and never reset.
     */
    private boolean _isSpinnerAdded;
    private LinearLayout _popupGoToReflow;
    private FrameLayout _popupLayout;
    private boolean _isPopupAdded;
    private OnReflowPopupListener _popupListener;
	private Thread _spinnerThread;
	private TextView _popupTitle;
	private Handler _handler;
	private ImageView _btnGoToReflow;
	private ImageView _popupArrowTop;
	private ImageView _popupArrowTopLeft;
	private ImageView _popupArrowTopRight;
	private ImageView _popupArrowRight;
	private ImageView _popupArrowLeft;
	private ImageView _popupArrowBottom;
	private ImageView _popupArrowBottomLeft;
	private ImageView _popupArrowBottomRight;

	/**
	 * Arrow code written by setPopupXY and read by popupArrowDirection. 1 means popup above
	 * (bottom arrow), 2 right (left arrow), 3 below (top arrow), 4 left (right arrow). 5 and 6
	 * mean above but shifted left or right (bottom-left, bottom-right arrows). 7 and 8 mean below
	 * but shifted right or left (top-right, top-left arrows). 9 is the default position with no
	 * arrow.
	 */
	private int _popupArrowFlag;
	protected boolean _isScaleGesture;
	protected boolean _isLongPressEnded;

	/**
	 * Written by the progress thread and read by each posted runnable when it runs, so a runnable
	 * may show a later step than the one that posted it.
	 */
	private int _spinnerProgress;
	private AlphaAnimation _fadeOutAnim;
	private AlphaAnimation _fadeInAnim;
	/**
	 * Position where the popup last settled. 0,0 means nothing is shown, and movePopup then fades
	 * in instead of sliding.
	 */
	private double _fromX;
	private double _fromY;
	/**
	 * Target top-left margin in pixels, set by setPopupXY and applied by movePopup and the
	 * animation listeners.
	 */
	private double _toX;
	private double _toY;
	protected String _sceneId;
	private TranslateAnimation translateAnimation;


	/**
	 * Creates the handler before the views because the posted runnables use it. buildReflowPopup
	 * must run before buildSpinner, which adds the spinner into the body layout that
	 * buildReflowPopup creates.
	 */
	public ReflowPopup(ReaderActivity controller, ReaderView readerView) {
		super();
		_controller = controller;
		_readerView = readerView;
		_fromX = 0;
		_fromY = 0;
		_toX = 0;
		_toY = 0;

		_handler =  SafeHandler.getInstance().createHandler();
		// Requests reflow first, then fades the popup out. removeReflowPopup does nothing unless
		// the fade-in has finished.
		_runGoToReflow = new Runnable() {
			@Override
			public void run() {
				goToReflow();
				removeReflowPopup();
			}
		};
		buildReflowPopup();
		buildSpinner();
	}
	
	/**
	 * Set the listener
	 * @param listener OnReflowPopupListener
	 */
	public void setOnReflowPopupListener(OnReflowPopupListener listener){
		_popupListener = listener;
	}

	/**
	 * Builds a FrameLayout that holds the 255x55 dp body and eight arrow images. The body is
	 * centred and inset by the arrow sizes, so the arrows sit in the ring around it. Each arrow's
	 * position comes from its gravity.
	 */
	private void buildReflowPopup() {

		_btnGoToReflow = new ImageView(_controller);
		_btnGoToReflow.setImageResource(R.drawable.afdpreader_reflow_button);
		_btnGoToReflow.setScaleType(ScaleType.FIT_CENTER);
		LayoutParams lp = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(55),Pixels.convertDipsToPixels(55));
		_btnGoToReflow.setLayoutParams(lp);
		// The button's own listener starts the spinner-and-reflow sequence. Any exception is
		// printed and not passed on, so a failure leaves the popup as it is.
		_btnGoToReflow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                try {
                    refeshUiAndGoToReflow();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
		});
		_popupTitle = new TextView(_controller);
		_popupTitle.setEllipsize(TruncateAt.END);
		_popupTitle.setMaxLines(2);
		_popupTitle.setGravity(Gravity.CENTER);
		_popupTitle.setPadding(Pixels.convertDipsToPixels(5),Pixels.convertDipsToPixels(5),
				Pixels.convertDipsToPixels(5),Pixels.convertDipsToPixels(5));
		// A 200 dp title plus the 55 dp button fills the 255 dp body width.
		lp = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(200),Pixels.convertDipsToPixels(55));
		_popupTitle.setLayoutParams(lp);

		_popupArrowTop = new ImageView(_controller);
		_popupArrowTop.setImageResource(R.drawable.popup_arrow_top);
		FrameLayout.LayoutParams lpGTRTop = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		_popupArrowTop.setLayoutParams(lpGTRTop);
		_popupArrowTop.invalidate();
		// Measures now so the arrow's size is known for the margins and the outer size below,
		// before any layout pass has happened.
		_popupArrowTop.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		_popupArrowTopLeft = new ImageView(_controller);
		_popupArrowTopLeft.setImageResource(R.drawable.popup_arrow_top);
		FrameLayout.LayoutParams lpGTRTopLeft = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.LEFT | Gravity.TOP);
		_popupArrowTopLeft.setLayoutParams(lpGTRTopLeft);
		_popupArrowTopLeft.invalidate();
		_popupArrowTopLeft.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Insets the corner arrow by half its own width from the left edge, so it points from near
		// the corner rather than from it.
		lpGTRTopLeft.setMargins(_popupArrowTopLeft.getMeasuredWidth()/2, 0, 0, 0);
		
		_popupArrowTopRight = new ImageView(_controller);
		_popupArrowTopRight.setImageResource(R.drawable.popup_arrow_top);
		FrameLayout.LayoutParams lpGTRTopRight = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.RIGHT | Gravity.TOP);
		_popupArrowTopRight.setLayoutParams(lpGTRTopRight);
		_popupArrowTopRight.invalidate();
		_popupArrowTopRight.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Mirrors the top-left case with a right margin of half the arrow width.
		lpGTRTopRight.setMargins(0, 0, _popupArrowTopRight.getMeasuredWidth()/2, 0);

		_popupArrowRight = new ImageView(_controller);
		_popupArrowRight.setImageResource(R.drawable.popup_arrow_right);
		FrameLayout.LayoutParams lpGTRRight = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		_popupArrowRight.setLayoutParams(lpGTRRight);
		_popupArrowRight.invalidate();
		_popupArrowRight.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		_popupArrowLeft = new ImageView(_controller);
		_popupArrowLeft.setImageResource(R.drawable.popup_arrow_left);
		FrameLayout.LayoutParams lpGTRLeft = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.LEFT | Gravity.CENTER_VERTICAL);
		_popupArrowLeft.setLayoutParams(lpGTRLeft);
		_popupArrowLeft.invalidate();
		_popupArrowLeft.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		_popupArrowBottom = new ImageView(_controller);
		_popupArrowBottom.setImageResource(R.drawable.popup_arrow_bottom);
		FrameLayout.LayoutParams lpGTRBottom = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		_popupArrowBottom.setLayoutParams(lpGTRBottom);
		_popupArrowBottom.invalidate();
		_popupArrowBottom.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		_popupArrowBottomLeft = new ImageView(_controller);
		_popupArrowBottomLeft.setImageResource(R.drawable.popup_arrow_bottom);
		FrameLayout.LayoutParams lpGTRBottomLeft = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.LEFT | Gravity.BOTTOM);
		_popupArrowBottomLeft.setLayoutParams(lpGTRBottomLeft);
		_popupArrowBottomLeft.invalidate();
		_popupArrowBottomLeft.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpGTRBottomLeft.setMargins(_popupArrowBottomLeft.getMeasuredWidth()/2, 0, 0, 0);
		
		_popupArrowBottomRight = new ImageView(_controller);
		_popupArrowBottomRight.setImageResource(R.drawable.popup_arrow_bottom);
		FrameLayout.LayoutParams lpGTRBottomRight = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.RIGHT | Gravity.BOTTOM);
		_popupArrowBottomRight.setLayoutParams(lpGTRBottomRight);
		_popupArrowBottomRight.invalidate();
		_popupArrowBottomRight.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpGTRBottomRight.setMargins(0, 0, _popupArrowBottomRight.getMeasuredWidth()/2, 0);
		
		_popupGoToReflow = new LinearLayout(_controller);
		_popupGoToReflow.setBackgroundResource(R.drawable.popup_edges);
		_popupGoToReflow.addView(_popupTitle);
		_popupGoToReflow.addView(_btnGoToReflow);
		FrameLayout.LayoutParams layoutPopupP = new FrameLayout.LayoutParams(Pixels.convertDipsToPixels(255),Pixels.convertDipsToPixels(55),Gravity.CENTER);
		// Margins equal the arrow thickness on each side, leaving room for whichever arrow is
		// shown.
		layoutPopupP.setMargins(_popupArrowLeft.getMeasuredWidth(), _popupArrowTop.getMeasuredHeight(), _popupArrowRight.getMeasuredWidth(), _popupArrowBottom.getMeasuredHeight());
		_popupGoToReflow.setLayoutParams(layoutPopupP);
		_popupLayout = new FrameLayout(_controller);
		
		// Outer size is the body plus both side arrows, and the body plus the top and bottom
		// arrows. For example, if 255 dp converts to 510 px and each side arrow measures 20 px,
		// the width is 550 px. setPopupXY recomputes the same values.
		int width = Pixels.convertDipsToPixels(255)+_popupArrowLeft.getMeasuredWidth()+_popupArrowRight.getMeasuredWidth();
		int height = Pixels.convertDipsToPixels(55)+_popupArrowTop.getMeasuredHeight()+_popupArrowBottom.getMeasuredHeight();
		FrameLayout.LayoutParams lpSpinner = new FrameLayout.LayoutParams(width,height,0);
		_popupLayout.setLayoutParams(lpSpinner);
		_popupLayout.requestLayout();
		// The body is added first so the arrows, added later, are drawn over its edges.
		_popupLayout.addView(_popupGoToReflow);
		_popupLayout.addView(_popupArrowTop);
		_popupLayout.addView(_popupArrowTopLeft);
		_popupLayout.addView(_popupArrowTopRight);
		_popupLayout.addView(_popupArrowRight);
		_popupLayout.addView(_popupArrowLeft);
		_popupLayout.addView(_popupArrowBottom);
		_popupLayout.addView(_popupArrowBottomLeft);
		_popupLayout.addView(_popupArrowBottomRight);
	}

	/**
	 * Adds a 55x55 dp progress bar as the third child of the body, after the title and button. Its
	 * visibility is then switched by the fade listeners, refeshUiAndGoToReflow and enableSpinner.
	 */
	private void buildSpinner() {
		_spinnerGoToReflow = new ProgressBar(_controller);
		LinearLayout.LayoutParams lpSpinner = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(55),Pixels.convertDipsToPixels(55));
		_spinnerGoToReflow.setLayoutParams(lpSpinner);
		_spinnerProgress = 0;
		_popupGoToReflow.addView(_spinnerGoToReflow);
		_isSpinnerAdded = true;
	}

	/**
	 * Starts a background thread that steps the progress from 0 to 99 every 20 ms, about 2000 ms
	 * in all. It also schedules _runGoToReflow after 1000 ms, so the reflow request fires roughly
	 * halfway through the count.
	 */
	private void spinnerGoToReflow() {
		_spinnerThread  = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i <100; i++) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The view is not touched here; the value goes through the handler so
					// setProgress runs on the handler's thread.
					_spinnerProgress = i;
					_handler.post(new Runnable() {				
						@Override
						public void run() {
							_spinnerGoToReflow.setProgress(_spinnerProgress);
						}
					});
				}
			}
		});
		_spinnerThread.start();
		// Cancels any earlier pending run so repeated calls leave only one scheduled request, due
		// 1000 ms after the latest call.
		_handler.removeCallbacks(_runGoToReflow);
		_handler.postDelayed(_runGoToReflow, 1000);
	}

	/**
	 * Delegates to the activity's reflow controller. Exceptions are printed and swallowed, so the
	 * popup still fades out afterwards.
	 */
	private void goToReflow() {
        try {
            _controller.getReflowController().performGoToReflow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Rects are fractions of the content area. Each is scaled by the content width or height and
	 * shifted by the layout origin and padding. For example, origin x 0, content width 1000 and
	 * padding 20 turn a rect x of 0.1 into 120 px. A null layout or a null or empty list changes
	 * nothing, so the previous target and arrow code stay in place.
	 */
	public void setPopupXY(LayoutContainer layout, List<com.ralvavan.dp.reader.model.Constants.Rect> rects){
		if(layout != null){
			Rect boundsLayout = new Rect(layout.getBounds().origin.x,
										layout.getBounds().origin.y,
										layout.getContentWidth(),
										layout.getContentHeight());
			Size containerPadding = new Size(layout.getPaddingLeft(), layout.getPaddingTop());
			Rect unionRect;
			if(rects != null && rects.size()>0){
				// The union starts from a copy of the first rect and grows over all of them, which
				// includes the first again.
				unionRect = new Rect(rects.get(0));
				for (Rect rect : rects) {
					unionRect = unionRect.union(rect);
				}
				Rect newRect = new Rect(boundsLayout.origin.x+(unionRect.origin.x*boundsLayout.size.width)+containerPadding.width, 
										boundsLayout.origin.y+(unionRect.origin.y*boundsLayout.size.height)+containerPadding.height, 
										(unionRect.size.width*boundsLayout.size.width), 
										(unionRect.size.height*boundsLayout.size.height));	
				_popupLayout.invalidate();
				_popupLayout.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				double newRectX = newRect.origin.x;
				double newRectY = newRect.origin.y;
				double newRectWidth = newRect.size.width;
				double newRectHeight = newRect.size.height;
				double width = Pixels.convertDipsToPixels(255)+_popupArrowLeft.getMeasuredWidth()+_popupArrowRight.getMeasuredWidth();
				double height = Pixels.convertDipsToPixels(55)+_popupArrowTop.getMeasuredHeight()+_popupArrowBottom.getMeasuredHeight();
				double heightRect = height/2;
				double parentX = layout.getParentBounds().origin.x;
				double parentY = layout.getParentBounds().origin.y;
				// Screen extent comes from the parent bounds and is compared directly against the
				// selection's pixel coordinates.
				double widthScreen = layout.getParentBounds().size.width;
				double heightScreen = layout.getParentBounds().size.height;
				boolean popupAdded = false;

				// Try above or below the selection first, then beside it, otherwise fall back to a default position
				if (newRectY > height  || (newRectY < height && (widthScreen - (newRectX + newRectWidth)) < width && newRectX < width)) {
					if (newRectY > height){
						_toY = newRectY - height;
						popupAdded = true;
						_popupArrowFlag = 1 ;
						if(Debug.LOGENABLED){
							Log.d(REFLOW_POPUP_TAG, "top");
						}
					}
					if(!popupAdded && heightScreen  - (newRectY + newRectHeight) > height && (widthScreen  - (newRectX + newRectWidth)) < width && newRectX < width){
						_toY = newRectY + newRectHeight; 
						popupAdded = true;
						_popupArrowFlag = 3;
						if(Debug.LOGENABLED){
							Log.d(REFLOW_POPUP_TAG, "bottom");
						}

					}
					// Horizontal placement for the above/below case. This first branch centres the
					// popup on the selection. For example, with x 300, selection width 200, popup
					// width 550, screen 1080 and parentX 0, _toX = (200-550)/2+300 = 125, so both
					// centres are at 400. If no branch matches, _toX keeps its previous value.
					if(newRectX > parentX && newRectX + newRectWidth < widthScreen && (newRectWidth/2)+newRectX > width/2 && (newRectWidth+width)/2+newRectX < widthScreen){
						_toX = ((newRectWidth - width)/2)+newRectX;
					}else if(newRectX < parentX && newRectX+newRectWidth < widthScreen && newRectX+newRectWidth > width){
						_toX = ((newRectX+newRectWidth) - width)/2;
					}else if(newRectX > parentX && newRectX+newRectWidth > widthScreen && widthScreen  - newRectX > width){
						_toX = (((widthScreen  - newRectX) - width)/2)+newRectX; 
					}else if(newRectX < parentX && newRectX+newRectWidth > widthScreen ){
						_toX = (widthScreen  - width)/2; 
					}else if (newRectX < parentX && newRectX+newRectWidth < width){
						_toX = parentX;
						if (_popupArrowFlag  == 1) {
							_popupArrowFlag = 5;
							if(Debug.LOGENABLED){
								Log.d(REFLOW_POPUP_TAG, "top l");
							}
						}if (_popupArrowFlag  == 3) {
							_popupArrowFlag = 8 ;
							if(Debug.LOGENABLED){
								Log.d(REFLOW_POPUP_TAG, "bottom l");
							}
						}
					}else if (newRectX > parentX && newRectX+newRectWidth > widthScreen && widthScreen  - newRectX < width){
						_toX = widthScreen  - width;
						if (_popupArrowFlag  == 1) {
							_popupArrowFlag = 6 ;
							if(Debug.LOGENABLED){
								Log.d(REFLOW_POPUP_TAG, "top r");
							}
						}
						if (_popupArrowFlag  == 3) {
							_popupArrowFlag = 7 ;
							if(Debug.LOGENABLED){
								Log.d(REFLOW_POPUP_TAG, "bottom r");
							}
						}
					}else if (newRectX > parentX  && newRectX + (newRectWidth/2) < width/2){
						_toX = newRectX ;
						if (_popupArrowFlag  == 1){
							_popupArrowFlag = 5;
							if(Debug.LOGENABLED){
								Log.d(REFLOW_POPUP_TAG, "top l");						
							}
						}
						if (_popupArrowFlag  == 3){
							_popupArrowFlag = 8 ;
							if(Debug.LOGENABLED){
								Log.d(REFLOW_POPUP_TAG, "bottom l");
							}
						}
					}else if (newRectX > parentX && ((newRectWidth + width)/2)+newRectX > widthScreen){
						_toX = (newRectX + newRectWidth) - width;
						if (_popupArrowFlag  == 1) {
							_popupArrowFlag = 6 ;
							if(Debug.LOGENABLED){
								Log.d(REFLOW_POPUP_TAG, "top r");
							}
						}
						if (_popupArrowFlag  == 3) {
							_popupArrowFlag = 7 ;
							if(Debug.LOGENABLED){
								Log.d(REFLOW_POPUP_TAG, "bottom r");
							}
						}
					}
				} 
				// Side placement when the selection is near the top. Right of the selection is
				// tried first, then left. The vertical position is then chosen by the chain below,
				// and y keeps its previous value if no branch matches.
				if (!popupAdded && newRectY < height) {
					if((widthScreen  - (newRectWidth + newRectX)) > width || newRectX > width){
						if((widthScreen  - (newRectWidth + newRectX)) > width){
							_toX = newRectX + newRectWidth;
							popupAdded = true;
							_popupArrowFlag = 2 ;
							if(Debug.LOGENABLED){
								Log.d(REFLOW_POPUP_TAG, "right");
							}
						}
						if(!popupAdded && newRectX > width){
							_toX = newRectX - width;
							popupAdded = true;
							_popupArrowFlag = 4;
							if(Debug.LOGENABLED){
								Log.d(REFLOW_POPUP_TAG, "left");
							}
						}
						// Centres vertically on the selection. For example, y 100, selection
						// height 40 and popup height 150 give _toY = 100 + (40-150)/2 = 45.
						if(newRectY > parentY && newRectY + newRectHeight < heightScreen && (newRectHeight/2)+newRectY > heightRect && (newRectHeight+height)/2+newRectY < heightScreen){
							_toY = newRectY + ((newRectHeight - height)/2);
						}else if(newRectY > parentY && newRectY + newRectHeight > heightScreen &&  heightScreen  - newRectY > height){
							_toY = ((heightScreen-newRectY) - height)/2; 
						}else if(newRectY < parentY && (newRectY + newRectHeight) < heightScreen && (newRectY + newRectHeight) > height){
							_toY = (newRectY + newRectHeight- height)/2;
						}
					} 
				}
				// Fallback when nothing fitted: horizontally centred, with its top one popup
				// height down. Code 9 hides every arrow.
				if(!popupAdded){
					 _toX = (widthScreen - width)/2 ;
					 _toY = height ;
					 _popupArrowFlag = 9;
					 if(Debug.LOGENABLED){
						 Log.d(REFLOW_POPUP_TAG, "default");
					 }
				}
			}
		}
	}

	/**
	 * Deltas are absolute values, and their signs are chosen from the direction of travel. For
	 * example, moving from (100,400) to (150,300) slides by +50 in x and -100 in y over 200 ms.
	 */
	public void movePopup() {
		float widthAnimationF = (float) Math.abs(_toX - _fromX);
		float heightAnimationF = (float) Math.abs(_toY - _fromY);
		_popupLayout.clearAnimation();
		translateAnimation = null;
		// Arrows are switched before any movement, so the new side shows during the fade or slide.
		popupArrowDirection();
		// A popup whose last position was exactly 0,0 is treated as not shown and fades in rather
		// than sliding.
		if((_fromX == 0 && _fromY == 0) || !_isPopupAdded){
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) _popupLayout.getLayoutParams();
			lp.setMargins((int)_toX, (int)_toY,0,0);
			if (!_isPopupAdded) {
				// Attaches to the reader view on first use. After a fade-out the popup stays
				// attached but GONE, so it is only made visible again.
				if(_popupLayout.getParent() == null){
					_readerView.addView(_popupLayout, lp);
				}else{
					_popupLayout.setVisibility(View.VISIBLE);
				}
			}
			fadInAnimation(_popupLayout);
		}else{
			if (_fromX < _toX) {
				if (_fromY < _toY) {
					translateAnimation =new TranslateAnimation(0, widthAnimationF, 0,heightAnimationF);
				}else {
					translateAnimation =new TranslateAnimation(0, widthAnimationF, 0, -heightAnimationF);
				} 
			}else {
				if (_fromY < _toY) {
					translateAnimation =new TranslateAnimation(0, -widthAnimationF, 0, heightAnimationF);
				} else  {
					translateAnimation =new TranslateAnimation(0, -widthAnimationF, 0, -heightAnimationF);
				}
			}	
			translateAnimation.setDuration(200);
			translateAnimation.setFillEnabled(true);
			translateAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Records the target at start, so a later movePopup measures its delta from
					// where this slide ends.
					_fromX = _toX;
					_fromY = _toY;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Commits the new margins when the slide ends, so the layout position matches
					// where the animation left the view.
					FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) _popupLayout.getLayoutParams();
					layoutParam.setMargins((int)_toX, (int)_toY,0,0);
					_popupLayout.setLayoutParams(layoutParam);
				}
			});
			_popupLayout.requestLayout();
			_popupLayout.startAnimation(translateAnimation);
		}
	}

	/**
	 * Makes exactly one arrow visible for codes 1 to 8 and hides all arrows for 9. Any other
	 * value, such as the initial 0, leaves the current visibilities unchanged.
	 */
	private void popupArrowDirection() {	
		if (_popupArrowFlag == 9) {
			_popupArrowTop.setVisibility(View.INVISIBLE);
			_popupArrowTopLeft.setVisibility(View.INVISIBLE);
			_popupArrowTopRight.setVisibility(View.INVISIBLE);
			_popupArrowRight.setVisibility(View.INVISIBLE);
			_popupArrowLeft.setVisibility(View.INVISIBLE);
			_popupArrowBottom.setVisibility(View.INVISIBLE);
			_popupArrowBottomLeft.setVisibility(View.INVISIBLE);
			_popupArrowBottomRight.setVisibility(View.INVISIBLE);
			return;
		}
		if (_popupArrowFlag == 3) {
			_popupArrowTop.setVisibility(View.VISIBLE);
			_popupArrowTopLeft.setVisibility(View.INVISIBLE);
			_popupArrowTopRight.setVisibility(View.INVISIBLE);			
			_popupArrowRight.setVisibility(View.INVISIBLE);
			_popupArrowLeft.setVisibility(View.INVISIBLE);
			_popupArrowBottom.setVisibility(View.INVISIBLE);
			_popupArrowBottomLeft.setVisibility(View.INVISIBLE);
			_popupArrowBottomRight.setVisibility(View.INVISIBLE);

		}else if (_popupArrowFlag == 4) {
			_popupArrowTop.setVisibility(View.INVISIBLE);
			_popupArrowTopLeft.setVisibility(View.INVISIBLE);
			_popupArrowTopRight.setVisibility(View.INVISIBLE);
			_popupArrowRight.setVisibility(View.VISIBLE);
			_popupArrowLeft.setVisibility(View.INVISIBLE);
			_popupArrowBottom.setVisibility(View.INVISIBLE);
			_popupArrowBottomLeft.setVisibility(View.INVISIBLE);
			_popupArrowBottomRight.setVisibility(View.INVISIBLE);

		}else if (_popupArrowFlag  == 1) {
			_popupArrowTop.setVisibility(View.INVISIBLE);
			_popupArrowTopLeft.setVisibility(View.INVISIBLE);
			_popupArrowTopRight.setVisibility(View.INVISIBLE);
			_popupArrowRight.setVisibility(View.INVISIBLE);
			_popupArrowLeft.setVisibility(View.INVISIBLE);
			_popupArrowBottom.setVisibility(View.VISIBLE);	
			_popupArrowBottomLeft.setVisibility(View.INVISIBLE);
			_popupArrowBottomRight.setVisibility(View.INVISIBLE);

		}else if (_popupArrowFlag  == 2) {
			_popupArrowTop.setVisibility(View.INVISIBLE);
			_popupArrowTopLeft.setVisibility(View.INVISIBLE);
			_popupArrowTopRight.setVisibility(View.INVISIBLE);
			_popupArrowRight.setVisibility(View.INVISIBLE);
			_popupArrowLeft.setVisibility(View.VISIBLE);
			_popupArrowBottom.setVisibility(View.INVISIBLE);	
			_popupArrowBottomLeft.setVisibility(View.INVISIBLE);	
			_popupArrowBottomRight.setVisibility(View.INVISIBLE);	

		}else if (_popupArrowFlag  == 8) {
			_popupArrowTop.setVisibility(View.INVISIBLE);
			_popupArrowTopLeft.setVisibility(View.VISIBLE);
			_popupArrowTopRight.setVisibility(View.INVISIBLE);
			_popupArrowRight.setVisibility(View.INVISIBLE);
			_popupArrowLeft.setVisibility(View.INVISIBLE);
			_popupArrowBottom.setVisibility(View.INVISIBLE);	
			_popupArrowBottomLeft.setVisibility(View.INVISIBLE);	
			_popupArrowBottomRight.setVisibility(View.INVISIBLE);	

		}else if (_popupArrowFlag  == 7) {
			_popupArrowTop.setVisibility(View.INVISIBLE);
			_popupArrowTopLeft.setVisibility(View.INVISIBLE);
			_popupArrowTopRight.setVisibility(View.VISIBLE);
			_popupArrowRight.setVisibility(View.INVISIBLE);
			_popupArrowLeft.setVisibility(View.INVISIBLE);
			_popupArrowBottom.setVisibility(View.INVISIBLE);	
			_popupArrowBottomLeft.setVisibility(View.INVISIBLE);	
			_popupArrowBottomRight.setVisibility(View.INVISIBLE);

		}else if (_popupArrowFlag  == 6) {
			_popupArrowTop.setVisibility(View.INVISIBLE);
			_popupArrowTopLeft.setVisibility(View.INVISIBLE);
			_popupArrowTopRight.setVisibility(View.INVISIBLE);
			_popupArrowRight.setVisibility(View.INVISIBLE);
			_popupArrowLeft.setVisibility(View.INVISIBLE);
			_popupArrowBottom.setVisibility(View.INVISIBLE);	
			_popupArrowBottomLeft.setVisibility(View.INVISIBLE);	
			_popupArrowBottomRight.setVisibility(View.VISIBLE);

		}else if (_popupArrowFlag  == 5) {
			_popupArrowTop.setVisibility(View.INVISIBLE);
			_popupArrowTopLeft.setVisibility(View.INVISIBLE);
			_popupArrowTopRight.setVisibility(View.INVISIBLE);
			_popupArrowRight.setVisibility(View.INVISIBLE);
			_popupArrowLeft.setVisibility(View.INVISIBLE);
			_popupArrowBottom.setVisibility(View.INVISIBLE);
			_popupArrowBottomLeft.setVisibility(View.VISIBLE);
			_popupArrowBottomRight.setVisibility(View.INVISIBLE);

		}
	}

	/**
	 * Only fades out once the fade-in has finished. A call during the fade-in does nothing.
	 */
	public void removeReflowPopup() {
		if (_isPopupAdded) {
			fadOutAnimation(_popupLayout);
		}
	}
	
	/**
	 * A 300 ms fade from transparent to opaque. When it ends, the listener re-applies the target
	 * margins, shows the spinner, marks the popup as added and records the target as the last
	 * position.
	 */
	private void fadInAnimation(final View view) {
		view.clearAnimation();
		_fadeInAnim = new AlphaAnimation(0.0f , 1.0f ) ;
		
		_fadeInAnim.setAnimationListener(new AnimationListener() {	
			@Override
			public void onAnimationStart(Animation animation) {
				view.setAlpha(0.0f);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setAlpha(1.0f);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
				lp.setMargins((int)_toX, (int)_toY,0,0);
				view.setLayoutParams(lp);
				if (_spinnerGoToReflow != null) {
					_spinnerGoToReflow.setVisibility(View.VISIBLE);
				}
				_isPopupAdded = true;
				_fromX = _toX;
				_fromY = _toY;
			}
		});
	    _fadeInAnim.setDuration(300);
	
	    view.startAnimation(this._fadeInAnim);
	}
	
	/**
	 * A 200 ms fade to transparent. When it ends, the listener resets the last position to 0,0 so
	 * the next movePopup fades in, hides the spinner, restores the button and sets the layout to
	 * GONE while leaving it attached.
	 */
	private void fadOutAnimation(final View view) {
		view.clearAnimation();
		_fadeOutAnim = new AlphaAnimation(1.0f , 0.0f ) ;
		
		_fadeOutAnim.setAnimationListener(new AnimationListener() {	
			@Override
			public void onAnimationStart(Animation animation) {
				view.setAlpha(1.0f);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				_fromX = 0;
				_fromY = 0;
				_isPopupAdded = false;
				if (_spinnerGoToReflow != null)
					_spinnerGoToReflow.setVisibility(View.GONE);
				if (_btnGoToReflow != null)
					_btnGoToReflow.setVisibility(View.VISIBLE);
				view.setAlpha(0.0f);
				_popupLayout.setVisibility(View.GONE);
			}
		});
		_fadeOutAnim.setDuration(200);
		view.requestLayout();
		view.startAnimation(this._fadeOutAnim);
	}
	
	/**
	 * Forwards to the listener only when the clicked view is the reflow button.
	 */
	@Override
	public void onClick(View view){
		if (view == _btnGoToReflow) {
			performGoToReflow();
		}
	}
	
	/**
	 * Does nothing when no listener has been set.
	 */
	private void performGoToReflow(){
		if (_popupListener != null)
			_popupListener.onGoToReflow();
	}


	public boolean isSpinnerAdded() {
		return _isSpinnerAdded;
	}
	
	/**
	 * Set the title for the button Go To Reflow
	 * @param title String
	 */
	public void setTitle(String title){
		_popupTitle.setText(title);
	}

	/**
	 * Enable or disable the spinner
	 * @param enable boolean
	 */
	public void enableSpinner(boolean enable) {
		if (enable)
			refeshUiAndGoToReflow();
		else {
			_spinnerGoToReflow.setVisibility(View.GONE);
			_btnGoToReflow.setVisibility(View.VISIBLE);
			_handler.removeCallbacks(_runGoToReflow);
		}
	}

	/**
	 * Cancels any pending request, swaps the button for the spinner and restarts the sequence. A
	 * second call reschedules the request 1000 ms from that call and starts another progress
	 * thread.
	 */
	private void refeshUiAndGoToReflow() {
		_handler.removeCallbacks(_runGoToReflow);
		_btnGoToReflow.setVisibility(View.GONE);
		_spinnerGoToReflow.setVisibility(View.VISIBLE);
        spinnerGoToReflow();
	}

}
