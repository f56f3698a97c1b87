/*
 * Drives the SDK's public API from start to finish under Robolectric. It starts a local ad server,
 * initialises the SDK, and loads one known zone and one unknown zone. It then shows the ad and
 * walks through its screen, reads the geo data, loads ads for two more app ids, and prints the
 * requests the server recorded. Every IAdEventsListener callback is appended to one blocking
 * queue. The test polls that queue once per expected callback, so the polls must match the
 * callbacks in number and order. A callback that never comes prints "callback: null" after the
 * 30-second poll limit.
 */
package com.pelmevex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmevex.android.api.IAdEventsListener;
import com.pelmevex.android.api.PelmevexAPI;
import com.pelmevex.android.adviewfuncs.DelegateFuncs;
import com.pelmevex.android.core.AdViewActivity;
import com.pelmevex.android.core.PelmeVex;
import com.pelmevex.android.geography.Address;
import com.pelmevex.android.geography.GeoLookup;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.workflow.AdState;

import adserver.AdServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's part: starts the SDK against the ad server stand-in, loads a zone and an unknown zone,
 * shows the zone's ad (the user taps its link, is rewarded while offline, then closes it), looks up
 * its place, loads a mediated ad and a DoubleClick ad (the apps "mediation" and "doubleclick" get
 * their own manifests), and prints each callback the app
 * gets, then the requests the server saw.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample
{
    @Test
    public void run() throws Exception
    {
        AdServer server = AdServer.start();
        // External storage is reported as mounted before the SDK starts, so any code that checks
        // the storage state finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A blocking queue is used because the manifest load and other work run in the background.
        // Callbacks can therefore arrive on other threads, and poll waits for them to turn up.
        final BlockingQueue<String> callbacks = new LinkedBlockingQueue<String>();
        IAdEventsListener listener = new IAdEventsListener()
        {
            public void onStarted(String adTag) { callbacks.add("onStarted(" + adTag + ")"); }
            public void onAdReady(String adTag) { callbacks.add("onAdReady(" + adTag + ")"); }
            public void onAdUnavailable(String adTag) { callbacks.add("onAdUnavailable(" + adTag + ")"); }
            public void onAdShown(String adTag) { callbacks.add("onAdShown(" + adTag + ")"); }
            public void onAdClicked(String adTag) { callbacks.add("onAdClicked(" + adTag + ")"); }
            public void onAdClosed(String adTag) { callbacks.add("onAdClosed(" + adTag + ")"); }
            public void onAdRewardConfirmation(String adTag) { callbacks.add("onAdRewardConfirmation(" + adTag + ")"); }
        };

        // Expected result: one onStarted("") once the manifest for "example-app" has been read.
        PelmevexAPI.getInstance().initialize(activity, AdServer.BASE_URL + "/manifest", "example-app", listener);
        System.out.println("callback: " + callbacks.poll(30, TimeUnit.SECONDS));
        // The load ends in onAdReady or onAdUnavailable for the zone, so exactly one poll follows
        // each load.
        PelmevexAPI.getInstance().load(activity, "zone-html");
        System.out.println("callback: " + callbacks.poll(30, TimeUnit.SECONDS));
        // A zone the manifest does not know should end in onAdUnavailable("no-such-zone").
        PelmevexAPI.getInstance().load(activity, "no-such-zone");
        System.out.println("callback: " + callbacks.poll(30, TimeUnit.SECONDS));

        // The app shows the ad; Android opens the screen the SDK asks for; the user taps the ad's
        // link, earns the reward while offline (its metric is kept), then taps its Close link; back
        // online, onResume delivers the close and the kept metric is sent.
        PelmevexAPI.getInstance().show(activity, "zone-html");
        // show calls onAdShown synchronously when the ad is loaded and not closed, so this poll
        // returns at once in that case.
        System.out.println("callback: " + callbacks.poll(30, TimeUnit.SECONDS));
        // The SDK opens its ad screen through an Intent on the app's activity. Building
        // AdViewActivity from that same Intent gives the screen the extras the SDK put in it, such
        // as "adunit".
        Intent shown = Shadows.shadowOf(activity).getNextStartedActivity();
        AdViewActivity screen = Robolectric.buildActivity(AdViewActivity.class, shown).setup().get();
        WebView page = screen.getWebView();
        System.out.println("ad screen for " + shown.getStringExtra("adunit") + " shows the page of "
                + Shadows.shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        WebViewClient pageClient = Shadows.shadowOf(page).getWebViewClient();
        // Feeding this URL to the page's WebViewClient acts as the user tapping the ad's link.
        pageClient.shouldOverrideUrlLoading(page, "mbrix://open?url=http://127.0.0.1/offer&local=true");
        // The click-out is started from the ad screen, not from the app's activity, so it is read
        // from the screen's shadow.
        Intent clickOut = Shadows.shadowOf(screen).getNextStartedActivity();
        System.out.println("the tap opens " + clickOut.getComponent().getClassName() + " on "
                + clickOut.getStringExtra("url") + " titled " + clickOut.getStringExtra("title"));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved here so that it can be restored once the offline part
        // is over.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the device looks offline, so the reward metric cannot be sent and
        // is kept.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The reward is confirmed while the device is still offline.
        new DelegateFuncs().rewardConfirmation();
        pageClient.shouldOverrideUrlLoading(page, "mbrix://close");
        System.out.println("ad screen finishing: " + screen.isFinishing());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // onResume reattaches PelmevexAPI to PelmeVex, which then replays the close. onAdClosed
        // emits onAdClicked because the ad was tapped, onAdRewardConfirmation because a reward was
        // confirmed, and then onAdClosed. That makes three callbacks, hence the three polls below.
        PelmevexAPI.getInstance().onResume(activity);
        for (int i = 0; i < 3; i++)
            System.out.println("callback: " + callbacks.poll(30, TimeUnit.SECONDS));
        // Waits, with a limit of 10000, for the server to see the reward action that was kept
        // while offline.
        server.await("mbrixAction=OnRewardConfirmation", 10000);

        // The geo lookup result is printed next to the %CITY%, %LAT% and %LONG% macros, which come
        // from the manifest's headers, so the two sources can be compared.
        Address address = GeoLookup.Find();
        System.out.println("geo: " + address.city.name + " " + address.location.latitude + "," + address.location.longitude
                + "; from the manifest's headers: " + Macros.getInstance().macros.get("%CITY%") + " "
                + Macros.getInstance().macros.get("%LAT%") + "," + Macros.getInstance().macros.get("%LONG%"));

        // Each pair is an app id and a zone. Initialising again with another app id loads that
        // app's manifest, and the zone is then loaded under it.
        for (String[] appAndZone : new String[][] { { "mediation", "zone-html" }, { "doubleclick", "zone-video" } })
        {
            PelmevexAPI.getInstance().initialize(activity, AdServer.BASE_URL + "/manifest", appAndZone[0], listener);
            System.out.println("callback: " + callbacks.poll(30, TimeUnit.SECONDS));
            PelmevexAPI.getInstance().load(activity, appAndZone[1]);
            System.out.println("callback: " + callbacks.poll(30, TimeUnit.SECONDS));
            // Reads the zone's AdState after the load callback. If PelmeVex holds no controller
            // for the zone, this is null and the next line throws.
            AdState ad = PelmeVex.getInstance().getAdController(appAndZone[1]);
            System.out.println(appAndZone[0] + ": " + ad.getType() + " ad, payload " + ad.getDfpJSON());
        }

        // Waits, with a limit of 5000, for the server to see a started action before the requests
        // are printed.
        server.await("mbrixAction=OnStarted", 5000);
        System.out.println("server requests:");
        // The recorded requests are copied to an array first, so the loop does not walk the live
        // collection.
        for (String request : server.requests.toArray(new String[0]))
        {
            System.out.println("  " + request);
        }
    }
}
