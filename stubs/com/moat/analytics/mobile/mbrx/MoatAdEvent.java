// Stand-in for Moat's viewability SDK (mbrx build): a video event.
package com.moat.analytics.mobile.mbrx;

public class MoatAdEvent
{
    final MoatAdEventType type;

    public MoatAdEvent(MoatAdEventType type)
    {
        this.type = type;
    }
}
