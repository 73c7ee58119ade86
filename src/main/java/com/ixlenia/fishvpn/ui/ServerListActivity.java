/*
 * Loads the stored server list into a ListView and, on a tap, saves the chosen server in the
 * preferences and in ServerRepository's static selection, then closes with RESULT_OK. An empty
 * list only queues a toast task on the UI thread, and the adapter is still built, so the screen
 * opens with no rows.
 */
package com.ixlenia.fishvpn.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.model.ServerInfo;
import app.model.ServerPreferences;
import app.model.ServerRepository;
import app.ui.ShowToastTask;
import app.ui.adapter.ServerListAdapter;

import com.ixlenia.fishvpn.R;

import java.util.List;

/**
 * Lists the servers; a tap selects one for the next connection and returns RESULT_OK.
 */
public class ServerListActivity extends AppCompatActivity {

    public SharedPreferences prefs;
    public ServerListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_list);
        // This is the same preference file that SplashActivity and the tests use, so saved servers
        // and the selection are shared through it.
        prefs = getSharedPreferences("FistVPNPrefs", MODE_PRIVATE);

        List<ServerInfo> servers = ServerRepository.getServers(this, prefs);
        if (servers.isEmpty()) {
            runOnUiThread(new ShowToastTask(this));
        }

        adapter = new ServerListAdapter(this, servers);
        ListView listView = findViewById(R.id.lv_servers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ServerInfo server = adapter.getItem(position);
            // The choice is saved here even for the auto-select entry, whose in-memory selection
            // is cleared on the next line.
            ServerPreferences.saveSelectedServer(prefs, server);
            // selectServer returns selectedServer before it looks at the sid; the auto-select
            // entry (sid 0001) leaves it null so that a random server is picked.
            ServerRepository.selectedServer = "0001".equals(server.serverId) ? null : server;
            setResult(RESULT_OK);
            finish();
        });
    }
}
