/*
 * Keeps objects in a map under random UUID string keys, so callers can hand out an id and later
 * look up or drop the object by that id.
 */
package com.pelmevex.android.scripting;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InstanceRepository {

    private Map<String, Object> _instances;

    public InstanceRepository() {
        _instances = new HashMap<String, Object>();
    }

    /**
     * Each call stores the object under a fresh id, so adding the same object twice yields two
     * ids.
     */
    public String add(Object object) {
        String id = generateID();
        _instances.put(id, object);
        return id;
    }

    public Object find(String identifier) {
        if (_instances.containsKey(identifier)) {
            return _instances.get(identifier);
        }
        return null;
    }

    public void remove(String identifier) {
        if (_instances.containsKey(identifier)) {
            _instances.remove(identifier);
        }
    }

    private String generateID() {
        return UUID.randomUUID().toString();
    }
}
