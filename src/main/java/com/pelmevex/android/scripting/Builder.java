/*
 * Generates JavaScript from a TypeRegistry. The output starts with a fixed runtime,
 * pelmevex_types, which keeps a list of proxy instances and sends JSON commands to native code.
 * For each registered namespace it then adds a global object, and for each type a constructor, a
 * getter and setter per property, a function per method, and Destroy. emit walks namespaces, then
 * types, then each type's properties and methods, and appends expanded format strings to one
 * StringBuilder, so the output follows the iteration order of the registry's maps. Each generated
 * function gathers its parameters into an array of name/value pairs and hands it to a runtime
 * helper. The helper either calls mbx_internal.raiseCommand and passes the parsed reply to a
 * callback, or sets window.location to a command URL.
 */
package com.pelmevex.android.scripting;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class Builder {




    /**
     * The platform line separator, appended after each generated line.
     */
    private static final String newLine = System.getProperty("line.separator");
    private static final String scriptTagBegin = "<script type='text/javascript'>";
    private static final String scriptTagEnd = "</script>";
    /**
     * Declares a namespace as an empty object; the type constructors are then assigned as
     * properties of it.
     */
    private static final String namespaceFormat = "var %s = {};";



    /**
     * Each proxy instance gets a slot in pelmevex_types.instances. Native code replies to Create
     * with (index, id), and from then on every command finds the instance by _id. Until that reply
     * arrives, _id is '' and the other calls find no instance with that id.
     */
    private static final String objectModelScript =
    	 "var launchOnLoad = true; " + newLine
       + "var pelmevex_types = {}; " + newLine
       + "pelmevex_types.latest_index = 0; " + newLine
       + "pelmevex_types.instances = []; " + newLine
       + "pelmevex_types.findInstance = function(id){  " + newLine
       + "    for(var i = 0; i < pelmevex_types.instances.length; i++){ " + newLine
       + "        var instance = pelmevex_types.instances[i]; " + newLine
       + "        if(instance._id == id) " + newLine
       + "            return instance; " + newLine
       + "    } " + newLine
       + "    return false; " + newLine
       + "}; " + newLine
       + "pelmevex_types.removeInstance = function(id){  " + newLine
       + "    for(var i = 0; i < pelmevex_types.instances.length; i++){ " + newLine
       + "        var instance = pelmevex_types.instances[i]; " + newLine
       + "        if(instance._id == id) " + newLine
       + "            pelmevex_types.instances.splice(i, 1); " + newLine
       + "    } " + newLine
       + "}; " + newLine
       + "pelmevex_types.createCommand = function(kind, namespace, type, name, index, id, arguments){ " + newLine
       + "    var command = { " + newLine
       + "        kind : kind, " + newLine
       + "        namespace : namespace, " + newLine
       + "        type : type, " + newLine
       + "        name : name, " + newLine
       + "        index : index, " + newLine
       + "        id : id, " + newLine
       + "        arguments : arguments " + newLine
       + "    }; " + newLine
       + "    return  JSON.stringify(command); " + newLine
       + "}; " + newLine
       + "pelmevex_types.raiseCommand = function(cmd, fn){ " + newLine
       + "\t if(typeof mbx_internal.raiseCommand != 'undefined'){ " + newLine
       + "\t\tvar result = mbx_internal.raiseCommand(cmd);" + newLine
       + "\t\tvar resultObj = JSON.parse(result); " + newLine
       + "\t\tif(fn){ " + newLine
       + "\t\t\tfn(resultObj);"
       + "\t\t}\t" + newLine
       + "\t } else{\t" + newLine
       + "         window.location = 'mbrix://command?cmd=' + cmd; " + newLine
       + "\t }" + newLine
       + "}; " + newLine
       + "pelmevex_types.create = function(namespace, type, o, arguments){ " + newLine
       + "    o._id = ''; " + newLine
       + "    pelmevex_types.instances.push(o); " + newLine
       + "    var index = pelmevex_types.instances.length - 1; " + newLine
       + "    var cmd = pelmevex_types.createCommand('Create', namespace, type, '', index, '', arguments); " + newLine
       + "    pelmevex_types.raiseCommand(cmd, function(r){ pelmevexTypesRanCreate(r.index, r.id) }); " + newLine
       + "}; " + newLine
       + "pelmevex_types.setProperty = function(namespace, type, name, o, arguments){ " + newLine
       + "    var instance = pelmevex_types.findInstance(o._id); " + newLine
       + "    if(instance){ " + newLine
       + "        var cmd = pelmevex_types.createCommand('SetProperty', namespace, type, name, 0, instance._id, arguments); " + newLine
       + "         pelmevex_types.raiseCommand(cmd, function(r){ pelmevexTypesRanSetProperty(r.id); }); " + newLine
       + "    } " + newLine
       + "}; " + newLine
       + "pelmevex_types.getProperty = function(namespace, type, name, o, fn){ " + newLine
       + "    var instance = pelmevex_types.findInstance(o._id); " + newLine
       + "    if(instance){ " + newLine
       + "        instance._fn = fn; " + newLine
       + "        var cmd = pelmevex_types.createCommand('GetProperty', namespace, type, name, 0, instance._id, []); " + newLine
       + "        pelmevex_types.raiseCommand(cmd, function(r){ pelmevexTypesRanGetProperty(r.id, r.result);  }); " + newLine
       + "    } " + newLine
       + "}; " + newLine
       + "pelmevex_types.method = function(namespace, type, name, o, arguments, fn){ " + newLine
       + "    var instance = pelmevex_types.findInstance(o._id); " + newLine
       + "    if(instance){ " + newLine
       + "        instance._fn = fn; " + newLine
       + "        var cmd = pelmevex_types.createCommand('Method', namespace, type, name, 0, instance._id, arguments); " + newLine
       + "        pelmevex_types.raiseCommand(cmd, function(r){ pelmevexTypesRanMethod(r.id, r.result); }); " + newLine
       + "    } " + newLine
       + "}; " + newLine
       + "pelmevex_types.destroy = function(namespace, type, o){ " + newLine
       + "    var instance = pelmevex_types.findInstance(o._id); " + newLine
       + "    if(instance){ " + newLine
       + "        var cmd = pelmevex_types.createCommand('Destroy', namespace, type, '', 0, instance._id, []); " + newLine
       + "        pelmevex_types.raiseCommand(cmd, function(r){ pelmevexTypesRanDestroy(r.id) }); " + newLine
       + "    } " + newLine
       + "}; " + newLine
       + "pelmevex_types.ranCreate = function(index, id){ " + newLine
       + "    var instance = pelmevex_types.instances[index]; " + newLine
       + "    instance._id = id; " + newLine
       + "}; " + newLine
       + "pelmevex_types.ranGetProperty = function(id, result){ " + newLine
       + "    var instance = pelmevex_types.findInstance(id); " + newLine
       + "    if(instance){ " + newLine
       + "        var fn = instance._fn; " + newLine
       + "        if(fn){ " + newLine
       + "            fn(result); " + newLine
       + "        } " + newLine
       + "    } " + newLine
       + "}; " + newLine
       + "pelmevex_types.ranSetProperty = function(id){ " + newLine
       + " " + newLine
       + "}; " + newLine
       + "pelmevex_types.ranMethod = function(id, result){ " + newLine
       + "    var instance = pelmevex_types.findInstance(id); " + newLine
       + "    if(instance){ " + newLine
       + "        var fn = instance._fn; " + newLine
       + "        if(fn){ " + newLine
       + "            fn(result); " + newLine
       + "        } " + newLine
       + "    } " + newLine
       + "}; " + newLine
       + "pelmevex_types.ranDestroy = function(id){ " + newLine
       + "    pelmevex_types.removeInstance(id); " + newLine
       + "}; " + newLine
       + " " + newLine
       + "function pelmevexTypesRanCreate(index, id){ " + newLine
       + "\tconsole.log('pelmevexTypesRanCreate('+ index +', '+ id +')'); " + newLine
       + "\tpelmevex_types.ranCreate(index, id); " + newLine
       + "} " + newLine
       + "function pelmevexTypesRanGetProperty(id, result){ " + newLine
       + "\tpelmevex_types.ranGetProperty(id, result); " + newLine
       + "} " + newLine
       + "function pelmevexTypesRanSetProperty(id){ " + newLine
       + "\tpelmevex_types.ranSetProperty(id); " + newLine
       + "} " + newLine
       + "function pelmevexTypesRanMethod(id, result){ " + newLine
       + "\tpelmevex_types.ranMethod(id, result); " + newLine
       + "} " + newLine
       + "function pelmevexTypesRanDestroy(id){ " + newLine
       + "\tpelmevex_types.ranDestroy(id); " + newLine
       + "} " + newLine
       + " function onOrientationWillChange(){ if(typeof MBRIX != 'undefined' && typeof MBRIX.orientationWillChange != 'undefined') MBRIX.orientationWillChange(); } " + newLine
       + " function onOrientationDidChange(orientation, width, height){ if(typeof MBRIX != 'undefined' && typeof MBRIX.orientationDidChange != 'undefined') MBRIX.orientationDidChange(orientation, width, height); } " + newLine
       + " function onApplicationDidEnterBackground(){ if(typeof MBRIX != 'undefined' && typeof MBRIX.applicationDidEnterBackground != 'undefined') MBRIX.applicationDidEnterBackground(); } " + newLine
       + " function onApplicationWillEnterForeground(){ if(typeof MBRIX != 'undefined' && typeof MBRIX.applicationWillEnterForeground != 'undefined') MBRIX.applicationWillEnterForeground(); } " + newLine
       + " function onPlayerPlaybackDidFinish(){ if(typeof MBRIX != 'undefined' && typeof MBRIX.playerPlaybackDidFinish != 'undefined') MBRIX.playerPlaybackDidFinish(); } " + newLine
       + " function onPlayerPlaybackStateDidChange(){ if(typeof MBRIX != 'undefined' && typeof MBRIX.playerPlaybackStateDidChange != 'undefined') MBRIX.playerPlaybackStateDidChange(); } " + newLine
       + " function onPlayerDurationAvailable(){ if(typeof MBRIX != 'undefined' && typeof MBRIX.playerDurationAvailable != 'undefined') MBRIX.playerDurationAvailable(); } " + newLine
       + " function onOnWillClose(){ if(typeof MBRIX != 'undefined' && typeof MBRIX.onWillClose != 'undefined') MBRIX.onWillClose(); } " + newLine
       + " function onShouldRotateToOrientation(image){ if(typeof MBRIX != 'undefined' && typeof MBRIX.shouldRotateToOrientation != 'undefined') MBRIX.shouldRotateToOrientation(image); } " + newLine
       + " " + newLine;



    /**
     * The constructor template is split into Begin and End so that argument pushes can go between
     * the two halves. The slots are namespace, type and parameter list.
     */
    private static final String TypeConstructorFormatBegin = "%s.%s = function(%s){ " + newLine + " var arguments = []; " + newLine;
    /**
     * pelmevex_types.create stores this with an empty _id and sends Create with the instance's
     * array index. The reply's id is written back through ranCreate at that index.
     */
    private static final String TypeConstructorFormatEnd = "pelmevex_types.create('%s', '%s', this, arguments); " + newLine + " };";
                    
    
    /**
     * There are four begin templates: with or without a return value, and with or without
     * parameters. The ones with a return value add a trailing fn parameter that the matching End
     * template passes as the callback; the void End template passes false.
     */
    private static final String MethodFormatBegin = "%s.%s.prototype.%s = function(){ " + newLine + " var arguments = []; " + newLine;
    private static final String MethodWithArgsFormatBegin = "%s.%s.prototype.%s = function(%s){ " + newLine + " var arguments = []; " + newLine;
    private static final String MethodFormatEnd = "pelmevex_types.method('%s', '%s', '%s', this, arguments, false); " + newLine + " };";
    private static final String MethodWithReturnFormatBegin = "%s.%s.prototype.%s = function(fn){ var arguments = []; " + newLine;
    private static final String MethodWithReturnWithArgsFormatBegin = "%s.%s.prototype.%s = function(%s, fn){ " + newLine + " var arguments = []; " + newLine;
    private static final String MethodWithReturnFormatEnd = "pelmevex_types.method('%s', '%s', '%s', this, arguments, fn); " + newLine + " };";


    /**
     * Setters are named set plus the property name and take one parameter, val, which emit pushes
     * as the only argument.
     */
    private static final String SetPropertyFormatBegin = "%s.%s.prototype.set%s = function(val){ " + newLine + " var arguments = []; " + newLine;
    private static final String SetPropertyFormatEnd = "pelmevex_types.setProperty('%s', '%s', '%s', this, arguments); " + newLine + " };";

    /**
     * Getters are named get plus the property name and take a callback. getProperty stores it as
     * the instance's _fn, and ranGetProperty calls it with the reply's result. Namespace, type and
     * property appear twice, first as the prototype path and then as string literals.
     */
    private static final String GetPropertyFormat =	"%s.%s.prototype.get%s = function(fn){ " + newLine
    												+ " pelmevex_types.getProperty('%s', '%s', '%s', this, fn); " + newLine
    												+ " };";

        
    /**
     * Sends Destroy for this instance; when a reply arrives, ranDestroy removes every list entry
     * with that _id.
     */
    private static final String DestroyFormat =	"%s.%s.prototype.Destroy = function(){ " + newLine
    											+ " pelmevex_types.destroy('%s', '%s', this); " + newLine
    											+ " };";

    
    /**
     * The first slot is emitted inside quotes as the name sent to native code. The second is
     * emitted bare, so it must be a JavaScript expression in scope, normally a parameter name.
     * Example: ("val", "val") gives arguments.push({ name : 'val', value : val }).
     */
    private static final String ArgumentFormat = " " + newLine
    										   + " arguments.push({ name : '%s', value : %s }); " + newLine
    										   + " ";
    
    
    
    /**
     * Read afresh on each emit call, so registrations added between calls show up in later output.
     */
    private TypeRegistry _registry;
    
    
    public Builder(TypeRegistry _registry){
        this._registry = _registry;
    }
    
   
    
    /**
     * Returns the whole script, wrapped in a script element when _withScriptTags is true. Because
     * the parameter is a boxed Boolean, passing null throws NullPointerException when it is
     * unboxed.
     */
    public String emit(Boolean _withScriptTags){
        
        StringBuilder builder = new StringBuilder();
        
        if(_withScriptTags){
            builder.append(scriptTagBegin);
            builder.append(newLine);
        }
        
        // The runtime sends every command through raiseCommand. When mbx_internal.raiseCommand
        // exists, its JSON reply is parsed and handed to a callback that calls a global
        // pelmevexTypesRan* function; otherwise the command goes out through window.location and
        // no callback runs. The on* functions forward host events to MBRIX handlers only when
        // those handlers are defined.
        builder.append(objectModelScript);
        builder.append(newLine);
        
        Iterator<Entry<String, NamespaceRegistration>> _namespaces = _registry.getNamespaces().entrySet().iterator();
        while(_namespaces.hasNext()){
            Map.Entry<String, NamespaceRegistration> entry = _namespaces.next();
            NamespaceRegistration _namespace = entry.getValue();
            // The namespace name is emitted as is as a global var name, so it must be a valid
            // JavaScript identifier.
            builder.append(String.format(namespaceFormat, _namespace.getName()));
            builder.append(newLine);
            
            Iterator<Entry<String, TypeRegistration>> _types = _namespace.getTypes().entrySet().iterator();
            while(_types.hasNext()){
                Map.Entry<String, TypeRegistration> typeEntry = _types.next();
                TypeRegistration _type = typeEntry.getValue();
                // Constructors take no parameters: the empty third argument fills the parameter
                // list and no pushes follow. For namespace Media and type Player this gives
                // Media.Player = function(){ var arguments = []; pelmevex_types.create('Media',
                // 'Player', this, arguments); };
                builder.append(String.format(TypeConstructorFormatBegin, _namespace.getName(), _type.getName(), ""));
                builder.append(newLine);
                builder.append(String.format(TypeConstructorFormatEnd, _namespace.getName(), _type.getName()));
                builder.append(newLine);
                
                Iterator<Entry<String, PropertyRegistration>> _properties = _type.getProperties().entrySet().iterator();
                while(_properties.hasNext()){
                	Map.Entry<String, PropertyRegistration> propertyEntry = _properties.next();
                	PropertyRegistration _property = propertyEntry.getValue();
                	// GetPropertyFormat has six slots: namespace, type and property for the
                	// prototype path, then the same three as command strings.
                	builder.append(String.format(GetPropertyFormat, _namespace.getName(), _type.getName(), _property.getName(), _namespace.getName(), _type.getName(), _property.getName()));
                	builder.append(newLine);
                	// For property Volume this emits Media.Player.prototype.setVolume(val), which
                	// sends SetProperty with [{name:'val', value: val}]; its reply handler does
                	// nothing.
                	builder.append(String.format(SetPropertyFormatBegin, _namespace.getName(), _type.getName(), _property.getName()));
                	builder.append(String.format(ArgumentFormat, "val", "val"));
                	builder.append(String.format(SetPropertyFormatEnd, _namespace.getName(), _type.getName(), _property.getName()));
                	builder.append(newLine);
                }
                
                Iterator<Entry<String, MethodRegistration>> _methods = typeEntry.getValue().getMethods().entrySet().iterator();
                while(_methods.hasNext()){
                    Map.Entry<String, MethodRegistration> methodEntry = _methods.next();
                    MethodRegistration _method = methodEntry.getValue();
                    // Chooses between the template with a parameter list and the one without;
                    // argNames is used only when this is true.
                    boolean hasArgs = _method.getArguments().size() > 0;
                    // Parameter names come from the keys of sortArguments; each arguments.push below
                    // sends the parameter of that key under the argument's TypeRegistration name.
                    String argNames = join(_method.sortArguments(), ",");
                    // A non-null return type selects the templates that take fn. The callback is
                    // stored per instance in _fn, so the most recent call's fn on that instance
                    // receives the next reply.
                    if(_method.getReturnType() != null){
                    	if(hasArgs){
                    		builder.append(String.format(MethodWithReturnWithArgsFormatBegin, _namespace.getName(), _type.getName(), _method.getName(), argNames));
                    		builder.append(newLine);
                    	}else{
                    		builder.append(String.format(MethodWithReturnFormatBegin, _namespace.getName(), _type.getName(), _method.getName()));
                        	builder.append(newLine);
                    	}
                        // For arguments {speed: a type named Number} this emits function(speed,
                        // fn), then arguments.push({ name : 'Number', value : speed }), then
                        // pelmevex_types.method('Media', 'Player', 'play', this, arguments, fn).
                        Iterator<Entry<String, TypeRegistration>> _arguments = _method.getArguments().entrySet().iterator();
                        while(_arguments.hasNext()){
                            Entry<String, TypeRegistration> argumentEntry = _arguments.next();
                            builder.append(String.format(ArgumentFormat,  argumentEntry.getValue().getName(), argumentEntry.getKey()));
                        }
                        builder.append(String.format(MethodWithReturnFormatEnd, _namespace.getName(), _type.getName(), _method.getName()));
                        builder.append(newLine);
                    }else{
                    	// Void methods use the same parameter and push layout but pass false as
                    	// the callback, so ranMethod finds no fn and drops the result.
                    	if(hasArgs){
                    		builder.append(String.format(MethodWithArgsFormatBegin, _namespace.getName(), _type.getName(), _method.getName(), argNames));
                    		builder.append(newLine);
                    	}else{
                    		builder.append(String.format(MethodFormatBegin, _namespace.getName(), _type.getName(), _method.getName()));
                        	builder.append(newLine);
                    	}
                        Iterator<Entry<String, TypeRegistration>> _arguments = _method.getArguments().entrySet().iterator();
                        while(_arguments.hasNext()){
                            Entry<String, TypeRegistration> argumentEntry = _arguments.next();
                            builder.append(String.format(ArgumentFormat, argumentEntry.getValue().getName(), argumentEntry.getKey()));
                        }
                        builder.append(String.format(MethodFormatEnd, _namespace.getName(), _type.getName(), _method.getName()));
                        builder.append(newLine);
                    }
                }

                // Destroy comes after each type's properties and methods, with no newLine after
                // it, so the next type's constructor, or the closing tag, follows on the same
                // line.
                builder.append(String.format(DestroyFormat, _namespace.getName(), _type.getName(), _namespace.getName(), _type.getName()));
            }
        }
        
        // The closing tag is added only when the opening tag was added, so the flag is read once
        // for each end.
        if(_withScriptTags){

            builder.append(scriptTagEnd);
            builder.append(newLine);
        }

        return builder.toString();
    }
    
    
    
    /**
     * Joins the map's keys in iteration order with _sep between them and ignores the values; keys
     * a and b with "," give "a,b", and an empty map gives "".
     */
    private String join(Map<String, TypeRegistration> _args, String _sep){
        StringBuilder builder = new StringBuilder();
        // The first flag keeps a separator from being written before the first key.
        boolean first = true;
        Iterator<Entry<String, TypeRegistration>> it = _args.entrySet().iterator();
        while(it.hasNext()){
            if(first){
                first = false;
            }else{
                builder.append(_sep);
            }
            Entry<String, TypeRegistration> entry = it.next();
            builder.append(entry.getKey());
        }
        
        return builder.toString();
    }
    
}
