/*
 * Static helpers: read the stored connect count, tell whether an HTTP method may carry a body, and
 * turn an HttpUrl into its encoded path plus query.
 */
package app.rating;

import android.content.Context;

import okhttp3.HttpUrl;

public class RequestUtils {
    /**
     * Gets the current request volume.
     *
     * @return Request volume, int type
     */
    public static int getRequestCount(Context context) {
        return context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).getInt("android_rate_connect_count", 0);
    }

    public static boolean allowsBody(String method) {
        return !method.equals("GET") && !method.equals("HEAD");
    }

    public static String buildUrl(HttpUrl url) {
        String path = url.encodedPath();
        String query = url.encodedQuery();
        // Example: path /a/b with query x=1 gives /a/b?x=1; without a query only /a/b.
        return query != null ? path + "?" + query : path;
    }
}
