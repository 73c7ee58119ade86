/*
 * Checks that RateManager.shouldShow needs both a created instance and the stored connect count of
 * 3, and returns false when the running SDK level is in excludedSdks.
 */
package app.rating;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Build;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateManagerTest {

    /**
     * The singleton is static, so it is reset before and after each test to keep it from leaking
     * between them.
     */
    @Before
    @After
    public void reset() {
        RateManager.instance = null;
    }

    @Test
    public void shouldShowNeedsInstanceAndThresholdOnIncludedSdk() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("android_rate_pref_file", 0).edit().putInt("android_rate_connect_count", 3).commit();
        assertFalse(RateManager.shouldShow());

        RateManager manager = RateManager.getInstance(app);
        assertTrue(RateManager.shouldShow());

        manager.excludedSdks = new int[]{Build.VERSION.SDK_INT};
        assertFalse(RateManager.shouldShow());
    }
}
