package com.pelmevex.android.manifest.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A manifest object filled from its JSON.
 */
public interface JSONReader {
    /**
     * Fills this object from json; JSON errors go to the caller.
     */
    void read(JSONObject json) throws JSONException;
}
