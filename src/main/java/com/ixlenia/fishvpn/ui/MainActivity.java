/*
 * Drives the connect screen. It binds VpnStateService and shows every state change as it arrives.
 * A tap either stops CharonVpnService, or goes through the VPN permission check into
 * onActivityResult, which shows the progress view, starts ConnectTimerTask and arms the
 * ReconnectCheckTask watchdog. checkConnection reports a failed or slow connection and restarts
 * the service through restartVpn. The first step into CONNECTED cancels the watchdog and runs
 * onConnected.
 */
package com.ixlenia.fishvpn.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.rating.RateManager;
import app.ui.AutoConnectTask;
import app.ui.ConnectTimerTask;
import app.ui.ReconnectCheckTask;
import app.ui.VideoLifecycleListener;
import app.ui.WorkStateObserver;
import app.util.AdsConfig;
import app.util.DialogDismissListener;
import app.util.VpnServerClient;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.ixlenia.fishvpn.R;
import com.ixlenia.fishvpn.logic.CharonVpnService;
import com.ixlenia.fishvpn.logic.ServerRefreshWorker;
import com.ixlenia.fishvpn.logic.VpnStateService;

import java.util.Timer;

/**
 * The main screen: the connection state, the connect button, the selected server and the way to
 * the per-app screen.
 */
public class MainActivity extends AbstractConnectActivity implements VpnStateService.VpnStateListener {
    /**
     * Request codes that onActivityResult tells apart: the VPN permission prompt and the server
     * list.
     */
    public static final int REQUEST_VPN = 1;
    public static final int REQUEST_SERVER = 2;
    /**
     * A connection that is not up this long after the service was started counts as failed.
     */
    public static final long CONNECT_TIMEOUT_MS = 20 * 1000;
    /**
     * The watchdog period: the first check comes 5 s after arming, then one every 5 s.
     */
    public static final long CHECK_PERIOD_MS = 5 * 1000;

    /**
     * Static and tied to the main looper, so static helpers such as checkConnection can move work
     * onto the UI thread from a timer thread.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());

    public View connectingView;
    public TextView statusView;
    public TextView serverView;
    public Button connectButton;
    /**
     * 0 until restartVpn sets it, and checkConnection does nothing while it is 0.
     */
    public long serviceStartTime;
    public VpnStateService vpnStateService;
    /**
     * Null before the first stateChanged. It is compared with each new state to catch the step
     * into CONNECTED, and onConnectClicked reads it to choose between stop and start.
     */
    public VpnStateService.State lastState;
    /**
     * The server selected when the screen was last shown.
     */
    public String serverSid;
    public Timer checkTimer;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            vpnStateService = ((VpnStateService.LocalBinder) service).getService();
            vpnStateService.registerListener(MainActivity.this);
            // Called once by hand, so the screen shows the state the service already holds, not
            // only later changes.
            stateChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            vpnStateService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        connectingView = findViewById(R.id.connecting_view);
        statusView = findViewById(R.id.status_text);
        serverView = findViewById(R.id.server_name);
        connectButton = findViewById(R.id.connect_button);
        connectButton.setOnClickListener(v -> onConnectClicked());
        findViewById(R.id.server_row).setOnClickListener(
                v -> startActivityForResult(new Intent(this, ServerListActivity.class), REQUEST_SERVER));
        findViewById(R.id.apps_button).setOnClickListener(
                v -> startActivity(new Intent(this, AppManagerActivity.class)));
        // BIND_AUTO_CREATE creates VpnStateService if needed, and CharonVpnService binds the same
        // instance the same way.
        bindService(new Intent(this, VpnStateService.class), serviceConnection, BIND_AUTO_CREATE);

