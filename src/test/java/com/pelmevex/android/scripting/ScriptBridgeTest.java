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

        String created = raise("{'kind':'Create','namespace':'pelmevex','type':'Logger','index':2,'arguments':[]}");
        String id = new JSONObject(created).getString("id");
        assertEquals("{ \"index\" : 2, \"id\" : \"" + id + "\", \"is_valid\" : true }", created);

        assertEquals("{ \"index\" : 0, \"id\" : \"" + id + "\", \"result\" : \"false\", \"is_valid\" : true }",
                raise("{'kind':'Method','namespace':'pelmevex','type':'Logger','name':'Log','id':'" + id
                        + "','arguments':[{'name':'stringParam0','value':'hello'}]}"));
        assertEquals("{ \"index\" : 0, \"id\" : \"\", \"is_valid\" : false }",
                raise("{'kind':'GetProperty','namespace':'pelmevex','type':'Logger','name':'level','id':'" + id + "','arguments':[]}"));
        assertEquals("{ \"index\" : \"0\", \"id\" : \"" + id + "\", \"result\" : false, \"is_valid\" : false }",
                raise("{'kind':'SetProperty','namespace':'pelmevex','type':'Logger','name':'level','id':'" + id
                        + "','arguments':[{'name':'val','value':3}]}"));

        assertEquals("{ \"index\" : 0, \"id\" : \"" + id + "\", \"is_valid\" : true }",
                raise("{'kind':'Destroy','namespace':'pelmevex','type':'Logger','id':'" + id + "','arguments':[]}"));
        assertEquals("{ \"index\" : \"0\", \"id\" : \"" + id + "\", \"result\" : false, \"is_valid\" : false }",
                raise("{'kind':'Method','namespace':'pelmevex','type':'Logger','name':'Log','id':'" + id
                        + "','arguments':[{'name':'stringParam0','value':'gone'}]}"));
    }

    @Test
    public void anUnknownTypeIsNotCreated() throws Exception {
        show("zone-html");

        assertEquals("{ \"index\" : 1, \"id\" : \"\", \"is_valid\" : false }",
                raise("{'kind':'Create','namespace':'pelmevex','type':'Storage','index':1,'arguments':[]}"));
    }
}
