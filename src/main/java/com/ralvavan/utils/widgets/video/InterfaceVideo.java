/*
 * Lists the operations shared by the video players so callers can drive either kind through one
 * type. The source setters, listener setters and playback controls follow MediaPlayer and
 * MediaController names. getView gives the view to place in a layout, and getVideoViewType tells
 * which kind was built.
 */
package com.ralvavan.utils.widgets.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;

/**
 * Video player view API shared by the VideoView and TextureView based players (see
 * {@link VideoFactory}).
 */
public interface InterfaceVideo {

    void setVideoPath(String path);

    void setVideoURI(Uri uri);

    Uri getUri();

    void stopPlayback();

    void setMediaController(MediaController controller);

    void setOnPreparedListener(MediaPlayer.OnPreparedListener l);

    void setOnCompletionListener(MediaPlayer.OnCompletionListener l);

    void setOnErrorListener(MediaPlayer.OnErrorListener l);

    void start();

    void pause();

    void suspend();

    void resume();

    int getDuration();

    int getCurrentPosition();

    /**
     * The position is given in milliseconds.
     */
    void seekTo(int msec);

    boolean isPlaying();

    int getBufferPercentage();

    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();

    void setZOrderOnTop(boolean onTop);

    /**
     * The view to add to the layout.
     */
    View getView();

    VideoFactory.VideoViewType getVideoViewType();

    /**
     * Tells the player a seek starts (true) or ends (false).
     */
    void changeSeekState(boolean isSeek);
}
