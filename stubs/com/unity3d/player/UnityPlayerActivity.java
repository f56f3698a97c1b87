// Stand-in for Unity's player activity; not Unity's code. Like the engine's, it makes itself the
// player's current activity when created.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Unlike Unity's, no player or view is created.
        UnityPlayer.currentActivity = this;
    }
}
