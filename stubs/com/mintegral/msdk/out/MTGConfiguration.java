// Stand-in for the Mintegral SDK (not served); not Mintegral's code.
package com.mintegral.msdk.out;

public class MTGConfiguration
{
    /**
     * A fixed label, not a real SDK version.
     */
    public static final String SDK_VERSION = "stand-in 1.0";
}
