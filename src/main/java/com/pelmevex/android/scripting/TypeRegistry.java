/*
 * Keeps a concurrent map from namespace name to its registration and resolves a type registration
 * by namespace name and type name.
 */
package com.pelmevex.android.scripting;

import java.util.concurrent.ConcurrentHashMap;

public class TypeRegistry {

    private ConcurrentHashMap<String, NamespaceRegistration> _namespaces = new ConcurrentHashMap<String, NamespaceRegistration>();

    public ConcurrentHashMap<String, NamespaceRegistration> getNamespaces() {
        return this._namespaces;
    }

    public void setNamespaces(ConcurrentHashMap<String, NamespaceRegistration> namespaces) {
        this._namespaces = namespaces;
    }

    /**
     * Gives null for an unregistered namespace; otherwise the answer comes from that namespace's
     * own type map.
     */
    public TypeRegistration find(String namespace, String type) {
        if (_namespaces.containsKey(namespace))
            return _namespaces.get(namespace).getTypes().get(type);
        else
            return null;
    }
}
