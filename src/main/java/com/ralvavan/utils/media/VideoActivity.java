package com.ralvavan.utils.media;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.utils.widgets.video.InterfaceVideo;
import com.ralvavan.utils.widgets.video.VideoFactory;

/**
 * Full screen video player. Extras: "ExtraFilePath" (the video), "ExtraCaption", "ExtraLoop",
 * "ExtraAutoPlay" and "ExtraSeekTo" (start position, in milliseconds). Back leaves through
 * {@link #backWithResult(boolean)}.
 */
public class VideoActivity extends Activity implements MediaControllerView.MediaPlayerViewListener {

    public static final String EXTRA_FILE_PATH = "ExtraFilePath";
    public static final String EXTRA_CAPTION = "ExtraCaption";
    public static final String EXTRA_LOOP = "ExtraLoop";
    public static final String EXTRA_AUTO_PLAY = "ExtraAutoPlay";
    public static final String EXTRA_SEEK_TO = "ExtraSeekTo";

    protected InterfaceVideo _videoView;
    protected MediaControllerView _mediaControllerView;
    protected boolean _loop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_FILE_PATH);
        String caption = getIntent().getStringExtra(EXTRA_CAPTION);
        _loop = getIntent().getBooleanExtra(EXTRA_LOOP, false);
        final boolean autoPlay = getIntent().getBooleanExtra(EXTRA_AUTO_PLAY, true);
        final int seekTo = getIntent().getIntExtra(EXTRA_SEEK_TO, 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        _videoView = VideoFactory.getAndroidVideoView(this);
        root.addView(_videoView.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        _mediaControllerView = new MediaControllerView(this, false);
        _mediaControllerView.setCaption(caption);
        _mediaControllerView.setMediaPlayer(this);
        root.addView(_mediaControllerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mediaControllerView.show();
            }
        });
        _mediaControllerView.setOnInactivityListener(new MediaControllerView.OnInactivityListener() {
            @Override
            public void onTimeout(View view) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        setContentView(root);

        _videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (seekTo > 0) {
                    _videoView.seekTo(seekTo);
                }
                if (autoPlay) {
                    startMedia();
                }
                _mediaControllerView.show();
            }
        });
        _videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (_loop) {
                    _videoView.seekTo(0);
                    _videoView.start();
                } else {
                    onMediaPaused();
                }
                _mediaControllerView.forceUpdate();
            }
        });
        if (path != null) {
            _videoView.setVideoPath(path);
        }
    }

    /**
     * Position reached, as a fraction of the duration.
     */
    public float getProgress() {
        int duration = _videoView == null ? 0 : _videoView.getDuration();
        return duration > 0 ? _videoView.getCurrentPosition() / (float) duration : 0f;
    }

    /**
     * Ends the activity: cancelled gives RESULT_CANCELED, else RESULT_OK.
     */
    protected void backWithResult(boolean cancelled) {
        setResult(cancelled ? RESULT_CANCELED : RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        backWithResult(false);
    }

    @Override
    protected void onPause() {
        if (_videoView != null && _videoView.isPlaying()) {
            pauseMedia();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (_videoView != null) {
            _videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public void onMediaStarted() {
    }

    @Override
    public void onMediaPaused() {
    }

    @Override
    public int getMediaDuration() {
        return _videoView.getDuration();
    }

    @Override
    public int getMediaCurrentPosition() {
        return _videoView.getCurrentPosition();
    }

    @Override
    public int getMediaSignalValue() {
        return 0;
    }

    @Override
    public void seekMediaTo(int position) {
        _videoView.seekTo(position);
    }

    @Override
    public boolean isMediaPlaying() {
        return _videoView.isPlaying();
    }

    @Override
    public boolean isMediaRecording() {
        return false;
    }

    @Override
    public int getMediaBufferPercentage() {
        return _videoView.getBufferPercentage();
    }

    @Override
    public void pauseMedia() {
        _videoView.pause();
        onMediaPaused();
        _mediaControllerView.forceUpdate();
    }

    @Override
    public void startMedia() {
        _videoView.start();
        onMediaStarted();
        _mediaControllerView.forceUpdate();
    }

    @Override
    public void toggleMedia() {
        if (_videoView.isPlaying()) {
            pauseMedia();
        } else {
            startMedia();
        }
    }

    @Override
    public void goToMedia(int position) {
        _videoView.seekTo(position);
        startMedia();
    }

    @Override
    public void resetMedia() {
        _videoView.seekTo(0);
        pauseMedia();
    }
}
