/*
 * Checks that SequenceAnimator passes the count it was given to its callback when its animator set
 * finishes.
 */
package app.rating;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SequenceAnimatorTest {
    int frame;

    @Test
    public void callsBackWithCountWhenSetEnds() {
        List<ImageView> views = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            views.add(new ImageView(RuntimeEnvironment.getApplication()));
        }
        SequenceAnimator animator = new SequenceAnimator(views, 3,
                new int[]{android.R.drawable.star_off, android.R.drawable.star_on});
        // The callback is set after construction and before start, so it is in place when the set
        // ends.
        animator.callback = f -> frame = f;
        animator.animatorSet.start();
        // One second of looper time lets the whole set finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, frame);
    }
}
