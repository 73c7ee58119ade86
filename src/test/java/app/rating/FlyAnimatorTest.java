package app.rating;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FlyAnimatorTest {

    @Test
    public void stopHidesFlyAndEndsSets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        ImageView star = new ImageView(activity);
        ImageView fly = new ImageView(activity);
        layout.addView(star);
        layout.addView(fly);
        activity.setContentView(layout);
        FlyAnimator animator = new FlyAnimator(Arrays.asList(star), fly,
                new int[]{android.R.drawable.star_on, android.R.drawable.star_off});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, fly.getVisibility());
        assertTrue(animator.loopSet.isRunning());

        animator.stop();
        assertEquals(View.INVISIBLE, fly.getVisibility());
        assertFalse(animator.loopSet.isRunning());
        assertFalse(animator.mainSet.isRunning());
    }
}
