// Stand-in for the Mintegral SDK (not served); not Mintegral's code.
package com.mintegral.msdk;

public class MIntegralConstans
{
    public static boolean DEBUG;
}
