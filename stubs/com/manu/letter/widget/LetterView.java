// Stand-in for the A-Z side index widget (com.manu.letter.widget.LetterView): draws the letters in a
// column, reports the letter under the finger while touched and when the touch ends, and highlights a
// letter set from outside.
package com.manu.letter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch is mapped to a letter by splitting the height inside the padding into 26 equal cells and
 * clamping the result, so a drag above or below the column reports A or Z. While a finger is down,
 * setTouchIndex is ignored, so a highlight set from outside cannot override the touched letter.
 */
public class LetterView extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterChangeListener mListener;
    private int mIndex = -1;
    private boolean mTouching;

    public interface OnLetterChangeListener {
        void onLetterListener(String letter);

        void onLetterDismissListener();
    }

    public LetterView(Context context) {
        this(context, null);
    }

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        mListener = listener;
    }

    // highlights the given letter (e.g. the header of the first visible row); unknown ones clear it
    public void setTouchIndex(String letter) {
        if (mTouching) {
            return;
        }
        int index = -1;
        for (int i = 0; i < LETTERS.length; i++) {
            if (LETTERS[i].equals(letter)) {
                index = i;
            }
        }
        if (index != mIndex) {
            mIndex = index;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cell = (int) (mPaint.getTextSize() * 1.6f);
        setMeasuredDimension(resolveSize(cell + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(cell * LETTERS.length + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellHeight();
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mIndex ? Color.RED : Color.DKGRAY);
            mPaint.setFakeBoldText(i == mIndex);
            float y = getPaddingTop() + cell * i + (cell - mPaint.ascent() - mPaint.descent()) / 2f;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mTouching = true;
                int index = (int) ((event.getY() - getPaddingTop()) / cellHeight());
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                if (index != mIndex || event.getAction() == MotionEvent.ACTION_DOWN) {
                    mIndex = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onLetterListener(LETTERS[index]);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                if (mListener != null) {
                    mListener.onLetterDismissListener();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
    }
}
