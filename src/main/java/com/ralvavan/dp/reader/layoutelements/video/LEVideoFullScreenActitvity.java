/*
 * Plays a video layout element full screen on top of the shared video activity and reports back to
 * the reader. The description arrives serialized in the intent. The reader context comes from a
 * per-class extras registry, which must be filled before launch or the activity finishes at once.
 * Media start, media pause and activity pause are sent as numbered layout-element events with the
 * current progress, and leaving returns position, playing state and the description as the result.
 * While alive, the activity is the process-wide default uncaught exception handler, and it
 * restores the previous handler on destroy.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusUtils;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.media.VideoActivity;

public class LEVideoFullScreenActitvity extends VideoActivity implements Thread.UncaughtExceptionHandler {

	public static final String EXTRA_DESCRIPTION = "ExtraDescription";
	public static final int REQUEST_CODE_LEVIDEO = 5113;

	/**
	 * The AVEReaderContext.
	 */
	private AVEReaderContext _aveReaderContext;
	/**
	 * The video description.
	 */
	private LEVideoDescription _layoutElementDescription;

private Thread.UncaughtExceptionHandler _previousUncaughtExceptionHandler;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
// The previous handler is kept so it can be restored in onDestroy and can still receive any crash
// caught here.
_previousUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
Thread.setDefaultUncaughtExceptionHandler(this);
		if (getIntent() != null) {
			_layoutElementDescription = (LEVideoDescription) getIntent().getSerializableExtra(EXTRA_DESCRIPTION);
		}
		// Only the first registered extra is read, and it is cast to the reader context.
		Object[] objects = ActivityExtraReference.getInstance().getExtras(LEVideoFullScreenActitvity.class);
		if (objects != null && objects.length > 0) {
			_aveReaderContext = (AVEReaderContext) objects[0];
		} else {
			Log.e("LEPopupFSActivity",
					"ActivityExtraReference.getExtras returned null, you should pass some extras before calling that activity.");
			finish();
		}
	}

	@Override
	public void onMediaPaused() {
		super.onMediaPaused();
		if (_aveReaderContext != null) {
			// Each callback sends its own event code (1062 here, 1061 on start, 1063 on activity
			// pause), always with the description and the current progress.
			EventBusUtils.dispatchLEEvent(_aveReaderContext, 1062, _layoutElementDescription, getProgress());
		}
	}

	@Override
	public void onMediaStarted() {
		super.onMediaStarted();
		if (_aveReaderContext != null) {
			EventBusUtils.dispatchLEEvent(_aveReaderContext, 1061, _layoutElementDescription, getProgress());
		}
	}

	@Override
	protected void onPause() {
		// The event is sent before calling super, so it goes out ahead of the base class's own
		// pause handling.
		if (_aveReaderContext != null) {
			EventBusUtils.dispatchLEEvent(_aveReaderContext, 1063, _layoutElementDescription, getProgress());
		}
		super.onPause();
	}

	@Override
	protected void backWithResult(boolean cancelled) {
		// A cancelled exit returns no data; otherwise the caller gets the playback position,
		// whether the video was playing, and the same description back.
		if (cancelled) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			data.putExtra("resultPosition", _videoView.getCurrentPosition());
			data.putExtra("resultIsPlaying", _videoView.isPlaying());
			data.putExtra(EXTRA_DESCRIPTION, _layoutElementDescription);
			setResult(RESULT_OK, data);
		}
		finish();
	}

@Override
public void onDestroy() {
super.onDestroy();
// The handler is restored after super.onDestroy, so the global handler no longer points at this
// destroyed activity.
Thread.setDefaultUncaughtExceptionHandler(_previousUncaughtExceptionHandler);
}
@Override
public void uncaughtException(Thread thread, Throwable ex) {
Log.d("UncaughtExceptionHandler", "Exciting on uncaught exception in thread " + thread.getId() + " : " + ex.getMessage() + ", the associated activity will be closed");
ex.printStackTrace();
// The activity is closed first, then the crash is passed on to the handler that was installed
// before this one.
finish();
_previousUncaughtExceptionHandler.uncaughtException(thread, ex);
}
}
