/*
 * A VideoView that reports start, pause, stop and seek calls to an optional PlaybackListener; with
 * no listener set it behaves like the plain view.
 */
package com.pelmevex.android.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class PelmeVexVideoView extends VideoView {

    private PlaybackListener playbackListener;

    public PelmeVexVideoView(Context context) {
        super(context);
    }

    public PelmeVexVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PelmeVexVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }
    
    @Override
    public void start() {
        // The listener is told only after the base call returns, so a base call that throws sends
        // no event.
        super.start();
        if (playbackListener != null) {
            playbackListener.onPlaybackStarted();
        }
    }
    
    @Override
    public void pause() {
        super.pause();
        if (playbackListener != null) {
            playbackListener.onPlaybackPaused();
        }
    }
    
    @Override
    public void stopPlayback() {
        super.stopPlayback();
        if (playbackListener != null) {
            playbackListener.onPlaybackStopped();
        }
    }
    
    @Override
    public void seekTo(int msec) {
        if (playbackListener != null) {
            // The direction is decided before super.seekTo moves the position: at 5000 ms,
            // seekTo(8000) reports a forward seek, seekTo(2000) a backward one, and seekTo(5000)
            // reports nothing.
            if (msec > getCurrentPosition()) {
                playbackListener.onSeekForwardStarted();
            } else if (msec < getCurrentPosition()) {
                playbackListener.onSeekBackwardStarted();
            }
        }
        super.seekTo(msec);
    }
}
