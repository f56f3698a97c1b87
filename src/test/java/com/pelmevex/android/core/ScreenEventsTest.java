/*
 * Shows zone-html through the base class, changes device or app state under Robolectric, and waits
 * for the script the screen then hands to the web view. It covers orientation, pause and resume,
 * volume and online status, and the removal of the screen's settings observer once the screen is
 * destroyed.
 */
package com.pelmevex.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What happens to the screen reaches the page. */
@RunWith(RobolectricTestRunner.class)
public class ScreenEventsTest extends AdScreenTestBase {

    @Test
    public void orientationChangeReachesThePage() throws Exception {
        AdViewActivity screen = show("zone-html");

        // The "+land" qualifier switches resources to landscape, and the screen's callback is then
        // called directly with the new configuration.
        RuntimeEnvironment.setQualifiers("+land");
        screen.onConfigurationChanged(screen.getResources().getConfiguration());

        assertEquals("onOrientationDidChange(3, 470, 320)", awaitScript("onOrientationDidChange("));
    }

    @Test
    public void goingToTheBackgroundAndBackReachesThePage() throws Exception {
        show("zone-html");

        // screen here is the base class's controller, which drives the lifecycle that reports the
        // background and foreground changes.
        screen.pause();
        awaitScript("onApplicationDidEnterBackground()");
        screen.resume();
        awaitScript("onApplicationWillEnterForeground()");
    }

    @Test
    public void volumeAndOnlineStatusReachThePageUntilTheScreenIsGone() throws Exception {
        AdViewActivity screen = show("zone-html");
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        // With a maximum of 30, a music volume of 9 is reported as 9 / 30 = 0.3.
        shadowOf(audio).setStreamMaxVolume(30);
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Finishing the page is what first sends the online status and the volume.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1/ads/html.html");
        awaitScript("MBRIX.isOnline(false)");
        awaitScript("MBRIX.setVolume(0.0)");

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        // Notifying the system settings URI stands in for a volume change that the screen
        // observes.
        screen.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        awaitScript("MBRIX.setVolume(0.3)");

        // this.screen is the controller, while the local screen is the activity; destroying it
        // must unregister the settings observer.
        this.screen.pause().stop().destroy();
        assertTrue(shadowOf(screen.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }
}
