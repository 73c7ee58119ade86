/*
 * Robolectric tests run SplashActivity from creation until it starts MainActivity and finishes,
 * then check what it left behind: its ad outcome, the splash-ad data and rating launch count in
 * shared preferences, and the certificates put into the LocalCertificateStore keystore. Each test
 * gets a fresh AppHost in setUp after RateManager.instance is cleared, and tearDown clears the
 * InterstitialAd show-error hook and stops the host. A test may call launch() twice, changing
 * preferences in between, to check how a second run differs.
 */
package com.ixlenia.fishvpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.keystore.AliasStore;
import app.keystore.AppKeyStore;
import app.rating.RateManager;
import app.util.AdsConfigStore;
import app.util.AdsData;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.gson.Gson;
import com.ixlenia.fishvpn.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    AppHost host;

    @Before
    public void setUp() throws Exception {
        // Cleared before the host is built so no RateManager held from an earlier test carries
        // over.
        RateManager.instance = null;
        host = new AppHost();
    }

    @After
    public void tearDown() throws Exception {
        // Reset so an error set but never consumed by a show() cannot fail the next test's first
        // show.
        InterstitialAd.nextShowError = null;
        host.stop();
    }

    /** Launches the splash screen and returns it once it has opened MainActivity. */
    SplashActivity launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(host.until(() -> shadowOf(host.app).peekNextStartedActivity() != null, 5000));
        // Unlike the peek above, this removes the intent, so a second launch() in the same test
        // waits for a new one.
        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        host.drain();
        return splash;
    }

    AdsData splashAdData() {
        // Gives null when the key is absent, since Gson's fromJson returns null for a null string.
        return new Gson().fromJson(host.prefs.getString("S_UNIT_DATA", null), AdsData.class);
    }

    @Test
    public void launchShowsSplashAdThenOpensMain() throws Exception {
        SplashActivity splash = launch();
        assertEquals(SplashActivity.AdOutcome.DISMISSED, splash.outcome);
        assertTrue(splash.closing);
        assertEquals(1, splashAdData().showNum);
        assertEquals(1, host.app.getSharedPreferences("android_rate_pref_file", 0).getInt("android_rate_launch_times", 0));
    }

    @Test
    public void launchWithoutSplashAdOrWhenShowFails() throws Exception {
        // With f set to 1 for s, the launch below shows no splash ad: the outcome stays null and
        // no S_UNIT_DATA is saved.
        AdsConfigStore.saveFromJson(new JSONObject("{s:{id:'s',f:1},c:{id:'c',f:0,r:0},n:{id:'n',f:1}}"), host.prefs);
        SplashActivity splash = launch();
        assertNull(splash.outcome);
        assertNull(host.prefs.getString("S_UNIT_DATA", null));

        host.prefs.edit().remove("ud3d2t").commit();
        // Consumed by the next show(), which reports it through onAdFailedToShowFullScreenContent
        // instead of showing.
        InterstitialAd.nextShowError = new AdError(0, "not ready", "test");
        splash = launch();
        assertEquals(SplashActivity.AdOutcome.FAILED, splash.outcome);
        assertFalse(splash.closing);
        assertNull(splash.interstitialAd);
    }

    @Test
    public void launchInstallsBundledCertificatesOnce() throws Exception {
        Certificate ca = CertificateFactory.getInstance("X.509")
                .generateCertificate(host.app.getAssets().open("ca.cert.pem"));
        Certificate wf = CertificateFactory.getInstance("X.509")
                .generateCertificate(host.app.getAssets().open("wf.cert.pem"));
        String caAlias = "local:" + AliasStore.nameOf(ca);
        launch();
        assertEquals(Collections.singletonList(caAlias), aliases());
        assertEquals(caAlias, store().getCertificateAlias(ca));
        assertEquals(ca, store().getCertificate(caAlias));

        // The prefs flag keeps a second launch from installing again; wf.cert.pem needs WHERE_ARE 1.
        store().deleteEntry(caAlias);
        host.prefs.edit().putInt("WHERE_ARE", 1).commit();
        launch();
        // Only wf is listed: ca, deleted above, is not installed again on this launch.
        assertEquals(Collections.singletonList("local:" + AliasStore.nameOf(wf)), aliases());

        try {
            // A non-null load stream must raise UnsupportedOperationException; reaching the next
            // line fails the test.
            new AppKeyStore().engineLoad(new ByteArrayInputStream(new byte[1]), null);
            throw new AssertionError("a load stream was accepted");
        } catch (UnsupportedOperationException expected) {
        }
    }

    static KeyStore store() throws Exception {
        // The test relies on entries outliving this KeyStore object: a deletion made through one
        // store() call is seen by the next.
        KeyStore ks = KeyStore.getInstance("LocalCertificateStore");
        // KeyStore requires load before aliases or lookups; null stream and password initialise it
        // without reading anything.
        ks.load(null, null);
        return ks;
    }

    static List<String> aliases() throws Exception {
        return Collections.list(store().aliases());
    }
}
