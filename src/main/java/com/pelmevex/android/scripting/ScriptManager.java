/*
 * Singleton that connects a WebView's JavaScript to Java types registered by namespace. register
 * fills the TypeRegistry used by the Builder's emit, and setView exposes raiseCommand to the page.
 * Each command is parsed into a ScriptCommand and dispatched by processCommand, which creates
 * instances, reads or writes public fields, or invokes public methods through reflection, and
 * answers with a JSON string. Created objects live in the InstanceRepository under UUID ids that
 * later commands name. execCommand runs the same path from Java and posts the outcome to page
 * callbacks on the main thread.
 */
package com.pelmevex.android.scripting;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelmevex.android.utils.Loggy;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Bridges a WebView's JavaScript to registered Java types: creates instances,
 * reads and writes their fields, invokes their methods and reports the results
 * back to the page.
 */
public class ScriptManager {

    /**
     * Created lazily by getInstance, which is synchronized so two threads cannot build two
     * managers.
     */
    private static ScriptManager _instance = null;
    private InstanceRepository _instances;
    private TypeRegistry _types;
    private Builder _builder;
    private WebView _view;
    /**
     * Bound to the main looper, so scripts posted through it run on the UI thread, where WebView
     * calls must happen.
     */
    private static final Handler _handler = new Handler(Looper.getMainLooper());

    public static synchronized ScriptManager getInstance() {
        if (_instance == null) {
            _instance = new ScriptManager();
        }
        return _instance;
    }

    private ScriptManager() {
        _instances = new InstanceRepository();
        _types = new TypeRegistry();
        _builder = new Builder(_types);
    }

    /**
     * Creates the namespace entry on first use; registering the same type again reuses the
     * existing entries.
     */
    public void register(String namespace, Type type) {
        NamespaceRegistration nr = _types.getNamespaces().get(namespace);

        if (nr == null) {
            nr = new NamespaceRegistration();
            nr.setName(namespace);
            _types.getNamespaces().put(namespace, nr);
        }

        nr.Register(type);
    }

    public String emit(Boolean withScriptTags) {
        return _builder.emit(withScriptTags);
    }

    /**
     * A null view is ignored and keeps any earlier one. JavaScript must be on for the page to call
     * the interface, and caching is off so pages load fresh. The interface appears to page script
     * as the object "mbx_internal".
     */
    public void setView(WebView view) {
        if (view != null) {
            _view = view;
            WebSettings settings = _view.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setAppCacheEnabled(false);
            _view.addJavascriptInterface(new ScriptWebInterface(this), "mbx_internal");
        }
    }

    private class ScriptWebInterface {

        private ScriptManager _manager;

        public ScriptWebInterface(ScriptManager manager) {
            _manager = manager;
        }

        @JavascriptInterface
        public String raiseCommand(String commandString) {
            ScriptCommand command = new ScriptCommand();

            Loggy.script("javaScriptInterface=" + commandString);
            command.read(commandString);
            // The returned JSON string becomes the return value of the page's synchronous call.
            return _manager.processCommand(command);
        }
    }

