/*
 * Shows an image clipped to a rounded rectangle or a circle, or unclipped, as chosen by the
 * shape_mode attribute. init reads the mode and corner radius and prepares a DST_IN paint.
 * onLayout turns the radius into a RoundRectShape sized to the view, deriving the radius from the
 * view's size in circle mode. onDraw lets ImageView paint the image and then composites that shape
 * over it as a mask. mShape and mRadius are shared by these steps, so no mask is drawn until a
 * layout with changed bounds has run.
 */
package com.evtevia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evtevia.R;

import java.util.Arrays;

/**
 * 定义图片形状的ImageView，包含圆角，矩形，圆形
 */

public class ShapedImageView extends ImageView {

    /**
     * 圆角半径
     */
    private float mRadius = 0.0f;

    /**
     * 形状
     */
    private Shape mShape;

    /**
     * 形状绘制画笔
     */
    private Paint mPaint;

    /**
     * 图片形状模式
     */
    private int mShapeMode = ShapedImageView.SHAPE_MODE_NONE;
    /**
     * Values of the shape_mode attribute; onDraw masks only for the round-rect and circle values,
     * so any other value shows the plain image.
     */
    private static final int SHAPE_MODE_NONE = 0;
    private static final int SHAPE_MODE_ROUND_RECT = 1;
    private static final int SHAPE_MODE_CIRCLE = 2;

    public ShapedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ShapedImageView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        //解析属性
        if(attrs != null) {
            // Without attributes, as from the single-argument constructor, the mode stays none and
            // the radius zero.
            TypedArray ta = this.getContext().obtainStyledAttributes(attrs, R.styleable.ShapedImageView);
            mShapeMode = ta.getInt(R.styleable.ShapedImageView_shape_mode, ShapedImageView.SHAPE_MODE_NONE);
            mRadius = ta.getDimension(R.styleable.ShapedImageView_round_radius, 0f);
            ta.recycle();
        }

        //初始化画笔，默认黑色绘制，图片会填充mask的部分
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setColor(Color.BLACK);
        // DST_IN keeps the already drawn image only where the layer composited with this paint is
        // opaque.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed) {
            //如果是圆形，则弧度为宽度的一半
            if(mShapeMode == ShapedImageView.SHAPE_MODE_CIRCLE) {
                // For example, a 200 by 120 view gets a radius of 60, so each short side becomes a
                // semicircle, and a square view becomes a full circle.
                mRadius = Math.min(this.getWidth(), this.getHeight()) / 2f;
            }

            // The shape is built once, and again on each layout change in circle mode so the
            // recalculated radius is applied; otherwise later layout changes only resize it.
            if(mShape == null || mShapeMode == ShapedImageView.SHAPE_MODE_CIRCLE) {
                //设置弧度
                float[] radius = new float[8];
                // RoundRectShape takes an x and a y radius for each of the four corners, hence
                // eight equal entries.
                Arrays.fill(radius, mRadius);

                //初始化图片形状
                mShape = new RoundRectShape(radius, null, null);
            }

            //重置图片形状的控件大小
            mShape.resize(this.getWidth(), this.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //保存初始绘图位置
        int save = canvas.getSaveCount();
        canvas.save();
        super.onDraw(canvas);
        //不是矩形则需要绘制图片形状
        if(mShapeMode == ShapedImageView.SHAPE_MODE_ROUND_RECT || mShapeMode == ShapedImageView.SHAPE_MODE_CIRCLE) {
            if(mShape != null) {
                // Drawn after the image so the mask trims what the superclass has already painted.
                // drawn through a DST_IN layer: a plain DST_IN draw leaves the pixels outside the shape
                canvas.saveLayer(null, mPaint);
                // The shape is filled with an opaque default paint; when the layer is restored
                // through mPaint, that fill becomes the mask.
                mShape.draw(canvas, new Paint(Paint.ANTI_ALIAS_FLAG));
                canvas.restore();
            }
        }
        //恢复画布到起始位置
        canvas.restoreToCount(save);
    }
}
