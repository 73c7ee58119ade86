/*
 * Wraps a Toast so that it is always created on the application context and showing it cannot
 * crash the caller through a window token error.
 */
package app.ui.toast;

import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * A toast made on the application context whose show() swallows the window token errors that
 * some Android versions raise for a plain Toast.
 */
public class ToastCompat {
    public final Toast toast;

    public ToastCompat(Toast toast) {
        this.toast = toast;
    }

    public static ToastCompat makeText(Context context, int resId, int duration) {
        return new ToastCompat(Toast.makeText(context.getApplicationContext(), resId, duration));
    }

    public void show() {
        try {
            // Only BadTokenException is caught, so any other exception from show still reaches the
            // caller.
            toast.show();
        } catch (WindowManager.BadTokenException ignored) {
        }
    }
}
