/*
 * Reports whether the app runs on an emulator by checking the build fingerprint prefix and the
 * hardware names of the stock emulators.
 */
package app.cache;

import android.content.Context;
import android.os.Build;

public class DeviceUtils {
    /**
     * The register request's "vf": 1 on an emulator (a virtual device), 0 on a real one.
     */
    public static int getDeviceFlag(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu") ? 1 : 0;
    }
}
