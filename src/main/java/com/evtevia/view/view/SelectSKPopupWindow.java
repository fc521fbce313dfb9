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
 * Menu of the receive-code screen: scan, my rate, bank limits and bill settings. A red dot marks
 * a row whose status is above zero.
 */
public class SelectSKPopupWindow extends PopupWindow {

    private View menuview;

    public SelectSKPopupWindow(Activity context, View.OnClickListener itemsOnClick, int type) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuview = inflater.inflate(R.layout.evutil_popup_sk, null);

        // type is not used: every caller passes 0.
        menuview.findViewById(R.id.item_popupwindows_off).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.Re_popupwindows_explain).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.Re_popupwindows_quotaexplain).setOnClickListener(itemsOnClick);
        menuview.findViewById(R.id.Re_popupwindows_select_bill).setOnClickListener(itemsOnClick);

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

    public void SetIma_explain(int rateStatus) {
        showDot(R.id.evutil_ima_explain, rateStatus);
    }

    public void SetIma_quotaexplain(int quotaStatus) {
        showDot(R.id.evutil_ima_quotaexplain, quotaStatus);
    }

    /** The bill row shows only when isShowTran is 1. */
    public void SetIma_select_bill(int isShowTran, int selectBillStatus) {
        menuview.findViewById(R.id.Re_popupwindows_select_bill).setVisibility(isShowTran == 1 ? View.VISIBLE : View.GONE);
        showDot(R.id.evutil_ima_select_bill, selectBillStatus);
    }

    private void showDot(int id, int status) {
        menuview.findViewById(id).setVisibility(status > 0 ? View.VISIBLE : View.GONE);
    }
}
