/*
 * Runs the VPN connection as an Android VpnService. On creation it binds VpnStateService, and each
 * start command marks a connect as pending. connect runs once both the start and the binding have
 * happened, whichever comes last. It merges the selected server, the default settings and the
 * proxied app list into a ConfigBuilder, hands the built configuration to the engine and reports
 * the outcome through VpnStateService and a notification. Destroying the service disconnects the
 * engine, marks the state DISABLED and removes the notification and the binding.
 */
package com.ixlenia.fishvpn.logic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.IBinder;
import android.text.TextUtils;

import app.cache.ConfigBuilder;
import app.model.ServerConfig;
import app.model.ServerInfo;
import app.model.ServerPreferences;
import app.model.ServerRepository;
import app.ui.NotificationHelper;
import charon.CharonEngine;

import com.ixlenia.fishvpn.R;

/**
 * Connects the engine to the server selected in prefs when started, and disconnects it when
 * stopped. The state goes to VpnStateService and into the notification.
 */
public class CharonVpnService extends VpnService {
    /**
     * There is one engine per service instance, and onDestroy disconnects it.
     */
    public final CharonEngine engine = new CharonEngine();
    public NotificationHelper notificationHelper;
    public VpnStateService stateService;
    // Set by onStartCommand; the connect waits for VpnStateService to be bound.
    public boolean connectPending;

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Runs on the main thread like onStartCommand, so the two can never interleave while
            // deciding which of them calls connect.
            stateService = ((VpnStateService.LocalBinder) service).getService();
            if (connectPending) {
                connect();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later state updates, such as the one in onDestroy, skip the service through their
            // null checks.
            stateService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = new NotificationHelper(this);
        bindService(new Intent(this, VpnStateService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connectPending = true;
        // The binding asked for in onCreate usually arrives after the first start.
        if (stateService != null) {
            connect();
        }
        // With NOT_STICKY, a service killed by the system is not restarted, and the connection
        // stays down until something starts the service again.
        return START_NOT_STICKY;
    }

    public void connect() {
        // Cleared first, so a later rebinding of VpnStateService does not connect a second time.
        connectPending = false;
        SharedPreferences prefs = getSharedPreferences("FistVPNPrefs", MODE_PRIVATE);
        // The sid defaults to 0001 when none was ever saved.
        ServerInfo server = ServerRepository.selectServer(this,
                prefs.getString("SelectedServerSid", "0001"), prefs);
        ServerConfig config = ServerPreferences.createDefaultConfig(this, prefs);
        // Without any server the default config's fallback host is used.
        if (server != null) {
            config.host_4 = server.ip;
            config.dispName = server.countryName;
        }
        // These are joined with spaces into connection.apps below, and an empty array gives an
        // empty string.
        String[] apps = AppManagerActivityFragment.getProxiedPackages(this);
        // With proxied apps only they use the tunnel; with none every app does.
        if (apps.length > 0) {
            config.selectedAppsMode = ServerConfig.SelectedAppsMode.SELECTED_APPS_ONLY;
        }

        ConfigBuilder builder = new ConfigBuilder();
        builder.set("global.dns_forwarder", String.valueOf(config.dnsForwarderId));
        builder.set("connection.id", config.configId.toString());
        builder.set("connection.name", config.dispName);
        builder.set("connection.server", config.host_4);
        builder.set("connection.port", config.port);
        builder.set("connection.username", config.userName);
        builder.set("connection.password", config.password);
        builder.set("connection.key", config.privateKey);
        builder.set("connection.bypass", config.bypassMode);
        builder.set("connection.selected_apps", config.selectedAppsMode.name());
        builder.set("connection.apps", TextUtils.join(" ", apps));

        String title = getString(R.string.app_name);
        // Set before any state change, so a failure report made while CONNECTING or after a
        // failure names this host.
        stateService.serverAddress = config.host_4;
        // The error is cleared before CONNECTING so that listeners never show an earlier failure
        // during a new attempt. On failure, setError comes before DISABLED for the same reason, so
        // the DISABLED update already sees CONNECT_FAILED.
        stateService.setError(VpnStateService.ErrorState.NO_ERROR);
        stateService.setState(VpnStateService.State.CONNECTING);
        // 0 shows the loading icon while connecting; -1 turns the failure text yellow.
        notificationHelper.showNotification(title, getString(R.string.notify_connecting), true, 0);
        // The call returns only once the engine has a true or false outcome, and the state and
        // notification are then set to match it.
        if (engine.connect(builder.build())) {
            stateService.setState(VpnStateService.State.CONNECTED);
            notificationHelper.showNotification(title,
                    getString(R.string.notify_connected, config.dispName), true, 1);
        } else {
            stateService.setError(VpnStateService.ErrorState.CONNECT_FAILED);
            stateService.setState(VpnStateService.State.DISABLED);
            notificationHelper.showNotification(title, getString(R.string.notify_failed), true, -1);
        }
    }

    @Override
    public void onDestroy() {
        engine.disconnect();
        // The binding may never have arrived or may have been lost, and in that case the state
        // update is skipped.
        if (stateService != null) {
            stateService.setState(VpnStateService.State.DISABLED);
        }
        notificationHelper.cancelNotification();
        // Unbinding comes after the state update; once no component is bound to it,
        // VpnStateService can be stopped by the system.
        unbindService(connection);
        super.onDestroy();
    }
}
