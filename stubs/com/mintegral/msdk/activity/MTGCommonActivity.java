// Stand-in for the Mintegral SDK (not served); not Mintegral's code.
// One of the screens the app's manifest must declare.
package com.mintegral.msdk.activity;

import android.app.Activity;

public class MTGCommonActivity extends Activity
{
}
