package com.pelmevex.android.player;

/**
 * Told of the video view's playback changes.
 */
public interface PlaybackListener {

    void onPlaybackStarted();

    void onPlaybackPaused();

    void onPlaybackStopped();

    void onSeekForwardStarted();

    void onSeekBackwardStarted();

    void onSeekStopped();
}
