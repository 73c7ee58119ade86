/*
 * Wraps a RatingDialog as a DialogCallback; the constructor stores it in a public final field.
 */
package app.rating;

import app.rating.core.listener.DialogCallback;

import com.yoobool.rate.RatingDialog;

public class DialogListenerAdapter implements DialogCallback {
    public final RatingDialog dialog;

    public DialogListenerAdapter(RatingDialog dialog) {
        this.dialog = dialog;
    }
}
