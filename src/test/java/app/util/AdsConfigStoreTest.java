/*
 * Round-trips ad settings through AdsConfigStore: saveFromJson stores them in the preferences,
 * applyDefaults resets the shared config and loadConfig reads them back into it. A stored value
 * that cannot be read back leaves the defaults in place.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsConfigStoreTest {
    @Test
    public void savedSettingsLoadBackAndUnreadableOnesGiveDefaults() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FistVPNPrefs", 0);
        AdsConfig c = AdsConfigStore.config;
        AdsConfigStore.saveFromJson(new JSONObject("{\"s\":{\"id\":\"S\",\"f\":1},"
                + "\"c\":{\"id\":\"C\",\"f\":0,\"r\":1},\"n\":{\"id\":\"N\",\"f\":0}}"), prefs);
        // Resetting first means the checked values must come from loadConfig.
        AdsConfigStore.applyDefaults(c);
        AdsConfigStore.loadConfig(prefs);
        assertEquals("S", c.splashId);
        // The show flags come back opposite to f: splash f of 1 reads as false and native f of 0
        // as true, while connect r of 1 reads as true.
        assertFalse(c.splashShowFlag);
        assertEquals("C", c.connectId);
        assertTrue(c.connectReloadFlag);
        assertTrue(c.nativeShowFlag);

        prefs.edit().putString("ud3d2t", "notencrypted").commit();
        AdsConfigStore.loadConfig(prefs);
        assertEquals("YOUR_SPLASH_AD_UNIT_ID", c.splashId);
        assertTrue(c.splashShowFlag);
        assertFalse(c.connectReloadFlag);
        assertFalse(c.nativeShowFlag);
    }
}
