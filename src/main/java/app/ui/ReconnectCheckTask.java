/*
 * TimerTask that passes its stored MainActivity to MainActivity.checkConnection on each run and
 * keeps no state of its own.
 */
package app.ui;

import com.ixlenia.fishvpn.ui.MainActivity;

import java.util.TimerTask;

public class ReconnectCheckTask extends TimerTask {
    public final MainActivity activity;

    public ReconnectCheckTask(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.checkConnection(activity);
    }
}
