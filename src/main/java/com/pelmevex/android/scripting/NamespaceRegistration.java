/*
 * Groups registered types under one namespace, keyed by simple class name. Register adds the type
 * once, then walks its public methods and fields through ReflectHelper and hands each one to the
 * TypeRegistration, which decides what to keep.
 */
package com.pelmevex.android.scripting;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;

public class NamespaceRegistration extends Registration {

    private ConcurrentHashMap<String, TypeRegistration> _types;

    public NamespaceRegistration() {
        _name = "";
        _types = new ConcurrentHashMap<String, TypeRegistration>();
    }

    public ConcurrentHashMap<String, TypeRegistration> getTypes() {
        return _types;
    }

    public void setTypes(ConcurrentHashMap<String, TypeRegistration> types) {
        _types = types;
    }

    public void Register(Type type) {
        String actualClassName = ReflectHelper.getClassName(type);
        String className = ReflectHelper.getSimpleClassName(type);

        // Keyed by simple name, so two classes with the same simple name in different packages
        // share one entry: the second adds its members to it, and the first's full name is kept.
        TypeRegistration typeRegistration = _types.get(className);
        if (typeRegistration == null) {
            typeRegistration = new TypeRegistration();
            typeRegistration.setName(className);
            typeRegistration.setActualType(type);
            typeRegistration.setFullTypeName(actualClassName); //full class name, not the simple name
            _types.put(className, typeRegistration);
        }

        // A type that cannot be loaded gives an empty array here, leaving the entry with no
        // members.
        Method[] typeMethods = ReflectHelper.getPublicMethods(type);

        for (int i = 0; i < typeMethods.length; i++) {
            Method method = typeMethods[i];
            typeRegistration.register(method);
        }

        Field[] typeFields = ReflectHelper.getPublicFields(type);

        for (int i = 0; i < typeFields.length; i++) {
            Field field = typeFields[i];
            typeRegistration.register(field);
        }
    }
}
