package com.pelmevex.android.manifest.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object written out as JSON, into a new object or a given one.
 */
public interface StringifiedJSON {

    JSONObject toJSON() throws JSONException;

    /**
     * Adds this object's fields into json instead of making a new one.
     */
    void toJSON(JSONObject json) throws JSONException;
}
