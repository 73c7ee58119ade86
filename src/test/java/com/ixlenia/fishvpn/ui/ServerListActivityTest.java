/*
 * Tests ServerListActivity over servers saved through ServerRepository. reset clears the
 * repository statics and FileCache before each test, so lists start empty. server() derives the
 * ip, city and land names from the sid, with load c and status 4. The tests check row order, the
 * selected row's background, load badges and flags. They also check what a tap stores in
 * preferences, the activity result, and which server the next connection picks.
 */
package com.ixlenia.fishvpn.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.cache.FileCache;
import app.model.ServerRepository;
import com.ixlenia.fishvpn.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerListActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("FistVPNPrefs", Context.MODE_PRIVATE);
    ServerListActivity activity;

    @Before
    public void reset() {
        ServerRepository.cachedServers = new ArrayList<>();
        ServerRepository.refreshedServers = new ArrayList<>();
        ServerRepository.serversUpdated = false;
        ServerRepository.selectedServer = null;
        FileCache.instances.clear();
    }

    static JSONObject server(String sid, String co, int load) throws Exception {
        // Each field derived from sid lets assertions tell rows apart; for example, sid 4 gives
        // "Land4 - City4" as the stored name.
        return new JSONObject().put("ip", "127.0.0." + sid).put("co", co).put("ci", "City" + sid)
                .put("con", "Land" + sid).put("sid", sid).put("c", load).put("st", 4);
    }

    ListView open() {
        activity = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_servers);
        // Idling lets rows posted after setup reach the list before its count is read.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void listsServersAndTapSelectsOne() throws Exception {
        // "max" is the load at which a row shows its badge, and sid 2 is marked as selected.
        prefs.edit().putInt("max", 80).putString("SelectedServerSid", "2").apply();
        ServerRepository.saveServers(app, new JSONArray().put(server("1", "us", 90)).put(server("2", "zz", 10))
                .put(server("3", "de", 80)).put(server("4", "jp", 79)), prefs);
        ListView list = open();
        // The auto-select entry "0001" comes first, then the servers in order of rising load: 10,
        // 79, 80, 90.
        String[] sids = {"0001", "2", "4", "3", "1"};
        // The second row, the selected sid 2, alone has the other shade.
        int[] shade = {0xffffffff, 0xffeeeeee, 0xffffffff, 0xffffffff, 0xffffffff};
        // The badge shows when load reaches max: sid 4 at 79 stays invisible, sid 3 at 80 and sid
        // 1 at 90 show it.
        int[] badge = {View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE};
        assertEquals(5, list.getCount());
        for (int i = 0; i < 5; i++) {
            View row = activity.adapter.getView(i, null, list);
            assertEquals(sids[i], ((app.model.ServerInfo) list.getItemAtPosition(i)).serverId);
            assertEquals(shade[i], ((ColorDrawable) row.getBackground()).getColor());
            assertEquals(badge[i], row.findViewById(R.id.tv_server_badge).getVisibility());
        }
        // "zz" has no flag drawable, so the default flag is used; "jp" maps to flag_jp.
        assertEquals(R.drawable.flag_country_default, flag(list, 1));
        assertEquals(R.drawable.flag_jp, flag(list, 2));

        // Position 2 is sid 4 in the sorted list, not the fourth saved server.
        list.performItemClick(null, 2, 2);
        assertEquals("Land4 - City4", prefs.getString("SelectedServerName", null));
        assertEquals("4", prefs.getString("SelectedServerSid", null));
        assertEquals("jp", prefs.getString("SelectedServerCountryCode", null));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The next connection takes the tapped server whatever sid it is given.
        assertEquals("4", ServerRepository.selectServer(app, "0001", prefs).serverId);

        // The auto-select entry leaves the next connection to a random pick.
        list = open();
        list.performItemClick(null, 0, 0);
        assertEquals("0001", prefs.getString("SelectedServerSid", null));
        // Picking the auto-select entry also clears the cached selectedServer, so nothing fixed is
        // left.
        assertNull(ServerRepository.selectedServer);
    }

    int flag(ListView list, int i) {
        ImageView iv = activity.adapter.getView(i, null, list).findViewById(R.id.iv_flag);
        // Compares the resource id the drawable was made from, since the bitmaps themselves are
        // not compared.
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void noServersShowsToast() {
        open();
        // With nothing saved, opening the list only shows the no_servers toast.
        assertEquals(app.getString(R.string.no_servers), ShadowToast.getTextOfLatestToast());
    }
}
