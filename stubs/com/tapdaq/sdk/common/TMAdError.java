// Stand-in for the Tapdaq SDK (the adapters' host, not served); not Tapdaq's code.
package com.tapdaq.sdk.common;

public class TMAdError
{
    private final int code;
    private final String message;

    public TMAdError(int code, String message)
    {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString()
    {
        return code + " " + message;
    }
}
