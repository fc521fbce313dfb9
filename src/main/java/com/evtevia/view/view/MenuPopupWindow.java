/*
 * Base for the app's full-screen option popups. The constructor inflates the given layout, wires
 * every listed item id to one shared listener, and shows the window over a translucent black
 * backdrop. Subclasses pass their layout and ids and reach the inflated views through menuview.
 */
package com.evtevia.view.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evtevia.R;

/**
 * A full-screen menu popup: the layout's items call the caller's listener, a touch released above the choice
 * box (ll_popup) closes the window.
 */
class MenuPopupWindow extends PopupWindow {

    protected final View menuview;

    MenuPopupWindow(Activity context, int layout, View.OnClickListener itemsOnClick, int... items) {
        super(context);
        menuview = LayoutInflater.from(context).inflate(layout, null);
        for (int id : items) {
            // Each listed id must exist in the layout, since the result of findViewById is used
            // without a check.
            menuview.findViewById(id).setOnClickListener(itemsOnClick);
        }
        this.setContentView(menuview);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable lets the popup take key input, so the back key closes it.
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        menuview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = menuview.findViewById(R.id.ll_popup).getTop();
                // The top of ll_popup is measured within menuview. For example, with that top at
                // 1400 px, a lift at y=900 closes the window and a lift at y=1500 does not.
                // Returning true consumes the whole touch sequence on the root.
                if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < height) {
                    dismiss();
                }
                return true;
            }
        });
    }
}
