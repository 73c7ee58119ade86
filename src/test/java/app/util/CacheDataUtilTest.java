/*
 * Checks that CacheDataUtil's daily counters restart when the stored date is not today. A record
 * dated yesterday with counts of 5 and 3 becomes today's record, with two impressions and one
 * click.
 */
package app.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheDataUtilTest {

    @Test
    public void countsTheDayAndRollsOver() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FistVPNPrefs", Context.MODE_PRIVATE);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String yesterday = day.format(new Date(System.currentTimeMillis() - 86400000L));
        prefs.edit().putString("S_UNIT_DATA", new Gson().toJson(new AdsData(yesterday, 5, 3))).apply();

        CacheDataUtil.recordImpression(prefs, "S_UNIT_DATA");
        CacheDataUtil.recordImpression(prefs, "S_UNIT_DATA");
        CacheDataUtil.recordClick(prefs, "S_UNIT_DATA");
        AdsData data = new Gson().fromJson(prefs.getString("S_UNIT_DATA", null), AdsData.class);
        // The first call moves the record to today and counts from zero, so two impressions give 2
        // rather than 7.
        assertEquals(day.format(new Date()), data.date);
        assertEquals(2, data.showNum);
        assertEquals(1, data.clickNum);
    }
}
