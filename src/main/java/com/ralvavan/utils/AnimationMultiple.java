/*
 * Animates one or more float values from start values to end values over a set duration, shaping
 * them with an Easing curve and reporting each frame to registered listeners. Timing runs on a
 * Handler bound to the main looper: startAnimation posts a message, and handleMessage works out
 * the elapsed time from _startTime, calls seekTo to update _currentValues, and posts itself again
 * about every frameDelay milliseconds until the duration has passed. A fresh start copies the
 * settings _isReversed, _isAutoReversed and _repeatCount into their *State fields, so changes made
 * during a run apply from the next fresh start. When a run ends, the animation may flip direction
 * once for auto-reverse, restart for loop or repeat, or report the end.
 */
package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvavan.easing.Easing;

import java.util.EventListener;

public class AnimationMultiple {

	public enum AnimationState {
		RUNNING, PAUSED, STOPPED
	}
	
	private static final int ANIMATION_STARTED = 1;
	private static final int ANIMATION_CHANGED = 2;
	
	/**
	 * Static, so it is shared by every instance; 25 ms is about 40 frames per second.
	 */
	private static long frameDelay = 25L;
	private float[] _fromVals;
	private float[] _toVals;
	private long _totalTime;
	private long _startTime;
	private long _elapsedTime = 0;
	private float[] _currentValues;
	private boolean _isReversed;
	/**
	 * The direction seekTo actually uses; handleMessage flips it for auto-reverse.
	 */
	private boolean _isReversedState;
	private boolean _isAutoReversed;
	private boolean _isAutoReversedState;
	private boolean _loop;
	private int _repeatCount = 0;
	/**
	 * Runs still left in the current sequence; it counts down at each restart.
	 */
	private int _repeatCountState = 0;
	private AnimationState _state = AnimationState.STOPPED;
	
	private Easing _animationEasing;

	/**
	 * Started, changed and ended callbacks posted through this handler run on the main thread.
	 */
	private Handler _handler = new AnimationMultipleMessageHandler(Looper.getMainLooper());

	private EventListenerList _animationMultipleListeners = new EventListenerList();

	public AnimationMultiple() {
		_state = AnimationState.STOPPED;
		_animationEasing = Easing.QUADRATIC_OUT;
	}

	public AnimationMultiple(float fromVal, float toVal, int totalTime) {
		_state = AnimationState.STOPPED;
		_animationEasing = Easing.QUADRATIC_OUT;
		initialize(fromVal, toVal, totalTime);
	}

	public AnimationMultiple(float[] startValues, float[] endValues, float[] currentValues, int totalTime) {
		_state = AnimationState.STOPPED;
		_animationEasing = Easing.QUADRATIC_OUT;
		initialize(startValues, endValues, currentValues, totalTime);
	}
	
	public static void setFrameRate(long frameRate) {
        // Integer division: a rate of 60 gives 16 ms, a rate above 1000 gives 0 (frames are posted
        // with no delay), and a rate of 0 throws ArithmeticException.
        frameDelay = 1000L / frameRate;
    }

	public float[] getFromValues() {
		return _fromVals;
	}

	public float[] getToValues() {
		return _toVals;
	}

	/**
	 * Reuses arrays of the right length, so the array returned by getCurrentVal stays the same
	 * object across restarts of the same size.
	 */
	private void initialize(float fromVal, float toVal, int totalTime) {
		if (_currentValues != null && _currentValues.length == 1) {
			_currentValues[0] = fromVal;
		} else {
			_currentValues = new float[1];
			_currentValues[0] = fromVal;
		}
		if (_fromVals != null && _fromVals.length == 1) {
			_fromVals[0] = fromVal;
		} else {
			_fromVals = new float[1];
			_fromVals[0] = fromVal;
		}
		if (_toVals != null && _toVals.length == 1) {
			_toVals[0] = toVal;
		} else {
			_toVals = new float[1];
			_toVals[0] = toVal;
		}

		_totalTime = totalTime;
	}

