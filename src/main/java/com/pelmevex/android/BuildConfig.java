package com.pelmevex.android;

/**
 * Build constants of the Pelmevex SDK library.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "1.8.3";
}
