/*
 * Describes one registered type: its Type, full class name, an index, and maps of its methods and
 * properties keyed by name. register(Method) filters out Object's runtime methods and any method
 * with an interface-typed parameter before recording it. register(Field) records each field name
 * once.
 */
package com.pelmevex.android.scripting;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Represents all the information for a registered type
 */
public class TypeRegistration extends Registration {

    protected Type _actualType;
    protected String _fullTypeName;
    /**
     * MethodRegistration.register sets this when the registration stands for a method parameter,
     * holding its position; type entries leave it at 0.
     */
    protected int _index;
    private ConcurrentHashMap<String, MethodRegistration> _methods;
    private ConcurrentHashMap<String, PropertyRegistration> _properties;

    public TypeRegistration() {
        _name = "";
        _methods = new ConcurrentHashMap<String, MethodRegistration>();
        _properties = new ConcurrentHashMap<String, PropertyRegistration>();
    }

    public Type getActualType() {
        return _actualType;
    }

    public void setActualType(Type actualType) {
        _actualType = actualType;
    }

    public String getFullTypeName() {
        return _fullTypeName;
    }

    public void setFullTypeName(String fullTypeName) {
        _fullTypeName = fullTypeName;
    }

    public void setIndex(int index) {
        _index = index;
    }

    public int getIndex() {
        return _index;
    }

    public ConcurrentHashMap<String, MethodRegistration> getMethods() {
        return _methods;
    }

    public void setMethods(ConcurrentHashMap<String, MethodRegistration> methods) {
        _methods = methods;
    }

    public ConcurrentHashMap<String, PropertyRegistration> getProperties() {
        return _properties;
    }

    public void setProperties(ConcurrentHashMap<String, PropertyRegistration> properties) {
        _properties = properties;
    }

    /**
     * toString is not in the list, so it is still registered.
     */
    public boolean isRestrictedMethod(String methodName) {
        String[] runtimeMethods = {"notify", "notifyAll", "hashCode", "equals", "wait", "getClass"};
        for (int i = 0; i < runtimeMethods.length; i++) {
            if (methodName.equals(runtimeMethods[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Relies on getSimpleParamName returning the raw type string for non-basic types. An
     * interface's Type string starts with "interface ", so any interface parameter, such as a
     * Runnable, rejects the whole method.
     */
    public boolean isRestrictedMethodParameter(Type[] parameterTypes) {
        for (int i = 0; i < parameterTypes.length; i++) {
            Type pt = parameterTypes[i];
            String paramName = ReflectHelper.getSimpleParamName(pt, i);
            if (paramName.indexOf("interface") >= 0) {
                return true;
            }
        }
        return false;
    }

    public void register(Method method) {
        String methodName = method.getName();
        if (isRestrictedMethod(methodName)) {
            return;
        }
        Type[] parameterTypes = method.getGenericParameterTypes();
        if (isRestrictedMethodParameter(parameterTypes)) {
            return;
        }
        // Methods are keyed by name alone, so overloads share one entry: its return type comes
        // from the first overload seen, and their parameters merge by name.
        MethodRegistration mr = _methods.get(methodName);
        if (mr == null) {
            mr = new MethodRegistration();
            mr.setName(methodName);
            mr.setReturnType(method.getGenericReturnType());
            _methods.put(methodName, mr);
        }


        // Each parameter is stored under its positional name; for example, (int, String) gives
        // "intParam0" and "stringParam1".
        for (int i = 0; i < parameterTypes.length; i++) {
            Type pt = parameterTypes[i];
            String paramName = ReflectHelper.getSimpleParamName(pt, i);
            mr.register(paramName, pt, i);
        }
    }

    /**
     * A field name seen before is ignored, so the first registration's type wins.
     */
    public void register(Field field) {
        String propertyName = field.getName();
        PropertyRegistration pr = _properties.get(propertyName);
        if (pr == null) {
            pr = new PropertyRegistration();
            pr.setName(propertyName);
            pr.register(field.getGenericType());
            _properties.put(propertyName, pr);
        }
    }
}
