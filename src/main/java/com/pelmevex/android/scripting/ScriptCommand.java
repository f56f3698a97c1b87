/*
 * Parses one JSON command from script into its kind, namespace, type, index, target instance id,
 * member name and named arguments. Fields keep their defaults when a key is absent. Any parse
 * error is logged and leaves the fields read so far in place.
 */
package com.pelmevex.android.scripting;

import com.pelmevex.android.utils.Loggy;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScriptCommand {

    public ScriptCommandKind getKind() {
        return _kind;
    }

    public void setKind(ScriptCommandKind kind) {
        _kind = kind;
    }

    public String getNamespace() {
        return _namespace;
    }

    public void setNamespace(String namespace) {
        _namespace = namespace;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public int getIndex() {
        return _index;
    }

    public void setIndex(int index) {
        _index = index;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public HashMap<String, Object> getArguments() {
        return _arguments;
    }

    public void setArguments(HashMap<String, Object> arguments) {
        _arguments = arguments;
    }
    private ScriptCommandKind _kind = ScriptCommandKind.Create;
    private String _namespace = "";
    private String _type = "";
    private int _index = 0;
    private String _id = "";
    private String _name = "";
    /**
     * Keys are argument names from script, such as "intParam0"; values are whatever org.json
     * produced, such as Integer, Double, String or JSONObject.
     */
    private HashMap<String, Object> _arguments = new HashMap<String, Object>();

    public void read(String command) {
        try {
            JSONObject obj = new JSONObject(command);
            if (obj.has("kind")) {
                // valueOf throws on a kind name that is not an exact ScriptCommandKind constant,
                // which stops the read at this point.
                _kind = ScriptCommandKind.valueOf(obj.getString("kind"));
            }
            if (obj.has("namespace")) {
                _namespace = obj.getString("namespace");
            }
            if (obj.has("type")) {
                _type = obj.getString("type");
            }
            if (obj.has("index")) {
                _index = obj.getInt("index");
            }
            if (obj.has("id")) {
                _id = obj.getString("id");
            }
            if (obj.has("name")) {
                _name = obj.getString("name");
            }
            // getJSONArray throws when "arguments" is missing, so no arguments are read unless the
            // command sends an array, even an empty one; fields read before this point stay set.
            JSONArray argumentArray = obj.getJSONArray("arguments");

            for (int i = 0; i < argumentArray.length(); i++) {
                JSONObject argument = argumentArray.getJSONObject(i);
                // Entries without a name are skipped, and a repeated name keeps the last value; a
                // named entry without "value" makes get throw, which ends the loop.
                if (argument.has("name")) {
                    String key = argument.getString("name");
                    Object value = argument.get("value");
                    _arguments.put(key, value);
                }
            }
        } catch (Exception e) {
            Loggy.log("Scripting", e.toString());
        }
    }
}
