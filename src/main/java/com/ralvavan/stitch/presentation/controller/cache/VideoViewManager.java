package com.ralvavan.stitch.presentation.controller.cache;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.VideoView;

import com.ralvavan.utils.cache.CacheService;

import java.util.concurrent.TimeUnit;

/**
 * Singleton class to get VideoView object to display it on the current rendering.
 */
public final class VideoViewManager {

    /**
     * Singleton Holder.
     */
    private static class VideoViewManagerHolder {
        /**
         * Singleton instance.
         */
        private static final VideoViewManager INSTANCE = new VideoViewManager();
    }

    /**
     * Video view cache service.
     */
    private final CacheService<String, VideoViewManagerData> _videoViewCacheService;

    /**
     * Get the video view storing a custom data.
     */
    public static class VideoViewManagerData {

        /**
         * View.
         */
        private final VideoView _videoView;

        /**
         * Current position.
         */
        private final int _currentPosition;

        /**
         * IsPlaying.
         */
        private final boolean _isPlaying;

        /**
         * External Pause.
         */
        private final boolean _isPausedByUser;

        /**
         * Constructor with video view and information.
         *
         * @param videoView
         * @param currentPosition
         * @param isPlaying
         * @param isPausedByUser
         */
        public VideoViewManagerData(VideoView videoView, int currentPosition, boolean isPlaying, boolean isPausedByUser) {
            super();
            _videoView = videoView;
            _currentPosition = currentPosition;
            _isPlaying = isPlaying;
            _isPausedByUser = isPausedByUser;
        }

        /**
         * True if the video was paused by user.
         *
         * @return true if paused by user
         */
        public boolean isPausedByUser() {
            return _isPausedByUser;
        }

        /**
         * True if the video is playing.
         *
         * @return true if playing
         */
        public boolean isPlaying() {
            return _isPlaying;
        }

        /**
         * Get the current position of the video.
         *
         * @return position.
         */
        public int getCurrentPosition() {
            return _currentPosition;
        }

        /**
         * Get the video view object.
         *
         * @return videoView.
         */
        public VideoView getVideoView() {
            return _videoView;
        }
    }

    /**
     * Returns the value of the INSTANCE field.
     *
     * @return the VideoViewManager instance.
     */
    public static VideoViewManager getInstance() {
        return VideoViewManagerHolder.INSTANCE;
    }

    /**
     * Private constructor to make the singleton more safe.
     */
    private VideoViewManager() {
        // The cache holds up to 3 entries; one hour is passed as microseconds, 3,600,000,000.
        _videoViewCacheService = new CacheService<String, VideoViewManager.VideoViewManagerData>(3, TimeUnit.HOURS.toMicros(1));
    }

    /**
     * Get a video view putted in the cache.
     *
     * @param context  context.
     * @param cacheKey cache key.
     * @return The video view found in the cache or null.
     */
    public VideoViewManagerData getVideoView(Context context, String cacheKey) {
        VideoViewManagerData videoViewManagerService = _videoViewCacheService.get(cacheKey);
        if (videoViewManagerService != null && videoViewManagerService.getVideoView() != null) {
            // A cached view is tied to the context that created it; handing it to another activity
            // would attach a foreign view.
            Context context2 = videoViewManagerService.getVideoView().getContext();
            //check the state of the view's context, if the current activity is finishing the cache is removed
            if (!isValidState(videoViewManagerService)) {
                // An entry whose activity is finishing is evicted, but it can still be returned
                // below when the context matches.
                _videoViewCacheService.removeValue(videoViewManagerService);
            }
            // Identity comparison, so only the exact same Context instance gets the cached entry.
            if (context == context2) {
                return videoViewManagerService;
            }
        }
        return null;
    }

    /**
     * Check the state of view context, valid if it is an activity that is not finishing.
     *
     * @param videoViewManagerService
     * @return true if the view is valid.
     */
    private boolean isValidState(@NonNull VideoViewManagerData videoViewManagerService) {
        // Non-Activity contexts count as invalid, so their entries are removed on first lookup.
        if (videoViewManagerService.getVideoView().getContext() instanceof Activity) {
            return !((Activity) videoViewManagerService.getVideoView().getContext()).isFinishing();
        }
        return false;
    }

    /**
     * Add a new video view in the cache.
     *
     * @param cacheKey        cache key.
     * @param videoView       videoView.
     * @param currentPosition current positon.
     * @param isPlaying       is playing.
     * @param isPausedByUser  is paused by user.
     */
    public void cacheVideoView(String cacheKey, VideoView videoView, int currentPosition, boolean isPlaying, boolean isPausedByUser) {
        VideoViewManagerData videoViewManagerData = new VideoViewManagerData(videoView, currentPosition, isPlaying, isPausedByUser);
        _videoViewCacheService.put(cacheKey, videoViewManagerData);
    }
}