        showTips();
        loadNativeAd();
        OneTimeWorkRequest refresh = new OneTimeWorkRequest.Builder(ServerRefreshWorker.class).build();
        // A new one-time refresh is queued on every creation of the activity, recreations
        // included.
        WorkManager.getInstance(this).enqueue(refresh);
        // Observed with this activity as the lifecycle owner, so updates stop when it is
        // destroyed.
        WorkManager.getInstance(this).getWorkInfoByIdLiveData(refresh.getId()).observe(this, new WorkStateObserver(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        serverView.setText(prefs.getString("SelectedServerName", getString(R.string.auto_select)));
        // Captured so that a returning server list can be compared with it. onActivityResult runs
        // before onResume, so at that point this still holds the choice from before the list
        // opened.
        serverSid = prefs.getString("SelectedServerSid", "0001");
    }

    @Override
    protected void onDestroy() {
        stopWatchdog();
        if (vpnStateService != null) {
            vpnStateService.unregisterListener(this);
        }
        // Only the binding ends here, and a running CharonVpnService keeps the VPN up without this
        // screen.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    public void onConnectClicked() {
        // A null lastState counts as not connected, so a tap before any state has arrived starts a
        // connect.
        if (lastState == VpnStateService.State.CONNECTED || lastState == VpnStateService.State.CONNECTING) {
            stopWatchdog();
            // CharonVpnService.onDestroy then disconnects and reports DISABLED, which reaches this
            // screen through stateChanged.
            stopService(new Intent(this, CharonVpnService.class));
            return;
        }
        // prepare returns null when the permission was granted earlier, and the flow then goes on
        // as if the prompt had returned RESULT_OK.
        Intent permission = VpnService.prepare(this);
        if (permission != null) {
            startActivityForResult(permission, REQUEST_VPN);
        } else {
            onActivityResult(REQUEST_VPN, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A denied permission or a cancelled server list does nothing.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_VPN) {
            animateView(connectingView, View.VISIBLE, 1f, 200);
            connectAttempts = 0;
            Timer timer = new Timer();
            // Starts at once and repeats every 1000 ms on the Timer's own thread, not on the main
            // thread.
            timer.schedule(new ConnectTimerTask(this, timer), 0, 1000);
            // The watchdog is armed now, but checkConnection stays idle until restartVpn has set
            // serviceStartTime.
            startWatchdog();
        } else if (requestCode == REQUEST_SERVER && !serverSid.equals(prefs.getString("SelectedServerSid", "0001"))
                && (lastState == VpnStateService.State.CONNECTED
                || lastState == VpnStateService.State.CONNECTING)) {
            // Example: serverSid was 0001 and the list saved 0005 while connected, so the VPN
            // restarts on the new server; an unchanged choice or a disconnected VPN leaves it
            // alone.
            restartVpn(this);
        }
    }

    @Override
    public void stateChanged() {
        // Runs on the main thread, either directly from onServiceConnected or from the service's
        // main-looper posts.
        VpnStateService.State state = vpnStateService.getState();
        boolean failed = vpnStateService.getErrorState() != VpnStateService.ErrorState.NO_ERROR;
        switch (state) {
            case CONNECTING:
                statusView.setText(R.string.status_connecting);
                break;
            case CONNECTED:
                statusView.setText(R.string.status_connected);
                break;
            case DISCONNECTING:
                statusView.setText(R.string.status_disconnecting);
                break;
            default:
                // Only DISABLED reaches here: the error state chooses between the failed text and
                // the plain disabled text, and the progress view is hidden.
                statusView.setText(failed ? R.string.status_failed : R.string.status_disabled);
                connectingView.setVisibility(View.GONE);
        }
        // Only DISABLED offers connect, while CONNECTING and DISCONNECTING already offer
        // disconnect.
        connectButton.setText(state == VpnStateService.State.DISABLED ? R.string.connect : R.string.disconnect);
        // Comparing with lastState makes this run once per connection even when several updates
        // report CONNECTED.
        if (state == VpnStateService.State.CONNECTED && lastState != VpnStateService.State.CONNECTED) {
            // The watchdog stops first, so a connection that came up is never restarted by it.
            stopWatchdog();
            onConnected();
        }
        lastState = state;
    }

    /**
     * Counts the connection for the rating prompt, then shows the connect ad and, when due, the
     * rating dialog.
     */
    public void onConnected() {
        SharedPreferences rate = getSharedPreferences("android_rate_pref_file", MODE_PRIVATE);
        // A read-increment-write of a plain counter kept in its own preferences file.
        rate.edit().putInt("android_rate_connect_count", rate.getInt("android_rate_connect_count", 0) + 1).apply();
        handler.post(new AutoConnectTask(this));
        if (RateManager.shouldShow()) {
            RateManager.getInstance(this).showDialog(this);
        }
    }

    public void startWatchdog() {
        // Cancels any earlier timer first, so only one watchdog ever runs.
        stopWatchdog();
        checkTimer = new Timer();
        checkTimer.schedule(new ReconnectCheckTask(this), CHECK_PERIOD_MS, CHECK_PERIOD_MS);
    }

    public void stopWatchdog() {
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
    }

    /**
     * Reports a connection that failed, or that is still not up a while after the service was
     * started, and restarts it. A connection that is up is left alone.
     */
    public static void checkConnection(final MainActivity activity) {
        VpnStateService service = activity.vpnStateService;
        // There is nothing to judge before the state service is bound or before a start has been
        // timed.
        if (service == null || activity.serviceStartTime == 0) return;
        boolean failed = service.getErrorState() != VpnStateService.ErrorState.NO_ERROR;
        // Example: started at t and still CONNECTING at t + 25000 ms, 25000 > 20000 makes it late;
        // at t + 15000 ms it is not late yet.
        boolean late = service.getState() != VpnStateService.State.CONNECTED
                && System.currentTimeMillis() - activity.serviceStartTime > CONNECT_TIMEOUT_MS;
        if (!failed && !late) return;

        final String uuid = activity.prefs.getString("NEW_Fish_UUID", null);
        final String address = service.serverAddress;
        // The report runs on the client's executor, off the main thread, while the restart is
        // posted to the main handler, and the two are not ordered against each other.
        VpnServerClient.executor.execute(() -> VpnServerClient.reportConnFailed(uuid, address));
        handler.post(() -> restartVpn(activity));
    }

    /**
     * Stops the VPN service and starts it again.
     */
    public static void restartVpn(MainActivity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), CharonVpnService.class);
        activity.stopService(intent);
        // Resetting the start time gives the new attempt a full 20 s before it counts as late, and
        // CharonVpnService clears the error state when it connects again.
        activity.serviceStartTime = System.currentTimeMillis();
        activity.startService(intent);
    }

