/*
 * Drives MainActivity end to end through AppHost. setUp saves two servers: sid 1 with an address
 * and sid 2 with an empty ip, which cannot connect. It selects sid 1, resets the ad and rating
 * statics, and waits until the activity is bound, has loaded an interstitial and the refresh work
 * is done. connect() clicks the button and grants the VPN permission request, then waits for
 * CONNECTED. The tests then check ads, notifications, the rating dialog, the connect timer, the
 * watchdog, work-result handling, server changes and the tips dialog.
 */
package com.ixlenia.fishvpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.model.ServerRepository;
import app.rating.RateManager;
import app.ui.ConnectTimerTask;
import app.ui.WorkStateObserver;
import app.util.AdsConfig;
import app.util.AdsConfigStore;
import app.util.AdsData;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.gson.Gson;
import com.ixlenia.fishvpn.AppHost;
import com.ixlenia.fishvpn.R;
import com.ixlenia.fishvpn.logic.ServerRefreshWorker;
import com.ixlenia.fishvpn.logic.VpnStateService.State;
import com.yoobool.rate.RatingDialog;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Timer;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    AppHost host;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        ServerRepository.refreshedServers.clear();
        ServerRepository.cachedServers.clear();
        ServerRepository.selectedServer = null;
        // The sid 2 server with an empty ip is used by tests that need a connection attempt to
        // fail.
        ServerRepository.saveServers(host.app, new JSONArray("[{ip:'203.0.113.10',co:'us',ci:'Dallas',con:'USA',sid:'1',c:5,st:4},"
                + "{ip:'',co:'de',ci:'Berlin',con:'Germany',sid:'2',c:9,st:4}]"), host.prefs);
        // commit() keeps the tunnel name and selection on disk before the activity is built. The
        // watchdog test expects this name in the failure report.
        host.prefs.edit().putString("NEW_Fish_UUID", "Tunnel_test").putString("SelectedServerSid", "1").commit();
        AdsConfigStore.loadConfig(host.prefs);
        // Clearing the singleton makes getInstance build a new RateManager over this test's
        // preferences, so no connect count carries over.
        RateManager.instance = null;
        RateManager.getInstance(host.app);
        AbstractConnectActivity.adShown = false;
        notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        assertTrue(host.until(() -> activity.vpnStateService != null && activity.interstitialAd != null
                && refreshDone(), 10000));
        // Room tells the activity's observer of the finished work a moment later; a connection made
        // before that would be restarted by it.
        host.until(() -> false, 300);
    }

    /** The server-list refresh that MainActivity enqueues has finished (it restarts a connected VPN). */
    boolean refreshDone() {
        try {
            // allMatch on an empty list is true, so this also holds before any refresh work has
            // been enqueued. A failed lookup turns into an AssertionError that fails setUp.
            return WorkManager.getInstance(host.app).getWorkInfosByTag(ServerRefreshWorker.class.getName()).get()
                    .stream().allMatch(info -> info.getState().isFinished());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Ends the activity's observer of the refresh work, which outlives the test in WorkManager.
        controller.pause().stop().destroy();
        // The host stops after the activity, so the VPN is torn down and queued requests are
        // drained while the backend still answers.
        host.stop();
    }

    void connect() throws Exception {
        activity.connectButton.performClick();
        // The user grants the VPN permission that the app asks for.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        // The click must first start the system VPN consent screen with REQUEST_VPN; connecting
        // only continues from onActivityResult.
        assertEquals(MainActivity.REQUEST_VPN, ask.requestCode);
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        // connectingView shows as soon as permission is granted, before the service reports
        // anything.
        assertEquals(View.VISIBLE, activity.connectingView.getVisibility());
        // Reaching CONNECTED needs until(), because only it starts the CharonVpnService the
        // activity asked for.
        assertTrue(host.until(() -> activity.lastState == State.CONNECTED, 5000));
    }

    AdsData connectAdData() {
        // Ad counters are stored as JSON under C_REDIS_DATA and are read back with Gson.
        return new Gson().fromJson(host.prefs.getString("C_REDIS_DATA", null), AdsData.class);
    }

    @Test
    public void connectShowsAdAndNotificationThenDisconnects() throws Exception {
        InterstitialAd ad = activity.interstitialAd;
        connect();
        assertEquals("Connected", activity.statusView.getText().toString());
        assertEquals(1, notifications.getActiveNotifications().length);
        assertTrue(host.until(() -> activity.connectingView.getVisibility() == View.GONE, 2000));
        assertTrue(AbstractConnectActivity.adShown);
        assertNull(activity.interstitialAd);
        // The interstitial is shown once on connect and the activity drops its reference.
        assertEquals(1, connectAdData().showNum);
        ad.getFullScreenContentCallback().onAdClicked();
        // Two clicks on the same shown ad give a clickNum of 1, so repeat clicks do not add up.
        ad.getFullScreenContentCallback().onAdClicked();
        assertEquals(1, connectAdData().clickNum);
        // The first connection raises the rating connect count to 1, which is not enough for a
        // dialog.
        assertEquals(1, host.app.getSharedPreferences("android_rate_pref_file", 0).getInt("android_rate_connect_count", 0));
        assertNull(ShadowDialog.getLatestDialog());

        activity.connectButton.performClick();
        assertTrue(host.until(() -> activity.lastState == State.DISABLED, 2000));
        assertEquals(0, notifications.getActiveNotifications().length);

        // With the reload flag the next ad is loaded after a dismissal; the third connection asks for a rating.
        AdsConfig.getInstance().connectReloadFlag = true;
        activity.interstitialAd = null;
        activity.loadConnectAd();
        // Setting the count to 2 makes the next connection the third, which shows a RatingDialog.
        host.app.getSharedPreferences("android_rate_pref_file", 0).edit().putInt("android_rate_connect_count", 2).commit();
        assertTrue(host.until(() -> activity.interstitialAd != null, 2000));
        InterstitialAd second = activity.interstitialAd;
        AbstractConnectActivity.adShown = false;
        connect();
        // With connectReloadFlag set, the ad is shown and then a new interstitial is loaded,
        // distinct from the one shown.
        assertTrue(host.until(() -> AbstractConnectActivity.adShown && activity.interstitialAd != null
                && activity.interstitialAd != second, 2000));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
    }

    @Test
    public void timerStartsServiceOnceUuidIsSavedOrOnTwelfthTick() throws Exception {
        // Without the UUID the timer cannot start the service early, so only the tick count
        // decides.
        host.prefs.edit().remove("NEW_Fish_UUID").commit();
        AbstractConnectActivity.connectAttempts = 0;
        Timer timer = new Timer();
        ConnectTimerTask task = new ConnectTimerTask(activity, timer);
        for (int i = 0; i < 11; i++) task.run();
        // A single pass with a false condition hands any start request to the host; none is
        // expected after 11 ticks.
        host.until(() -> false, 0);
        assertEquals(0, host.vpnStarts);
        task.run();
        // The twelfth run starts the service, and vpnStarts stays at exactly 1, so it is started
        // once.
        assertTrue(host.until(() -> host.vpnStarts > 0, 2000));
        assertEquals(1, host.vpnStarts);
    }

    @Test
    public void watchdogReportsAndRestartsConnectionThatFailed() throws Exception {
        connect();
        // On a healthy connection the watchdog sends no failure report and does not restart:
        // vpnStarts stays 1.
        MainActivity.checkConnection(activity);
        host.until(() -> false, 100);
        assertTrue(host.backend.failures.isEmpty());
        assertEquals(1, host.vpnStarts);

        host.prefs.edit().putString("SelectedServerSid", "2").commit();
        // Clearing the cached selection makes the restart read sid 2, whose empty ip makes the
        // connection fail. The restart is the second start.
        ServerRepository.selectedServer = null;
        MainActivity.restartVpn(activity);
        assertTrue(host.until(() -> host.state.getErrorState() != com.ixlenia.fishvpn.logic.VpnStateService.ErrorState.NO_ERROR, 2000));
        MainActivity.checkConnection(activity);
        // The watchdog then reports the failure to the backend and restarts the VPN, the third
        // start. The report carries the tunnel name and the empty ip of the chosen server.
        assertTrue(host.until(() -> host.backend.failures.size() == 1 && host.vpnStarts == 3, 5000));
        assertEquals("Tunnel_test", host.backend.failures.get(0).getString("name"));
        assertEquals("", host.backend.failures.get(0).getString("ip"));
    }

    @Test
    public void finishedWorkRestartsOnlyConnectedVpn() throws Exception {
        WorkStateObserver observer = new WorkStateObserver(activity);
        // A finished result before connecting starts nothing.
        observer.onChanged(info(WorkInfo.State.SUCCEEDED));
        connect();
        // A RUNNING result is not finished and leaves the connected VPN alone.
        observer.onChanged(info(WorkInfo.State.RUNNING));
        host.until(() -> false, 0);
        assertEquals(1, host.vpnStarts);
        // FAILED counts as finished, so a connected VPN restarts on it just as on success.
        observer.onChanged(info(WorkInfo.State.FAILED));
        assertTrue(host.until(() -> host.vpnStarts == 2, 2000));
    }

    @Test
    public void changedServerChoiceRestartsConnectedVpn() throws Exception {
        connect();
        activity.findViewById(R.id.server_row).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ServerListActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, null);
        // Returning from ServerListActivity with the same sid does not restart the VPN.
        host.until(() -> false, 0);
        assertEquals(1, host.vpnStarts);
        host.prefs.edit().putString("SelectedServerSid", "2").commit();
        // The same result after the sid changed to 2 restarts it. The empty ip of sid 2 does not
        // matter for the count.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertTrue(host.until(() -> host.vpnStarts == 2, 2000));
    }

    @Test
    public void remoteTipsShowInDialogThatItsButtonCloses() {
        host.prefs.edit().putString("TIPS_MSG", "Servers are updated tonight").commit();
        // The tip is read when the activity starts, so the activity from setUp is destroyed and a
        // new one is built. tearDown then destroys this replacement.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Servers are updated tonight",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    static WorkInfo info(WorkInfo.State state) {
        // Builds a WorkInfo with a random id, the given state, empty data, no tags and run attempt
        // 0. Only the state matters to WorkStateObserver here.
        return new WorkInfo(UUID.randomUUID(), state, Data.EMPTY, Collections.emptyList(), Data.EMPTY, 0);
    }
}
