package app.rating;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ComponentActivity;

import com.yoobool.rate.RatingDialog;

import java.util.Arrays;
import java.util.Date;

/**
 * Holds the rating-prompt settings and reads counters kept in the "android_rate_pref_file"
 * preferences.
 */
public class RateManager {
    public static RateManager instance;
    public final Context appContext;
    /**
     * A certain number of requests, the default is 3 times.
     */
    public int connectThreshold;
    /**
     * Whether to force the display of appraisal dialogues, the default
     * It's false.
     */
    public boolean forceShow;
    /**
     * Android versions that do not need to be displayed.
     */
    public int[] excludedSdks;
    public RatingDialog.Builder dialogFactory;

    /**
     * Single-piece initializer for constructing RateManager
     */
    public RateManager(Context context) {
        // Defaults: eligible when the request count is exactly 3, no forced display, and no
        // Android versions excluded.
        connectThreshold = 3;
        forceShow = false;
        excludedSdks = new int[0];
        // Only the application context is kept, so this long-lived singleton does not hold on to
        // an Activity.
        appContext = context.getApplicationContext();
        dialogFactory = new RatingDialog.Builder(context.getApplicationContext());
    }

    /**
     * Gets the instance of RateManager.
     *
     * @param context The current Activity.
     * @return RateManager.
     */
    public static RateManager getInstance(@NonNull final Context context) {
        // Double-checked creation. Only the first caller's context is used, and later contexts are
        // ignored.
        if (instance == null) {
            synchronized (RateManager.class) {
                if (instance == null) {
                    instance = new RateManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Whether the appraisal dialog should be displayed.
     *
     * @return The default method does not require you to display the appraisal
     * dialogue only if you configure: The user agreed to the appraisal. Once
     * they agreed. The current Android version is not in the excluded version.
     * The current request volume is equal to the specified threshold value.
     */
    public static boolean shouldShow() {
        // Stays false until getInstance has run at least once.
        if (instance == null) {
            return false;
        }

        if (instance.forceShow) {
            return true;
        }

        SharedPreferences sharedPreferences = instance.appContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
        // A missing flag counts as agreement.
        boolean isAgreeShowDialog = sharedPreferences.getBoolean("android_rate_is_agree_show_dialog", true);

        // binarySearch needs excludedSdks sorted in ascending order. The default empty array
        // excludes no version.
        if (isAgreeShowDialog && Arrays.binarySearch(instance.excludedSdks, Build.VERSION.SDK_INT) < 0) {
            int count = RequestUtils.getRequestCount(instance.appContext);
            // Exact match only: with a threshold of 3, counts of 2 and 4 both give false.
            return count == instance.connectThreshold;
        } else {
            return false;
        }
    }

    /**
     * Notifies RateManager that the app has finished booting.
     */
    public void onAppLaunched() {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
        // A stored 0 means no install date yet, so the date is written only on the first launch.
        boolean isFirstLaunch = sharedPreferences.getLong("android_rate_install_date", 0L) == 0L;

        if (isFirstLaunch) {
            SharedPreferences.Editor editor = appContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
            editor.putLong("android_rate_install_date", (new Date()).getTime());
            editor.apply();
        }

        // Increments launch counter
        int launchTimes = appContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).getInt("android_rate_launch_times", 0);
        // Counts every call. This counter is separate from the request count that shouldShow
        // reads.
        ++launchTimes;
        SharedPreferences.Editor editor = appContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
        editor.putInt("android_rate_launch_times", launchTimes);
        editor.apply();

    }

    /**
     * Displays a dialog.
     *
     * @param activity The Activity to show the dialog in.
     */
    public final void showDialog(final ComponentActivity activity) {
        // Show dialog
        if (!activity.isFinishing()) {
            final RatingDialog dialog = this.dialogFactory.create(activity);
            // This will give the dialog awareness of the current Activity state.
            activity.getLifecycle().addObserver(dialog);
            // The lifecycle observer is removed when the dialog is cancelled.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    activity.getLifecycle().removeObserver(dialog);
                }
            });
            dialog.show();
        }
    }

    /**
     * Whether the application should be marked with an appraisal window after
     * several days of installation.
     *
     * @return It will return true only when the specified number of days is met,
     * otherwise it will return false.
     */
    public final boolean isInstalledLongEnough() {
        // Reads through the static instance, so getInstance must have been called first.
        SharedPreferences sharedPreferences = instance.appContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
        long dateOfFirstLaunch = sharedPreferences.getLong("android_rate_install_date", 0L);
        long now = (new Date()).getTime();
        // Whole days since install, rounded down. For example, 3 days and 5 hours (277,200,000 ms)
        // gives 3.
        int timeSpent = (int) ((now - dateOfFirstLaunch) / DateUtils.DAY_IN_MILLIS);
        int requiredDays = appContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).getInt("android_rate_last_connect_date", 0);

        // Strictly greater than the stored value, which defaults to 0, so it is true once a full
        // day has passed.
        return timeSpent > requiredDays;
    }
}
