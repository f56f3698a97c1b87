/*
 * Static helpers that turn reflection Types into class names, list a class's public members, and
 * map between parameter types and generated parameter names such as "intParam2". Those names carry
 * the parameter's position. This lets getIndexFromParamName and fromSimpleParamName recover the
 * order and class from the key of a script argument.
 */
package com.pelmevex.android.scripting;

import com.pelmevex.android.utils.Loggy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReflectHelper {

    //class java.lang.String
    private static String NAME_PREFIX = "class ";

    /**
     * Type.toString gives "class java.lang.String" for a class, and stripping the prefix leaves a
     * name Class.forName accepts. Primitives have no prefix and come back as "int"; interfaces
     * keep their "interface " prefix.
     */
    public static String getClassName(Type type) {
        String className = type.toString();
        if (className.startsWith(NAME_PREFIX)) {
            className = className.substring(NAME_PREFIX.length());
        }
        return className;
    }

    public static String getSimpleClassName(Type type) {
        String className = getClassName(type);
        // With no dot, lastIndexOf returns -1 and the whole name is kept.
        return className.substring(className.lastIndexOf(".") + 1);
    }

    public static Method[] getPublicMethods(Type type) {
        List<Method> methods = new ArrayList<Method>();
        try {
            // Any failure, such as a class not found, is logged and yields an empty array rather
            // than an exception.
            Class<?> cls = Class.forName(getClassName(type));
            Method[] typeMethods = cls.getMethods();
            for (int i = 0; i < typeMethods.length; i++) {
                if (Modifier.isPublic(typeMethods[i].getModifiers())) {
                    methods.add(typeMethods[i]);
                }
            }
        } catch (Exception ex) {
            Loggy.log("Reflection", ex.toString());
        }
        return methods.toArray(new Method[methods.size()]);

    }

    public static Field[] getPublicFields(Type type) {
        List<Field> fields = new ArrayList<Field>();
        try {
            Class<?> cls = Class.forName(getClassName(type));
            Field[] classFields = cls.getFields();
            for (int i = 0; i < classFields.length; i++) {
                if (Modifier.isPublic(classFields[i].getModifiers())) {
                    fields.add(classFields[i]);
                }
            }
        } catch (Exception ex) {
            Loggy.log("Reflection", ex.toString());
        }
        return fields.toArray(new Field[fields.size()]);
    }

    /**
     * Only long, float, int and String get a positional name; for example, an int at position 2
     * gives "intParam2". Any other type returns its class name, with no position.
     */
    public static String getSimpleParamName(Type type, int position) {
        String className = getClassName(type);
        if (className.equals("long")) {
            return "longParam" + position;
        } else if (className.equals("float")) {
            return "floatParam" + position;
        } else if (className.equals("int")) {
            return "intParam" + position;
        } else if (className.equals("java.lang.String")) {
            return "stringParam" + position;
        } else {
            return className;
        }
    }

    /**
     * Strips the matching prefix and parses the rest; for example, "floatParam3" gives 3. Names
     * with no known prefix, or with a suffix that does not parse, give 0.
     */
    public static int getIndexFromParamName(String simpleParamName) {
        int position = 0;
        try {
            if (simpleParamName.startsWith("longParam")) {
                position = Integer.parseInt(simpleParamName.replace("longParam", ""));
            }
            if (simpleParamName.startsWith("floatParam")) {
                position = Integer.parseInt(simpleParamName.replace("floatParam", ""));
            }
            if (simpleParamName.startsWith("intParam")) {
                position = Integer.parseInt(simpleParamName.replace("intParam", ""));
            }
            if (simpleParamName.startsWith("stringParam")) {
                position = Integer.parseInt(simpleParamName.replace("stringParam", ""));
            }
        } catch (NumberFormatException nfe) {
            System.out.println("Could not parse " + nfe);
        }
        return position;

    }

    /**
     * Checks the prefixes first, so "intParam0" yields the int primitive. Any other string is
     * treated as a full class name; an unknown one is logged and gives null.
     */
    public static Class fromSimpleParamName(String simpleParamName) {
        if (simpleParamName.startsWith("longParam")) {
            return Long.TYPE;
        }
        if (simpleParamName.startsWith("floatParam")) {
            return Float.TYPE;
        }
        if (simpleParamName.startsWith("intParam")) {
            return Integer.TYPE;
        }
        if (simpleParamName.startsWith("stringParam")) {
            return String.class;
        }
        try {
            return Class.forName(simpleParamName);
        } catch (Exception ex) {
            Loggy.log("Reflection", ex.toString());
        }
        return null;
    }

    public static Class fromClassName(String className) {
        try {
            return Class.forName(className);
        } catch (Exception ex) {
            Loggy.log("Reflection", ex.toString());
        }
        return null;
    }
}
