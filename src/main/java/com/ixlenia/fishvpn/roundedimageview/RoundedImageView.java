/*
 * Clips every draw of the image to a rounded rectangle that covers the whole view.
 */
package com.ixlenia.fishvpn.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image with rounded corners (radius 8dp).
 */
public class RoundedImageView extends ImageView {

    public final Path clipPath = new Path();
    public final RectF bounds = new RectF();
    public final float radius;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp converted to pixels, for example 16px at density 2.0, and fixed at construction.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt from the current size on every draw, so a resize needs no extra handling.
        clipPath.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        // The clip is set before super.onDraw, so the image that ImageView draws is cut at the
        // corners.
        super.onDraw(canvas);
    }
}
