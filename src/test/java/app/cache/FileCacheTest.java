/*
 * Exercises FileCache: reading plain and dated entries, dropping expired ones, evicting the least
 * recently read entry past the size limit, and keeping the size totals right. A dated entry is a
 * millisecond time, a dash, a lifetime in seconds and a space before the payload. The index loader
 * runs in the background, hence the short sleeps.
 */
package app.cache;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {
    Context app = RuntimeEnvironment.getApplication();
    JSONArray array = new JSONArray().put("0123456789012345678901234567890123456789");

    static void write(File f, String s) throws Exception {
        try (FileWriter w = new FileWriter(f)) {
            w.write(s);
        }
    }

    /** Runs a put apart, so an eviction that never ends fails the test instead of hanging it. */
    static void put(FileCache cache, String key, JSONArray value) throws Exception {
        Thread t = new Thread(() -> cache.putJsonArray(key, value));
        // Making the thread a daemon means a thread stuck in eviction cannot keep the test JVM
        // alive.
        t.setDaemon(true);
        t.start();
        t.join(5000);
        assertFalse("eviction never ended", t.isAlive());
    }

    @Test
    public void readsPlainAndDatedEntries() throws Exception {
        // Clearing the shared instances makes getInstance build a fresh cache for this test.
        FileCache.instances.clear();
        FileCache cache = FileCache.getInstance(app);
        cache.putJsonArray("k", array);
        assertEquals(array.toString(), cache.getJsonArray("k").toString());

        File f = cache.cacheStore.getFile("k");
        write(f, System.currentTimeMillis() + "-60 " + array);
        assertEquals(array.toString(), cache.getJsonArray("k").toString());
        assertEquals(array.toString(), new String(cache.getBytes("k")));

        // This entry was written 61 s ago with a 60 s lifetime, so it is one second past expiry;
        // the read returns null and deletes the file.
        write(f, (System.currentTimeMillis() - 61000) + "-60 " + array);
        assertNull(cache.getJsonArray("k"));
        assertFalse(f.exists());
    }

    @Test
    public void evictsLeastRecentlyRead() throws Exception {
        // Each entry is 42 characters, so a and b fit under the limit of 100 and a third put goes
        // over it.
        FileCache cache = new FileCache(new File(app.getCacheDir(), "small"), 100, Integer.MAX_VALUE);
        Thread.sleep(50); // the index loader's scan of the empty directory
        assertNull(cache.getJsonArray("missing"));
        cache.putJsonArray("a", array);
        Thread.sleep(5);
        cache.putJsonArray("b", array);
        Thread.sleep(5);
        // Reading a leaves b as the least recently read entry, so b is the one evicted.
        cache.getJsonArray("a");
        Thread.sleep(5);
        put(cache, "c", array);
        assertFalse(cache.cacheStore.getFile("b").exists());
        assertTrue(cache.cacheStore.getFile("a").exists());
        assertTrue(cache.cacheStore.getFile("c").exists());
    }

    @Test
    public void rewritesAndExpiredReadsKeepTheTotals() throws Exception {
        File dir = new File(app.getCacheDir(), "totals");
        dir.mkdirs();
        write(new File(dir, "old".hashCode() + ""), (System.currentTimeMillis() - 61000) + "-60 " + array);
        FileCache cache = new FileCache(dir, 100, Integer.MAX_VALUE);
        Thread.sleep(50); // the index loader counts the expired entry
        assertNull(cache.getJsonArray("old"));
        // Rewriting a must replace its size rather than add to it, and reading the expired entry
        // must subtract it. Otherwise the total passes 100 and a or b is evicted.
        put(cache, "a", array);
        cache.putJsonArray("a", array);
        cache.putJsonArray("b", array);
        assertNotNull(cache.getJsonArray("a"));
        assertNotNull(cache.getJsonArray("b"));
    }
}
