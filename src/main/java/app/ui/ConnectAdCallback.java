/*
 * Handles full-screen events for the connect-screen interstitial. It records impressions and
 * clicks in the activity's preferences under "C_REDIS_DATA", clears the activity's ad reference
 * once the ad is dismissed or fails to show, and updates static flags on AbstractConnectActivity.
 * The flag set on show and cleared on click limits click recording to one per showing.
 */
package app.ui;

import android.os.Build;

import app.util.AdsConfig;
import app.util.CacheDataUtil;

import com.ixlenia.fishvpn.ui.AbstractConnectActivity;
import com.ixlenia.fishvpn.ui.AbstractConnectActivity.ConnectAdHolder;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.util.Date;

public class ConnectAdCallback extends FullScreenContentCallback {

    public final ConnectAdHolder owner;

    public ConnectAdCallback(ConnectAdHolder owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onAdShowedFullScreenContent() {

        CacheDataUtil.recordImpression(owner.activity.prefs, "C_REDIS_DATA");
        // Arms the flag that onAdClicked consumes, so a click is recorded only after a showing.
        AbstractConnectActivity.adClickFlag.set(true);

    }

    @Override
    public void onAdDismissedFullScreenContent() {

        // With the reference cleared, AutoConnectTask takes its non-interstitial branch until a
        // new ad is assigned.
        owner.activity.interstitialAd = null;
        AbstractConnectActivity.adShowing = false;
        AbstractConnectActivity.adShown = true;
        AbstractConnectActivity.lastAdDate = new Date();
        // The activity is told about the dismissal only when the remote connect-reload flag is on
        // and the device runs API 21 or later.
        if (AdsConfig.getInstance().connectReloadFlag && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            owner.activity.onAdDismissed();
        }

    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Called when fullscreen content failed to show.
        owner.activity.interstitialAd = null;
    }

    @Override
    public void onAdClicked() {

        // getAndSet(false) lets only the first click after each showing be recorded; later clicks
        // see false until the next show sets the flag again.
        if (AbstractConnectActivity.adClickFlag.getAndSet(false)) {
            CacheDataUtil.recordClick(owner.activity.prefs, "C_REDIS_DATA");
        }

    }
}
