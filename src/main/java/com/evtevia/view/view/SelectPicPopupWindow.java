/*
 * Two-choice photo-source popup built on the shared menu base.
 */
package com.evtevia.view.view;

import android.app.Activity;
import android.view.View;

import com.evtevia.R;

/**
 * Avatar source menu: take a photo or pick one from the gallery.
 */
public class SelectPicPopupWindow extends MenuPopupWindow {

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick, int type) {
        // type is not used: every caller passes 0.
        super(context, R.layout.evutil_popup_pic, itemsOnClick,
                R.id.item_popupwindows_camera, R.id.item_popupwindows_Photo);
    }
}
