/*
 * Checks that resume and pause each post an event to the server. It also checks that callbacks
 * raised while the app is paused are held and reach the listener only once the app resumes.
 */
package com.pelmevex.android.api;

import static org.junit.Assert.assertTrue;

import com.pelmevex.android.SdkTestBase;
import com.pelmevex.android.core.PelmeVex;
import com.pelmevex.android.workflow.AdState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest extends SdkTestBase {

    @Test
    public void resumeAndPausePostTheirEvents() throws Exception {
        PelmevexAPI.getInstance().onResume(activity);
        assertTrue(server.await("mbrixAction=OnResume&", 5000));

        PelmevexAPI.getInstance().onPause(activity);
        assertTrue(server.await("mbrixAction=OnPause&", 5000));
    }

    @Test
    public void eventsWhileNoListenerIsSetAreDeliveredWhenOneIs() throws Exception {
        PelmevexAPI.getInstance().onPause(activity);
        PelmevexAPI.getInstance().load(activity, "zone-html");
        PelmevexAPI.getInstance().load(activity, "no-such-zone");
        // Polls until both zones' ad states are registered as listeners, so both loads are under
        // way before the empty check.
        while (!(waiting("zone-html") && waiting("no-such-zone"))) {
            Thread.sleep(20);
        }
        // While paused, no callback reaches the listener, not even the unknown zone's unavailable
        // one.
        assertTrue(events.received.isEmpty());

        PelmevexAPI.getInstance().onResume(activity);

        events.await("onAdReady(zone-html)");
        // await takes a callback by value from anywhere in the list, so the two awaits pass in
        // either order.
        events.await("onAdUnavailable(no-such-zone)");
    }

    private static boolean waiting(String zone) {
        for (AdState adState : PelmeVex.getInstance().getAdStateListeners()) {
            if (zone.equals(adState.getZone())) {
                return true;
            }
        }
        return false;
    }
}
