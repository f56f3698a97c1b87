package com.pelmevex.android.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.pelmevex.android.SdkTestBase;
import com.pelmevex.android.api.PelmevexAPI;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shows a zone's ad as the app does and opens the ad screen Android would start; the page's side
 * is played through the screen's web view client and the bridge it adds.
 */
public abstract class AdScreenTestBase extends SdkTestBase {

    /**
     * Set by open. It stays null until show or open has run, so only tests that opened a screen
     * may use it.
     */
    protected ActivityController<AdViewActivity> screen;
    protected WebView webView;
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void keepExceptionHandler() {
        // Taken before each test so that the handler installed by the ad screen can be replaced by
        // this one afterwards.
        handler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /** The ad screen installs its own handler, which ends the process. */
    @After
    public void restoreExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    protected void load(String zone) throws InterruptedException {
        PelmevexAPI.getInstance().load(activity, zone);
        events.await("onAdReady(" + zone + ")");
    }

    protected AdViewActivity show(String zone) throws InterruptedException {
        load(zone);
        PelmevexAPI.getInstance().show(activity, zone);
        events.await("onAdShown(" + zone + ")");
        return open(shadowOf(activity).getNextStartedActivity());
    }

    protected AdViewActivity open(Intent intent) {
        // setup runs create, start and resume, so the web view already holds the page when this
        // returns.
        screen = Robolectric.buildActivity(AdViewActivity.class, intent).setup();
        webView = screen.get().getWebView();
        return screen.get();
    }

    /** The page goes to url; true when the screen keeps the page from loading it. */
    protected boolean page(String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** The page's script raises a command through the bridge object the screen added. */
    protected String raise(String command) throws Exception {
        // Reached by reflection, as only the object is known here. If the screen added nothing
        // under mbx_internal, bridge is null.
        Object bridge = shadowOf(webView).getJavascriptInterface("mbx_internal");
        Method raiseCommand = bridge.getClass().getMethod("raiseCommand", String.class);
        raiseCommand.setAccessible(true);
        // Every single quote becomes a double quote, so tests can write JSON without escaping. A
        // quote inside a value must be written \' so that it comes out as an escaped \".
        return (String) raiseCommand.invoke(bridge, command.replace('\'', '"'));
    }

    /**
     * Runs the main thread's tasks one by one, waiting up to 5 s for background threads, until the
     * page is given a script that starts with js; returns that script.
     */
    protected String awaitScript(String js) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The 5 s limit covers work handed to background threads. Each pass drains the main
        // looper, then sleeps 10 ms so those threads can post more tasks.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            while (!looper.isIdle()) {
                looper.runOneTask();
                // Checked after every task, because a later task may load another script and hide
                // this one.
                String script = shadowOf(webView).getLastLoadedUrl();
                if (script != null && script.startsWith("javascript:" + js)) {
                    return script.substring("javascript:".length());
                }
            }
            Thread.sleep(10);
        }
        fail("the page got no " + js + ", last " + shadowOf(webView).getLastLoadedUrl());
        return null;
    }
}
