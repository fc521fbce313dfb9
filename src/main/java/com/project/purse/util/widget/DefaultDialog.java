/*
 * Builds a themed dialog from the widget_face_dialog layout, with a title, an optional message and
 * an optional single button. Builder setters store text, given either as a string or as a resource
 * id, and return the builder for chaining. Nothing is read until create, so the setters may be
 * called in any order. Each call to create inflates a fresh layout and returns a new dialog.
 */
package com.project.purse.util.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.purse.R;

public class DefaultDialog extends Dialog {
    public DefaultDialog(Context context) {
        super(context);
    }

    public DefaultDialog(Context context, int theme){
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private String negative;
        private String message;

        public Builder(Context context){
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            // The resource must be plain text: getText returns a CharSequence, and a styled string
            // resource would make this cast throw ClassCastException.
            this.message = (String) context.getText(message);
            return this;
        }


        public Builder setTitle(int title){
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        /**
         * Replaces any earlier button text and listener; the last call wins.
         */
        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negative = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negative = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }


        public DefaultDialog create(){
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The R.style.DefaultDialog theme sets the window look; the layout is sized
            // WRAP_CONTENT inside it.
            final DefaultDialog dialog = new DefaultDialog(this.context, R.style.DefaultDialog);
            View layout = inflater.inflate(R.layout.widget_face_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView)layout.findViewById(R.id.dialog_title)).setText(this.title);
            // With no button text the button is hidden. With text but no listener it shows, but a
            // click does nothing. The dialog is not dismissed automatically either way, so the
            // listener must dismiss it.
            if (this.negative != null) {
                ((TextView) layout.findViewById(R.id.dialog_button)).setText(this.negative);
                if (this.negativeButtonClickListener != null) {
                    ((TextView) layout.findViewById(R.id.dialog_button)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener gets this dialog and BUTTON_NEGATIVE, so it can dismiss
                            // the dialog through the first argument.
                            Builder.this.negativeButtonClickListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.dialog_button).setVisibility(View.GONE);
            }
            // When no message was set, the message view keeps whatever text the layout gives it.
            if (this.message != null) {
                ((TextView) layout.findViewById(R.id.dialog_message)).setText(this.message);
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
