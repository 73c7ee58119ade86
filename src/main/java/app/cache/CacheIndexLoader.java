/*
 * Runs once on the thread CacheStore starts, scanning the cache directory to seed the store's size
 * and count totals and each file's access time from its last-modified time.
 */
package app.cache;

import java.io.File;

/**
 * Loads the sizes and access times of the files already in the cache directory
 */
public class CacheIndexLoader implements Runnable {

    public final FileCache.CacheStore store;

    public CacheIndexLoader(FileCache.CacheStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        int totalSize = 0;
        int totalCount = 0;

        final File[] files = this.store.cacheDir.listFiles();

        // If the directory can't be listed, the totals stay unchanged.
        if (files != null) {
            for (File f : files) {
                totalSize += store.fileSize(f);
                totalCount++;
                store.accessTimes.put(f, f.lastModified());
            }

            this.store.totalSize.set(totalSize);
            this.store.totalCount.set(totalCount);
        }
    }
}
