/*
 * Watches WorkInfo updates for MainActivity. It restarts the VPN once the observed work has
 * finished, but only while a VpnStateService is bound and reports CONNECTED or CONNECTING. Any
 * other update is ignored.
 */
package app.ui;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import com.ixlenia.fishvpn.logic.VpnStateService;
import com.ixlenia.fishvpn.ui.MainActivity;

public class WorkStateObserver implements Observer {

    public final MainActivity activity;

    public WorkStateObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(@Nullable Object workInfo) {
        // The observer is raw, so the value arrives as Object; the null check comes before the
        // WorkInfo cast, and an unbound state service skips the restart.
        if (workInfo != null && ((WorkInfo) workInfo).getState().isFinished() && activity.vpnStateService != null) {
            VpnStateService.State vpnState = activity.vpnStateService.getState();
            if (vpnState == VpnStateService.State.CONNECTED
                    || vpnState == VpnStateService.State.CONNECTING)
                MainActivity.restartVpn(activity);
        }
    }
}
