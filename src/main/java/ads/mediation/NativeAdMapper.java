package ads.mediation;

import android.view.View;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.zze;
import com.google.android.gms.ads.formats.zzg;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

import java.util.Map;

public final class NativeAdMapper extends UnifiedNativeAdMapper {

    /**
     * Copies the loaded ad's assets into this mapper once, at construction.
     */
    public NativeAdMapper(UnifiedNativeAd unifiedNativeAd) {

        setHeadline(unifiedNativeAd.getHeadline());
        setImages(unifiedNativeAd.getImages());
        setBody(unifiedNativeAd.getBody());
        setIcon(unifiedNativeAd.getIcon());
        setCallToAction(unifiedNativeAd.getCallToAction());
        setAdvertiser(unifiedNativeAd.getAdvertiser());
        setStarRating(unifiedNativeAd.getStarRating());
        setStore(unifiedNativeAd.getStore());
        setPrice(unifiedNativeAd.getPrice());
        zzd(unifiedNativeAd.zza());
        // With both overrides true, the SDK leaves impression recording and click handling to this
        // mapper instead of doing them itself.
        setOverrideImpressionRecording(true);
        setOverrideClickHandling(true);
        zze(unifiedNativeAd.getVideoController());

    }

    @Override
    public final void trackViews(View containerView, Map<String,View> clickableAssetViews, Map<String,View> nonClickableAssetViews) {
        // Tracking either known ad view type is unsupported and fails.
        if (containerView instanceof zzg) {
            throw null;
        } else if (zze.zza.get(containerView) != null) {
            throw null;
        }
    }
}
