// Stand-in for the Google Mobile Ads SDK (not served here): the SDK's own native ad view.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class zzg extends View {

    public zzg(Context context) {
        super(context);
    }
}
