/*
 * A toast-like message overlay: a white-text TextView on the system toast frame, held in this
 * FrameLayout, fades in on show() and fades out after a configurable delay. show() cancels any
 * pending timer and schedules a java.util.Timer whose task posts dismiss() through the Handler
 * made in the constructor, so the fade-out runs on that Handler's thread rather than the timer
 * thread. The fade-out listener then sets the view GONE. computePosition places the text by
 * turning the gravity constant into left and top padding, using measured sizes of the text and the
 * parent. setText and setGravity are the only callers, so edge margins from setGlobalPadding take
 * effect at the next of those calls.
 */
package com.ralvavan.playeranime.imageviewer;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
* Affiche un petit msg du type Toast.
*/


public class AFAvePopupDialog extends FrameLayout {

	/**
	 * The placement constants are only compared in computePosition's switch; a gravity matching
	 * none of them leaves the current padding unchanged.
	 */
	public static final int BOTTOM_RIGHT = 0x00000005;
	public static final int BOTTOM_LEFT = 0x00000006;
	public static final int CENTER_TOP = 0x00000002;
	public static final int CENTER_BOTTOM = 0x00000001;
	public static final int CENTER_LEFT = 0x00000004;
	public static final int CENTER_RIGHT = 0x00000003;
	public static final int TOP_RIGHT = 0x00000007;
	public static final int TOP_LEFT = 0x00000008;
	public static final int CENTER = 0x00000009;
	/**
	 * Bound to the thread that builds the view, which must have a Looper; the timer thread posts
	 * dismiss() through it.
	 */
	public Handler _handler = null;
	/**
	 * Stops a repeated show() from restarting the fade-in, and lets dismiss() act only once per
	 * show.
	 */
	public boolean _isShown = false;

	/**
	 * Edge margins for computePosition: left or right only for left- or right-edge gravities, top
	 * or bottom only for top- or bottom-edge ones; centred axes and CENTER ignore them.
	 */
	private int paddingLeft = 0;

	private int paddingTop = 0;

	private int paddingRight = 0;

	private int paddingBottom = 0;

	/**
	 * Delay before the automatic dismiss; a change applies from the next show().
	 */
	private long _time = 2000; // en ms

	private TextView _textView = null;

	private int _gravity = CENTER_BOTTOM;

	private AlphaAnimation _animFadeIn;
	private AlphaAnimation _animFadeOut;

	private Context _context;

	/**
	 * Builds the view with empty text; it is not positioned until setText or setGravity runs, and
	 * both need the view to have a parent.
	 */
	public AFAvePopupDialog(Context context) {
		super(context);
		_context = context;
		_handler = new Handler();
		_textView = new TextView(context);
		_textView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		_textView.setBackgroundResource(android.R.drawable.toast_frame);
		_textView.setTextColor(0xFFFFFFFF);
		_textView.setTextSize(17);
		_textView.setGravity(Gravity.CENTER);
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setAnimations();
		addView(_textView);
	}

	public AFAvePopupDialog(Context context, String text) {
		super(context);
		_context = context;
		_handler = new Handler();
		_textView = new TextView(context);
		_textView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		_textView.setBackgroundResource(android.R.drawable.toast_frame);
		_textView.setText(text);
		_textView.setTextColor(0xFFFFFFFF);
		_textView.setTextSize(17);
		_textView.setGravity(Gravity.CENTER);
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setAnimations();
		addView(_textView);
	}

	public void setText(String text) {
		_textView.setText(text);
		computePosition();
	}

	private void setAnimations() {
		_animFadeIn = new AlphaAnimation(0.0f, 1.0f);
		_animFadeIn.setDuration(300);
		// Fill-after keeps the final alpha once the animation ends, so the view does not snap back
		// to transparent.
		_animFadeIn.setFillAfter(true);
		_animFadeIn.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		_animFadeOut = new AlphaAnimation(1.0f, 0.0f);
		_animFadeOut.setDuration(300);
		_animFadeOut.setFillAfter(true);
		_animFadeOut.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Takes the view out of layout after fading; show() sets VISIBLE again before the
				// next fade-in.
				setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Pending auto-dismiss; each show() replaces it, so only the latest call's delay counts.
	 */
	Timer timer;

	public void show() {
		// A repeated show() extends the display: with a 2000 ms delay, calls at 0 ms and 1500 ms
		// dismiss at 3500 ms.
		if (timer != null) {
			timer.cancel();
		}
		setVisibility(View.VISIBLE);
		if (!_isShown) {
			startAnimation(_animFadeIn);
		}
		_isShown = true;
		Date date = new Date(System.currentTimeMillis() + _time);
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// dismiss on the UI thread
				_handler.post(new Runnable() {
					@Override
					public void run() {
						dismiss();
					}
				});
			}
		}, date);
	}

	public void dismiss() {
		if (_isShown) {
			timer.cancel();
			_isShown = false;
			startAnimation(_animFadeOut);
		}
	}

	public long getTimeInMillis() {
		return _time;
	}

	public void setTimeInMillis(long time) {
		this._time = time;
	}

	public void setGlobalPadding(int left, int top, int right, int bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
	}

	private void computePosition() {
		_textView.measure(320, 480);
		int widthDialog = _textView.getMeasuredWidth();
		int heightDialog = _textView.getMeasuredHeight();
		
		((View)getParent()).measure(320, 480);
		int heightParent = ((View)getParent()).getMeasuredHeight();
		int widthParent = ((View)getParent()).getMeasuredWidth();

		// Worked example for CENTER_BOTTOM with parent 480x800, text 200x60 and paddingBottom 40:
		// left padding (480-200)/2 = 140, top padding 800-60-40 = 700. Right and bottom padding
		// are always 0, since the top-left padding alone sets the position.
		switch (_gravity) {
		case AFAvePopupDialog.BOTTOM_LEFT:
			setPadding(paddingLeft, heightParent - heightDialog - paddingBottom, 0, 0);
			break;
		case AFAvePopupDialog.BOTTOM_RIGHT:
			setPadding(widthParent - widthDialog - paddingRight, heightParent - heightDialog - paddingBottom, 0, 0);
			break;
		case AFAvePopupDialog.CENTER:
			setPadding((widthParent - widthDialog) / 2, (heightParent - heightDialog) / 2, 0, 0);
			break;
		case AFAvePopupDialog.CENTER_BOTTOM:
			setPadding((widthParent - widthDialog) / 2, heightParent - heightDialog - paddingBottom, 0, 0);
			break;
		case AFAvePopupDialog.CENTER_LEFT:
			setPadding(paddingLeft, (heightParent - heightDialog) / 2, 0, 0);
			break;
		case AFAvePopupDialog.CENTER_RIGHT:
			setPadding(widthParent - widthDialog - paddingRight, (heightParent - heightDialog) / 2, 0, 0);
			break;
		case AFAvePopupDialog.CENTER_TOP:
			setPadding((widthParent - widthDialog) / 2, paddingTop, 0, 0);
			break;
		case AFAvePopupDialog.TOP_LEFT:
			setPadding(paddingLeft, paddingTop, 0, 0);
			break;
		case AFAvePopupDialog.TOP_RIGHT:
			setPadding(widthParent - widthDialog - paddingRight, paddingTop, 0, 0);
			break;
		}
	}

	public int getGravity() {
		return _gravity;
	}

	public void setGravity(int gravity) {
		this._gravity = gravity;
		computePosition();
	}
}
