/*
 * Click listener that dismisses the AlertDialog given at construction, whichever view was clicked.
 */
package app.util;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogDismissListener implements View.OnClickListener {
    private final AlertDialog dialog;

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }

    public DialogDismissListener(AlertDialog dialog) {
        this.dialog = dialog;
    }
}
