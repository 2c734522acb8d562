/*
 * Media element that shows a sequence of image frames in an AnimatedImageView filling the whole
 * element. onPreload gathers the frame paths, either every file in one directory sorted by name or
 * the description's own path list, and configures the view from the description. Playback is
 * started and stopped by lifecycle calls, visibility changes, media commands and the generic
 * actions "start", "812", "stop" and "resetSelection". A start action sent from a view remembers
 * that view. When a loop ends, a notifyEndOfLoop action carrying that view's content id is
 * performed. Touch input reaches the view through LEAnimatedImageEventWellListener calling onDown,
 * onScroll and onFling.
 */
package com.ralvavan.dp.reader.layoutelements.animatedimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.GenActionDataParser;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;
import com.ralvavan.utils.widgets.AnimatedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LEAnimatedImage extends LayoutElementMedia<LEAnimatedImageDescription> implements AnimatedImageView.AnimationLoopListener {

	private AnimatedImageView _animatedImageView;

	private LEAnimatedImageEventWellListener _eventListener;

	/**
	 * Set only when executeGenAction(View, ...) receives a start action; read in
	 * onAnimationLoopFinished.
	 */
	private View _starter;

    /**
     * Keeps the bitmap resolution at the size from the first onSizeChanged.
     */
    private boolean _isResolutionInitialized = false;

	public LEAnimatedImage(Context context) {
		super(context);
		_eventListener = new LEAnimatedImageEventWellListener(this);
		_animatedImageView = new AnimatedImageView(context);
		_animatedImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Loop-end callbacks from the view come back to onAnimationLoopFinished.
		_animatedImageView.setLoopListener(LEAnimatedImage.this);
		addView(_animatedImageView);
	}

	@SuppressLint("NewApi")
	@Override
	public void onPreload() {
		try {
			if (_layoutElementDescription.getFileSource() != null) {
				File imageFile = new File(_layoutElementDescription.getFileSource().getAbsoluteFilePath());
				// If the path is not a readable directory, list() returns null and the sort
				// throws. The catch below absorbs that and skips all the configuration after it.
				String[] list = imageFile.list();
				// Sorting is by plain string order, so "f10.png" comes before "f2.png".
				Arrays.sort(list);
				for (int i = 0; i < list.length; i++) {
					// Replaces each bare file name with its absolute path inside the directory.
					list[i] = new File(imageFile, list[i]).getAbsolutePath();
				}
				_animatedImageView.setFilePaths(new ArrayList<String>(Arrays.asList(list)));				
			} else if (_layoutElementDescription.getFileSources() != null && !_layoutElementDescription.getFileSources().isEmpty()) {
				_animatedImageView.setFilePaths(_layoutElementDescription.getFilePaths());
			}
			_animatedImageView.setScrollStepSize(_layoutElementDescription.getScrollStepSize());
			_animatedImageView.setDirection(_layoutElementDescription.getDirection(), _layoutElementDescription.getIndicatorStyle());
			_animatedImageView.setAnimationFrameRate(_layoutElementDescription.getAnimationFrameRate());
			_animatedImageView.setLoop(_layoutElementDescription.isLoop());
			_animatedImageView.initializeComponent();
			_animatedImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoad() { }

	@Override
	public void onStart() {
		// Plays only when auto-play is on and the element is currently visible.
		if (_layoutElementDescription.isAutoPlay() && getVisibility() == View.VISIBLE) {
			_animatedImageView.start();
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		// Becoming visible with auto-play restarts playback through onStart; any other visibility
		// or setting stops it through onPause.
		if (_layoutElementDescription.isAutoPlay() && getVisibility() == View.VISIBLE) {
			onStart();
		} else {
			onPause();
		}
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size change sets the resolution; later resizes keep it.
        if (_animatedImageView != null && !_isResolutionInitialized) {
            _animatedImageView.setBitmapResolution(new Point(w, h));
            _isResolutionInitialized = true;
        }
    }

	@Override
	public void onPause() {
		_animatedImageView.stop();
	}

	@Override
	public void onUnload() {
		_animatedImageView.stop();
		// A non-persistent element rewinds to the first frame on unload; a persistent one keeps
		// its frame.
		if (!_layoutElementDescription.isPersistent()) {
			_animatedImageView.selectFrame(0);
		}
	}

	@Override
	public void onDestroy() {
		_animatedImageView.freeMemory();
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void onShowPress(MotionEvent e) { }

	public void onLongPress(MotionEvent e) { }

	@Override
	public float getProgress() {
		// Both parts are offset by one, so frame 4 of 10 gives 5/11, about 0.45, and the last
		// frame (9) gives 10/11.
		return (float) (_animatedImageView.getCurrentFrame() + 1) / (_animatedImageView.getFrameCount() + 1);
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return _eventListener;
	}

	@Override
	protected void onRestoreLEState() {
		super.onRestoreLEState();

		// Same rewind rule as onUnload when a saved state is restored.
		if (!_layoutElementDescription.isPersistent()) {
			_animatedImageView.selectFrame(0);
		}
	}

	@Override
	public void pauseMedia() {
		_animatedImageView.stop();
		performPaused();
	}

	@Override
	public void startMedia() {
		// Stops before starting, and reports started afterwards.
		_animatedImageView.stop();
		_animatedImageView.start();
		performStarted();
	}

	public void startMediaAtBegining() {
		_animatedImageView.stop();
		_animatedImageView.selectFrame(0);
		_animatedImageView.start();
		performStarted();
	}

	public void startMedia(int position) {
		_animatedImageView.stop();
		_animatedImageView.start();
		performStarted();
	}

	@Override
	public void goToMedia(AveActionMediaGoTo mediaGoTo) {
		// Always jumps to frame 0 first; isPlaying then decides whether start is allowed and
		// whether it plays or pauses.
		goToMedia(0);
		if (mediaGoTo.isPlaying()) {
			setAllowedStart(true);
			startMedia();
		} else {
			setAllowedStart(false);
			pauseMedia();
		}
	}

	@Override
	public void toggleMedia() {
		_animatedImageView.togglePlayPause();
	}

	@Override
	public void goToMedia(int newPosition) {
		_animatedImageView.selectFrame(newPosition);
	}

	@Override
	public void resetMedia() {
		_animatedImageView.stop();
		// Playback resumes only under auto-play, but listeners are told it stopped either way.
		if (_layoutElementDescription.isAutoPlay())
			_animatedImageView.start();
		performStopped();
	}

	public void startALoop() {
		// Under auto-play no single loop is started, yet performStarted still fires.
		if (!_layoutElementDescription.isAutoPlay())
			_animatedImageView.startOneLoop();
		performStarted();
	}

	@Override
	public void executeGenAction(final AveGenAction genericAction) {

		// "start" and "812" take the same path: the action data is parsed on a posted runnable,
		// and the result returns through executeGenericParserResult.
		if (genericAction.getActionName().equals("start") || genericAction.getActionName().equals("812")) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					GenActionDataParser parser = new GenActionDataParser(genericAction);
					parser.setIGenActionExecutor(LEAnimatedImage.this);
					parser.execute();
				}
			};

			_handler.post(r);
		} else if (genericAction.getActionName().equals("stop")) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// Every branch posts to _handler instead of acting on the calling thread.
					resetMedia();
				}
			};

			_handler.post(r);
		} else if (genericAction.getActionName().equals("resetSelection")) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					resetMedia();
					goToMedia(0);
				}
			};

			_handler.post(r);
		} else {
			// Any other action name is handled by the base class.
			super.executeGenAction(genericAction);
		}
	}

	@Override
	public void executeGenAction(View view, AveGenAction action) {
		if (action.getActionName().equals("start") || action.getActionName().equals("812")) {
			// Remembers the sender so the loop-end notification can name it.
			_starter = view;
		}

		executeGenAction(action);
	}

	@Override
	public void executeGenericParserResult(AveGenAction genAction, List<Map<String, String>> genActionResult) { 
		if (genAction.getActionName().equals("start") || genAction.getActionName().equals("812")) {
			if (genActionResult != null && genActionResult.size() > 0) {
				Map<String, String> parsedData = genActionResult.get(0);

				if (parsedData != null && parsedData.size() > 0) {
					// Duration is given in seconds, so "1.5" becomes 1500 ms.
					if (parsedData.get("duration") != null) {
						float duration = Float.parseFloat(parsedData.get("duration"));
						_animatedImageView.changeDuration((long) (duration * 1000));
					}

					if (parsedData.get("loop") != null) {
						boolean loop = Constants.parseBoolean(parsedData.get("loop"));
						_animatedImageView.setLoop(loop);
					}
				}
			}

			// Playback restarts from frame 0 even when no parsed data arrived.
			startMediaAtBegining();
		}
	}

	public boolean onDown(MotionEvent event) {
		return _animatedImageView.onDown(event);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return _animatedImageView.onFling(e1, e2, velocityX, velocityY);
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return _animatedImageView.onScroll(e1, e2, distanceX, distanceY);
	}

	public boolean isAtFirstImage() {
		return _animatedImageView.isAtFirstImage();
	}

	public boolean isAtLastImage() {
		return _animatedImageView.isAtLastImage();
	}

	@Override
	public void onAnimationLoopFinished() {
		// With no starter, or one that is not a LayoutElement, a finished loop triggers nothing.
		if (_starter instanceof LayoutElement) {
			LayoutElement le = (LayoutElement) _starter;
			AveGenAction aveGenAction = new AveGenAction("notifyEndOfLoop");
			// The notification carries the starter's content id, not this element's id.
			aveGenAction.setContentId(le.getLayoutElementDescription().getID());
			aveGenAction.setActionXml("<notifyEndOfLoop />");
			performOnAveAction(aveGenAction);
		}
	}
}
