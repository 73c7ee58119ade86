/*
 * Hides the MainActivity connecting view with a 200 ms animation that ends in GONE, then shows the
 * loaded interstitial ad if there is one. Otherwise, when l0.a() returns true, it calls
 * m0.c_2.a.u(). Either branch sets the shared adShown flag; if neither runs, the flag is left as
 * it is.
 */
package app.ui;

import android.view.View;

import b.e.e.l0;
import b.e.e.m0;

import com.ixlenia.fishvpn.ui.AbstractConnectActivity;
import com.ixlenia.fishvpn.ui.MainActivity;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AutoConnectTask implements Runnable {

    public final MainActivity activity;

    public AutoConnectTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.animateView(activity.connectingView, View.GONE, 0f, 200);

        InterstitialAd interstitialAd = activity.interstitialAd;
        if (interstitialAd != null) {
            interstitialAd.show(activity);
            AbstractConnectActivity.adShown = true;
        } else if (l0.a()) {
            m0.c_2.a.u();
            AbstractConnectActivity.adShown = true;
        }
    }
}
