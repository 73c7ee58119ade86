package ads.mediation;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.common.util.VisibleForTesting;

/**
 * Forwards full-screen events of a loaded interstitial to the mediation listener, always naming
 * the adapter as the source.
 */
@VisibleForTesting
public final class FullScreenListener extends FullScreenContentCallback {
    /**
     * Adapter the events are reported for.
     */
    @VisibleForTesting
    public final AbstractAdViewAdapter adapter;

    /**
     * Listener used to notify the Google Mobile Ads SDK of interstitial ad event callbacks.
     */
    @VisibleForTesting
    public final MediationInterstitialListener listener;

    public FullScreenListener(AbstractAdViewAdapter adViewAdapter,
                        MediationInterstitialListener mediationInterstitialListener) {
        adapter = adViewAdapter;
        listener = mediationInterstitialListener;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        // A dismissal is reported to the SDK as a close.
        listener.onAdClosed(adapter);
    }

    @Override
    public final void onAdShowedFullScreenContent() {

        // Showing the ad is reported as an open.
        listener.onAdOpened(adapter);
    }
}
