/*
 * Keeps the logical state (mOn) separate from the knob's drawn position (mFraction). setState
 * changes mOn at once, then either jumps mFraction to its end value or animates it there, asking
 * for a redraw at each step. onDraw reads both fields, so the track colour switches immediately
 * while the knob may still be sliding.
 */
package com.evtevia.view.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.evtevia.R;

/**
 * An on/off switch drawn as a track and a sliding knob. A tap only reaches the click listener: the
 * owner decides and then calls setOn/setOff, whose argument says whether the knob slides.
 */
public class AnimSwitch extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mOn;
    /** knob position: 0 = off (left), 1 = on (right) */
    private float mFraction;
    private ValueAnimator mAnimator;

    public AnimSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isOn() {
        return mOn;
    }

    public void setOn(boolean animate) {
        setState(true, animate);
    }

    public void setOff(boolean animate) {
        setState(false, animate);
    }

    private void setState(boolean on, boolean animate) {
        mOn = on;
        // A running slide is cancelled before a new one starts so two animators never write
        // mFraction together. The new slide starts from wherever the knob stopped, so a quick
        // on-then-off reverses from mid-track instead of jumping.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        float end = on ? 1f : 0f;
        if (animate) {
            mAnimator = ValueAnimator.ofFloat(mFraction, end);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mFraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.start();
        } else {
            mFraction = end;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One dp in pixels. The preferred size is 50 by 30 dp, and resolveSize keeps it unless the
        // parent's spec is exact or smaller.
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize((int) (50 * dp), widthMeasureSpec), resolveSize((int) (30 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Using half the height as corner radius makes both track ends semicircles.
        float r = h / 2;
        mPaint.setColor(getResources().getColor(mOn ? R.color.anim_switch_on : R.color.anim_switch_off));
        canvas.drawRoundRect(0, 0, w, h, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        // The knob centre runs from r (off) to w - r (on). For example, with w=100 and h=60, r=30:
        // f=0 gives x=30 and f=1 gives x=70. A radius of r - h/10 leaves a 6 px rim of track
        // around the knob.
        canvas.drawCircle(r + (w - h) * mFraction, r, r - h / 10, mPaint);
    }
}
