package com.pelmevex.android.adviewfuncs;

import java.util.HashMap;

/**
 * The ad screen, as the ad page's script functions see it: session data, reward and links, and
 * the video player.
 */
public interface DisplayHost {

    HashMap<String, String> getSession();

    HashMap<String, String> getSocialVars();

    void rewardConfirmation();

    void openURL(String url);

    void newPlayer(String url);

    float getCurrentPlaybackTime();

    void setControlStyle(int controlStyle);

    int getControlStyle();

    void play();

    void pause();

    void stop();

    /**
     * Places the video player at x, y with the given width and height.
     */
    void setFrame(int x, int y, int width, int height);
}
