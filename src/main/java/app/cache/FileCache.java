package app.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Process;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;

import app.util.CacheDataUtil;

/**
 * Simple file cache in the app's cache directory, used to save JSONArrays and drawables.
 */
public class FileCache {
    /**
     * Decimal megabytes: 50,000,000 bytes.
     */
    private static final int MAX_SIZE = 50 * 1000 * 1000; // 50 mb
    /**
     * The count limit is effectively unbounded, so trimming is driven by total size.
     */
    private static final int MAX_COUNT = Integer.MAX_VALUE;


    public static Map<String, FileCache> instances = new HashMap<String, FileCache>();
    public CacheStore cacheStore;

    public static FileCache getInstance(Context ctx) {
        File f = new File(ctx.getCacheDir(), "ACache");
        // Concatenating a File gives its path, so this key matches the getAbsolutePath() key
        // stored below.
        FileCache fileCache = instances.get(f.getAbsoluteFile() + getProcessSuffix());
        if (fileCache == null) {
            fileCache = new FileCache(f, MAX_SIZE, MAX_COUNT);
            instances.put(f.getAbsolutePath() + getProcessSuffix(), fileCache);
        }
        return fileCache;
    }

    public static String getProcessSuffix() {
        // For example "_1234" for process id 1234.
        return "_" + Process.myPid();
    }

