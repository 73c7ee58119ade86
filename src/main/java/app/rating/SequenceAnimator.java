/*
 * Builds, without starting, a set that steps through the first count views at 30 ms each, setting
 * each to frameResIds[1], pulses the view of the last step, and when the set ends reports count to
 * callback. callback must be set before the set ends, since onAnimationEnd calls it without a
 * check.
 */
package app.rating;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class SequenceAnimator implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    public final int[] frameResIds;
    public List<ImageView> views;

    public int count;
    public FrameCallback callback;
    public AnimatorSet animatorSet;

    public SequenceAnimator(List<ImageView> views, int count, int[] frameResIds) {
        this.views = views;
        this.count = count;
        this.frameResIds = frameResIds;
        this.animatorSet = new AnimatorSet();

        List<Animator> animators = new ArrayList<>();
        // Only the pulse target wraps by modulo; onAnimationUpdate indexes views directly, so
        // count must not exceed views.size(). With count 3 the pulse lands on view 2.
        for (int i = 0; i < this.count; i++) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(i).setDuration(30L);
            valueAnimator.addUpdateListener(this);
            animators.add(valueAnimator);
            if (i == this.count - 1) {
                ObjectAnimator pulseX = ObjectAnimator
                        .ofFloat(this.views.get(i % this.views.size()), "scaleX",
                                1f, 1.25F, 1.0F).setDuration(210L);
                ObjectAnimator pulseY = ObjectAnimator
                        .ofFloat(this.views.get(i % this.views.size()), "scaleY",
                                1f, 1.25F, 1.0F).setDuration(210L);
                // Grouping the pulses with the last step, which playSequentially below chains
                // after the others, starts the 1 to 1.25 to 1 pulse when that final step starts.
                animatorSet.playTogether(pulseX, pulseY, valueAnimator);
            }
        }

        animatorSet.playSequentially(animators);
        animatorSet.addListener(this);
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        int index = ((Integer) animation.getAnimatedValue()).intValue();
        this.views.get(index).setImageResource(this.frameResIds[1]);
    }

    public void onAnimationStart(Animator animation) {
    }

    public void onAnimationEnd(Animator animation) {
        this.callback.onFrame(this.count);
    }

    public void onAnimationCancel(Animator animation) {
    }

    public void onAnimationRepeat(Animator animation) {
    }

    public static interface FrameCallback {
        void onFrame(int frame);
    }
}
