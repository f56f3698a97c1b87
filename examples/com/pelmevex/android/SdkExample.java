package com.pelmevex.android;

import android.app.Activity;
import android.os.Environment;

import com.pelmevex.android.api.IAdEventsListener;
import com.pelmevex.android.api.PelmevexAPI;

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
 * and prints each callback the app gets, then the requests the server saw.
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

        server.await("mbrixAction=OnStarted", 5000);
        System.out.println("server requests:");
        for (String request : server.requests.toArray(new String[0]))
        {
            System.out.println("  " + request);
        }
    }
}