	private void initialize(float fromVal1, float toVal1, float fromVal2, float toVal2, int totalTime) {
		if (_currentValues != null && _currentValues.length == 2) {
			_currentValues[0] = fromVal1;
			_currentValues[1] = fromVal2;
		} else {
			_currentValues = new float[2];
			_currentValues[0] = fromVal1;
			_currentValues[1] = fromVal2;
		}
		if (_fromVals != null && _fromVals.length == 2) {
			_fromVals[0] = fromVal1;
			_fromVals[1] = fromVal2;
		} else {
			_fromVals = new float[2];
			_fromVals[0] = fromVal1;
			_fromVals[1] = fromVal2;
		}
		if (_toVals != null && _toVals.length == 2) {
			_toVals[0] = toVal1;
			_toVals[1] = toVal2;
		} else {
			_toVals = new float[2];
			_toVals[0] = toVal1;
			_toVals[1] = toVal2;
		}

		_totalTime = totalTime;
	}

	/**
	 * Current values are copied, but fromVal and toVal are kept by reference, so later changes the
	 * caller makes to them change the animation.
	 */
	private void initialize(float[] fromVal, float[] toVal, float[] currentValues, int totalTime) {
		if (fromVal == null || toVal == null || currentValues == null) {
			throw new RuntimeException("startAnimation() called with bad parameters. At least one parameter is null.");
		}

		if (fromVal.length != toVal.length || fromVal.length != currentValues.length) {
			throw new RuntimeException("startAnimation() called with bad parameters. Float tab have different sizes.");
		}

		if (_currentValues != null && _currentValues.length == currentValues.length) {
			for (int i = 0; i < currentValues.length; i++) {
				_currentValues[i] = currentValues[i];
			}
		} else {
			_currentValues = new float[currentValues.length];
			for (int i = 0; i < currentValues.length; i++) {
				_currentValues[i] = currentValues[i];
			}
		}
		_fromVals = fromVal;
		_toVals = toVal;
		_totalTime = totalTime;
	}

	public float getFinalVal(int index) {
		return _toVals[index];
	}

	public float[] getCurrentVal() {
		return _currentValues;
	}

	public Easing getAnimationEasing() {
		return _animationEasing;
	}

	public void setAnimationEasing(Easing animationEasing) {
		_animationEasing = animationEasing;
	}

	/**
	 * Ignored while running; while paused it loads the new values and then resumes from the kept
	 * elapsed time.
	 */
	public void startAnimation(float fromVal, float toVal, int totalTime) {
		if (!isAnimationRunning()) {
			initialize(fromVal, toVal, totalTime);
			startAnimation();
		}
	}

	public void startAnimation(float fromVal1, float toVal1, float fromVal2, float toVal2, int totalTime) {
		if (!isAnimationRunning()) {
			initialize(fromVal1, toVal1, fromVal2, toVal2, totalTime);
			startAnimation();
		}
	}

	public void startAnimation(float[] fromVal, float[] toVal, float[] currentVal, int totalTime) {
		if (!isAnimationRunning()) {
			initialize(fromVal, toVal, currentVal, totalTime);
			startAnimation();
		}
	}

	/**
	 * Does nothing until some initialize call has set all three arrays.
	 */
	public void startAnimation() {
	    if (_fromVals == null || _toVals == null || _currentValues == null) {
            return;
        }
	    
	    // Elapsed is kept while paused, so resuming continues timing from where it stopped.

		if (!isAnimationRunning()) {
			// Moves the start back by the time already played: when resuming after a pause at 400
			// ms, the next frame measures about 400 ms elapsed.
			_startTime = System.currentTimeMillis() - _elapsedTime;
			if (isAnimationPaused()) {
				_state = AnimationState.RUNNING;
				_handler.sendEmptyMessage(ANIMATION_CHANGED);
			} else {
				// A run that ended in handleMessage leaves _elapsedTime set, so a fresh start must
				// clear it here before the start time is taken again.
				_elapsedTime = 0;
				_repeatCountState = _repeatCount;
				_isReversedState = _isReversed;
				_isAutoReversedState = _isAutoReversed;
				_state = AnimationState.RUNNING;
				_startTime = System.currentTimeMillis();
				_handler.sendEmptyMessage(ANIMATION_STARTED);
			}
		}
	}

