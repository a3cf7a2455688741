/*
 * Clips the canvas to the largest circle centred in the view before AppCompatImageView draws, then
 * restores it. The path is rebuilt on every draw from the current size.
 */
package com.elvarix.mdcar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView drawn as a circle, for avatars and bank logos.
 */
public class RoundImageView extends AppCompatImageView {

    private final Path path = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // The radius is half the shorter side, so a 120×80 view gets a circle of radius 40 centred
        // at (60, 40), and the left and right parts of the picture are cut away.
        path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Restoring to the saved count limits the circular clip to this view's picture.
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
