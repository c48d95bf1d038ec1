/*
 * Stand-in for the loading animation library com.mmga.metroloading, which is not served: a view
 * whose five dots run across it, slow in the middle and fast at the edges, while animating.
 */
package com.mmga.metroloading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MetroLoadingView extends View {
    private static final int DOTS = 5;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);
    private boolean mAnimating;

    public MetroLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        mAnimator.setDuration(2000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(animation -> invalidate());
    }

    public void start() {
        mAnimating = true;
        mAnimator.start();
    }

    public void stop() {
        mAnimating = false;
        mAnimator.cancel();
        invalidate();
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mAnimating) {
            return;
        }
        float r = getHeight() / 4f;
        float progress = (Float) mAnimator.getAnimatedValue();
        for (int i = 0; i < DOTS; i++) {
            // Each dot starts a little later; its x eases with a cubic so it lingers at the centre.
            float t = progress * 1.4f - i * 0.1f;
            if (t < 0f || t > 1f) {
                continue;
            }
            float c = 2f * t - 1f;
            float x = (c * c * c + 1f) / 2f * getWidth();
            canvas.drawCircle(x, getHeight() / 2f, r, mPaint);
        }
    }
}
