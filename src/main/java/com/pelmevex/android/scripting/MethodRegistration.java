/*
 * Describes one registered method: its generic return type and its parameters. Each parameter is
 * kept as a TypeRegistration keyed by its generated name and carrying its position. register adds
 * a parameter only once per name. sortArguments returns the parameters in position order, since
 * the concurrent map keeps none.
 */
package com.pelmevex.android.scripting;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Represents all the information for a registered method
 */
public class MethodRegistration extends Registration {

    private Type _returnType;
    /**
     * Keyed by the name from ReflectHelper.getSimpleParamName, such as "intParam0"; iteration
     * follows hash order, not parameter order.
     */
    private ConcurrentHashMap<String, TypeRegistration> _arguments;

    public MethodRegistration() {
        _name = "";
        _arguments = new ConcurrentHashMap<String, TypeRegistration>();
    }

    public Type getReturnType() {
        return _returnType;
    }

    public void setReturnType(Type returnType) {
        _returnType = returnType;
    }

    public ConcurrentHashMap<String, TypeRegistration> getArguments() {
        return _arguments;
    }

    /**
     * Copies the entries into a list, sorts them by index and rebuilds them into a LinkedHashMap
     * so iteration follows that order; for example, indexes 2, 0, 1 come out as 0, 1, 2. Entries
     * with equal indexes keep their list order, because Collections.sort is stable.
     */
    public Map<String, TypeRegistration> sortArguments() {
        List<Map.Entry<String, TypeRegistration>> list = new LinkedList<Map.Entry<String, TypeRegistration>>(_arguments.entrySet());
        Collections.sort(list, new TypeRegistrationIndexComparator());

        Map<String, TypeRegistration> result = new LinkedHashMap<String, TypeRegistration>();
        for (Iterator<Map.Entry<String, TypeRegistration>> it = list.iterator(); it.hasNext();) {
            Map.Entry<String, TypeRegistration> entry = it.next();
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    public void setArguments(ConcurrentHashMap<String, TypeRegistration> arguments) {
        _arguments = arguments;
    }

    /**
     * A name already present is left as is, so a later overload's parameter with the same name
     * keeps the first one's type and index.
     */
    public void register(String name, Type type, int index) {
        TypeRegistration tr = _arguments.get(name);
        if (tr == null) {
            tr = new TypeRegistration();
            tr.setName(name);
            tr.setActualType(type);
            tr.setIndex(index);
            _arguments.put(name, tr);
        }
    }

    public class TypeRegistrationIndexComparator implements Comparator<Map.Entry<String, TypeRegistration>> {

        public int compare(Map.Entry<String, TypeRegistration> p1, Map.Entry<String, TypeRegistration> p2) {
            if (p1.getValue().getIndex() < p2.getValue().getIndex()) {
                return -1;
            } else if (p1.getValue().getIndex() > p2.getValue().getIndex()) {
                return 1;
            } else if (p1.getValue().getIndex() == p2.getValue().getIndex()) {
                return 0;
            }
            return 0;
        }
    }
}
