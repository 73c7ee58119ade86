package ads.mediation;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.common.util.VisibleForTesting;

@VisibleForTesting
public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    /**
     * Adapter reference.
     */
    @VisibleForTesting
    public final AbstractAdViewAdapter adapter;

    /**
     * Listener referenced used to notify the Google Mobile Ads SDK of interstitial ad callbacks.
     */
    @VisibleForTesting
    public final MediationInterstitialListener listener;

    public InterstitialLoadCallback(AbstractAdViewAdapter abstractAdViewAdapter,
                              MediationInterstitialListener listener) {
        this.adapter = abstractAdViewAdapter;
        this.listener = listener;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        // On failure mInterstitialAd is left as it was and the error is passed to the listener
        // unchanged.
        listener.onAdFailedToLoad(adapter, loadAdError);
    }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        // The full-screen callback is attached before the listener hears of the load, so a show
        // started from onAdLoaded already reports open and close events.
        adapter.mInterstitialAd = interstitialAd;
        adapter.mInterstitialAd.setFullScreenContentCallback(new FullScreenListener(adapter, listener));
        listener.onAdLoaded(adapter);
    }
}
