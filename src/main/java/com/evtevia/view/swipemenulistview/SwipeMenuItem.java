/*
 * Plain settings that MenuRow copies into one TextView button when a row is built, so changing an
 * item afterwards does not alter buttons already made.
 */
package com.evtevia.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: title, its size (sp) and colour, background and width (px).
 */
public class SwipeMenuItem {

    private final Context mContext;
    String title;
    int titleSize;
    /**
     * Defaults to 0, which as an ARGB colour is fully transparent.
     */
    int titleColor;
    Drawable background;
    /**
     * In pixels; left at 0, the button takes no width and adds nothing to the menu width.
     */
    int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setBackground(int resId) {
        // Context.getDrawable needs API 21 or later.
        this.background = mContext.getDrawable(resId);
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
