/*
 * Drives a full cold start with no mock screens. SplashActivity is set up and AppHost runs until
 * it starts another activity. That intent is then consumed and MainActivity is built from it, so
 * its extras carry over. Once the state service is bound, the decor view is sized by hand, its
 * visible text is dumped as an indented tree and the view is drawn into a bitmap. AppHost.stop
 * runs in finally, so the backend goes down even if a step throws.
 */
package com.ixlenia.fishvpn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlenia.fishvpn.ui.MainActivity;
import com.ixlenia.fishvpn.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (see README): launches the launcher activity with the backend stand-in on
 * loopback, follows it to the main screen, prints what that screen shows and writes it to
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStarter {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the
            // next line still gets it.
            host.until(() -> shadowOf(host.app).peekNextStartedActivity() != null, 10000);
            Intent next = shadowOf(host.app).getNextStartedActivity();
            System.out.println("Opened " + next.getComponent().getClassName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // MainActivity sets vpnStateService once the bind mapped by AppHost connects, which
            // only happens while until pumps the looper.
            host.until(() -> main.vpnStateService != null, 5000);

            View root = main.getWindow().getDecorView();
            // EXACTLY specs fix the decor at 480 by 800 pixels, whatever display Robolectric
            // reports. measure must come before layout, and layout before draw, or the views have
            // zero size.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            print(root, "");
            // The bitmap matches the measured size, so the whole laid-out decor fits it. ARGB_8888
            // keeps the transparency of undrawn areas.
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The target directory must already exist, or FileOutputStream throws and the finally
            // block only stops the host.
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                // PNG is lossless, so the quality argument 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/main-screen.png");
        } finally {
            host.stop();
        }
    }

    /**
     * Walks the tree depth first and adds two spaces of indent per level. For example, a Button
     * with text "Connect" two levels below the root prints as four spaces, then "Button: Connect".
     */
    static void print(View view, String indent) {
        // An INVISIBLE or GONE view hides its whole subtree, even children that are themselves
        // VISIBLE.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextView subclasses, so their text is printed too. TextViews
        // with empty text are skipped but still searched if they are also groups.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
