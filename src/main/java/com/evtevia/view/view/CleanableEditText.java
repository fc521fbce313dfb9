/*
 * Re-decides after every focus or text change whether the clear icon belongs in the right
 * compound-drawable slot. A finger lift inside the icon's strip empties the text, which runs
 * onTextChanged again and so removes the icon. The icon is created once and recognised by
 * reference, so only that exact drawable is ever added, removed or treated as tappable.
 */
package com.evtevia.view.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText showing a clear icon at its end while it has focus and text; tapping the icon
 * empties the field. Uses the overridable hooks, so callers keep their own focus/text listeners.
 */
public class CleanableEditText extends EditText {

    private Drawable mClearDrawable;

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateClearIcon() {
        Drawable[] d = getCompoundDrawables();
        Drawable clear = hasFocus() && length() > 0 ? clearDrawable() : null;
        // a right drawable set by the layout is left alone
        if (d[2] != clear && (d[2] == null || d[2] == mClearDrawable)) {
            setCompoundDrawables(d[0], d[1], clear, d[3]);
        }
    }

    private Drawable clearDrawable() {
        if (mClearDrawable == null) {
            mClearDrawable = getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            // The icon side is 1.2 times the text size; for example, 40 px text gives a 48 px
            // square. Bounds must be set here because setCompoundDrawables uses them as given.
            int size = (int) (getTextSize() * 1.2f);
            mClearDrawable.setBounds(0, 0, size, size);
        }
        return mClearDrawable;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable clear = getCompoundDrawables()[2];
        if (event.getAction() == MotionEvent.ACTION_UP && clear != null && clear == mClearDrawable
                && event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }
}
