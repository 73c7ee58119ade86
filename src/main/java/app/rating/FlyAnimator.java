/*
 * Animates a row of image views: each scales in one after another, then all switch from resIds[1]
 * to resIds[0], then a loop runs in which a fly image travels to the last view and back while both
 * pulse. The constructor defers measuring through two posts; the inner runnable writes offsetX and
 * offsetY, calls buildAnimations, which reads them, and starts mainSet. stop ends whatever has
 * been built and hides the fly. views must be non-empty and resIds must hold at least two entries.
 */
package app.rating;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class FlyAnimator implements ValueAnimator.AnimatorUpdateListener {
    public List<ImageView> views;
    public ImageView flyView;
    public final int[] resIds;
    /**
     * Stays null until buildAnimations runs, which is why stop checks it.
     */
    public AnimatorSet loopSet;
    public AnimatorSet mainSet;
    /**
     * Pixel offsets from the fly's center to the last view's center, written by PositionRunnable
     * before buildAnimations reads them.
     */
    public int offsetX;
    public int offsetY;

    public FlyAnimator(List<ImageView> views, ImageView fly, int[] resIds) {
        this.views = views;
        this.flyView = fly;
        this.resIds = resIds;
        this.mainSet = new AnimatorSet();
        ImageView view = views.get(views.size() - 1);
        // Measuring waits on the fly's and then the last view's message queue, so the views can be
        // laid out before their positions and sizes are read.
        fly.post(new PositionPoster(this, view, fly));
    }

    public void stop() {
        if (this.loopSet != null) {
            this.loopSet.end();
        }

        if (this.mainSet != null) {
            this.mainSet.end();
        }

        // Hidden after the sets end, since ending them runs the image swaps that show the fly.
        this.flyView.setVisibility(View.INVISIBLE);
    }

    public final void buildAnimations() {
        List<Animator> frames = new ArrayList<>();
        List<Animator> animators = new ArrayList<>();

        // Each view starts at scale 0 showing resIds[1] and gets a 200 ms scale-in plus an index
        // animator whose int value onAnimationUpdate uses to pick a view. With 5 views the
        // scale-ins take 1 s in sequence.
        for (int i = 0; i < this.views.size(); ++i) {
            this.views.get(i).setScaleX(0.0F);
            this.views.get(i).setScaleY(0.0F);
            this.views.get(i).setImageResource(this.resIds[1]);
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0F, 1F);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.0F, 1F);
            frames.add(ObjectAnimator.ofPropertyValuesHolder(this.views.get(i), scaleX, scaleY).setDuration(200L));
            ValueAnimator indexAnimator = ValueAnimator.ofInt(i);
            indexAnimator.addUpdateListener(this);
            animators.add(indexAnimator);
        }

        this.flyView.setScaleY(0.0F);
        this.flyView.setScaleX(0.0F);
        PropertyValuesHolder flyScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0F, 1F);
        PropertyValuesHolder flyScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.0F, 1F);
        ObjectAnimator flyScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(this.flyView, flyScaleX, flyScaleY).setDuration(1000L);
        flyScaleAnimator.setInterpolator(new DecelerateInterpolator());
        // Repeats forever, reversing, so the fly pulses 0→1→0 every 2 s.
        flyScaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        flyScaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // Same 1000 ms reversing period as the fly's scale, so each trip to the last view's center
        // and back spans one grow-and-shrink cycle.
        PropertyValuesHolder moveX = PropertyValuesHolder.ofFloat("translationX", 0.0F, this.offsetX);
        PropertyValuesHolder moveY = PropertyValuesHolder.ofFloat("translationY", 0.0F, this.offsetY);
        ObjectAnimator flyMoveAnimator = ObjectAnimator.ofPropertyValuesHolder(this.flyView, moveX, moveY).setDuration(1000L);
        flyMoveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        flyMoveAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // The last view keeps pulsing between full size and 1.2 times for as long as the loop
        // runs.
        PropertyValuesHolder lastScaleX = PropertyValuesHolder.ofFloat("scaleX", 1F, 1.2F);
        PropertyValuesHolder lastScaleY = PropertyValuesHolder.ofFloat("scaleY", 1F, 1.2F);
        ObjectAnimator lastScaleAnimator = ObjectAnimator
                .ofPropertyValuesHolder(this.views.get(this.views.size() - 1), lastScaleX, lastScaleY)
                .setDuration(1000L);
        lastScaleAnimator.setInterpolator(new AccelerateInterpolator());
        lastScaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        lastScaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        AnimatorSet framesSet = new AnimatorSet();
        framesSet.playSequentially(frames);
        AnimatorSet indexSet = new AnimatorSet();
        indexSet.playTogether(animators);
        this.loopSet = new AnimatorSet();
        this.loopSet.playTogether(flyScaleAnimator, flyMoveAnimator, lastScaleAnimator);
        // Order: scale-ins one by one, then all image swaps together, then the endless loop;
        // because the loop repeats forever, mainSet never finishes by itself.
        this.mainSet.playSequentially(framesSet, indexSet, this.loopSet);
    }

    public void onAnimationUpdate(ValueAnimator animator) {
        // The fly appears once the image swap begins.
        this.flyView.setVisibility(View.VISIBLE);
        int index = ((Integer) animator.getAnimatedValue()).intValue();
        // Runs on each frame of every index animator; the animated int must be a valid index into
        // views.
        this.views.get(index).setImageResource(this.resIds[0]);
    }

    class PositionPoster implements Runnable {
        private final FlyAnimator flyAnimator;
        private final ImageView flyView;
        private final ImageView icon;

        PositionPoster(FlyAnimator flyAnimator, ImageView icon, ImageView flyView) {
            this.flyAnimator = flyAnimator;
            this.icon = icon;
            this.flyView = flyView;
        }

        public void run() {
            this.icon.post(new PositionRunnable(this));
        }

        class PositionRunnable implements Runnable {
            private final PositionPoster poster;

            PositionRunnable(PositionPoster poster) {
                this.poster = poster;
            }

            public void run() {
                int[] iconLocation = new int[2];
                this.poster.icon.getLocationOnScreen(iconLocation);
                int[] flyLocation = new int[2];
                this.poster.flyView.getLocationOnScreen(flyLocation);
                // Example: last view at x 300 and 100 wide, fly at x 100 and 40 wide gives 300 -
                // 100 - 20 + 50 = 230, moving the fly's center from 120 to 350, the view's center.
                this.poster.flyAnimator.offsetX = iconLocation[0] - flyLocation[0] - this.poster.flyView.getWidth() / 2 + this.poster.icon.getWidth() / 2;
                this.poster.flyAnimator.offsetY = iconLocation[1] - flyLocation[1] - this.poster.flyView.getHeight() / 2 + this.poster.icon.getHeight() / 2;
                this.poster.flyAnimator.buildAnimations();
                // buildAnimations adds to the same mainSet each time, so a running sequence is
                // cancelled before the rebuilt one starts.
                if (this.poster.flyAnimator.mainSet.isRunning()) {
                    this.poster.flyAnimator.mainSet.cancel();
                }

                this.poster.flyAnimator.mainSet.start();
            }
        }
    }
}
