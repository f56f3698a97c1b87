// Stand-in for Moat's viewability SDK (mbrx build): start options.
package com.moat.analytics.mobile.mbrx;

public class MoatOptions
{
    public boolean disableAdIdCollection;
    public boolean disableLocationServices;
}
