// Stand-in for the Google Mobile Ads SDK (not served here): a loaded native ad (no assets here).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public class UnifiedNativeAd {
    private final VideoController videoController = new VideoController();

    /**
     * Every asset getter returns null in this stub, unlike a loaded SDK ad, which returns the
     * assets it was served.
     */
    public String getHeadline() {
        return null;
    }

    public List<Object> getImages() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public Object getIcon() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public Object zza() {
        return null;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
