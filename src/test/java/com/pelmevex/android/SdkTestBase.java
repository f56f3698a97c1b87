package com.pelmevex.android;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Environment;

import com.pelmevex.android.api.IAdEventsListener;
import com.pelmevex.android.api.PelmevexAPI;
import com.pelmevex.android.core.PelmeVex;
import com.pelmevex.android.properties.App;

import adserver.AdServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the ad server stand-in and, once per run (and again after a test started it as another
 * app), the SDK as an app does; each test starts with no ad states, the app's listener attached
 * and no callbacks pending.
 */
public abstract class SdkTestBase {

    protected static final String APP_ID = "test-app";
    protected static final Events events = new Events();

    protected AdServer server;
    protected Activity activity;

    /**
     * Storage is marked mounted and an activity is built before the SDK is started. The listener's
     * list is cleared last, so start-up and resume callbacks are not taken for this test's.
     */
    @Before
    public void startSdk() throws Exception {
        server = AdServer.start();
        server.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Ad states from the previous test are dropped even when the SDK is not started again.
        PelmeVex.getInstance().removeAll();
        // The SDK is started again only when the app id differs, for example after DoubleClickTest
        // started it as "doubleclick".
        if (!APP_ID.equals(App.getInstance().getAppID())) {
            initialize();
        }
        // Resuming attaches the listener, so a test that paused does not leave callbacks held back
        // for the next one.
        PelmevexAPI.getInstance().onResume(activity);
        events.received.clear();
    }

    protected void initialize() throws InterruptedException {
        initialize(APP_ID);
    }

    /** The server answers app appId with its manifest-<appId>.json, else manifest.json. */
    protected void initialize(String appId) throws InterruptedException {
        // The list is cleared before starting, so an earlier onStarted cannot satisfy this wait.
        events.received.clear();
        PelmevexAPI.getInstance().initialize(activity, AdServer.BASE_URL + "/manifest", appId, events);
        events.await("onStarted()");
    }

    /** The app's listener: keeps each callback as "name(adTag)". */
    public static class Events implements IAdEventsListener {

        /**
         * The list is synchronized because callbacks may arrive on other threads while the test
         * reads the list directly.
         */
        public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

        /** Waits up to 20 s for the callback and takes it. */
        public synchronized void await(String expected) throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (!received.remove(expected)) {
                long left = end - System.currentTimeMillis();
                // This is checked before waiting, since wait(0) would block with no limit. fail
                // throws, which ends the loop.
                if (left <= 0) {
                    fail("no " + expected + " among " + received);
                }
                wait(left);
            }
        }

        /**
         * It synchronizes on the same object as await, so notifyAll reaches a waiting test.
         */
        private synchronized void add(String event) {
            received.add(event);
            notifyAll();
        }

        public void onStarted(String adTag) { add("onStarted(" + adTag + ")"); }
        public void onAdReady(String adTag) { add("onAdReady(" + adTag + ")"); }
        public void onAdUnavailable(String adTag) { add("onAdUnavailable(" + adTag + ")"); }
        public void onAdShown(String adTag) { add("onAdShown(" + adTag + ")"); }
        public void onAdClicked(String adTag) { add("onAdClicked(" + adTag + ")"); }
        public void onAdClosed(String adTag) { add("onAdClosed(" + adTag + ")"); }
        public void onAdRewardConfirmation(String adTag) { add("onAdRewardConfirmation(" + adTag + ")"); }
    }
}
