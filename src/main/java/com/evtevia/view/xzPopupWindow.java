/*
 * Builds a full-screen popup menu from item_popupwindows_login. Its items all report clicks to the
 * one listener the caller passes in, and the popup closes when a touch is released above the
 * ll_popup panel. All setup happens in the constructor: it inflates and wires the content view,
 * sizes the window to match its parent, makes it focusable and gives it a translucent dark
 * background. It then attaches a touch listener to the content view. The class never shows itself,
 * so the caller still has to display it after construction.
 */
package com.evtevia.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evtevia.R;

public class xzPopupWindow extends PopupWindow{

    /**
     * Inflated content view, kept in a field so the touch listener can look up ll_popup each time
     * a touch arrives.
     */
    private View menuview;

    public xzPopupWindow(Activity context , View.OnClickListener itemsOnClick){
        super(context);
        // Inflating with a null parent means the root's own layout parameters are not applied; the
        // popup's size comes from setWidth and setHeight below instead.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuview = inflater.inflate(R.layout.item_popupwindows_login, null);

        // All nineteen items share itemsOnClick, so the listener has to tell them apart by the id
        // of the View it is handed.
        menuview.findViewById(R.id.item_8).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.item_11).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.item_111).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.item_112).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.item_113).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.item_114).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.item_7).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.item_3).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.item_29).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.item_28).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.item_27).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.item_26).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.item_25).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.item_24).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.item_23).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.item_22).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.item_21).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.item_20).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.item_1).setOnClickListener(itemsOnClick);
        //设置弹出窗体的View
        this.setContentView(menuview);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体可获得焦点
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        //menuview添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        menuview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The panel's top is read on every touch, so it reflects the current layout, and y
                // is compared with it directly. For example, with the panel's top at 900, a
                // release at y 400 dismisses the popup and a release at 1000 does not.
                int height = menuview.findViewById(R.id.ll_popup).getTop();
                int y = (int) event.getY();
                // Only the release counts, so a press above the panel does nothing until the
                // finger lifts.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches this listener, including the
                // down event, which is what lets the later up event arrive here at all.
                return true;
            }
        });

    }
}
