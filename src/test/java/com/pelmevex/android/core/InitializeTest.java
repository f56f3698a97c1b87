/*
 * Checks SDK start-up against the local ad server. initialize() must set the app id and macros,
 * put the Logger, DelegateFuncs and VideoFuncs proxies into the emitted script, delete cached
 * assets that the manifest does not list, and send its requests in a fixed order. A second test
 * makes the device look offline and checks that manifest loading stops after a bounded number of
 * attempts and sends nothing.
 */
package com.pelmevex.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pelmevex.android.SdkTestBase;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.scripting.ScriptManager;
import com.pelmevex.android.storagemanager.StorageManagerImpl;
import com.pelmevex.android.trackers.Macros;

import adserver.AdServer;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitializeTest extends SdkTestBase {

    @Test
    public void initializeBootstrapsLoadsManifestAndStarts() throws Exception {
        // ".assets.old.css" is not in the manifest and ".assets.style.css" is, so initialize must
        // delete only the first; the server log is cleared so only initialize's requests are
        // counted.
        File cache = StorageManagerImpl.getInstance(activity).getAssetBasePath();
        File stale = new File(cache, ".assets.old.css");
        File listed = new File(cache, ".assets.style.css");
        stale.createNewFile();
        listed.createNewFile();
        server.reset();

        initialize();

        assertEquals(APP_ID, App.getInstance().getAppID());
        assertEquals("example", Macros.getInstance().macros.get("%PROPERTY%"));
        String script = ScriptManager.getInstance().emit(false);
        assertTrue(script.contains("pelmevex.Logger = ") && script.contains("pelmevex.DelegateFuncs = ")
                && script.contains("pelmevex.VideoFuncs = "));
        assertFalse(stale.exists());
        assertTrue(listed.exists());
        List<String> requests = server.requests;
        // indexOf gives -1 for a missing request, so the chained check fails if any is absent or
        // if they are out of order: bootstrap event, init GET, bootstrap-returned event, then the
        // manifest POST.
        int bootstrap = indexOf(requests, "mbrixAction=OnBootstrapRequested");
        int init = indexOf(requests, "GET mobile.sdkhost.example/init/" + APP_ID);
        int returned = indexOf(requests, "mbrixAction=OnBootstrapReturned");
        int manifest = indexOf(requests, "POST 127.0.0.1/manifest/" + APP_ID + " {");
        assertTrue(requests.toString(), 0 <= bootstrap && bootstrap < init && init < returned && returned < manifest);
        // These events may come after initialize returns, so each is awaited for up to 5 s.
        for (String event : new String[] { "OnInit", "OnManifestLoaded", "OnStarted" }) {
            assertTrue(event, server.await("mbrixAction=" + event + "&", 5000));
        }
    }

    @Test
    public void manifestLoadRetriesBoundedWithoutNetwork() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ManifestLoader retried = new ManifestLoader(activity, AdServer.BASE_URL + "/manifest", "offline-app", events);
        ManifestLoader bounded = new ManifestLoader(activity, AdServer.BASE_URL + "/manifest", "offline-app", events);
        // Worked from the assertions: maxRetry 1 gives 2 attempts (the first plus one retry), and
        // maxRetry 0 gives just 1.
        retried.maxRetry = 1;
        bounded.maxRetry = 0;

        retried.loadManifestInit();
        bounded.loadManifestInit();
        // The loaders work off the test thread, so the test sleeps before counting attempts.
        Thread.sleep(1000);

        assertEquals(2, retried.attempts);
        assertEquals(1, bounded.attempts);
        // A timeout of 0 checks the log as it stands: no request naming "offline-app" ever reached
        // the server.
        assertFalse(server.await("offline-app", 0));
    }

    private static int indexOf(List<String> requests, String part) {
        // Holds the list's lock while scanning and returns the index of the first request
        // containing part, or -1 if none does.
        synchronized (requests) {
            for (int i = 0; i < requests.size(); i++) {
                if (requests.get(i).contains(part)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
