package com.pelmevex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.pelmevex.android.api.IAdEventsListener;
import com.pelmevex.android.api.PelmevexAPI;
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
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's part: starts the SDK against the ad server stand-in, loads a zone and an unknown zone,
 * looks up its place, keeps a metric while offline, loads a mediated ad and a DoubleClick ad (the
 * apps "mediation" and "doubleclick" get their own manifests), and prints each callback the app
 * gets, then the requests the server saw.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample
{
    @Test
    public void run() throws Exception
    {
        AdServer server = AdServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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

        PelmevexAPI.getInstance().initialize(activity, AdServer.BASE_URL + "/manifest", "example-app", listener);
        System.out.println("callback: " + callbacks.poll(30, TimeUnit.SECONDS));
        PelmevexAPI.getInstance().load(activity, "zone-html");
        System.out.println("callback: " + callbacks.poll(30, TimeUnit.SECONDS));
        PelmevexAPI.getInstance().load(activity, "no-such-zone");
        System.out.println("callback: " + callbacks.poll(30, TimeUnit.SECONDS));

        Address address = GeoLookup.Find();
        System.out.println("geo: " + address.city.name + " " + address.location.latitude + "," + address.location.longitude
                + "; from the manifest's headers: " + Macros.getInstance().macros.get("%CITY%") + " "
                + Macros.getInstance().macros.get("%LAT%") + "," + Macros.getInstance().macros.get("%LONG%"));

        // Offline, the ad's reward metric is kept; back online, it is sent when the app resumes.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AdState ad = PelmeVex.getInstance().getAdController("zone-html");
        ad.notifyRewardConfirmation(activity);
        ad.notifyClose();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        PelmevexAPI.getInstance().onResume(activity);
        System.out.println("callback: " + callbacks.poll(30, TimeUnit.SECONDS));
        System.out.println("callback: " + callbacks.poll(30, TimeUnit.SECONDS));
        server.await("mbrixAction=OnRewardConfirmation", 10000);

        for (String[] appAndZone : new String[][] { { "mediation", "zone-html" }, { "doubleclick", "zone-video" } })
        {
            PelmevexAPI.getInstance().initialize(activity, AdServer.BASE_URL + "/manifest", appAndZone[0], listener);
            System.out.println("callback: " + callbacks.poll(30, TimeUnit.SECONDS));
            PelmevexAPI.getInstance().load(activity, appAndZone[1]);
            System.out.println("callback: " + callbacks.poll(30, TimeUnit.SECONDS));
            ad = PelmeVex.getInstance().getAdController(appAndZone[1]);
            System.out.println(appAndZone[0] + ": " + ad.getType() + " ad, payload " + ad.getDfpJSON());
        }

        server.await("mbrixAction=OnStarted", 5000);
        System.out.println("server requests:");
        for (String request : server.requests.toArray(new String[0]))
        {
            System.out.println("  " + request);
        }
    }
}