    /**
     * Chooses a branch by command kind and returns a JSON reply string carrying the caller's index
     * and id plus is_valid. Failures inside a branch's try are logged and give is_valid false. If
     * no case matches the kind, the empty string is returned.
     */
    private String processCommand(ScriptCommand command) {
        String retVal = "";

        switch (command.getKind()) {
            case Create: {
                TypeRegistration tr = _types.find(command.getNamespace(), command.getType());
                try {
                    // The class is loaded by its full name and built through its public
                    // no-argument constructor; a type without one, or an unregistered type with tr
                    // null, falls to the catch.
                    Class<?> cls = ReflectHelper.fromClassName(tr.getFullTypeName());
                    Constructor<?> ctor = cls.getConstructor();
                    Object instance = ctor.newInstance();
                    // The new id goes back into the command so execCommand can pass it to the page
                    // callback.
                    String id = _instances.add(instance);
                    command.setId(id);
                    retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"" + id + "\", \"is_valid\" : true }";
                } catch (Exception ex) {
                    retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"\", \"is_valid\" : false }";
                    Loggy.log("Scripting", "Unable to create the type." + ex.toString());
                }
                break;
            }
            case GetProperty: {
                TypeRegistration tr = _types.find(command.getNamespace(), command.getType());
                Object instance = _instances.find(command.getId());
                try {

                    Class<?> cls = ReflectHelper.fromClassName(tr.getFullTypeName());
                    // getField finds only public fields. The value is sent as a quoted string, so
                    // an int 5 becomes "5".
                    Field f = cls.getField(command.getName());
                    Object value = f.get(instance);
                    retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"" + command.getId() + "\", \"result\" : " + JSONObject.quote(String.valueOf(value)) + ", \"is_valid\" : true }";
                } catch (Exception ex) {
                    retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"\", \"is_valid\" : false }";
                    Loggy.log("Scripting", "Unable to get property." + ex.toString());
                }
                break;
            }

            case SetProperty: {
                TypeRegistration tr = _types.find(command.getNamespace(), command.getType());
                Object instance = _instances.find(command.getId());
                List<Class> types = new ArrayList<Class>();
                List<Object> values = new ArrayList<Object>();

                // Arguments stay in hash order here, and only the first value is used below, so a
                // property set takes a single argument.
                if (command.getArguments().size() > 0) {
                    Iterator it = command.getArguments().entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pairs = (Map.Entry) it.next();
                        String key = ((String) pairs.getKey());
                        Object value = pairs.getValue();
                        Class type = ReflectHelper.fromSimpleParamName(key);
                        types.add(type);
                        values.add(value);
                    }
                }

                try {
                    // The field comes from the instance's own class rather than the registration,
                    // so an unknown id, which gives a null instance, lands in the catch.
                    Field field = instance.getClass().getField(command.getName());
                    if (values.size() > 0) {
                        Object value = values.get(0);
                        // JSON numbers with a fraction arrive as Double, which a float field takes only as float
                        if (value instanceof Double && field.getType() == Float.TYPE) value = ((Double) value).floatValue();
                        field.set(instance, value);
                    }
                    retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"" + command.getId() + "\", \"result\" : \"false\", \"is_valid\" : true }";
                } catch (Exception ex) {
                    retVal = "{ \"index\" : \"" + command.getIndex() + "\", \"id\" : \"" + command.getId() + "\", \"result\" : false, \"is_valid\" : false }";
                    Loggy.log("Scripting", "Unable to set property." + ex.toString());
                }
                break;
            }
            case Method: {
                TypeRegistration tr = _types.find(command.getNamespace(), command.getType());
                Object instance = _instances.find(command.getId());
                List<Class> types = new ArrayList<Class>();
                List<Object> values = new ArrayList<Object>();
                if (command.getArguments().size() > 0) {
                    // Arguments are ordered by the position in their names, for example intParam1
                    // before stringParam2, so the parameter class list follows the method's
                    // signature order.
                    Map<String, Object> sortedMap = sortArguments(command.getArguments());
                    Iterator it = sortedMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pairs = (Map.Entry) it.next();
                        String key = ((String) pairs.getKey());
                        Object value = pairs.getValue();
                        Class type = ReflectHelper.fromSimpleParamName(key);
                        types.add(type);
                        // JSON numbers with a fraction arrive as Double; a float parameter takes them as float,
                        // the others rounded to the nearest int
                        if (value instanceof Double) {
                            // For example, 2.6 becomes 2.6f for a float parameter and 3 otherwise;
                            // values that org.json already parsed as Integer skip this.
                            value = type == Float.TYPE ? (Object) ((Double) value).floatValue() : (Object) (int) Math.round((Double) value);
                        }
                        values.add(value);
                    }
                }
                try {
                    // The lookup uses the exact parameter classes derived from the argument names,
                    // so a mismatch in count or type makes getMethod throw, giving the invalid
                    // reply.
                    Method method = instance.getClass().getMethod(command.getName(), types.toArray(new Class[types.size()]));
                    Object result = null;
                    // Both branches invoke the method; for a void method, result stays null and
                    // the reply carries result "false".
                    if (method.getReturnType().equals(void.class)) {
                        method.invoke(instance, values.toArray(new Object[values.size()]));
                    } else {
                        result = method.invoke(instance, values.toArray(new Object[values.size()]));
                    }

                    if (result != null) {
                        String resultString;
                        // A Map result is serialized as a JSON object, a String is quoted, and
                        // anything else is inserted by toString, so 42 becomes the bare number 42.
                        if (result instanceof Map) {
                            resultString = new JSONObject((Map) result).toString();
                            Loggy.script("result=" + resultString + "=" + result);
                        } else {
                            resultString = result instanceof String ? JSONObject.quote((String) result) : result.toString();
                            Loggy.script("result=" + resultString);
                        }
                        retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"" + command.getId() + "\", \"result\" :" + resultString + ", \"is_valid\" : true }";
                        Loggy.script("retVal=" + retVal);
                    } else {
                        retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"" + command.getId() + "\", \"result\" : \"false\", \"is_valid\" : true }";
                    }
                } catch (Exception ex) {
                    retVal = "{ \"index\" : \"" + command.getIndex() + "\", \"id\" : \"" + command.getId() + "\", \"result\" : false, \"is_valid\" : false }";
                    Loggy.log("Scripting", "Unable to run method " + command.getName() + " with exception : " + ex.toString());
                }
                break;
            }
            case Destroy: {
                // Removing an unknown id does nothing, so Destroy always reports is_valid true.
                _instances.remove(command.getId());
                retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"" + command.getId() + "\", \"is_valid\" : true }";
                break;
            }
        }
        return retVal;
    }

    /**
     * loadUrl with a "javascript:" URL runs the script in the current page; posting to the
     * main-looper handler lets callers use this from any thread.
     */
    private void execScript(final WebView view, final String script) {
        _handler.post(new Runnable() {

            public void run() {
                try {
                    view.loadUrl("javascript:" + script);
                } catch (Exception ex) {
                    Loggy.log("Scripting", ex.toString());
                }
            }
        });

    }

    /**
     * Does nothing until setView has supplied a view.
     */
    public void execJS(String function) {
        if (_view != null) {
            Loggy.script("execJS=" + function);
            execScript(_view, function);
        }
    }

    /**
     * Runs a command from the Java side: it is processed as a page call would be, then the page
     * callback for its kind is called. Create passes the index and the new id in single quotes.
     * GetProperty and Method pass the id and the whole reply JSON as quoted strings. SetProperty
     * and Destroy pass only the id.
     */
    public void execCommand(String command) {
        ScriptCommand scriptCommand = new ScriptCommand();
        scriptCommand.read(command);
        String retVal = processCommand(scriptCommand);
        Loggy.script("execCommand=" + retVal);
        switch (scriptCommand.getKind()) {
            case Create:
                Loggy.script("execjs=pelmevexTypesRanCreate(" + scriptCommand.getIndex() + ", '" + scriptCommand.getId() + "')");
                execJS("pelmevexTypesRanCreate(" + scriptCommand.getIndex() + ", '" + scriptCommand.getId() + "')");
                break;
            
            case GetProperty:
                Loggy.script("execjs=pelmevexTypesRanGetProperty(" + JSONObject.quote(scriptCommand.getId()) + ", " + JSONObject.quote(retVal) + ")");
                execJS("pelmevexTypesRanGetProperty(" + JSONObject.quote(scriptCommand.getId()) + ", " + JSONObject.quote(retVal) + ")");
                break;
            
            case SetProperty:
                Loggy.script("execjs=pelmevexTypesRanSetProperty(" + JSONObject.quote(scriptCommand.getId()) + ")");
                execJS("pelmevexTypesRanSetProperty(" + JSONObject.quote(scriptCommand.getId()) + ")");
                break;
            
            case Method:
                Loggy.script("execjs=pelmevexTypesRanMethod(" + JSONObject.quote(scriptCommand.getId()) + ", " + JSONObject.quote(retVal) + ")");
                execJS("pelmevexTypesRanMethod(" + JSONObject.quote(scriptCommand.getId()) + ", " + JSONObject.quote(retVal) + ")");
                break;
            
            case Destroy:
                Loggy.script("execjs=pelmevexTypesRanDestroy(" + JSONObject.quote(scriptCommand.getId()) + ")");
                execJS("pelmevexTypesRanDestroy(" + JSONObject.quote(scriptCommand.getId()) + ")");
                break;
        }
    }

    /**
     * Orders argument entries by the position parsed from their names; names without a positional
     * prefix all count as position 0 and so come first.
     */
    public class ArgumentOrderComparator implements Comparator<Map.Entry<String, Object>> {

        public int compare(Map.Entry<String, Object> p1, Map.Entry<String, Object> p2) {
            int pos1 = ReflectHelper.getIndexFromParamName(p1.getKey());
            int pos2 = ReflectHelper.getIndexFromParamName(p2.getKey());
            if (pos1 < pos2) {
                return -1;
            } else if (pos1 > pos2) {
                return 1;
            }

            return 0;
        }
    }

    /**
     * Builds a LinkedHashMap in sorted order so iteration follows parameter positions; for
     * example, keys stringParam1 and intParam0 come out as intParam0, stringParam1.
     */
    public Map<String, Object> sortArguments(HashMap<String, Object> arguments) {
        List<Map.Entry<String, Object>> list = new LinkedList<Map.Entry<String, Object>>(arguments.entrySet());
        Collections.sort(list, new ArgumentOrderComparator());

        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Iterator<Map.Entry<String, Object>> it = list.iterator(); it.hasNext();) {
            Map.Entry<String, Object> entry = it.next();
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }
}
