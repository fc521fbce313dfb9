/*
 * Builds the pay-password keypad view and keeps the typed digits in this instance. getView fills
 * the inflated layout's box row and key area and wires each key to onKey. onKey changes the
 * digits, redraws the dots, and passes a complete code to the listener. Set the listener before
 * the sixth digit; with none set, the code is dropped as the digits clear.
 */
package com.evtevia.view.util;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.R;

/**
 * A 6-digit pay-password pad: six boxes showing a dot per typed digit over a 0-9 keypad with a
 * delete key. When the sixth digit is typed the listener gets the digits and the pad clears.
 * The caller wires leftButton (close) and tv_wjmm (forgot password) on the returned view.
 */
public class PwdPanView {

    private static final int LENGTH = 6;
    /**
     * Keypad order, read row by row into a 4x3 grid. The empty entry becomes a blank, unclickable
     * cell at bottom left; the two-character entry is delete, which onKey recognizes by length
     * greater than 1.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};

    private panListener listener;
    /**
     * Holds 0 to 5 digits between clicks; it never keeps six, because the sixth digit empties it.
     */
    private final StringBuilder number = new StringBuilder();
    /**
     * Filled by getView; calling getView again points these at the new view's boxes while number
     * keeps its digits.
     */
    private final TextView[] boxes = new TextView[LENGTH];

    public void setPanListener(panListener listener) {
        this.listener = listener;
    }

    public View getView(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.evutil_pwd_pan, null);
        float density = activity.getResources().getDisplayMetrics().density;
        // Line width in px, at least 1, so that grid lines still show where (int) density is 0;
        // for example, density 0.75 gives 1.
        int gap = Math.max(1, (int) density);

        LinearLayout boxRow = (LinearLayout) view.findViewById(R.id.evutil_pwd_boxes);
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(activity);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(20);
            box.setTextColor(activity.getResources().getColor(R.color.evutil_text));
            GradientDrawable border = new GradientDrawable();
            border.setColor(activity.getResources().getColor(R.color.evutil_panel));
            border.setStroke(gap, activity.getResources().getColor(R.color.evutil_key_gap));
            box.setBackground(border);
            // Width 0 with weight 1 splits the row into six equal boxes.
            boxRow.addView(box, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            boxes[i] = box;
        }

        LinearLayout keys = (LinearLayout) view.findViewById(R.id.evutil_pwd_keys);
        // 52 dp in px; for example, 156 px at density 3.
        int keyHeight = (int) (52 * density);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(activity);
            line.setOrientation(LinearLayout.HORIZONTAL);
            for (int col = 0; col < 3; col++) {
                // row * 3 + col maps the grid onto KEYS; for example, row 3, column 1 is index 10,
                // "0".
                final String key = KEYS[row * 3 + col];
                TextView keyView = new TextView(activity);
                keyView.setText(key);
                keyView.setGravity(Gravity.CENTER);
                keyView.setTextSize(key.length() == 1 ? 22 : 16);
                keyView.setTextColor(activity.getResources().getColor(R.color.evutil_text));
                keyView.setBackgroundColor(activity.getResources().getColor(R.color.evutil_panel));
                if (key.length() > 0) {
                    keyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onKey(key);
                        }
                    });
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, keyHeight, 1);
                // A gap-wide top margin, and a left margin on every column but the first, let the
                // container background show through as grid lines.
                lp.setMargins(col == 0 ? 0 : gap, gap, 0, 0);
                line.addView(keyView, lp);
            }
            keys.addView(line);
        }
        return view;
    }

    private void onKey(String key) {
        String typed = null;
        // Delete on an empty number does nothing.
        if (key.length() > 1) {
            if (number.length() > 0) {
                number.deleteCharAt(number.length() - 1);
            }
        } else {
            number.append(key);
            if (number.length() == LENGTH) {
                typed = number.toString();
                // Cleared before the listener runs, so the dots redraw empty and the pad is ready
                // for a new entry whatever the listener does.
                number.setLength(0);
            }
        }
        for (int i = 0; i < LENGTH; i++) {
            boxes[i].setText(i < number.length() ? "●" : "");
        }
        if (typed != null && listener != null) {
            listener.getNumber(typed);
        }
    }

    /**
     * getNumber always receives exactly six characters, each a digit from KEYS.
     */
    public interface panListener {
        void getNumber(String number);
    }
}
