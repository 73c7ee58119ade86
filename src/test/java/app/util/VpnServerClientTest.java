/*
 * Runs VpnServerClient against a local BackendServer: registration, a refused login, a failure
 * report, and bad or partial answers. Each test points baseUrl at that server and clears the
 * static state of ServerRepository and FileCache, so no earlier test can leak servers or a
 * selection into it. The server records requests and failure reports, and its fields shape its
 * next answers.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import app.cache.CryptoUtils;
import app.cache.FileCache;
import app.model.ServerInfo;
import app.model.ServerRepository;
import backend.BackendServer;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VpnServerClientTest {
    BackendServer server;
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = context.getSharedPreferences("FistVPNPrefs", 0);

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        prefs.edit().putString("baseUrl", server.url()).commit();
        ServerRepository.refreshedServers.clear();
        ServerRepository.cachedServers.clear();
        ServerRepository.serversUpdated = false;
        ServerRepository.selectedServer = null;
        FileCache.instances.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        // The failure-report test sets this property to the server's report URL; clearing it keeps
        // it out of other tests.
        System.clearProperty("connFailedUrl");
    }

    @Test
    public void registrationSavesUuidServersSettingsAndAds() throws Exception {
        // Setting ANDROID_ID fixes the registered name: the saved UUID is Tunnel_ followed by this
        // id.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertTrue(VpnServerClient.registerWithBaseUrl(context, prefs));
        assertEquals("Tunnel_a1b2c3", prefs.getString("NEW_Fish_UUID", null));

        List<ServerInfo> list = ServerRepository.getServers(context, prefs);
        // The auto-select entry 0001 comes first; the rest must be exactly the server's IPs, each
        // once, in rising load.
        assertEquals("0001", list.get(0).serverId);
        Set<String> ips = new HashSet<>();
        for (int i = 0; i < server.servers.length(); i++) ips.add(server.servers.getJSONObject(i).getString("ip"));
        for (int i = 1; i < list.size(); i++) {
            assertTrue(ips.remove(list.get(i).ip));
            assertTrue(i == 1 || list.get(i - 1).load <= list.get(i).load);
        }
        assertTrue(ips.isEmpty());

        // The saved max comes from the server's answer; the last test shows 300 when the field is
        // absent.
        assertEquals(80, prefs.getInt("max", 0));
        assertEquals(server.url(), prefs.getString("baseUrl", null));
        assertEquals(server.msg, prefs.getString("TIPS_MSG", null));

        // Resetting first means the checked ad ids must come from what registration stored.
        AdsConfigStore.applyDefaults(AdsConfigStore.config);
        AdsConfigStore.loadConfig(prefs);
        assertEquals(server.adIds[1], AdsConfigStore.config.connectId);
        assertEquals(server.adIds[2], AdsConfigStore.config.nativeId);
        assertTrue(AdsConfigStore.config.connectReloadFlag);
        assertTrue(AdsConfigStore.config.nativeShowFlag);
    }

    @Test
    public void loginIsRefusedAndAFailureReportReachesTheServer() throws Exception {
        assertFalse(VpnServerClient.loginWithUrl(context, prefs, "Tunnel_a1b2c3"));
        assertTrue(server.requests.isEmpty());

        System.setProperty("connFailedUrl", server.url() + "/xy/android/v3/conn/failed");
        VpnServerClient.reportConnFailed("Tunnel_a1b2c3", "203.0.113.11");
        JSONObject report = server.failures.get(0);
        assertEquals("Tunnel_a1b2c3", report.getString("name"));
        assertEquals("203.0.113.11", report.getString("ip"));
    }

    @Test
    public void badAnswersSaveNothingAndAMissingScFieldKeepsItsDefault() throws Exception {
        assertFalse(VpnServerClient.handleLoginResponse(prefs, context,
                CryptoUtils.encrypt("{\"code\":401,\"msg\":\"denied\"}")));
        assertFalse(VpnServerClient.handleLoginResponse(prefs, context, "notencrypted"));
        // Neither an error code nor an unreadable answer writes anything, so only the baseUrl from
        // setUp remains.
        assertEquals(Map.of("baseUrl", server.url()), prefs.getAll());

        // A null max and a lifetime of "60" shape the next registration answer.
        server.max = null;
        server.lifetime = "60";
        assertTrue(VpnServerClient.registerDevice(context, prefs, server.url()));
        assertEquals("60", prefs.getString("lifetime", null));
        // A missing max falls back to 300, and MIN_Build_VERSION is stored as 0 rather than left
        // absent.
        assertEquals(300, prefs.getInt("max", 0));
        assertEquals(0, prefs.getInt("MIN_Build_VERSION", -1));
    }
}
