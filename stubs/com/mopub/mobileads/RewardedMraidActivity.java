// Stand-in for the MoPub SDK (its base needs libraries that are not served); not MoPub's code.
// One of the screens the app's manifest must declare.
package com.mopub.mobileads;

import android.app.Activity;

public class RewardedMraidActivity extends Activity
{
}
