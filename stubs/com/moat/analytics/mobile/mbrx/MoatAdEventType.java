// Stand-in for Moat's viewability SDK (mbrx build): video event types.
package com.moat.analytics.mobile.mbrx;

public enum MoatAdEventType
{
    AD_EVT_COMPLETE
}
