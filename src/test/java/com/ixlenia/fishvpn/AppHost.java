/*
 * Runs the app against the loopback BackendServer under Robolectric and stands in for Android's
 * service handling. The constructor starts the backend and records its URL before any activity is
 * built, and maps VpnStateService binds to one shared instance. until() then pumps the main looper
 * and acts on CharonVpnService start and stop requests, keeping one controller in vpn and counting
 * starts in vpnStarts. drain() and stop() end a test: stop() destroys the VPN first, then waits
 * for queued requests, then shuts the backend.
 */
package com.ixlenia.fishvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import app.util.VpnServerClient;
import backend.BackendServer;

import com.ixlenia.fishvpn.logic.CharonVpnService;
import com.ixlenia.fishvpn.logic.VpnStateService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Does Android's part for the app under Robolectric: runs the backend stand-in on loopback and points
 * the app at it, binds VpnStateService, and starts and stops CharonVpnService as the app asks.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is Context.MODE_PRIVATE, the same file the other tests open by that constant.
     */
    public final SharedPreferences prefs = app.getSharedPreferences("FistVPNPrefs", 0);
    public final BackendServer backend;
    public final VpnStateService state;
    /**
     * Controller of the CharonVpnService that until() last started. It is null before any start
     * and after a stop request has been handled.
     */
    public ServiceController<CharonVpnService> vpn;
    /**
     * Counts every CharonVpnService start that until() handles, so tests can tell a restart (a
     * stop plus a start) from no action.
     */
    public int vpnStarts;

    public AppHost() throws IOException {
        backend = BackendServer.start();
        // commit() rather than apply() keeps the URL on disk before anything built afterwards
        // reads it.
        prefs.edit().putString("baseUrl", backend.url()).commit();
        // The failure-report address is handed over as a JVM system property, not a preference,
        // and points at the same backend.
        System.setProperty("connFailedUrl", backend.url() + "/xy/android/v3/conn/failed");
        // One VpnStateService instance serves every bind for the whole host, so tests read
        // host.state to see what the app's activities see.
        state = Robolectric.buildService(VpnStateService.class).create().get();
        Intent bind = new Intent(app, VpnStateService.class);
        // From here on, a bindService with this intent connects to the binder of state instead of
        // creating a new service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, VpnStateService.class), state.onBind(bind));
    }

    /**
     * Runs the main looper and the service requests until done holds, for at most ms.
     */
    public boolean until(BooleanSupplier done, long ms) throws InterruptedException {
        // until returns false only once the deadline has passed after a full pass. With ms = 0 it
        // still makes at least one pass, which tests use to flush pending requests.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Stops are handled before starts, so a restart requested within one pass ends with
            // the new instance in vpn. A second stop finds vpn null and only clears it again.
            while (shadowOf(app).getNextStoppedService() != null) {
                if (vpn != null) vpn.destroy();
                vpn = null;
            }
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                // A bind with BIND_AUTO_CREATE is recorded as a start too; VpnStateService is bound above.
                if (!started.getComponent().getClassName().equals(CharonVpnService.class.getName())) continue;
                // Builds the service from the intent the app sent, so its extras reach
                // onStartCommand. Flags are 0 and the start id is 1.
                vpn = Robolectric.buildService(CharonVpnService.class, started).create().startCommand(0, 1);
                vpnStarts++;
            }
            // done is checked only after the looper and service requests have been handled, so it
            // sees their effects.
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            // The short sleep lets background threads post more work before the next idle pass.
            Thread.sleep(20);
        }
    }

    /**
     * Waits for the app's queued requests to the backend, so that none of them outlives a step.
     */
    public void drain() throws Exception {
        // get() blocks until the empty task has run and rethrows any failure of that task wrapped
        // in an ExecutionException.
        VpnServerClient.executor.submit(() -> { }).get();
    }

    public void stop() throws Exception {
        // The VPN is destroyed first so that any request its teardown queues is covered by
        // drain(). The backend is stopped last so those requests still reach it.
        if (vpn != null) vpn.destroy();
        drain();
        backend.stop();
    }
}
