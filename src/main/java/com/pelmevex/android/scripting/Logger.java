package com.pelmevex.android.scripting;

import com.pelmevex.android.utils.Loggy;

/**
 * Logging for the scripting engine, under the "Web-Logger" tag.
 */
public class Logger {

    /**
     * Every message goes out under the fixed tag; no level is chosen here.
     */
    public void Log(String message) {
        Loggy.log("Web-Logger", message);
    }
}
