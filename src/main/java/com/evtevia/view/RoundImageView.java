/*
 * Hands ShapedImageView a context wrapped in the RoundImageView style, so its defaults come from
 * there. getContext() on this view then returns the wrapper, not the caller's context.
 */
package com.evtevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.evtevia.R;

/**
 * A circular ShapedImageView: the theme overlay supplies shape_mode circle unless the layout sets it.
 */
public class RoundImageView extends ShapedImageView {

    public RoundImageView(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.RoundImageView), attrs);
    }
}
