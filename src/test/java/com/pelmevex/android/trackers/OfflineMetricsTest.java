/*
 * Checks that metrics the SDK cannot send are kept as rows in the "metrics" table of
 * OfflineMetrics and sent later. One test cuts the network through Robolectric's
 * ConnectivityManager shadow, fires a reward and a close on a loaded ad, then restores the network
 * and resumes the SDK, following canRunMetrics through each stage. The other test makes the server
 * answer 500 and expects the failed metric to be kept. The kept helper counts the rows for both
 * tests.
 */
package com.pelmevex.android.trackers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelmevex.android.SdkTestBase;
import com.pelmevex.android.api.PelmevexAPI;
import com.pelmevex.android.core.PelmeVex;
import com.pelmevex.android.workflow.AdState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineMetricsTest extends SdkTestBase {

    /** The table outlives a test with the SDK's singletons; start each test with none kept. */
    @Before
    public void forgetKeptMetrics() {
        OfflineMetrics.getInstance(activity).getWritableDatabase().delete("metrics", null, null);
    }

    @Test
    public void metricKeptOfflineIsSentOnceTheNetworkIsBack() throws Exception {
        OfflineMetrics metrics = OfflineMetrics.getInstance(activity);
        PelmevexAPI.getInstance().load(activity, "zone-html");
        events.await("onAdReady(zone-html)");
        AdState ad = PelmeVex.getInstance().getAdController("zone-html");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so the same one can be restored after the offline part.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the SDK sees the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ad.notifyRewardConfirmation(activity);
        ad.notifyClose();
        // Reward confirmation and close together leave exactly one kept row.
        assertEquals(1, kept(metrics));
        // With a row kept but no network, canRunMetrics(true) answers false.
        assertFalse(metrics.canRunMetrics(true));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Resuming with the network back triggers the close callback and the sending of the kept
        // metric.
        PelmevexAPI.getInstance().onResume(activity);
        events.await("onAdClosed(zone-html)");
        // Online with a row still kept, the result follows the argument: false for false, true for
        // true.
        assertFalse(metrics.canRunMetrics(false));
        assertTrue(metrics.canRunMetrics(true));
        // The kept metric is sent with the ad's ids and the OnRewardConfirmation action.
        assertTrue(server.await("adsvrCreativeID=101&adsvrPropertyAdUnit=example&adsvrZoneAdUnit=zone-html"
                + "&mbrixAppKey=test-app&mbrixAction=OnRewardConfirmation&", 10000));
        // Polls every 20 ms until the sent rows are deleted from the table.
        while (kept(metrics) > 0) {
            Thread.sleep(20);
        }
        // With the network up but the table empty, canRunMetrics(true) is false again.
        assertFalse(metrics.canRunMetrics(true));
    }

    @Test
    public void metricThatFailsToSendIsKept() throws Exception {
        OfflineMetrics metrics = OfflineMetrics.getInstance(activity);
        // A 500 on the metrics path makes the send fail.
        server.answer("/v2/metrics/", 500, "");

        metrics.postMetricEventViaWebView("https://metrics.sdkhost.example/v2/metrics/?mbrixAction=OnVideoStart");

        // Waits up to 5 s for the row to appear; the assert after the loop fails both on a timeout
        // and on a wrong count.
        long end = System.currentTimeMillis() + 5000;
        while (kept(metrics) == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(1, kept(metrics));
    }

    private static long kept(OfflineMetrics metrics) {
        // queryNumEntries counts every row of the "metrics" table.
        return DatabaseUtils.queryNumEntries(metrics.getReadableDatabase(), "metrics");
    }
}
