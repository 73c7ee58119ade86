/*
 * Handles full-screen events for the splash-screen interstitial. On show it marks the activity as
 * closing and records an impression under "S_UNIT_DATA". Every click is recorded, with no limit of
 * one per showing. Dismissal or a failure to show clears the activity's ad reference.
 */
package app.ui;

import app.util.CacheDataUtil;

import com.ixlenia.fishvpn.ui.SplashActivity;
import com.ixlenia.fishvpn.ui.SplashActivity.SplashAdHolder;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class SplashAdCallback extends FullScreenContentCallback {

    public final SplashAdHolder owner;

    public SplashAdCallback(SplashAdHolder owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onAdShowedFullScreenContent() {

        owner.activity.closing = true;
        CacheDataUtil.recordImpression(owner.activity.prefs, "S_UNIT_DATA");

    }

    @Override
    public void onAdDismissedFullScreenContent() {
        owner.activity.interstitialAd = null;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {

        owner.activity.interstitialAd = null;
        // Only a failure to show posts an outcome to the activity; a dismissal just clears the ad.
        owner.activity.postState(SplashActivity.AdOutcome.FAILED);

    }

    @Override
    public void onAdClicked() {

        CacheDataUtil.recordClick(owner.activity.prefs, "S_UNIT_DATA");

    }
}
