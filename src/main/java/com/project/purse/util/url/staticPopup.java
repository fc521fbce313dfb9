package com.project.purse.util.url;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

/**
 * Shared list popup. One window is created on the first show and reused while the current Activity
 * stays the same. It is created again when the Activity changes.
 */
public class staticPopup {
    private static Activity mActivity;
    private static staticPopup mInstance;
    private static ListPopupWindow listPopupWindow;
    private static Activity mPopupActivity;
    private popupListener httpUtilsListener;

    public staticPopup(Activity activity) {
        mActivity = activity;
    }

    public static synchronized staticPopup getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new staticPopup(activity);
        }
        // The Activity is updated after the singleton exists. The window is created again on the
        // next show when the Activity has changed.
        mActivity = activity;
        return mInstance;
    }

    public void showPopup(View view, ListAdapter adapter, int size) {
        if (listPopupWindow == null || mPopupActivity != mActivity) {
            dismiss();
            listPopupWindow = new ListPopupWindow(mActivity);
            mPopupActivity = mActivity;
        }
        listPopupWindow.setAdapter(adapter);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener must be set before an item is tapped. The position is the adapter
                // index.
                httpUtilsListener.getDataSuccess(position);
                listPopupWindow.dismiss();
            }
        });
        listPopupWindow.setWidth(500);
        // With more than 3 items the height is capped at 500 px. Shorter lists wrap their content.
        if (size > 3) {
            listPopupWindow.setHeight(500);
        } else {
            listPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        }
        listPopupWindow.setAnchorView(view);
        listPopupWindow.setHorizontalOffset(50);
        listPopupWindow.setVerticalOffset(50);
        // Non-modal, so touches outside still reach the screen below.
        listPopupWindow.setModal(false);
        listPopupWindow.show();
    }

    /**
     * 暴露方法出给调用方
     */
    public void setHttpUtilsListener(popupListener listener) {
        httpUtilsListener = listener;
    }

    public interface popupListener {
        void getDataSuccess(int position);
    }

    public void dismiss() {
        // Dismisses only when the window is showing. Any exception from dismiss is ignored.
        try {
            if (listPopupWindow != null && listPopupWindow.isShowing()) {
                listPopupWindow.dismiss();
            }
        } catch (Exception e) {

        }
    }
}
