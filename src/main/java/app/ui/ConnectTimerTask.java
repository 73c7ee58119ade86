/*
 * Runs on a Timer and waits until the "NEW_Fish_UUID" preference exists or the shared attempt
 * counter reaches 12. It then starts CharonVpnService through MainActivity's handler and stops its
 * own timer.
 */
package app.ui;

import android.content.Intent;

import com.ixlenia.fishvpn.logic.CharonVpnService;
import com.ixlenia.fishvpn.ui.AbstractConnectActivity;
import com.ixlenia.fishvpn.ui.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectTimerTask extends TimerTask {

    public final MainActivity activity;
    public final Timer timer;

    public ConnectTimerTask(MainActivity activity, Timer timer) {
        super();
        this.activity = activity;
        this.timer = timer;
    }

    @Override
    public void run() {

        // The counter is static and is not reset here, so attempts carry over across task
        // instances; for example, if it is already 11, the next run reaches 12 and starts the
        // service even without a UUID.
        AbstractConnectActivity.connectAttempts++;
        String uuid = activity.prefs.getString("NEW_Fish_UUID", null);
        boolean timeoutCheck = AbstractConnectActivity.connectAttempts >= 12;
        boolean permitFlag = timeoutCheck || uuid != null;

        if (permitFlag) {

            // The start and the timestamp run on the handler's thread, not on the timer thread.
            MainActivity.handler.post(() -> {

                Intent intent = new Intent(activity.getApplicationContext(), CharonVpnService.class);
                activity.serviceStartTime = System.currentTimeMillis();
                activity.startService(intent);

            });

            // cancel stops any further runs of this timer; purge then drops cancelled tasks from
            // its queue.
            timer.cancel();
            timer.purge();

        }

    }
}
