/*
 * A second name for YuanJiaoImageView with nothing added. It has only the context-and-attributes
 * constructor that layout inflation uses.
 */
package com.evtevia.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Filleted corners are the same round-cornered image as YuanJiaoImageView.
 */
public class FilletImageViewV2 extends YuanJiaoImageView {

    public FilletImageViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
