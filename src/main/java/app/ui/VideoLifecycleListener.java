/*
 * Video lifecycle callback with no state of its own: the constructor ignores its activity argument
 * and onVideoEnd only calls the base class.
 */
package app.ui;

import com.ixlenia.fishvpn.ui.AbstractConnectActivity;
import com.google.android.gms.ads.VideoController;

public class VideoLifecycleListener extends VideoController.VideoLifecycleCallbacks {

    public VideoLifecycleListener(AbstractConnectActivity connectActivity) {

    }

    @Override
    public void onVideoEnd() {
        super.onVideoEnd();
    }
}
