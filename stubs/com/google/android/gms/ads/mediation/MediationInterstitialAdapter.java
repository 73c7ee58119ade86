// Stand-in for the Google Mobile Ads SDK (not served here): an adapter that serves interstitials.
package com.google.android.gms.ads.mediation;

/**
 * Declares no methods in this stub, unlike the SDK interface, which requests and shows
 * interstitials.
 */
public interface MediationInterstitialAdapter {
}
