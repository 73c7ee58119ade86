/*
 * Holds two separate sets of static helpers. The first keeps daily show and click counters per key
 * as JSON in SharedPreferences, through a read-modify-write in record. The second parses the text
 * header at the front of a cached byte array to decide whether the entry has outlived its
 * lifetime.
 */
package app.util;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Ad bookkeeping (the day's shows and clicks of an ad slot) and the date header of FileCache
 * entries.
 */
public class CacheDataUtil {

    public static void recordImpression(SharedPreferences prefs, String key) {
        record(prefs, key, 1, 0);
    }

    public static void recordClick(SharedPreferences prefs, String key) {
        record(prefs, key, 0, 1);
    }

    /**
     * Adds to the counts stored under key as AdsData JSON; a stored day other than today starts
     * again from zero.
     */
    private static void record(SharedPreferences prefs, String key, int shows, int clicks) {
        // Formatted in the device's default time zone, so the count starts again at local
        // midnight.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        Gson gson = new Gson();
        // Gson gives null for a missing (null) string, and the check below treats that as a new
        // day.
        AdsData data = gson.fromJson(prefs.getString(key, null), AdsData.class);
        if (data == null || !today.equals(data.date)) {
            data = new AdsData(today, 0, 0);
        }
        data.showNum += shows;
        data.clickNum += clicks;
        prefs.edit().putString(key, gson.toJson(data)).apply();
    }

    // The date header is "<saveTimeMillis>-<lifetimeSeconds> ": the save time as 13 digits, '-',
    // the lifetime in seconds as digits, then a space, e.g. "1700000000000-120 ". The entry's data
    // follows the space.

    public static boolean hasDateInfo(byte[] data) {
        int space = indexOf(data, ' ');
        // 15 is the 13 save-time digits, the '-' and at least one lifetime digit. With no space,
        // indexOf gives -1 and the test fails before data[13] is read, so a short array is never
        // indexed past its end.
        if (space < 15 || data[13] != '-') {
            return false;
        }
        for (int i = 0; i < space; i++) {
            if (i != 13 && (data[i] < '0' || data[i] > '9')) {
                return false;
            }
        }
        return true;
    }

    /**
     * True once the header's lifetime has passed since its save time; data without a header never
     * expires.
     */
    public static boolean isExpired(byte[] data) {
        if (!hasDateInfo(data)) {
            return false;
        }
        long saveTime = Long.parseLong(new String(copyOfRange(data, 0, 13)));
        // Worked example: for 1700000000000-120 the save time is 1700000000000 ms and the lifetime
        // is 120 s, so the entry expires once the clock passes 1700000120000.
        long lifetime = Long.parseLong(new String(copyOfRange(data, 14, indexOf(data, ' '))));
        return System.currentTimeMillis() > saveTime + lifetime * 1000;
    }

    /**
     * Index of the first byte equal to c, or -1.
     */
    public static int indexOf(byte[] data, char c) {
        for (int i = 0; i < data.length; i++) {
            if (data[i] == c) {
                return i;
            }
        }
        return -1;
    }

    public static byte[] copyOfRange(byte[] original, int from, int to) {
        return Arrays.copyOfRange(original, from, to);
    }
}
