// Stand-in for ZPlay's CysaRel ad SDK (not served); not ZPlay's code.
package com.cysarel.constants;

public class BusinessConstants
{
    public static final String VERSION = "stand-in 1.0";
}
