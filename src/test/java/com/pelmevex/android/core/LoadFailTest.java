/*
 * Cases in which loading ends in onAdUnavailable instead of onAdReady: loading before any manifest
 * exists, an unknown or null zone, an ad answer without a type marker or a creative id, one typed
 * "default", and a server error.
 */
package com.pelmevex.android.core;

import com.pelmevex.android.SdkTestBase;
import com.pelmevex.android.api.PelmevexAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadFailTest extends SdkTestBase {

    @Test
    public void loadBeforeTheManifestIsUnavailable() throws Exception {
        // A fresh, uninitialized PelmeVex has no manifest, so the event names no zone.
        new PelmeVex().loadAd(activity, "zone-html");

        events.await("onAdUnavailable()");
    }

    @Test
    public void unknownOrNoZoneIsUnavailable() throws Exception {
        PelmevexAPI.getInstance().load(activity, "no-such-zone");
        // A null zone is reported with empty parentheses.
        PelmevexAPI.getInstance().load(activity, null);

        events.await("onAdUnavailable(no-such-zone)");
        events.await("onAdUnavailable()");
    }

    @Test
    public void adsWithoutTypeOrCreativeIdDefaultOrServerErrorAreUnavailable() throws Exception {
        String[][] answers = {
                { "200", "<html>no markers</html>" },
                { "200", "<!-- type=\"pelmevex\" --><html></html>" },
                { "200", "<!-- type=\"default\" -->\n\"crid\": \"101\"" },
                { "500", "" } };
        for (String[] answer : answers) {
            // Clearing all ads makes each answer load the zone anew instead of reusing the last
            // result.
            PelmeVex.getInstance().removeAll();
            server.answer("/ads/html.html", Integer.parseInt(answer[0]), answer[1]);

            PelmevexAPI.getInstance().load(activity, "zone-html");

            events.await("onAdUnavailable(zone-html)");
        }
    }
}