	/**
	 * Dropping the queued messages halts the frame loop; _elapsedTime is kept for resuming.
	 */
	public void pauseAnimation() {
		if (_state == AnimationState.RUNNING) {
			_state = AnimationState.PAUSED;

			_handler.removeMessages(ANIMATION_STARTED);
			_handler.removeMessages(ANIMATION_CHANGED);
		}
	}

	/**
	 * Notifies stopped listeners synchronously on the caller's thread, even if the animation was
	 * already stopped.
	 */
	public void stopAnimation() {
		_elapsedTime = 0;
		_state = AnimationState.STOPPED;

		_handler.removeMessages(ANIMATION_STARTED);
		_handler.removeMessages(ANIMATION_CHANGED);

		performAnimationMultipleStopped();
	}

	public long getSeek() {
		return _elapsedTime;
	}

	/**
	 * ease gets the time, the begin value, the change and the duration: for 0 to 100 over 1000 ms,
	 * seeking to 500 passes begin 0 and change 100, or begin 100 and change -100 when reversed.
	 * msec is not clamped, and listeners are notified even when the animation is not running.
	 */
	public void seekTo(long msec) {
		_elapsedTime = msec;

		if (_toVals != null && _fromVals != null) {
			for (int i = 0; i < _toVals.length; i++) {
				if (!_isReversedState) {
					if (_totalTime > 0) {
						_currentValues[i] = _animationEasing.ease(msec, _fromVals[i], _toVals[i] - _fromVals[i], _totalTime);
					} else {
						// With zero duration the value is the end value.
						_currentValues[i] = _toVals[i];
					}
				} else {
					if (_totalTime > 0) {
						_currentValues[i] = _animationEasing.ease(msec, _toVals[i], _fromVals[i] - _toVals[i], _totalTime);
					} else {
						_currentValues[i] = _fromVals[i];
					}
				}
			}

			performAnimationMultipleChanged(_currentValues);
		}
	}

	/**
	 * progress is a fraction of the duration: 0.25 of 1000 ms seeks to 250 ms, with the cast
	 * truncating any fraction of a millisecond.
	 */
	public void seekTo(float progress) {
		seekTo((long) (progress * _totalTime));
	}

	public void seekToEnd() {
		seekTo(_totalTime);
	}

	public void seekToStart() {
		seekTo(0L);
	}

	public boolean isAnimationRunning() {
		return _state == AnimationState.RUNNING;
	}

	public boolean isAnimationPaused() {
		return _state == AnimationState.PAUSED;
	}

	public boolean isAnimationStopped() {
		return _state == AnimationState.STOPPED;
	}

	public void addAnimationMultipleListener(AnimationMultipleListener listener) {
		_animationMultipleListeners.add(AnimationMultipleListener.class, listener);
	}

	public void removeAnimationMultipleListener(AnimationMultipleListener listener) {
		_animationMultipleListeners.remove(AnimationMultipleListener.class, listener);
	}

	public void performAnimationMultipleStarted() {
		for (AnimationMultipleListener listener : _animationMultipleListeners.getListeners(AnimationMultipleListener.class)) {
			listener.onAnimationMultipleStarted(this);
		}
	}

	public void performAnimationMultipleChanged(float[] values) {
		for (AnimationMultipleListener listener : _animationMultipleListeners.getListeners(AnimationMultipleListener.class)) {
			listener.onAnimationMultipleChanged(this, values);
		}
	}

	public void performAnimationMultipleStopped() {
		for (AnimationMultipleListener listener : _animationMultipleListeners.getListeners(AnimationMultipleListener.class)) {
			listener.onAnimationMultipleStopped(this);
		}
	}

	public void performAnimationMultipleEnded() {
		for (AnimationMultipleListener listener : _animationMultipleListeners.getListeners(AnimationMultipleListener.class)) {
			listener.onAnimationMultipleEnded(this);
		}
	}

	public void setAutoReversed(boolean isAutoReversed) {
		_isAutoReversed = isAutoReversed;
	}

	public void setLoop(boolean isLooped) {
		_loop = isLooped;
	}

	public boolean isLooped() {
		return _loop;
	}

