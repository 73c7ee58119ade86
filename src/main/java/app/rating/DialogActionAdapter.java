/*
 * Wraps a RatingDialog as a DialogAction, keeping it in a public final field.
 */
package app.rating;

import app.rating.core.listener.DialogAction;

import com.yoobool.rate.RatingDialog;

public class DialogActionAdapter implements DialogAction {
    public final RatingDialog dialog;

    public DialogActionAdapter(RatingDialog dialog) {
        this.dialog = dialog;
    }
}
