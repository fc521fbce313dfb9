/*
 * Receive-code menu popup: four rows report to one listener, and setters toggle each row's red dot
 * or hide the bill row.
 */
package com.evtevia.view.view;

import android.app.Activity;
import android.view.View;

import com.evtevia.R;

/**
 * Menu of the receive-code screen: scan, my rate, bank limits and bill settings. A red dot marks
 * a row whose status is above zero.
 */
public class SelectSKPopupWindow extends MenuPopupWindow {

    /**
     * The listener tells the four rows apart by view id.
     */
    public SelectSKPopupWindow(Activity context, View.OnClickListener itemsOnClick, int type) {
        // type is not used: every caller passes 0.
        super(context, R.layout.evutil_popup_sk, itemsOnClick,
                R.id.item_popupwindows_off, R.id.Re_popupwindows_explain, R.id.Re_popupwindows_quotaexplain, R.id.Re_popupwindows_select_bill);
    }

    public void SetIma_explain(int rateStatus) {
        showDot(R.id.evutil_ima_explain, rateStatus);
    }

    public void SetIma_quotaexplain(int quotaStatus) {
        showDot(R.id.evutil_ima_quotaexplain, quotaStatus);
    }

    /** The bill row shows only when isShowTran is 1. */
    public void SetIma_select_bill(int isShowTran, int selectBillStatus) {
        // Any value other than 1 hides the whole bill row, though its dot is still updated.
        menuview.findViewById(R.id.Re_popupwindows_select_bill).setVisibility(isShowTran == 1 ? View.VISIBLE : View.GONE);
        showDot(R.id.evutil_ima_select_bill, selectBillStatus);
    }

    private void showDot(int id, int status) {
        // A status of 0 or a negative value hides the dot; for example, 3 shows it and 0 hides it.
        menuview.findViewById(id).setVisibility(status > 0 ? View.VISIBLE : View.GONE);
    }
}
