// Stand-in for Unity's player (the engine that hosts the game); not Unity's code.
// It holds the current activity and keeps and logs each message that would reach the game.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer
{
    public static Activity currentActivity;

    /** Each message sent to the game, as "object.method: message". */
    public static final List<String> messages = new ArrayList<String>();

    /**
     * Unlike Unity's, this only records and logs.
     */
    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        String line = gameObject + "." + method + ": " + message;
        messages.add(line);
        Log.i("Unity", line);
    }
}
