/*
 * An activity base that loads one interstitial ad whenever AdsConfig enables the connect ad.
 * ConnectAdHolder receives the load result, stores the ad on the activity and attaches
 * ConnectAdCallback, or clears the field if the load fails. onAdDismissed starts the next load.
 */
package com.ixlenia.fishvpn.ui;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.ConnectAdCallback;
import app.util.AdsConfig;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the connect screen: keeps the connect interstitial loaded while the settings ask for it.
 */
public abstract class AbstractConnectActivity extends AppCompatActivity {
    /**
     * These fields are static, so every instance shares them and they outlive the activity being
     * recreated.
     */
    public static boolean adShown;
    public static boolean adShowing;
    public static AtomicBoolean adClickFlag = new AtomicBoolean();
    public static Date lastAdDate;
    public static int connectAttempts;

    /**
     * The app's preferences.
     */
    public SharedPreferences prefs;
    public InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before loadConnectAd, and subclasses may read it once super.onCreate has returned.
        prefs = getSharedPreferences("FistVPNPrefs", MODE_PRIVATE);
        loadConnectAd();
    }

    public void loadConnectAd() {
        AdsConfig config = AdsConfig.getInstance();
        // With the flag off, no load is made and interstitialAd stays null.
        if (config.connectShowFlag) {
            InterstitialAd.load(this, config.connectId, new AdRequest.Builder().build(), new ConnectAdHolder(this));
        }
    }

    /**
     * Loads the next ad after one was dismissed.
     */
    public void onAdDismissed() {
        loadConnectAd();
    }

    public static class ConnectAdHolder extends InterstitialAdLoadCallback {
        public final AbstractConnectActivity activity;

        public ConnectAdHolder(AbstractConnectActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAdLoaded(InterstitialAd ad) {
            activity.interstitialAd = ad;
            ad.setFullScreenContentCallback(new ConnectAdCallback(this));
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            // Null means there is no ad to show until a later load succeeds.
            activity.interstitialAd = null;
        }
    }
}