	public boolean isReversed() {
		return _isReversed;
	}

	/**
	 * While running, only the setting changes; the active direction follows at the next fresh
	 * start.
	 */
	public void setReversed(boolean isReversed) {
		_isReversed = isReversed;
		if (!isAnimationRunning()) {
			_isReversedState = _isReversed;
		}
	}

	public int getRepeatCount() {
		return _repeatCount;
	}

	/**
	 * Counts extra runs after the first: with 2, the run finishes, restarts with 1 left, then with
	 * 0 left, then ends, for three runs in all.
	 */
	public void setRepeatCount(int repeatCount) {
		_repeatCount = repeatCount;
	}
	
	private class AnimationMultipleMessageHandler extends Handler {
	    
	    public AnimationMultipleMessageHandler() {
            super();
        }
        
        public AnimationMultipleMessageHandler(Callback callback) {
            super(callback);
        }

        public AnimationMultipleMessageHandler(Looper looper, Callback callback) {
            super(looper, callback);
        }

        public AnimationMultipleMessageHandler(Looper looper) {
            super(looper);
        }
        
        /**
         * The started case has no break, so it falls through and the first frame is computed at
         * once.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ANIMATION_STARTED:
                    performAnimationMultipleStarted();
                case ANIMATION_CHANGED:
                    if (isAnimationRunning()) {
                        // Frame start, used to subtract the frame's own work from the delay: with
                        // frameDelay 25 and 5 ms of work, the next frame is posted in 20 ms, never
                        // below 0.
                        long startTime = System.currentTimeMillis();
                        _elapsedTime = System.currentTimeMillis() - _startTime;
                        if (_elapsedTime <= _totalTime) {
                            seekTo(_elapsedTime);
                            // A listener called from seekTo may have paused or stopped the
                            // animation, so the next frame is only posted if it is still running.
                            if (isAnimationRunning()) {
                                _handler.sendEmptyMessageDelayed(ANIMATION_CHANGED, Math.max(0, frameDelay - (System.currentTimeMillis() - startTime)));
                            }
                        } else {
                            // Lands exactly on the final value, since the last measured time has
                            // passed the duration.
                            seekTo(_totalTime);
                            
                            // Restarts timing from this frame in the other direction; clearing the
                            // flag allows only one flip per run.
                            if (_isAutoReversedState) {
                                _startTime = startTime;
                                _isReversedState = !_isReversedState;
                                _isAutoReversedState = false;
                                _handler.sendEmptyMessageDelayed(ANIMATION_CHANGED, Math.max(0, frameDelay - (System.currentTimeMillis() - startTime)));
                            } else {
                                // Setting STOPPED first lets startAnimation pass its not-running
                                // check and take the fresh-start branch instead of the resume
                                // branch.
                                _state = AnimationState.STOPPED;
                                if (_loop || _repeatCountState > 0) {
                                    // Taken before startAnimation, which resets _repeatCountState
                                    // from _repeatCount; with _loop set, the count keeps going
                                    // down below zero and the animation never ends.
                                    int remainingRepeats = _repeatCountState - 1;
                                    startAnimation();
                                    _repeatCountState = remainingRepeats;
                                } else {
                                    performAnimationMultipleEnded();
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
	    
	};

	/**
	 * Changed listeners receive the live _currentValues array, which the animation reuses and
	 * overwrites on each frame.
	 */
	public interface AnimationMultipleListener extends EventListener {
		void onAnimationMultipleStarted(Object animation);

		void onAnimationMultipleChanged(Object animation, float[] values);

		void onAnimationMultipleStopped(Object animation);

		void onAnimationMultipleEnded(Object animation);
	}

	/**
	 * Adapter in which only the changed callback must be implemented; the other three do nothing.
	 */
	public static abstract class OnAnimationMultipleChangedListener implements AnimationMultipleListener {
		@Override
		public void onAnimationMultipleStarted(Object animation) {
		}

		@Override
		public abstract void onAnimationMultipleChanged(Object animation, float[] values);

		@Override
		public void onAnimationMultipleStopped(Object animation) {
		}

		@Override
		public void onAnimationMultipleEnded(Object animation) {
		}
	}
}
