/*
 * Checks that RequestUtils.buildUrl returns the encoded path of an okhttp HttpUrl, plus the
 * question mark and query only when the URL has a query, with percent-encoding kept as it is.
 */
package app.rating;

import static org.junit.Assert.assertEquals;

import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestUtilsTest {
    @Test
    public void buildUrlKeepsTheQueryOnlyWhenThereIsOne() {
        assertEquals("/a/b?x=1&y=%20", RequestUtils.buildUrl(HttpUrl.get("http://127.0.0.1/a/b?x=1&y=%20")));
        assertEquals("/a/b", RequestUtils.buildUrl(HttpUrl.get("http://127.0.0.1/a/b")));
        // an empty query is still a query
        assertEquals("/a/b?", RequestUtils.buildUrl(HttpUrl.get("http://127.0.0.1/a/b?")));
    }
}
