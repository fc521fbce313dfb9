/*
 * Shows a title-less dialog with a message and two buttons, and forwards each button press to a
 * listener the caller sets. setReco switches the message wording.
 */
package com.project.purse.activity.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.project.purse.R;

/**
 * Shown when the face check times out: "重新采集" calls onRecollect, "返回" calls onReturn.
 */
public class TimeoutDialog extends Dialog implements View.OnClickListener {
    private OnTimeoutDialogClickListener mListener;
    private final TextView mMessage;

    public TimeoutDialog(Context context) {
        super(context);
        // This must come before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.face_timeout_dialog);
        mMessage = findViewById(R.id.timeout_dialog_message);
        findViewById(R.id.timeout_dialog_recollect).setOnClickListener(this);
        findViewById(R.id.timeout_dialog_return).setOnClickListener(this);
    }

    public void setDialogListener(OnTimeoutDialogClickListener listener) {
        mListener = listener;
    }

    // true on the screens that record the screen during the check: the message says recording goes on
    public void setReco(boolean reco) {
        mMessage.setText(reco ? R.string.timeout_dialog_message_reco : R.string.timeout_dialog_message);
    }

    @Override
    public void onClick(View v) {
        // With no listener a click does nothing. The dialog never dismisses itself here, so
        // closing it is left to the listener.
        if (mListener == null) {
            return;
        }
        if (v.getId() == R.id.timeout_dialog_recollect) {
            mListener.onRecollect();
        } else {
            mListener.onReturn();
        }
    }

    public interface OnTimeoutDialogClickListener {
        void onRecollect();

        void onReturn();
    }
}
