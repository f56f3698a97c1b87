// Stand-in for the Tapdaq SDK (the adapters' host, not served); not Tapdaq's code.
// A network's token that the host sends to its auction.
package com.tapdaq.sdk.model.waterfall;

public class TDBidToken
{
    private final String token;

    public TDBidToken(String token)
    {
        this.token = token;
    }

    public String getToken()
    {
        return token;
    }
}
