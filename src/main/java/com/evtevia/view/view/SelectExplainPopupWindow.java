package com.evtevia.view.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evtevia.R;

/**
 * Menu of the pay-code screen: payment method, usage notes, limits and switching the code off.
 */
public class SelectExplainPopupWindow extends PopupWindow {

    private View menuview;

    public SelectExplainPopupWindow(Activity context, View.OnClickListener itemsOnClick, int type) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuview = inflater.inflate(R.layout.evutil_popup_explain, null);

        // type is not used: every caller passes 0.
        menuview.findViewById(R.id.item_popupwindows_mmi).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.item_popupwindows_explain).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.item_popupwindows_quotaexplain).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.item_popupwindows_off).setOnClickListener(itemsOnClick);

        this.setContentView(menuview);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // A touch released above the choice box closes the window.
        menuview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = menuview.findViewById(R.id.ll_popup).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < height) {
                    dismiss();
                }
                return true;
            }
        });
    }
}
