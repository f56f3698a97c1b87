// Stand-in for the Tapdaq SDK (the adapters' host, not served); not Tapdaq's code.
// A banner size by name, e.g. "standard", "medium_rect", "leaderboard" or "skyscraper".
package com.tapdaq.sdk.model;

public class TMAdSize
{
    public final String name;

    public TMAdSize(String name)
    {
        this.name = name;
    }
}
