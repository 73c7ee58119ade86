/*
 * Saves four servers through ServerRepository, reads them back and checks selection by sid and the
 * random pick for the auto-select sid 0001. The static fields and FileCache instances are reset
 * first because the repository keeps its state in them between tests.
 */
package app.model;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import app.cache.FileCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerRepositoryTest {

    static JSONObject server(String sid, int load) throws Exception {
        return new JSONObject().put("ip", "127.0.0." + sid).put("co", "us").put("ci", "c")
                .put("con", "n").put("sid", sid).put("c", load).put("st", 4);
    }

    @Test
    public void parsesAndSelectsServers() throws Exception {
        ServerRepository.refreshedServers = new ArrayList<>();
        ServerRepository.selectedServer = null;
        FileCache.instances.clear();
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("FistVPNPrefs", Context.MODE_PRIVATE);
        JSONObject noSt = server("5", 0);
        noSt.remove("st");
        // The saved order is sids 1, 2, 5, 3, and the read-back keeps it. Index 1 is sid 2, and
        // index 2 is the entry without st.
        ServerRepository.saveServers(app, new JSONArray().put(server("1", 30)).put(server("2", 10).put("p", 42))
                .put(noSt).put(server("3", 20)), prefs);

        List<ServerInfo> servers = ServerRepository.getServers(app, prefs);
        assertEquals(4, servers.size());
        assertEquals("2", servers.get(1).serverId);
        assertEquals(42, servers.get(1).ping);
        // A missing st gives a ping of 500, while sid 2's p value of 42 became its ping.
        assertEquals(500, servers.get(2).ping);
        // An unknown sid still returns a server; for these inputs it is sid 2.
        assertEquals("2", ServerRepository.selectServer(app, "999", prefs).serverId);

        String last = null;
        for (int i = 0; i < 10; i++) {
            ServerInfo pick = ServerRepository.selectServer(app, "0001", prefs);
            assertEquals("0001", pick.serverId);
            assertTrue(pick.ip.startsWith("127.0.0."));
            // Each random pick keeps sid 0001 but must have a different IP from the pick before
            // it.
            assertNotEquals(last, pick.ip);
            last = pick.ip;
        }
    }
}
