package com.pelmevex.android.manifest;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Extra ad call parameters a VAST source lists for one device type.
 */
public class AdCallParams implements Serializable {

    /**
     * A fixed id keeps params written by one build readable by another.
     */
    private static final long serialVersionUID = 3306225930464402473L;
    /**
     * A later Add with the same key replaces the earlier value.
     */
    private final HashMap<String, String> params = new HashMap<String, String>();

    public void Add(String key, String value) {
        params.put(key, value);
    }
}
