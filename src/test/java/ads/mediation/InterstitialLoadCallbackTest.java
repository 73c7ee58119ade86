/*
 * Checks that InterstitialLoadCallback forwards the ads SDK's load results to a
 * MediationInterstitialListener on behalf of an AbstractAdViewAdapter. The listener appends each
 * event to events in order, so one assertion checks both order and source. The test first feeds a
 * failure directly, then runs a real load under Robolectric, then shows the ad.
 */
package ads.mediation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialLoadCallbackTest {
    final AbstractAdViewAdapter adapter = new AbstractAdViewAdapter() {
    };
    final List<Object> events = new ArrayList<>();

    void add(MediationInterstitialAdapter from, Object event) {
        // A call that names another adapter is stored as this marker, so it shows up as a mismatch
        // in the final list.
        events.add(from == adapter ? event : "from another adapter");
    }

    final MediationInterstitialListener listener = new MediationInterstitialListener() {
        public void onAdLoaded(MediationInterstitialAdapter a) {
            // The ad and its full-screen callback must already be in place.
            add(a, adapter.mInterstitialAd.getFullScreenContentCallback() instanceof FullScreenListener);
        }

        public void onAdFailedToLoad(MediationInterstitialAdapter a, AdError error) {
            add(a, error);
        }

        public void onAdOpened(MediationInterstitialAdapter a) {
            add(a, "opened");
        }

        public void onAdClosed(MediationInterstitialAdapter a) {
            add(a, "closed");
        }
    };

    @Test
    public void forwardsFailureThenLoadShowAndDismiss() {
        InterstitialLoadCallback callback = new InterstitialLoadCallback(adapter, listener);
        LoadAdError error = new LoadAdError(3, "No fill", "test");
        callback.onAdFailedToLoad(error);
        // A failure must leave no ad stored on the adapter.
        assertNull(adapter.mInterstitialAd);

        InterstitialAd.load(RuntimeEnvironment.getApplication(), "unit", new AdRequest.Builder().build(), callback);
        // Runs the queued main-looper work so the load callback fires before mInterstitialAd is
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        adapter.mInterstitialAd.show(Robolectric.buildActivity(Activity.class).get());
        // The true is what onAdLoaded recorded: a FullScreenListener was already attached. The
        // opened and closed events come from that listener during show.
        assertEquals(Arrays.asList(error, true, "opened", "closed"), events);
    }
}
