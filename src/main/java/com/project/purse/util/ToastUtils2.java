/*
 * Shows short toasts through a lazily created singleton that reuses one static Toast built from
 * the application context, so each message replaces the current text instead of queueing another
 * toast.
 */
package com.project.purse.util;

import android.content.Context;
import android.widget.Toast;

import com.project.purse.https.LogUtil;

public class ToastUtils2 {

    private static ToastUtils2 mToastUtils;
    private static Toast mToast;
    private static Context context;

    private ToastUtils2(Context context) {
        LogUtil.i("ToastUtils2:context:" + context);
        ToastUtils2.context = context;
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_LONG);
        }
    }


    /**
     * Not synchronized, and only the context from the first call is kept; contexts passed later
     * are ignored.
     */
    public static ToastUtils2 getInstance(Context context) {
        if (mToastUtils == null) {
            mToastUtils = new ToastUtils2(context.getApplicationContext());
        }
        return mToastUtils;
    }

    public void showShortToast(String text) {
        LogUtil.i("ToastUtils2.showShortToast:" + text);
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_LONG);
        }
        mToast.setText(text);
        // The shared toast is created with LENGTH_LONG, so the duration is reset before every
        // show.
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
        LogUtil.i("ToastUtils2.showShortToast:toast完成");
    }
}
