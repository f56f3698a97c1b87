package com.pelmevex.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.MediaStore;

import com.pelmevex.android.api.PelmevexAPI;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.trackers.OfflineMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

/** What the ad page asks of the screen through mbrix:// URLs. */
@RunWith(RobolectricTestRunner.class)
public class AdPageUrlTest extends AdScreenTestBase {

    @Test
    public void closeFinishesTheScreenAndTheAppHearsOfItWhenItResumes() throws Exception {
        AdViewActivity screen = show("zone-html");

        assertFalse(page("mbrix://close"));

        assertTrue(screen.isFinishing());
        // Closing does not call the app at once; onAdClosed arrives only when the app's activity
        // resumes.
        assertTrue(events.received.isEmpty());
        PelmevexAPI.getInstance().onResume(activity);
        assertEquals("[onAdClosed(zone-html)]", events.received.toString());
    }

    @Test
    public void backClosesOnlyOnceThePageAllowsIt() throws Exception {
        AdViewActivity screen = show("zone-html");

        // Until the page sends allow-back, the back key leaves the screen open.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        page("mbrix://allow-back");
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // The page hears onOnWillClose before it goes; awaitScript returns the script that
        // matched.
        assertEquals("onOnWillClose()", awaitScript("onOnWillClose()"));
        // The back press is reported to the server with the value Closed.
        assertTrue(server.await("mbrixAction=OnBackPressed&mbrixValue=Closed", 5000));
        PelmevexAPI.getInstance().onResume(activity);
        events.await("onAdClosed(zone-html)");
    }

    @Test
    public void openShowsTheLinkUnderTheBrandOrInTheBrowserAndCountsAsAClick() throws Exception {
        AdViewActivity screen = show("zone-html");
        ShadowActivity shadow = shadowOf(screen);

        // With local=true the link opens in the SDK's click-out screen. Its title is the ad's
        // brand name, which Workflow.process takes from the creative's name.
        page("mbrix://open?url=http://127.0.0.1/offer&local=true");
        Intent clickOut = shadow.getNextStartedActivity();
        assertEquals(ClickOutActivity.class.getName(), clickOut.getComponent().getClassName());
        assertEquals("http://127.0.0.1/offer", clickOut.getStringExtra("url"));
        assertEquals("Example brand", clickOut.getStringExtra("title"));

        // With local=false the link goes to the browser through ACTION_VIEW.
        page("mbrix://open?url=http://127.0.0.1/store&local=false");
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/store"), browser.getData());

        page("mbrix://close");
        PelmevexAPI.getInstance().onResume(activity);
        // The click is reported once, and before the close, in the order the two happened.
        assertEquals("[onAdClicked(zone-html), onAdClosed(zone-html)]", events.received.toString());
    }

