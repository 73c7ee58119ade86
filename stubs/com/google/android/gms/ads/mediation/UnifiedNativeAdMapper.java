// Stand-in for the Google Mobile Ads SDK (not served here): maps a native ad's assets for the SDK.
package com.google.android.gms.ads.mediation;

import android.view.View;

import com.google.android.gms.ads.VideoController;

import java.util.List;
import java.util.Map;

/**
 * Values set here are only stored and never read back, unlike the SDK class, which exposes each
 * asset through a getter.
 */
public abstract class UnifiedNativeAdMapper {
    private String headline;
    private List<Object> images;
    private String body;
    private Object icon;
    private String callToAction;
    private String advertiser;
    private Double starRating;
    private String store;
    private String price;
    private Object extra;
    private boolean overrideImpressionRecording;
    private boolean overrideClickHandling;
    private VideoController videoController;

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setImages(List<Object> images) {
        this.images = images;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setIcon(Object icon) {
        this.icon = icon;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void zzd(Object extra) {
        this.extra = extra;
    }

    public void setOverrideImpressionRecording(boolean override) {
        this.overrideImpressionRecording = override;
    }

    public void setOverrideClickHandling(boolean override) {
        this.overrideClickHandling = override;
    }

    public void zze(VideoController videoController) {
        this.videoController = videoController;
    }

    public void trackViews(View containerView, Map<String, View> clickableAssetViews, Map<String, View> nonClickableAssetViews) {
    }
}
