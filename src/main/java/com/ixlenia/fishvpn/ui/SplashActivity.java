/*
 * Runs the launch steps: it loads the stored ad settings, installs certificates, starts server
 * registration and records the launch, then either opens MainActivity at once or loads the splash
 * interstitial. SplashAdHolder shows a loaded ad and starts the waitForDismiss poll, and a failed
 * load goes straight to postState. postState lets only the first outcome through, so MainActivity
 * is opened and this activity finished once. The poll, the load callback and SplashAdCallback
 * share closing, interstitialAd and outcome, all on the main thread.
 */
package com.ixlenia.fishvpn.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.cache.PrefsHelper;
import app.rating.RateManager;
import app.ui.SplashAdCallback;
import app.util.AdsConfig;
import app.util.AdsConfigStore;
import app.util.VpnServerClient;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ixlenia.fishvpn.R;

/**
 * The launcher: prepares the app, shows the splash interstitial when the ad settings ask for it and
 * then opens MainActivity.
 */
public class SplashActivity extends AppCompatActivity {
    public SharedPreferences prefs;
    public InterstitialAd interstitialAd;
    /**
     * waitForDismiss checks this together with interstitialAd to decide that the ad was dismissed.
     */
    public boolean closing;
    /**
     * This stays null until postState runs; once set, it stops the poll and blocks any later
     * outcome.
     */
    public AdOutcome outcome;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public enum AdOutcome {
        DISMISSED,
        FAILED
    }

    /**
     * Once the ad has been on screen, its dismissal clears interstitialAd.
     */
    public final Runnable waitForDismiss = new Runnable() {
        @Override
        public void run() {
            if (closing && interstitialAd == null) {
                postState(AdOutcome.DISMISSED);
            } else if (outcome == null) {
                // The poll repeats every 200 ms and stops rescheduling itself once an outcome is
                // recorded.
                handler.postDelayed(this, 200);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        prefs = getSharedPreferences("FistVPNPrefs", MODE_PRIVATE);
        AdsConfigStore.loadConfig(prefs);
        // Read now: the registration started below may bring new settings, which are for the next launch.
        boolean showAd = AdsConfig.getInstance().splashShowFlag;
        String adUnit = AdsConfig.getInstance().splashId;
        PrefsHelper.installCertificates(prefs, getAssets());
        VpnServerClient.startConnection(this, prefs);
        RateManager.getInstance(this).onAppLaunched();

        // With the flag off, no ad request is made and MainActivity opens at once, without going
        // through postState or outcome.
        if (showAd) {
            InterstitialAd.load(this, adUnit, new AdRequest.Builder().build(), new SplashAdHolder(this));
        } else {
            openMain();
        }
    }

    /**
     * The first outcome opens MainActivity; later ones are ignored.
     */
    public void postState(AdOutcome state) {
        if (outcome != null) return;
        outcome = state;
        // openMain is posted rather than called, so it runs after the current callback has
        // returned.
        handler.post(this::openMain);
    }

    public void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public static class SplashAdHolder extends InterstitialAdLoadCallback {
        public final SplashActivity activity;

        public SplashAdHolder(SplashActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAdLoaded(InterstitialAd ad) {
            activity.interstitialAd = ad;
            // SplashAdCallback gets this holder, through which it reaches the activity's fields.
            ad.setFullScreenContentCallback(new SplashAdCallback(this));
            ad.show(activity);
            activity.handler.post(activity.waitForDismiss);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            activity.postState(AdOutcome.FAILED);
        }
    }
}
