// Stand-in for the Google Mobile Ads SDK (not served here): marks members left visible for tests.
package com.google.android.gms.common.util;

public @interface VisibleForTesting {
}
