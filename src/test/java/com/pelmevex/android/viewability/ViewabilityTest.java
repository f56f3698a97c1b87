/*
 * Checks that Moat and IAS follow the ad screen: with the flags on, MoatAnalytics records start,
 * web start and web stop, and IAS metrics for start, optin and stop reach the server; with the
 * screen's moat and ias extras set to false, neither receives anything. Both tests drive the page
 * through optInAndGoBack, using the show, load, open, page and screen members of AdScreenTestBase.
 */
package com.pelmevex.android.viewability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.moat.analytics.mobile.mbrx.MoatAnalytics;
import com.pelmevex.android.core.AdScreenTestBase;
import com.pelmevex.android.core.AdViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Moat and iAS follow the ad screen while the manifest's flags are on. */
@RunWith(RobolectricTestRunner.class)
public class ViewabilityTest extends AdScreenTestBase {

    @Before
    public void clearMoat() {
        // MoatAnalytics.events is static and keeps entries across tests, so it is cleared and each
        // count covers only its own test.
        MoatAnalytics.events.clear();
    }

    @Test
    public void moatAndIasTrackTheScreenWhileOn() throws Exception {
        show("zone-html");

        optInAndGoBack();

        // Only the prefixes are compared, since the rest of each entry holds values the test does
        // not fix.
        assertEquals(3, MoatAnalytics.events.size());
        assertTrue(MoatAnalytics.events.get(0).startsWith("start: "));
        assertTrue(MoatAnalytics.events.get(1).startsWith("web start: "));
        assertTrue(MoatAnalytics.events.get(2).startsWith("web stop: "));
        // A zero timeout only checks requests already recorded; the OnBackPressed wait inside
        // optInAndGoBack has already let them arrive.
        assertTrue(server.await("mbrixAction=OnIAS&mbrixValue=start&", 0));
        assertTrue(server.await("mbrixAction=OnIAS&mbrixValue=optin&", 0));
        assertTrue(server.await("mbrixAction=OnIAS&mbrixValue=stop&", 0));
    }

    @Test
    public void moatAndIasGetNothingWhileOff() throws Exception {
        load("zone-html");
        // Opening the screen directly with both extras set to false turns the trackers off for
        // this screen.
        open(new Intent(activity, AdViewActivity.class).putExtra("adunit", "zone-html").putExtra("moat", false).putExtra("ias", false));

        optInAndGoBack();

        assertEquals("[]", MoatAnalytics.events.toString());
        // No IAS request of any value may have arrived.
        assertFalse(server.await("mbrixAction=OnIAS", 0));
    }

    /** The user opts in on the page, then goes back; the tracker's metrics are sent in order. */
    private void optInAndGoBack() throws Exception {
        page("mbrix://optin");
        page("mbrix://allow-back");
        screen.get().onBackPressed();
        // Waiting for this last metric lets the callers check the earlier ones with no timeout.
        assertTrue(server.await("mbrixAction=OnBackPressed", 5000));
    }
}
