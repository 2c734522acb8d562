/*
 * Plays one audio track of a karaoke sublayout with an Android MediaPlayer and reveals the items
 * of a child highlight element in step with playback. Loading prepares the player. onPrepared then
 * waits the description's autoplay delay, after which playDelayedRunnable starts the audio. It
 * also seeds a self-rescheduling SHOW_HIGHLIGHT message loop that shows each item once the
 * playback position plus the apparition duration reaches that item's time. Boolean flags shared by
 * the media callbacks, taps, generic actions and the activity lifecycle decide whether a start
 * request loads, replays, resumes or waits out the delay. In PDF audio compat mode, taps pick the
 * track and the highlight to start from.
 */
package com.ralvavan.dp.reader.layoutelements.karaoke;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LEMediaActionControl;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayoutEventWellListener;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusUtils;
import com.ralvavan.utils.SafeHandler;

import java.util.List;
import java.util.Map;

/**
 * Also serves as the player's prepared, completion and error listener, and executes generic start,
 * pause, reset and toggle actions.
 */
public class LEKaraoke extends LESubLayout implements
		LEMediaActionControl,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener,
		IGenActionExecutor<Map<String, String>> {

	/**
	 * The only message code the karaoke handler reacts to; HIGHLIGHT_INDEX is the bundle key that
	 * carries the next item index to evaluate.
	 */
	public static final int SHOW_HIGHLIGHT = 0;

	public static final String HIGHLIGHT_INDEX = "highLightIndex";

	private MediaPlayer _mediaPlayer;
	private boolean _isMediaPausedAfterActivityPause;
	/**
	 * Set as soon as loading runs, before prepare finishes, and cleared by releaseMediaPlayer;
	 * while it is false, startMedia loads the current track again.
	 */
	private boolean _isMediaLoaded;
	private boolean _isMediaEnded;
	private boolean _isMediaPaused;
	private boolean _isMediaPlayerPrepared;
	/**
	 * Lead time in milliseconds added to the player position, so each item appears that long
	 * before its own time.
	 */
	private int _highLightApparitionDuration;
	private LEHighlight _highLightComponent;
	private Handler _karaokeHandler;
	private Message _karaokeMessage;
	private Bundle _karaokeBundle;
    /**
     * Index to resume the highlight loop from, or -1 when none is saved. It is set on the first
     * tick seen while paused or by a compat tap, and consumed on the first tick after resuming.
     */
    private int _highlightPositionAtPause;

	/**
	 * Highest item index shown so far, so a message carrying a lower index cannot move
	 * highlighting backwards; reset to 0 when the player is released or completes.
	 */
	private int _previousHighlightPosition;

	/**
	 * True from onPrepared, or from a tap that restarts the same track, until playDelayedRunnable
	 * runs. A pause in between cancels the runnable, and the next start posts it again.
	 */
	private boolean _isMediaStartDelayed;

    /**
     * Defaults to 0, the same track onStart loads, and changes only through compat taps.
     */
    private int _currentAudioTrackID;

	public LEKaraoke(Context context) {
		super(context);
		_karaokeBundle = new Bundle();
        _highlightPositionAtPause = -1;
        _previousHighlightPosition = 0;
		createKaraokeHandler();
	}

    @Override
    public LESubLayoutEventWellListener buildLEEventWell() {
        return new LEKaraokeEventWellListener(this);
    }

	@SuppressLint("HandlerLeak")
	private void createKaraokeHandler() {
        // The no-argument Handler binds to the looper of the thread it is created on, so building
        // it inside this runnable ties it to the thread SafeHandler runs it on.
        SafeHandler.getInstance().postAndWait(new Runnable() {
            @Override
            public void run() {
                _karaokeHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // We retrieve the index of the current highlighted
                        // element
                        int itemIndex = 0;

                        if (msg.what == SHOW_HIGHLIGHT) {
                            // Four cases on the pause flag and the saved position. Playing
                            // normally takes the message index but never goes below
                            // _previousHighlightPosition (previous 5, message 3 gives 5). The
                            // first tick while paused saves the message index. The first tick
                            // after resuming continues from the saved index and clears it. Later
                            // ticks while paused keep the saved index.
                            if (!_isMediaPaused && _highlightPositionAtPause == -1) {
                                int tmpItemIndex = msg.getData().getInt(HIGHLIGHT_INDEX);
                                if (_previousHighlightPosition <= tmpItemIndex) {
                                    itemIndex = tmpItemIndex;
                                    _previousHighlightPosition = itemIndex;
                                } else {
                                    itemIndex = _previousHighlightPosition;
                                }
                            } else if (_isMediaPaused && _highlightPositionAtPause == -1) {
                                //Paused first time
                                _highlightPositionAtPause = msg.getData().getInt(HIGHLIGHT_INDEX);
                            } else if (!_isMediaPaused && _highlightPositionAtPause != -1) {
                                //Resumed
                                itemIndex = _highlightPositionAtPause;

                                _highlightPositionAtPause = -1;
                            } else {
                                itemIndex = _highlightPositionAtPause;
                            }

                            _karaokeMessage = _karaokeHandler.obtainMessage(SHOW_HIGHLIGHT);

                            // Example with an apparition of 200: at position 4800 and item time
                            // 5500, 5500 is above 5000, so the same index is resent after 500 ms;
                            // at 5300 the item is shown and the index plus one is queued.
                            if (_mediaPlayer != null
                                    && !_isMediaPaused
                                    && canShowHighLigh(
                                    _mediaPlayer.getCurrentPosition()
                                            + _highLightApparitionDuration,
                                    itemIndex)) {
                                // If the delay is not expired or if there is
                                // no
                                // delay and we can go on
                                _karaokeBundle.putInt(HIGHLIGHT_INDEX, itemIndex + 1);
                                _highLightComponent.setItemAtVisible(itemIndex);
                            } else {
                                // if not, we see if the timecode expressed by
                                // the
                                // item at current index is now reached
                                _karaokeBundle.putInt(HIGHLIGHT_INDEX, itemIndex);
                            }

                            _karaokeMessage.setData(_karaokeBundle);
                            // If it's not reached, we wait until it is to
                            // launch the
                            // message
                            if (_mediaPlayer != null
                                    && castDescription().getHighlightTimes().size() > itemIndex
                                    && itemIndex >= 0) {

                                _karaokeHandler.sendMessageDelayed(_karaokeMessage, getTimeDifference(_mediaPlayer.getCurrentPosition()
                                        + _highLightApparitionDuration, itemIndex));
                            }
                        }
                    }
                };
            }
        });
	}

	@Override
	public void onPreload() {
		super.onPreload();
	}

	@Override
	public void onLoad() {
		super.onLoad();

		// Only the first layout container is scanned; if it holds several highlight elements the
		// last one wins, and later calls use _highLightComponent without a null check.
		List<LayoutElement<?>> lstLayoutElements = this.getLayoutContainers().get(0).getLayoutElements();
		for (LayoutElement layoutElement : lstLayoutElements) {

			if (layoutElement instanceof LEHighlight) {
				_highLightComponent = (LEHighlight) layoutElement;
				_highLightApparitionDuration = _highLightComponent.getLayoutElementDescription().getHighlightDetails().getApparitionDuration();
			} else if (layoutElement instanceof LEPDF){
				LEPDF lePDF = (LEPDF) layoutElement;
				lePDF.setBlockRendererQuality(true, false);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

        if (castDescription().isAutoPlay()) {
			// Autoplay always loads the first audio track, whatever _currentAudioTrackID holds.
			loadMedia(getSourceFile(0), true);
        }
    }

    @Override
	public void onUnload() {
		super.onUnload();

		// We want to stop playing the trac during transition
		LayoutElementMedia.unsubscribeChannelAccess(castDescription().getChannel(), this);
		// Releasing also clears the playback flags, so the next start reloads the media.
		releaseMediaPlayer();
		_highLightComponent.makeAllViewAtInvisible();
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();

        // Playback resumes on activity resume only if it was actually playing, or waiting for its
        // delayed start, when the activity paused, and not if the user had paused it.
        if (!_isMediaPaused && _mediaPlayer != null && (_mediaPlayer.isPlaying() || _isMediaStartDelayed)) {
            _isMediaPausedAfterActivityPause = true;
        }

        pauseMedia();
    }

	@Override
	public void onActivityResume() {
		super.onActivityResume();

		if (_isMediaPausedAfterActivityPause) {
			startMedia();
			_isMediaPausedAfterActivityPause = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		_karaokeHandler.removeMessages(SHOW_HIGHLIGHT);
	}
	
    public void loadMedia(final String sourcePath, boolean autoPlay) {
		// Runs on _handler, so the player is created and prepared there, after the caller has
		// returned.
		_handler.post(new Runnable() {

            @Override
            public void run() {
                _isMediaLoaded = true;
                // Claims the description's channel for this element; pauses, completion, errors
                // and resets give it up again.
                LayoutElementMedia.subscribeChannelAccess(castDescription().getChannel(), LEKaraoke.this);
                try {
                    _mediaPlayer = new MediaPlayer();
                    _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    _mediaPlayer.setOnPreparedListener(LEKaraoke.this);
                    _mediaPlayer.setOnCompletionListener(LEKaraoke.this);
                    _mediaPlayer.setOnErrorListener(LEKaraoke.this);
                    // Plain http URLs go to the path overload; anything else is parsed as a Uri
                    // and resolved against the application context.
                    if (sourcePath.startsWith("http://")) {
                        _mediaPlayer.setDataSource(sourcePath);
                    } else {
                        _mediaPlayer.setDataSource(
                                getContext().getApplicationContext(),
                                Uri.parse(sourcePath));
                    }
                    // Synchronous prepare; the prepared listener set above is what schedules the
                    // delayed start.
                    _mediaPlayer.prepare();
                } catch (Exception e) {
                    _isMediaLoaded = false;
                    // A failed creation or prepare goes through the normal error path with codes
                    // 0, 0, which shows the error toast and runs the finished-media actions.
                    onError(_mediaPlayer, 0, 0);
                }
            }
        });
	}

    public void onSingleTapConfirmed(Point relativePoint) {

        if (castDescription().isPDFAudioCompatEnabled()) {
            pdfAudioCompatSingleTap(relativePoint);
        } else {
            // default, simply toggles the media (pause/play).
            toggleMedia();
        }

    }

    private void pdfAudioCompatSingleTap(Point relativePoint) {

        // Returns -1 when the tap is not on a highlight, which leads to the stop-everything branch
        // below.
        int highlightPosition = _highLightComponent.getHightlightAtRelativePosition(relativePoint);

        if (highlightPosition != -1) {
            int trackId = _highLightComponent.getTrackForHighlight(highlightPosition);

            if (trackId != -1) {

                // A different track releases the player, so startMedia finds nothing loaded and
                // loads the new track id.
                if (trackId != _currentAudioTrackID) {
                    // new track
                    resetMedia();
                    _currentAudioTrackID = trackId;
                } else {
                    // same track.
                    if (_isMediaPlayerPrepared && !_isMediaEnded) {
                        pauseMedia();
                        // On the same track, playback restarts from 0 through the delayed start,
                        // whose first tick shows the tapped index through _highlightPositionAtPause.
                        _mediaPlayer.seekTo(0);
                        _isMediaStartDelayed = true;
                    }
                }

                //Set highlight position
                _highlightPositionAtPause = highlightPosition;
                startMedia();
            } else {
                Log.d("LEKaraoke", "Couldn't determine highlight/track for this point = " + relativePoint
                        + ", highlight = " + highlightPosition
                        + ", track = " + trackId);
            }
        } else {
            // A tap outside every highlight stops the audio, drops pending highlight ticks and
            // hides all items; the next tap on a highlight loads again.
            releaseMediaPlayer();
            _karaokeHandler.removeMessages(SHOW_HIGHLIGHT);
            _highLightComponent.makeAllViewAtInvisible();
        }


    }

	public void onMediaPaused() {
		// Because channel access is given up here, mediaStarted has to subscribe again.
		LayoutElementMedia.unsubscribeChannelAccess(castDescription().getChannel(), LEKaraoke.this);
		// A start still waiting for the autoplay delay is held back until mediaStarted posts it
		// again.
		if (_isMediaStartDelayed) {
			removeCallbacks(playDelayedRunnable);
			_isMediaPaused = true;
		}
		// Otherwise the pause flag is set only when the player was actually playing.
		if (_isMediaPlayerPrepared && _mediaPlayer.isPlaying()) {
            _isMediaPaused = true;
            _mediaPlayer.pause();
		}
	}

	public int getMediaPlayerCurrentPosition() {
        // Reports 0 until the player is prepared, including after it has been released.
        return _isMediaPlayerPrepared ? _mediaPlayer.getCurrentPosition() : 0;
	}

	public void mediaStarted() {
		if (_isMediaPlayerPrepared) {
			if(!LayoutElementMedia.isChannelAccessSubscribed(castDescription().getChannel(), LEKaraoke.this)) {
				LayoutElementMedia.subscribeChannelAccess(castDescription().getChannel(), LEKaraoke.this);
			}
			// A delayed start that was paused is posted again with the full autoplay delay, not
			// the remaining time; otherwise the player starts directly.
			if (_isMediaStartDelayed && _isMediaPaused) {
				postDelayed(playDelayedRunnable, castDescription().getAutoPlayDelay());
			} else {
				_mediaPlayer.start();
			}
		}
	}

	/**
	 * Resets the highlight floor and the playback flags, but leaves _currentAudioTrackID,
	 * _isMediaStartDelayed and _highlightPositionAtPause unchanged.
	 */
	private void releaseMediaPlayer() {
		if (_mediaPlayer != null) {
         _previousHighlightPosition = 0;
			try {
				_mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// the player was never prepared, so there is nothing to stop
			}
			_mediaPlayer.release();
			_mediaPlayer = null;
			_isMediaPlayerPrepared = false;
			_isMediaLoaded = false;
			_isMediaEnded = false;
			_isMediaPaused = false;
			_isMediaPausedAfterActivityPause = false;
 		}
	}

	@Override
	public void startMedia() {

        // Three cases: a loaded player that has not ended resumes or starts; an ended player
        // replays through onPrepared, which waits the autoplay delay and restarts from the
        // beginning; otherwise the current track is loaded.
        if (_isMediaLoaded && !_isMediaEnded) {
            mediaStarted();
        } else if (_isMediaEnded) {
            onPrepared(_mediaPlayer);
        } else {
            loadMedia(getSourceFile(_currentAudioTrackID), true);
        }
        // Cleared only after mediaStarted, which reads the old value to decide whether a paused
        // delayed start must be posted again.
        _isMediaPaused = false;

    }

	@Override
	public void pauseMedia() {
		// Unlike the pause branch of toggleMedia, this also dispatches a media event.
		onMediaPaused();
		dispatchEvent(1062);
	}

	@Override
	public void toggleMedia() {
		// While the autoplay delay is running the player is not yet playing, so a toggle then
		// calls startMedia.
		if (_mediaPlayer != null && _mediaPlayer.isPlaying()) {
			onMediaPaused();
		} else {
			startMedia();
		}

	}

	@Override
	public void resetMedia() {
		LayoutElementMedia.unsubscribeChannelAccess(castDescription().getChannel(), LEKaraoke.this);
		releaseMediaPlayer();
		// The player is already null here, so the event carries position 0.
		dispatchEvent(1063);
	}

    @Override
    public void goToMedia(int id) {
        // nothing to do here...
    }

    private Runnable playDelayedRunnable = new Runnable() {
		@Override
		public void run() {
            // Starts the audio and seeds the highlight loop with index 0 in a fresh bundle; if a
            // saved position is pending, the handler resumes from it instead.
            _isMediaStartDelayed = false;

            if (_mediaPlayer != null) {
                _mediaPlayer.start();

				_karaokeBundle = new Bundle();
				_karaokeMessage = _karaokeHandler.obtainMessage(SHOW_HIGHLIGHT);
				_karaokeBundle.putInt(HIGHLIGHT_INDEX, 0);
				_karaokeMessage.setData(_karaokeBundle);

				_karaokeHandler.sendMessage(_karaokeMessage);

                dispatchEvent(1061);
            }

		}
	};

    @Override
	public void onPrepared(MediaPlayer mp) {
		_isMediaPlayerPrepared = true;
		// Also reached from startMedia after the track ended; on either path the audio waits the
		// autoplay delay before playDelayedRunnable starts it.
		_highLightComponent.addAllView();
		_isMediaStartDelayed = true;
		postDelayed(playDelayedRunnable, castDescription().getAutoPlayDelay());
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Marks the track ended so the next startMedia replays it, stops the highlight loop, hides
		// all items and runs the FinishedMedia actions in their listed order.
		_isMediaEnded = true;
		LayoutElementMedia.unsubscribeChannelAccess(castDescription().getChannel(), LEKaraoke.this);
		_previousHighlightPosition = 0;
		_karaokeHandler.removeMessages(SHOW_HIGHLIGHT);
		_highLightComponent.makeAllViewAtInvisible();
		List<AveActionDescription> mediaEnded = castDescription().getAveActions(AveActionDescription.TriggerType.FinishedMedia);
		for (AveActionDescription aveActionDescription : mediaEnded) {
			performOnAveAction(aveActionDescription);
		}

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("LESound", "onError : " + what + ", " + extra);
		Toast.makeText(getContext(),
				R.string.afdpreaderengine_lekaraoke_error, Toast.LENGTH_LONG).show();

		// Returning true tells MediaPlayer the error was handled, so it does not call the
		// completion listener itself and onCompletion is invoked directly below; the posted reset
		// runs later on _handler.
		_handler.post(new Runnable() {

			@Override
			public void run() {
				LayoutElementMedia.unsubscribeChannelAccess(castDescription().getChannel(), LEKaraoke.this);
				_isMediaPlayerPrepared = false;
				resetMedia();
			}
		});

        onCompletion(_mediaPlayer);

		return true;
	}

	private LEKaraokeDescription castDescription() {
		return (LEKaraokeDescription) _layoutElementDescription;
	}

    public String getSourceFile(int trackId) {
        // Returns null when the description, the track collection, the entry or its path is
        // missing.
        if(_layoutElementDescription != null
                && castDescription().getAudioTracks() != null
                && castDescription().getAudioTracks().get(trackId) != null
                && castDescription().getAudioTracks().get(trackId).getAbsoluteFilePath() != null)
        {
            return castDescription().getAudioTracks().get(trackId).getAbsoluteFilePath();
        } else{
            return null;
        }
	}
	
    public boolean isMediaPlaying() {
		return _isMediaPlayerPrepared ? _mediaPlayer.isPlaying() : false;
	}

    private int getTimeDifference(int position, int itemIndex) {
		// Example: item time 5500 at position 5000 gives 500; at 6000 the result of -500 is
		// clamped to 0, so an overdue message fires at once.
		int time = castDescription().getHighlightTimes().get(itemIndex).getTime() - position;
		return (time < 0) ? 0 : time;
	}

    private boolean canShowHighLigh(int position, int itemIndex) {
        boolean canShowHighLight = false;

        // In PDF audio compat mode every tick may show its item regardless of time. Otherwise the
        // index must be in range and the item's time must be reached by the position, which
        // already includes the apparition lead.
        if(castDescription().isPDFAudioCompatEnabled()){
            canShowHighLight = true;
        } else {
            if (castDescription().getHighlightTimes().size() > itemIndex) {
                if(castDescription().getHighlightTimes().get(itemIndex).getTime() <= position){
                    canShowHighLight = true;
                }
            }
        }

        return canShowHighLight;
    }

    @Override
	public void executeGenAction(View sender, AveGenAction action) {
		executeGenAction(action);
	}

	@Override
	public void executeGenAction(AveGenAction action) {
        // Each command accepts either its name or a numeric code; any other name is ignored.
        if(action.getActionName().equals("start")
                || action.getActionName().equals("812")){
            startMedia();
        } else if(action.getActionName().equals("pause")
                || action.getActionName().equals("814")){
            pauseMedia();
        } else if (action.getActionName().equals("reset")
                || action.getActionName().equals("813")){
            resetMedia();
        } else if (action.getActionName().equals("toggle")
                || action.getActionName().equals("815")){
            toggleMedia();
        }
		
	}

	@Override
	public void executeGenericParserResult(AveGenAction action, List<Map<String, String>> result) {

	}

    private void dispatchEvent(int what) {
        // Events go out only when the context is an AVEReaderContext.
        if(getContext() instanceof AVEReaderContext){
            // The player may already be released (e.g. after a reset)
            float position = _mediaPlayer != null ? _mediaPlayer.getCurrentPosition() : 0;
            EventBusUtils.dispatchLEEvent((AVEReaderContext) getContext(), what, this.getLayoutElementDescription(), position);
        }
    }
}
