/*
 * Wraps the context in the YuanJiaoImageView style before ShapedImageView reads its attributes,
 * and FilletImageViewV2 inherits this. getContext() then returns the wrapper.
 */
package com.evtevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.evtevia.R;

/**
 * A round-cornered (圆角) ShapedImageView: the theme overlay supplies shape_mode and round_radius
 * unless the layout sets them.
 */
public class YuanJiaoImageView extends ShapedImageView {

    public YuanJiaoImageView(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.YuanJiaoImageView), attrs);
    }
}
