/*
 * setGifResource decodes the resource into a Movie, then requests a new measure and draw.
 * Measuring uses the movie's natural size, and onDraw picks the frame from time elapsed since the
 * first draw and fits it centred in the view. It then invalidates itself, so drawing repeats every
 * frame. When decoding fails, ImageView's own measuring and drawing show the still image.
 */
package com.evtevia.view.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plays an animated GIF resource in a loop, scaled to fit the view. A resource Movie cannot decode
 * is shown as a still image.
 */
public class MyGifView extends ImageView {

    private Movie mMovie;
    private long mMovieStart;

    public MyGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws only in software
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifResource(int resId) {
        mMovie = Movie.decodeStream(getResources().openRawResource(resId));
        // Resetting the start time restarts the loop at the first frame on the next draw.
        mMovieStart = 0;
        if (mMovie == null) {
            setImageResource(resId);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec), resolveSize(mMovie.height(), heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null || mMovie.width() == 0 || mMovie.height() == 0) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Zero marks "not started yet"; uptimeMillis is time since boot and is not zero at draw
        // time.
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        // A movie reporting no duration falls back to 1000 ms, so the modulo below never divides
        // by zero.
        int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
        // For example, 2500 ms elapsed with a 1000 ms duration shows the frame at 500 ms.
        mMovie.setTime((int) ((now - mMovieStart) % duration));
        // Taking the smaller ratio keeps the aspect ratio. A 100x100 movie in a 300x200 view gets
        // scale 2, is drawn at 200x200, and is offset 50 px in x and 0 in y.
        float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
        canvas.save();
        canvas.translate((getWidth() - mMovie.width() * scale) / 2, (getHeight() - mMovie.height() * scale) / 2);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        invalidate();
    }
}
