// Stand-in for the Tapdaq SDK (the adapters' host, not served); not Tapdaq's code.
// A waterfall place won in an auction; its data holds the network's auction token under "id".
package com.tapdaq.sdk.model.waterfall;

import java.util.Map;

public class TDWaterfallBiddingItem extends TDWaterfallItem
{
    private final Map<String, Object> auctionData;

    public TDWaterfallBiddingItem(Map<String, Object> auctionData)
    {
        this.auctionData = auctionData;
    }

    public Map<String, Object> getAuctionData()
    {
        return auctionData;
    }
}
