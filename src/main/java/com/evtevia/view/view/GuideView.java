/*
 * Builder writes the fields directly, and build() adds the guide view as the overlay's child;
 * show() attaches the overlay to the decor view and hide() detaches it. On each layout the overlay
 * works out the target's centre relative to itself, stores it for drawing, and places the guide
 * view beside it. dispatchDraw then paints the dim colour with a circle cleared at that centre,
 * and the guide view is drawn on top. Target, guide view, direction and callback must all be set
 * before show, because onLayout and onClick read them directly.
 */
package com.evtevia.view.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A first-run overlay over the whole Activity window: it dims the screen with the background
 * colour, cuts a hole around the target view, shows the custom guide view above or below that hole,
 * and reports any tap to its callback.
 */
public class GuideView extends RelativeLayout implements View.OnClickListener {

    /**
     * TOP places the guide view above the hole; any other value places it below.
     */
    public enum Direction {
        TOP, BOTTOM
    }

    /**
     * Only CIRCULAR cuts a hole; with no shape set, the whole window stays dimmed.
     */
    public enum MyShape {
        CIRCULAR
    }

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private final Activity mActivity;
    private View mTargetView;
    private View mCustomGuideView;
    private Direction mDirection;
    private MyShape mShape;
    private int mRadius;
    private int mBgColor;
    private OnClickCallback mOnClickCallback;
    /**
     * CLEAR mode erases the pixels it covers to transparent.
     */
    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * These hold the target's centre in this view's coordinates. They are written by onLayout and
     * read by dispatchDraw.
     */
    private int mCenterX;
    private int mCenterY;

    private GuideView(Context context) {
        super(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setOnClickListener(this);
    }

    public void show() {
        // The parent check makes repeated show calls add the overlay only once, and makes hide a
        // no-op when it is not shown.
        if (getParent() == null) {
            ((FrameLayout) mActivity.getWindow().getDecorView()).addView(this,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        mOnClickCallback.onClickedGuideView();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The window's content is laid out before this overlay, so the target's place is current.
        int[] target = new int[2];
        int[] own = new int[2];
        mTargetView.getLocationInWindow(target);
        getLocationInWindow(own);
        // Subtracting the overlay's own window position turns window coordinates into overlay
        // coordinates. For example, an 80x40 target at window (100,400) with the overlay at (0,0)
        // gives a centre of (140,420).
        mCenterX = target[0] - own[0] + mTargetView.getWidth() / 2;
        mCenterY = target[1] - own[1] + mTargetView.getHeight() / 2;
        int w = mCustomGuideView.getMeasuredWidth();
        int h = mCustomGuideView.getMeasuredHeight();
        // The guide view is centred on the target and clamped into [0, width - w]. For example,
        // width 1080, w 600 and centreX 140 give 140 - 300 = -160, which clamps to 0.
        int x = Math.max(0, Math.min(getWidth() - w, mCenterX - w / 2));
        // With radius 60, h 200 and centreY 420, TOP gives y = 160 and BOTTOM gives y = 480. The
        // next line keeps the whole guide view on screen.
        int y = mDirection == Direction.TOP ? mCenterY - mRadius - h : mCenterY + mRadius;
        y = Math.max(0, Math.min(getHeight() - h, y));
        mCustomGuideView.layout(x, y, x + w, y + h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The offscreen layer confines the CLEAR erase to the dim colour. The hole therefore
        // reveals the activity drawn beneath instead of erasing it.
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(mBgColor);
        if (mShape == MyShape.CIRCULAR) {
            canvas.drawCircle(mCenterX, mCenterY, mRadius, mClearPaint);
        }
        canvas.restoreToCount(save);
        // Children are drawn after the layer is restored, so the guide view sits above the dim and
        // is never cut by the hole.
        super.dispatchDraw(canvas);
    }

    public static class Builder {
        private final GuideView mGuideView;

        private Builder(Context context) {
            mGuideView = new GuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View target) {
            mGuideView.mTargetView = target;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            mGuideView.mCustomGuideView = view;
            return this;
        }

        public Builder setDirction(Direction direction) {
            mGuideView.mDirection = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            mGuideView.mShape = shape;
            return this;
        }

        public Builder setRadius(int radius) {
            mGuideView.mRadius = radius;
            return this;
        }

        public Builder setBgColor(int color) {
            mGuideView.mBgColor = color;
            return this;
        }

        public Builder setOnclickListener(OnClickCallback callback) {
            mGuideView.mOnClickCallback = callback;
            return this;
        }

        public GuideView build() {
            // The custom guide view must be set before build. As the overlay's child,
            // RelativeLayout measures it before onLayout reads its measured size.
            mGuideView.addView(mGuideView.mCustomGuideView);
            return mGuideView;
        }
    }
}
