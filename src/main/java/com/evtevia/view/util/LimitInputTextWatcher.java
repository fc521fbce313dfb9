/*
 * A TextWatcher that, after each edit, strips every character other than ASCII letters, digits and
 * those in the range U+4E00 to U+9FA5 from the watched EditText, then moves the cursor to the end.
 */
package com.evtevia.view.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Removes every character that is not a letter, a digit or a Chinese character as it is typed. */
public class LimitInputTextWatcher implements TextWatcher {

    private static final String NOT_ALLOWED = "[^a-zA-Z0-9\\u4E00-\\u9FA5]";

    private final EditText editText;

    public LimitInputTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String clean = text.replaceAll(NOT_ALLOWED, "");
        // This check ends the recursion: setText fires afterTextChanged again, but the text is
        // already clean then. For example, "ab!c" becomes "abc".
        if (!clean.equals(text)) {
            editText.setText(clean);
            editText.setSelection(clean.length());
        }
    }
}
