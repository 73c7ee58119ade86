// Stand-in for the Google Mobile Ads SDK (not served here): an interstitial ad. Every load fills, reported on the main looper;
// show() reports shown, then dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    /**
     * Test hook: when set, the next show() reports this error instead of showing, and clears it.
     */
    public static AdError nextShowError;

    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // Loads always fill here; the SDK can report onAdFailedToLoad instead.
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public void show(Activity activity) {
        AdError error = nextShowError;
        nextShowError = null;
        if (callback == null) {
            return;
        }
        if (error != null) {
            callback.onAdFailedToShowFullScreenContent(error);
        } else {
            callback.onAdShowedFullScreenContent();
            // Dismissal follows at once here; the SDK waits for the user to close the ad.
            callback.onAdDismissedFullScreenContent();
        }
    }
}
