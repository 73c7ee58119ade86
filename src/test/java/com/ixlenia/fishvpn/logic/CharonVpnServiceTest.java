/*
 * Tests CharonVpnService on its own, without activities. setUp clears ServerRepository and
 * FileCache statics so no server list or cache carries over between tests. It also binds a fresh
 * VpnStateService, which the service reports to. connect() stores two servers and a selected sid,
 * then starts the service and idles the main looper. After that, the tests read the state service,
 * the engine's settings map and the notification manager.
 */
package com.ixlenia.fishvpn.logic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import app.cache.FileCache;
import app.cache.PrefsHelper;
import app.model.AppInfo;
import app.model.ServerRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CharonVpnServiceTest {
    Application app;
    SharedPreferences prefs;
    VpnStateService state;

    @Before
    public void setUp() {
        // Fresh lists, not clear(), so a list another object still holds from a previous test is
        // not changed.
        ServerRepository.cachedServers = new ArrayList<>();
        ServerRepository.refreshedServers = new ArrayList<>();
        ServerRepository.serversUpdated = false;
        ServerRepository.selectedServer = null;
        FileCache.instances.clear();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("FistVPNPrefs", Context.MODE_PRIVATE);
        state = Robolectric.buildService(VpnStateService.class).create().get();
        // Every bind the service makes to VpnStateService reaches this test's state instance,
        // which the assertions read.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, VpnStateService.class),
                new ComponentName(app, VpnStateService.class), state.onBind(null));
    }

    ServiceController<CharonVpnService> connect(String ip) throws Exception {
        // apply() updates the in-memory preferences at once, so the service started below already
        // sees sid 7 as selected.
        prefs.edit().putString("SelectedServerSid", "7").apply();
        JSONArray servers = new JSONArray();
        for (String sid : new String[]{"6", "7"}) {
            // Only sid 7 gets the ip under test; sid 6 has a fixed address. A setting of that
            // fixed address would show the service used the wrong server. The empty ci is required
            // by neither test.
            servers.put(new JSONObject().put("ip", sid.equals("7") ? ip : "127.0.0.6").put("ci", "")
                    .put("co", "us").put("con", "USA").put("sid", sid).put("c", 1).put("st", 1));
        }
        ServerRepository.saveServers(app, servers, prefs);
        ServiceController<CharonVpnService> service = Robolectric.buildService(CharonVpnService.class,
                new Intent(app, CharonVpnService.class)).create().startCommand(0, 1);
        // Idling runs the state updates the service posts to the main looper, so the state is
        // settled when connect returns.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    AppInfo appInfo(String packageName, boolean proxied) {
        AppInfo info = new AppInfo();
        info.name = packageName;
        info.packageName = packageName;
        info.proxied = proxied;
        return info;
    }

    @Test
    public void connectsOnSelectedServerWithProxiedAppsAndDisconnects() throws Exception {
        // The saved list order is a, b, c. With b not proxied, the expected connection.apps value
        // is "com.a com.c": proxied package names, space separated, in saved order.
        PrefsHelper.saveAppList(app, Arrays.asList(appInfo("com.a", true), appInfo("com.b", false), appInfo("com.c", true)));
        List<VpnStateService.State> told = new ArrayList<>();
        // The listener reads the state when it is called, so told records the sequence of states
        // VpnStateService went through.
        state.registerListener(() -> told.add(state.getState()));
        ServiceController<CharonVpnService> service = connect("127.0.0.7");

        assertEquals(VpnStateService.State.CONNECTED, state.getState());
        assertEquals(VpnStateService.State.CONNECTED, told.get(told.size() - 1));
        Map<String, String> settings = service.get().engine.values;
        assertEquals("127.0.0.7", settings.get("connection.server"));
        assertEquals("com.a com.c", settings.get("connection.apps"));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Exactly one notification is posted while connected, and none is left after destroy.
        assertEquals(1, shadowOf(manager).size());

        service.destroy();
        // The DISABLED update is posted during destroy, so the looper must be idled before
        // asserting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VpnStateService.State.DISABLED, state.getState());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void serverWithoutAddressFails() throws Exception {
        // An empty server ip ends in DISABLED with CONNECT_FAILED instead of a connection attempt
        // that hangs.
        connect("");
        assertEquals(VpnStateService.State.DISABLED, state.getState());
        assertEquals(VpnStateService.ErrorState.CONNECT_FAILED, state.getErrorState());
    }
}
