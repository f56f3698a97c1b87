/*
 * Holds one registered field's name and generic type; register and setType both just set that
 * type.
 */
package com.pelmevex.android.scripting;

import java.lang.reflect.Type;

/*
 * Represents all the information for a registered property
 */
public class PropertyRegistration extends Registration {

    private Type _type;

    public PropertyRegistration() {
        _name = "";
    }

    public Type getType() {
        return _type;
    }

    public void setType(Type type) {
        _type = type;
    }

    public void register(Type type) {
        _type = type;
    }
}
