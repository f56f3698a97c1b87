// Stand-in for the Mintegral SDK (not served); not Mintegral's code.
// The buyer id that the app sends to an auction: made once per install and kept.
package com.mintegral.msdk.mtgbid.out;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class BidManager
{
    public static String getBuyerUid(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("mintegral", Context.MODE_PRIVATE);
        String uid = preferences.getString("buyer_uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            preferences.edit().putString("buyer_uid", uid).apply();
        }
        return uid;
    }
}
