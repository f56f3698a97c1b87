package com.pelmevex.android.properties;

import android.content.Context;

/**
 * Reads the advertising id through Google Play services' client. Google's call throws on the main
 * thread and fails where Play services is missing; callers handle both.
 */
public class AdvertisingIdClient {

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Written out in full because this class has the same simple name as Google's.
        com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
                com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
        // Only the id and flag leave this method, so callers need no Play services types.
        return new AdInfo(info.getId(), info.isLimitAdTrackingEnabled());
    }

    public static class AdInfo {

        private final String id;
        private final boolean limitAdTrackingEnabled;

        public AdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
