/*
 * Runnable that, each time it runs, shows a long toast with the no_servers string over the given
 * ServerListActivity.
 */
package app.ui;

import android.widget.Toast;

import com.ixlenia.fishvpn.R;
import com.ixlenia.fishvpn.ui.ServerListActivity;

public class ShowToastTask implements Runnable {

    public final ServerListActivity activity;

    public ShowToastTask(ServerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, activity.getResources().getString(R.string.no_servers), Toast.LENGTH_LONG).show();
    }
}
