/*
 * Pay-code menu popup whose four rows all report to one listener.
 */
package com.evtevia.view.view;

import android.app.Activity;
import android.view.View;

import com.evtevia.R;

/**
 * Menu of the pay-code screen: payment method, usage notes, limits and switching the code off.
 */
public class SelectExplainPopupWindow extends MenuPopupWindow {

    public SelectExplainPopupWindow(Activity context, View.OnClickListener itemsOnClick, int type) {
        // type is not used: every caller passes 0.
        super(context, R.layout.evutil_popup_explain, itemsOnClick,
                R.id.item_popupwindows_mmi, R.id.item_popupwindows_explain, R.id.item_popupwindows_quotaexplain, R.id.item_popupwindows_off);
    }
}
