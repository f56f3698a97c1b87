/*
 * Drives the screen's script bridge the way the page does. create sends a Create command for a
 * type and returns the new object's id. call sends a Method command to that id and asserts the
 * answer is valid. The tests check the session data, the social vars, link opening, reward
 * reporting, and the full life of the page's video player against Robolectric shadows.
 */
package com.pelmevex.android.adviewfuncs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.moat.analytics.mobile.mbrx.MoatAnalytics;
import com.pelmevex.android.api.PelmevexAPI;
import com.pelmevex.android.core.AdScreenTestBase;
import com.pelmevex.android.core.AdViewActivity;
import com.pelmevex.android.player.PelmeVexVideoView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

/** The screen as the page's DelegateFuncs and VideoFuncs reach it. */
@RunWith(RobolectricTestRunner.class)
public class DisplayHostTest extends AdScreenTestBase {

    @Test
    public void delegateGivesTheSessionAndTheAdsVarsAndOpensLinks() throws Exception {
        AdViewActivity screen = show("zone-html");
        // The id returned by create is what each later call addresses.
        String id = create("DelegateFuncs");

        JSONObject session = call("DelegateFuncs", id, "getSession", "").getJSONObject("result");
        assertEquals(APP_ID, session.getString("appid"));
        assertEquals("true", session.getString("offlineMetrics"));
        assertEquals("1.8.3", session.getString("sdkver"));
        // Comparing the whole JSON string pins the social vars exactly, with no extra keys.
        assertEquals("{\"reward\":\"100 coins\"}", call("DelegateFuncs", id, "getSocialVars", "").getJSONObject("result").toString());

        call("DelegateFuncs", id, "openURL", "{'name':'stringParam0','value':'http://127.0.0.1/store'}");
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/store"), browser.getData());
    }

    @Test
    public void rewardIsSentAndTheCloseReportsIt() throws Exception {
        show("zone-html");

        call("DelegateFuncs", create("DelegateFuncs"), "rewardConfirmation", "");
        // The reward reaches the server as a metrics action at once, but the app's callback waits.
        assertTrue(server.await("mbrixAction=OnRewardConfirmation", 5000));

        page("mbrix://close");
        // Callbacks held while the screen is up are delivered on resume in the order they
        // happened, so the reward comes before the close.
        PelmevexAPI.getInstance().onResume(activity);
        assertEquals("[onAdRewardConfirmation(zone-html), onAdClosed(zone-html)]", events.received.toString());
    }

    @Test
    public void videoPlaysWhereThePageSaysAndReportsBack() throws Exception {
        AdViewActivity screen = show("zone-html");
        String player = create("DelegateFuncs");
        String video = create("VideoFuncs");

        call("DelegateFuncs", player, "newPlayer", "{'name':'stringParam0','value':'http://127.0.0.1/assets/clip.mp4'}");
        // Idling the main looper lets the new player's work run before play is called.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        call("VideoFuncs", video, "play", "");
        // The player view is the first child of the screen's relative layout.
        PelmeVexVideoView view = (PelmeVexVideoView) screen.getRelativeLayout().getChildAt(0);
        ShadowVideoView shadow = shadowOf(view);
        assertEquals("http://127.0.0.1/assets/clip.mp4", shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        shadow.setDuration(3000);
        // The shadow never prepares on its own. Firing the prepared listener with a 3000 ms
        // duration set makes the page get its duration callback.
        shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
        awaitScript("onPlayerDurationAvailable()");

        // Arguments are matched by name, not by position. intParam0 to intParam3 give left, top,
        // width and height, so the reversed order still yields 10, 20, 30 and 40.6, which becomes
        // 41.
        call("VideoFuncs", video, "setFrame", "{'name':'intParam3','value':40.6},{'name':'intParam2','value':30},"
                + "{'name':'intParam1','value':20},{'name':'intParam0','value':10}");
        RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals("10,20 30x41", frame.leftMargin + "," + frame.topMargin + " " + frame.width + "x" + frame.height);
        call("VideoFuncs", video, "controlStyle", "{'name':'intParam0','value':1}");
        // Control style 1 makes the view fill its parent's width, replacing the frame width of 30.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        assertEquals(1, call("VideoFuncs", video, "getControlStyle", "").getInt("result"));

        call("VideoFuncs", video, "pause", "");
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        awaitScript("onPlayerPlaybackStateDidChange()");
        call("VideoFuncs", video, "stop", "");
        assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());
        awaitScript("onPlayerPlaybackStateDidChange()");

        // A completion is reported to the page, to the analytics tracker and to the server. After
        // it, the playback time reads the full duration: 3000 ms gives 3.0.
        shadow.getOnCompletionListener().onCompletion(null);
        awaitScript("onPlayerPlaybackDidFinish()");
        assertTrue(MoatAnalytics.events.contains("video event: AD_EVT_COMPLETE"));
        assertTrue(server.await("mbrixAction=OnIAS&mbrixValue=video_complete&", 5000));
        assertEquals(3.0, call("VideoFuncs", video, "currentPlaybackTime", "").getDouble("result"), 0);

        // the page's next player takes the first one's place
        call("DelegateFuncs", player, "newPlayer", "{'name':'stringParam0','value':'http://127.0.0.1/assets/next.mp4'}");
        // A second newPlayer from the same delegate puts its view at child 0, so play starts the
        // new clip.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        call("VideoFuncs", video, "play", "");
        assertEquals("http://127.0.0.1/assets/next.mp4", shadowOf((PelmeVexVideoView) screen.getRelativeLayout().getChildAt(0)).getVideoURIString());
    }

    private String create(String type) throws Exception {
        // The answer's id field names the object the bridge created.
        return new JSONObject(raise("{'kind':'Create','namespace':'pelmevex','type':'" + type + "','index':0,'arguments':[]}")).getString("id");
    }

    private JSONObject call(String type, String id, String method, String arguments) throws Exception {
        JSONObject answer = new JSONObject(raise("{'kind':'Method','namespace':'pelmevex','type':'" + type + "','name':'" + method
                + "','id':'" + id + "','arguments':[" + arguments + "]}"));
        // An invalid answer fails the test at the call the bridge rejected, not later on a missing
        // result.
        assertTrue(answer.getBoolean("is_valid"));
        return answer;
    }
}