    /**
     * Fades the view to alpha, then sets its visibility.
     */
    public static void animateView(final View view, final int visibility, float alpha, int durationMs) {
        if (visibility == View.VISIBLE) {
            // Made visible before the fade so that the fade can be seen; any other visibility is
            // applied only when the fade ends.
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(alpha).setDuration(durationMs).withEndAction(() -> view.setVisibility(visibility));
    }

    public void showTips() {
        String tips = prefs.getString("TIPS_MSG", null);
        // Without a stored message, no dialog appears.
        if (tips == null) return;
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(tips)
                .setPositiveButton(android.R.string.ok, null).create();
        dialog.show();
        // The button exists only after show, so its listener is replaced afterwards, and
        // DialogDismissListener then handles the tap instead of the builder's null listener.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DialogDismissListener(dialog));
    }

    public void loadNativeAd() {
        AdsConfig config = AdsConfig.getInstance();
        // With the flag off, no ad request is made.
        if (!config.nativeShowFlag) return;
        // Each loaded ad gets video lifecycle callbacks, but the ad object itself is not kept
        // here.
        new AdLoader.Builder(this, config.nativeId)
                .forUnifiedNativeAd(ad -> ad.getVideoController().setVideoLifecycleCallbacks(new VideoLifecycleListener(this)))
                .build()
                .loadAd(new AdRequest.Builder().build());
    }
}
