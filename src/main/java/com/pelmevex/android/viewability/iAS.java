package com.pelmevex.android.viewability;

import com.pelmevex.android.core.AdViewActivity;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.utils.Loggy;

/**
 * The SDK's own viewability session for one ad screen. While the manifest's ias flag is on and the
 * session runs, each screen event is sent as an "OnIAS" metric whose value names the event; video
 * events count only for native video.
 */
public class iAS {

    private final AdViewActivity adViewActivity;
    private final boolean nativeVideo;
    private boolean running;

    public iAS(AdViewActivity adViewActivity, boolean nativeVideo) {
        this.adViewActivity = adViewActivity;
        this.nativeVideo = nativeVideo;
    }

    public void startiASSession(boolean isEnabled) {
        // running is set before "start" is recorded, so the session's start is sent only when the
        // flag is on.
        running = isEnabled;
        record("start");
    }

    public void recordOptIn() {
        record("optin");
    }

    public void iAsVideoStartedEvent() {
        if (nativeVideo) {
            record("video_start");
        }
    }

    public void iASCompletionEvent() {
        if (nativeVideo) {
            record("video_complete");
        }
    }

    public void iASResumeEvent() {
        record("resume");
    }

    public void iASPauseEvent() {
        record("pause");
    }

    public void iASClickEvent() {
        record("click");
    }

    public void stopiASSession() {
        // "stop" is recorded before running is cleared, so the stop itself is still sent.
        record("stop");
        running = false;
    }

    private void record(String event) {
        // Events are dropped while the session is off or the screen is finishing.
        if (running && !adViewActivity.isFinishing()) {
            Loggy.adViewGroup("iAS " + event);
            // A null adState means the ids come only from the shared Macros text.
            TrackerManager.getInstance().postEvent("OnIAS", event, null);
        }
    }
}
