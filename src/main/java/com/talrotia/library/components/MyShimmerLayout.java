/*
 * Sweeps a half-transparent white band across its children for as long as an animator runs.
 * startShimmer creates an endlessly repeating one-second animator whose updates store progress and
 * invalidate the frame. dispatchDraw then paints the band over the drawn children at the position
 * that progress gives. stopShimmer, also called on detach, drops the animator, and the next draw
 * leaves the band out.
 */
package com.talrotia.library.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame that sweeps a light band across its children between startShimmer and stopShimmer.
 */
public class MyShimmerLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public MyShimmerLayout(Context context) {
        this(context, null);
    }

    public MyShimmerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears the no-draw flag that FrameLayout sets by default.
        setWillNotDraw(false);
    }

    public void startShimmer() {
        // Cancels any running animator first, so a second call restarts the sweep instead of
        // leaving two animators updating progress.
        stopShimmer();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            progress = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopShimmer() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A null animator is the stopped state, which is why stopShimmer's invalidate removes the
        // band.
        if (animator == null || getWidth() == 0) return;
        // The band is a third of the width wide and moves from fully left to fully right.
        float band = getWidth() / 3f;
        // With width 300 the band is 100: progress 0 puts it at -100 to 0, just off the left edge,
        // and progress 1 at 300 to 400, just off the right.
        float x = -band + (getWidth() + band) * progress;
        paint.setShader(new LinearGradient(x, 0, x + band, 0,
                new int[]{0x00FFFFFF, 0x80FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopShimmer();
        super.onDetachedFromWindow();
    }
}
