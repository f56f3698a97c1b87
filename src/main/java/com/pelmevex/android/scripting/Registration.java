package com.pelmevex.android.scripting;

/*
 * Base class for any named entity that gets registered
 * with the scripting engine
 */
public class Registration {

    /**
     * Null until set; each subclass constructor starts it as an empty string.
     */
    protected String _name;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }
}
