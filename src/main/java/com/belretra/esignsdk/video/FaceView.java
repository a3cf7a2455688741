/*
 * Draws a grey ring with a blue arc that grows clockwise from the top as a linear animation runs
 * from 0 to 1. startAnimator always restarts from empty. reset stops a run silently, so the
 * listener's onFinish only follows a run that reached its end, while onStart follows every start.
 */
package com.belretra.esignsdk.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The face frame over the camera preview. Its ring fills in over one action's recording time
 * (2 s); the listener hears when it starts and when it is full.
 */
public class FaceView extends View {

    /**
     * Milliseconds, as passed to setDuration.
     */
    public static final long DURATION = 2000;

    public interface AnimatorFinishListener {
        void onStart();

        void onFinish();
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    private float progress;
    private AnimatorFinishListener listener;

    public FaceView(Context context) {
        this(context, null);
    }

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp in pixels, e.g. 8 px at density 2.0, shared by both paints.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    public void setOnAnimatorFinishListener(AnimatorFinishListener listener) {
        this.listener = listener;
    }

    public void startAnimator() {
        // Any earlier run is cancelled first, so it cannot report onFinish.
        reset();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // progress is the animated fraction, e.g. 0.5 after 1000 ms with the linear
                // interpolator.
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Each run gets its own flag, so cancelling one run does not affect a later one.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel is followed by onAnimationEnd; this flag keeps that end from reporting
                // onFinish.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onFinish();
                }
            }
        });
        animator.start();
    }

    /**
     * Stops the ring without telling the listener and empties it.
     */
    public void reset() {
        if (animator != null) {
            ValueAnimator running = animator;
            // The field is cleared before cancel, so it already reads null while the cancel and
            // end callbacks run.
            animator = null;
            running.cancel();
        }
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so the ring is not clipped: a 200 px view with an 8
        // px stroke gets bounds from 4 to 196.
        float half = ringPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(oval, ringPaint);
        // -90 degrees is the top, and progress 0.25 sweeps 90 degrees clockwise; a view that is
        // not square draws an ellipse.
        canvas.drawArc(oval, -90f, 360f * progress, false, progressPaint);
    }
}
