package app.rating;

import android.content.Context;

import e.s;

public class RequestUtils {
    /**
     * Gets the current request volume.
     *
     * @return Request volume, int type
     */
    public static int getRequestCount(Context context) {
        // Returns 0 when no count has been stored.
        return context.getSharedPreferences("android_rate_pref_file", 0).getInt("android_rate_connect_count", 0);
    }

    public static boolean allowsBody(String method) {
        // The comparison is case-sensitive, so "get" counts as allowing a body.
        return !method.equals("GET") && !method.equals("HEAD");
    }

    public static String buildUrl(s url) {
        String path = url.b();
        String query = url.d();
        // The "?" is added only when the query is non-null.
        return query != null ? path + "?" + query : path;
    }
}
