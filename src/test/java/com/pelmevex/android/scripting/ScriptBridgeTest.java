/*
 * Sends JSON commands (Create, Method, GetProperty, SetProperty, Destroy) through the screen's
 * "mbx_internal" bridge and checks the exact reply text. Create returns an id that later commands
 * name; after Destroy, that id no longer works. The tests also check that the proxies are put into
 * a script tag ahead of the page, and how values are converted for a test type registered under
 * its own namespace.
 */
package com.pelmevex.android.scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pelmevex.android.core.AdScreenTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's script and the types registered under "pelmevex", through mbx_internal. */
@RunWith(RobolectricTestRunner.class)
public class ScriptBridgeTest extends AdScreenTestBase {

    @Test
    public void thePageGetsTheProxiesInAScriptTagThatRuns() throws Exception {
        show("zone-html");

        // The page data starts with the proxy script, and the script tag closes before the ad's
        // <html>.
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.startsWith("<script type='text/javascript'>"));
        assertTrue(page.contains("pelmevex.DelegateFuncs.prototype.getSession = function(fn)"));
        assertTrue(page.contains("pelmevex.VideoFuncs.prototype.setFrame = function(intParam0,intParam1,intParam2,intParam3, fn)"));
        assertTrue(page.contains("pelmevex.Logger.prototype.Log = function(stringParam0, fn)"));
        assertTrue(page.contains("window.location = 'mbrix://command?cmd=' + cmd;"));
        assertTrue(page.indexOf("</script>") < page.indexOf("<html>"));
    }

    @Test
    public void commandsCreateUseAndDestroyInstances() throws Exception {
        show("zone-html");

        // raise turns single quotes into double quotes, so commands are written with ' and need no
        // escaping; the Create reply echoes index 2.
        String created = raise("{'kind':'Create','namespace':'pelmevex','type':'Logger','index':2,'arguments':[]}");
        String id = new JSONObject(created).getString("id");
        assertEquals("{ \"index\" : 2, \"id\" : \"" + id + "\", \"is_valid\" : true }", created);

        // A successful Method reply carries a numeric index of 0 and the result as the string
        // "false".
        assertEquals("{ \"index\" : 0, \"id\" : \"" + id + "\", \"result\" : \"false\", \"is_valid\" : true }",
                raise("{'kind':'Method','namespace':'pelmevex','type':'Logger','name':'Log','id':'" + id
                        + "','arguments':[{'name':'stringParam0','value':'hello'}]}"));
        // GetProperty of level on a Logger gives an invalid reply with an empty id, while the
        // failed SetProperty below keeps the id, quotes the index as "0" and gives a boolean
        // result.
        assertEquals("{ \"index\" : 0, \"id\" : \"\", \"is_valid\" : false }",
                raise("{'kind':'GetProperty','namespace':'pelmevex','type':'Logger','name':'level','id':'" + id + "','arguments':[]}"));
        assertEquals("{ \"index\" : \"0\", \"id\" : \"" + id + "\", \"result\" : false, \"is_valid\" : false }",
                raise("{'kind':'SetProperty','namespace':'pelmevex','type':'Logger','name':'level','id':'" + id
                        + "','arguments':[{'name':'val','value':3}]}"));

        // Destroy succeeds, and the later Method call on the same id gets the same failure reply
        // as the failed SetProperty.
        assertEquals("{ \"index\" : 0, \"id\" : \"" + id + "\", \"is_valid\" : true }",
                raise("{'kind':'Destroy','namespace':'pelmevex','type':'Logger','id':'" + id + "','arguments':[]}"));
        assertEquals("{ \"index\" : \"0\", \"id\" : \"" + id + "\", \"result\" : false, \"is_valid\" : false }",
                raise("{'kind':'Method','namespace':'pelmevex','type':'Logger','name':'Log','id':'" + id
                        + "','arguments':[{'name':'stringParam0','value':'gone'}]}"));
    }

    /** A type of the page's own, with a field and a parameter of each kind that the bridge converts. */
    public static class Probe {
        /**
         * A float field and a String field, for the float and text conversions in both directions.
         */
        public float level;
        public String name;

        public String describe(float factor, int count) {
            return name + " " + level * factor + " " + count;
        }
    }

    @Test
    public void valuesCrossTheBridgeWithTheirTypesAndQuotesIntact() throws Exception {
        // Registering under "test" lets Create name the type by its binary name,
        // ScriptBridgeTest$Probe.
        ScriptManager.getInstance().register("test", Probe.class);
        show("zone-html");
        String id = new JSONObject(raise("{'kind':'Create','namespace':'test','type':'ScriptBridgeTest$Probe','index':0,'arguments':[]}")).getString("id");
        String probe = "'namespace':'test','type':'ScriptBridgeTest$Probe','id':'" + id + "'";

        raise("{'kind':'SetProperty'," + probe + ",'name':'level','arguments':[{'name':'val','value':0.5}]}");
        // In the command, \' becomes \" once raise swaps the quotes, so the JSON holds escaped
        // quotes, and \n is a newline; both come back unchanged.
        raise("{'kind':'SetProperty'," + probe + ",'name':'name','arguments':[{'name':'val','value':'say \\'hi\\'\\nthen'}]}");
        assertEquals("0.5", new JSONObject(raise("{'kind':'GetProperty'," + probe + ",'name':'level','arguments':[]}")).getString("result"));
        assertEquals("say \"hi\"\nthen", new JSONObject(raise("{'kind':'GetProperty'," + probe + ",'name':'name','arguments':[]}")).getString("result"));
        // Worked: level 0.5 × -1.5 = -0.75; the int parameter -2.6 arrives as -3, so it is
        // rounded, since truncation would give -2.
        assertEquals("say \"hi\"\nthen -0.75 -3", new JSONObject(raise("{'kind':'Method'," + probe
                + ",'name':'describe','arguments':[{'name':'floatParam0','value':-1.5},{'name':'intParam1','value':-2.6}]}")).getString("result"));
    }

    @Test
    public void anUnknownTypeIsNotCreated() throws Exception {
        show("zone-html");

        // Storage is not among the types the bridge can create, so the reply is invalid with an
        // empty id but still echoes index 1.
        assertEquals("{ \"index\" : 1, \"id\" : \"\", \"is_valid\" : false }",
                raise("{'kind':'Create','namespace':'pelmevex','type':'Storage','index':1,'arguments':[]}"));
    }
}
