// Stand-in for the Tapdaq SDK (the adapters' host, not served); not Tapdaq's code.
// A mediated network as the app's config names it, with its credentials.
package com.tapdaq.sdk.model.config;

public class TDNetwork
{
    private final String name;
    private final TDNetworkCredentials credentials;

    public TDNetwork(String name, TDNetworkCredentials credentials)
    {
        this.name = name;
        this.credentials = credentials;
    }

    public String getName()
    {
        return name;
    }

    public TDNetworkCredentials getCredentials()
    {
        return credentials;
    }
}
