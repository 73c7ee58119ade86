/*
 * Checks that FlyAnimator.stop ends the running animator set and leaves the fly view invisible,
 * even while the first animation steps are still playing.
 */
package app.rating;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FlyAnimatorTest {

    @Test
    public void stopHidesFlyAndEndsSets() {
        Application app = RuntimeEnvironment.getApplication();
        ImageView fly = new ImageView(app);
        FlyAnimator animator = new FlyAnimator(Arrays.asList(new ImageView(app)), fly,
                new int[]{android.R.drawable.star_on, android.R.drawable.star_off});
        // What PositionRunnable does once laid out; frames then follow the clock. Stopping during
        // the scale-in ends the image-swap steps too, and the fly stays hidden.
        ShadowChoreographer.setPaused(true);
        animator.buildAnimations();
        animator.mainSet.start();
        // The set is still playing 100 ms in, so stop acts on a running animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(animator.mainSet.isRunning());

        animator.stop();
        assertEquals(View.INVISIBLE, fly.getVisibility());
        assertFalse(animator.mainSet.isRunning());
    }
}
