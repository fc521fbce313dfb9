/*
 * Fills the confirmation popup's prompt and button text for either of two actions.
 */
package com.evtevia.view.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.evtevia.R;

/**
 * Confirmation for clearing a friend's chat history or deleting the friend; mLin_sure confirms.
 */
public class SelectClearWindow extends MenuPopupWindow {

    public SelectClearWindow(Activity context, View.OnClickListener itemsOnClick) {
        // Only mLin_sure reports to the listener.
        super(context, R.layout.evutil_popup_clear, itemsOnClick,
                R.id.mLin_sure);
    }

    /** "0" asks to clear the chat history; any other text is the delete-friend prompt shown. */
    public void SetMsg(String msg) {
        TextView text = (TextView) menuview.findViewById(R.id.evutil_clear_msg);
        TextView sure = (TextView) menuview.findViewById(R.id.evutil_clear_sure);
        // Comparing from the literal means a null msg goes to the else branch rather than
        // throwing. For example, "0" shows the clear-history texts, while any name text shows that
        // text with the delete button.
        if ("0".equals(msg)) {
            text.setText(R.string.evutil_clear_msg);
            sure.setText(R.string.evutil_clear_sure);
        } else {
            text.setText(msg);
            sure.setText(R.string.evutil_delete_sure);
        }
    }
}
