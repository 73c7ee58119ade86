// Stand-in for the Google Mobile Ads SDK (not served here): the views registered as native ad views.
package com.google.android.gms.ads.formats;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class zze {
    public static final Map<View, Object> zza = new WeakHashMap<>();
}
