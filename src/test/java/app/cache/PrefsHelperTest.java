/*
 * Checks PrefsHelper's text helpers (title case, lower-case hex and the MD5 hex digest), randomInt
 * with both bounds inclusive, and isMinBuildReached against the stored MIN_Build_VERSION.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {
    @Test
    public void textHelpersThatRequestsAreBuiltFrom() {
        assertEquals("Hello WORLD", PrefsHelper.toTitleCase("hello wORLD"));
        // The first letter of each word is upper-cased even after a digit, and the other
        // characters keep their case, so wORLD stays WORLD.
        assertEquals("1A B", PrefsHelper.toTitleCase("1a b"));
        assertEquals("", PrefsHelper.toTitleCase(""));
        assertEquals("00ff7f", PrefsHelper.toHex(new byte[]{0, -1, 127}));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", PrefsHelper.md5("abc"));
    }

    @Test
    public void randomIntBoundsAndMinimumBuild() {
        boolean sawStart = false, sawEnd = false;
        // With 200 draws from {0, 1}, missing either value is very unlikely, so seeing 1 shows the
        // upper bound is inclusive.
        for (int i = 0; i < 200; i++) {
            int n = PrefsHelper.randomInt(0, 1);
            assertTrue(n == 0 || n == 1);
            sawStart |= n == 0;
            sawEnd |= n == 1;
        }
        assertTrue(sawStart && sawEnd);

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FistVPNPrefs", 0);
        // The check is false with no stored value and with 130, and true with 131.
        assertFalse(PrefsHelper.isMinBuildReached(prefs));
        prefs.edit().putInt("MIN_Build_VERSION", 130).commit();
        assertFalse(PrefsHelper.isMinBuildReached(prefs));
        prefs.edit().putInt("MIN_Build_VERSION", 131).commit();
        assertTrue(PrefsHelper.isMinBuildReached(prefs));
    }
}
