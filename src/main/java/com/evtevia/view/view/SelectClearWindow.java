package com.evtevia.view.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtevia.R;

/**
 * Confirmation for clearing a friend's chat history or deleting the friend; mLin_sure confirms.
 */
public class SelectClearWindow extends PopupWindow {

    private View menuview;

    public SelectClearWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuview = inflater.inflate(R.layout.evutil_popup_clear, null);

        menuview.findViewById(R.id.mLin_sure).setOnClickListener(itemsOnClick);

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

    /** "0" asks to clear the chat history; any other text is the delete-friend prompt shown. */
    public void SetMsg(String msg) {
        TextView text = (TextView) menuview.findViewById(R.id.evutil_clear_msg);
        TextView sure = (TextView) menuview.findViewById(R.id.evutil_clear_sure);
        if ("0".equals(msg)) {
            text.setText(R.string.evutil_clear_msg);
            sure.setText(R.string.evutil_clear_sure);
        } else {
            text.setText(msg);
            sure.setText(R.string.evutil_delete_sure);
        }
    }
}