    @Test
    public void vibrateAndCalendarDoWhatTheAppAllows() throws Exception {
        // The permissions are read when the SDK starts, so the helper sets them and then re-reads
        // the app properties.
        appMayVibrateAndWriteTheCalendar(true);
        AdViewActivity screen = show("zone-html");

        page("mbrix://vibrate_250");
        assertEquals(250, shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // The underscore-separated fields give, as asserted, start 1000, end 2000, title Launch
        // and location Main street; a field may contain spaces.
        page("mbrix://calendar_1000_2000_Launch_Come along_Main street");
        ShadowContentResolver.InsertStatement insert = shadowOf(screen.getContentResolver()).getInsertStatements().get(0);
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getUri());
        assertEquals(1000L, (long) insert.getContentValues().getAsLong(CalendarContract.Events.DTSTART));
        assertEquals("Main street", insert.getContentValues().getAsString(CalendarContract.Events.EVENT_LOCATION));

        appMayVibrateAndWriteTheCalendar(false);
        // Without the calendar permission, the same URL opens the system's insert screen with the
        // fields filled in, instead of writing a row.
        page("mbrix://calendar_1000_2000_Launch_Come along_Main street");
        Intent insertScreen = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insertScreen.getAction());
        assertEquals("Launch", insertScreen.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void cameraTakesAPictureAndTellsThePage() throws Exception {
        AdViewActivity screen = show("zone-html");

        // When no app handles image capture, the page is answered with 'error' through
        // onShouldRotateToOrientation.
        page("mbrix://camera");
        assertEquals("onShouldRotateToOrientation('error')", awaitScript("onShouldRotateToOrientation("));

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        camera.activityInfo.packageName = camera.activityInfo.applicationInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // Registering an activity for the capture intent makes a camera available to the screen.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        page("mbrix://camera");
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A cancelled capture has no picture, so the page is answered with 'null'.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals("onShouldRotateToOrientation('null')", awaitScript("onShouldRotateToOrientation("));
    }

    @Test
    public void orientationAndLayersFollowThePage() throws Exception {
        AdViewActivity screen = show("zone-html");

        page("mbrix://landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
        page("mbrix://portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, screen.getRequestedOrientation());
        page("mbrix://sensor");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, screen.getRequestedOrientation());

        page("mbrix://videotop");
        // Index 1 of the screen's layout is the top layer. videotop puts the video layer there,
        // and webviewtop puts the web view back above it.
        assertEquals(screen.getRelativeLayout(), screen.getLayout().getChildAt(1));
        page("mbrix://webviewtop");
        assertEquals(webView, screen.getLayout().getChildAt(1));
        // After webviewtop, the video layer shows a black background under the page.
        assertEquals(Color.BLACK, ((ColorDrawable) screen.getRelativeLayout().getBackground()).getColor());
    }

    @Test
    public void metricsAreSentOrKeptWhileOffline() throws Exception {
        AdViewActivity screen = show("zone-html");

        page("mbrix://metrics?mbrixAction=Played");
        // While online, a metric is sent at once as a GET with its query kept.
        assertTrue(server.await("GET metrics.sdkhost.example/v2/metrics/?mbrixAction=Played", 5000));

        OfflineMetrics metrics = OfflineMetrics.getInstance(screen);
        long kept = DatabaseUtils.queryNumEntries(metrics.getReadableDatabase(), "metrics");
        // With no active network the SDK is offline, so the next metric must be stored as one more
        // row in the metrics table.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page("mbrix://metrics?mbrixAction=Replayed");
        assertEquals(kept + 1, DatabaseUtils.queryNumEntries(metrics.getReadableDatabase(), "metrics"));
    }

    @Test
    public void commandUrlsRunAndAnswerThePage() throws Exception {
        show("zone-html");

        // The cmd parameter carries a bridge command as JSON. The Create command's index 3 is
        // echoed back with the new id.
        page("mbrix://command?cmd={\"kind\":\"Create\",\"namespace\":\"pelmevex\",\"type\":\"DelegateFuncs\",\"index\":3,\"arguments\":[]}");
        String created = awaitScript("pelmevexTypesRanCreate(3, '");
        // The id sits between the prefix and the closing "')", which is why two characters are cut
        // from the end.
        String id = created.substring("pelmevexTypesRanCreate(3, '".length(), created.length() - 2);

        page("mbrix://command?cmd={\"kind\":\"Method\",\"namespace\":\"pelmevex\",\"type\":\"DelegateFuncs\",\"name\":\"getSocialVars\",\"id\":\""
                + id + "\",\"arguments\":[]}");
        // The Method answer goes back to the page as a JSON string escaped inside the script call.
        // Its index is 0 because the command carried none.
        assertEquals("pelmevexTypesRanMethod(\"" + id + "\", \"{ \\\"index\\\" : 0, \\\"id\\\" : \\\"" + id
                + "\\\", \\\"result\\\" :{\\\"reward\\\":\\\"100 coins\\\"}, \\\"is_valid\\\" : true }\")",
                awaitScript("pelmevexTypesRanMethod("));

        page("mbrix://command?cmd={\"kind\":\"Destroy\",\"namespace\":\"pelmevex\",\"type\":\"DelegateFuncs\",\"id\":\"" + id + "\",\"arguments\":[]}");
        // Destroy answers with the id of the object removed.
        assertEquals("pelmevexTypesRanDestroy(\"" + id + "\")", awaitScript("pelmevexTypesRanDestroy("));
    }

    /** The app's permissions as the SDK reads them when it starts. */
    private static void appMayVibrateAndWriteTheCalendar(boolean may) {
        // Both permissions are granted or denied together.
        String[] permissions = { Manifest.permission.VIBRATE, Manifest.permission.WRITE_CALENDAR };
        if (may) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        }
        // Re-setting the app properties makes the SDK read the permissions just changed.
        App.getInstance().setAppProperties(RuntimeEnvironment.getApplication(), APP_ID);
    }
}