    public FileCache(File cacheDir, long maxSize, int maxCount) {
        // A missing directory is created. If that fails, the constructor throws, and so does
        // getInstance.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
        }
        cacheStore = new CacheStore(cacheDir, maxSize, maxCount);
    }

    // =======================================
    // ============ JsonArray 数据读写 ==============
    // =======================================

    /**
     * Save JsonArray to cache
     *
     * @param key       key
     * @param jsonArray the JsonArray we want store
     */
    public void putJsonArray(String key, JSONArray jsonArray) {

        // A null array throws NullPointerException here, before any file is touched.
        String s = jsonArray.toString();

        final File file = cacheStore.getFile(key);
        cacheStore.removeFile(file);
        BufferedWriter bw = null;
        try {
            // FileWriter replaces any previous content. The text is stored without a date header,
            // and both readers accept that form.
            bw = new BufferedWriter(new FileWriter(file), 1024);
            bw.write(s);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.flush();
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // This runs in finally, so the file is counted and timestamped even when the write
            // failed.
            cacheStore.recordAndTrim(file);
        }
    }

    /**
     * Get JsonArray from cache.
     *
     * @param key key
     * @return JSONArray data, or null if missing, expired or unparsable
     */
    public JSONArray getJsonArray(String key) {
        // Reading counts as an access and moves this entry to the back of the eviction order.
        File file = cacheStore.touchFile(key);
        String JSONArrayString = null;
        if (file.exists()) {
            BufferedReader reader = null;
            try {
                String readString = "";
                String currentLine;
                reader = new BufferedReader(new FileReader(file));
                while ((currentLine = reader.readLine()) != null) {
                    // Lines are joined without separators, so any line breaks in the stored text
                    // are dropped.
                    readString += currentLine;
                }

                byte[] data_byte = readString.getBytes();
                // An expired entry is deleted and read as null.
                if (CacheDataUtil.isExpired(data_byte)) {
                    if (null != reader) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    cacheStore.removeFile(file);
                    return null;
                } else {
                    if (CacheDataUtil.hasDateInfo(data_byte)) {
                        // Skip the header up to the first space
                        JSONArrayString = readString.substring(readString.indexOf(' ') + 1, readString.length());
                    } else {
                        JSONArrayString = readString;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            // Any parse failure, including no text read at all, ends in null.
            return new JSONArray(JSONArrayString);
        } catch (Exception e) {
        }
        return null;
    }

    // =======================================
    // ============== byte 数据 读写 =============
    // =======================================

    /**
     * get data from cache
     *
     * @param key key
     * @return  the byte array data, or null if missing, expired or unreadable
     */
    public byte[] getBytes(String key) {
        RandomAccessFile RAFile = null;
        try {
            File file = cacheStore.touchFile(key);
            if (!file.exists()) {
                return null;
            }
            RAFile = new RandomAccessFile(file, "r");
            // The whole file is read into one array sized from its length.
            byte[] byteArray_data = new byte[(int) RAFile.length()];
            RAFile.read(byteArray_data);

            if (CacheDataUtil.isExpired(byteArray_data)) {
                try {
                    RAFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cacheStore.removeFile(file);
                return null;
            } else {
                if (CacheDataUtil.hasDateInfo(byteArray_data)) {
                    int clearDateInfoIndex = CacheDataUtil.indexOf(byteArray_data, ' ') + 1; // skip the header up to the first space
                    byteArray_data = CacheDataUtil.copyOfRange(byteArray_data, clearDateInfoIndex, byteArray_data.length);
                }
            }

            return byteArray_data;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (RAFile != null) {
                try {
                    RAFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * save a drawable to cache
     *
     * @param key   key
     * @param value data
     */
    public void putDrawable(String key, Drawable value) {
        Bitmap bitmap = null;

        // A null drawable leaves data null. The write then throws, the exception is caught, and an
        // empty file remains. getBytes returns that file as a zero-length array.
        if (value == null) {
            bitmap = null;
        } else {
            int width = value.getIntrinsicWidth();
            int height = value.getIntrinsicHeight();
            // RGB_565 uses 2 bytes per pixel and ARGB_8888 uses 4. A 96x96 icon is therefore
            // 18,432 or 36,864 bytes in memory before PNG encoding.
            Bitmap.Config config = value.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                    : Bitmap.Config.RGB_565;
            // Bitmap.createBitmap throws IllegalArgumentException for a width or height of zero or
            // less. That exception is not caught here.
            bitmap = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(bitmap);
            value.setBounds(0, 0, width, height);
            value.draw(canvas);
        }

        byte[] data = null;
        if (bitmap == null) {
            data= null;
        } else {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            data = byteArrayOutputStream.toByteArray();
        }

        final File file = cacheStore.getFile(key);
        cacheStore.removeFile(file);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            cacheStore.recordAndTrim(file);
        }
    }



    /**
     * Tracks the cache files and trims the cache by size and count
     */
    public class CacheStore {
        /**
         * Keeps running totals in memory plus each file's last access time, which decides what is
         * evicted first.
         */
        public File cacheDir;
        public final long maxSize;
        public final int maxCount;
        public final AtomicLong totalSize;
        public final AtomicInteger totalCount;
        public final Map<File, Long> accessTimes = Collections.synchronizedMap(new HashMap<File, Long>());

        public CacheStore(File cacheDir, long maxSize, int maxCount) {
            this.cacheDir = cacheDir;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            this.totalSize = new AtomicLong();
            this.totalCount = new AtomicInteger();
            // Totals start at zero. The background scan replaces them with the counts of files
            // already on disk when it finishes.
            new Thread(new CacheIndexLoader(this)).start();
        }

        /**
         * Returns the file for a key, without updating its access time
         *
         * @return the file object (may not exist) to store the data
         */
        public File getFile(String key) {
            // The file name is the key's hashCode: "abc" maps to file "96354". Keys with equal
            // hash codes share one file.
            return new File(cacheDir, key.hashCode() + "");
        }

        /**
         * Fetch the file from cache and update the last access time
         */
        public File touchFile(String key) {
            File f = getFile(key);
            Long currentTime = System.currentTimeMillis();
            // The timestamp is also written to disk so the access order survives a restart; the
            // index loader reads it back. A missing file gets none, so eviction never picks it.
            if (f.exists()) {
                f.setLastModified(currentTime);
                accessTimes.put(f, currentTime);
            }

            return f;
        }

        /**
         * Record the new file into cache cabinet
         * Perform cache cleaning
         *
         * @param f the file just written
         */
        public void recordAndTrim(File f) {

            int count = totalCount.get();
            // Evicts until one more file fits under maxCount.
            while (count + 1 > maxCount) {
                long sizeFreed = evictOldest();
                totalSize.addAndGet(-sizeFreed);
                count = totalCount.addAndGet(-1);
            }

            totalCount.addAndGet(1);

            long fileSize = fileSize(f);
            long totalSizeLocal = totalSize.get();
            // Evicts oldest files until the new one fits. With 49,900,000 bytes stored and a
            // 200,000-byte file, at least 100,000 bytes are freed.
            while (totalSizeLocal + fileSize > maxSize) {
                // Call the function to free the least used cache.
                long sizeFreed = evictOldest();
                totalSizeLocal = totalSize.addAndGet(-sizeFreed);
            }
            totalSize.addAndGet(fileSize);


            Long currentTime = System.currentTimeMillis();
            f.setLastModified(currentTime);
            accessTimes.put(f, currentTime);
        }

        /**
         * Deletes the least recently accessed file
         *
         * @return the size of the file where we deleted
         */
        public long evictOldest() {

            if(accessTimes.isEmpty()){
                return 0;
            }
            File oldestFile = null;
            Long oldestTime = null;
            Set<Map.Entry<File, Long>> entries = accessTimes.entrySet();
            // Due to multi-threaded environments, we need to synchronize
            synchronized (accessTimes) {
                for (Map.Entry<File, Long> entry : entries) {
                    // First entry: take it as the oldest
                    if (oldestFile == null) {
                        oldestFile = entry.getKey();
                        oldestTime = entry.getValue();
                    } else {
                        Long lastAccessTime = entry.getValue();
                        if (lastAccessTime < oldestTime) {
                            oldestFile = entry.getKey();
                            oldestTime = lastAccessTime;
                        }
                    }
                }
            }

            // Length is taken before deleting. If the delete fails, the entry stays in the map and
            // can be picked again.
            long fileSize = oldestFile.length();
            // Once actually deleted, remove from access times
            if (oldestFile.delete()) {
                accessTimes.remove(oldestFile);
            }
            return fileSize;
        }

        /**
         * Deletes a file and takes it out of the totals if they count it
         */
        public void removeFile(File f) {
            if (accessTimes.remove(f) != null) {
                totalSize.addAndGet(-fileSize(f));
                totalCount.addAndGet(-1);
            }
            f.delete();
        }

        public long fileSize(File f) {
            return f.length();
        }
    }

}
