// Stand-in for the rating-dialog library com.yoobool.rate (not served here): asks for a 1-5 star
// rating and closes on a pick.
package com.yoobool.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleObserver;

public class RatingDialog extends Dialog implements LifecycleObserver {

    public RatingDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        TextView title = new TextView(context);
        title.setText("Enjoying the app? Rate it");
        layout.addView(title);
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        // Any star picked by the user closes the dialog.
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (fromUser) {
                dismiss();
            }
        });
        layout.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public RatingDialog create(Activity activity) {
            return new RatingDialog(activity);
        }
    }
}
