/*
 * Builds its whole view tree in code: a bar on top and a grid of keys fed by an ArrayAdapter of
 * display labels. A parallel list of maps keeps each position's raw key name. A caller listens on
 * the bar and the grid and maps a clicked position through
 * getValueList().get(position).get("name"). The delete key gives "" rather than its visible label.
 */
package com.evtevia.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A numeric keypad: a "hide" bar over a 3-column grid of 12 keys. Positions 0-8 are "1"-"9",
 * 9 is ".", 10 is "0" and 11 is delete (name ""); the caller acts on grid item clicks.
 */
public class VirtualKeyboardView extends LinearLayout {

    private final View mLayoutBack;
    private final GridView mGridView;
    /**
     * Entries are in grid-position order; each map holds one "name" entry.
     */
    private final ArrayList<Map<String, String>> mValueList = new ArrayList<>();

    public VirtualKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.keyboard_bg));
        // Converts 50 dp to pixels; every key is this tall and the other heights derive from it.
        final int keyHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

        TextView back = new TextView(context);
        back.setText(R.string.keyboard_back);
        back.setGravity(Gravity.CENTER);
        mLayoutBack = back;
        // The bar is four fifths of a key's height; for example, 150 px keys give a 120 px bar.
        addView(mLayoutBack, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyHeight * 4 / 5));

        ArrayList<String> labels = new ArrayList<>();
        String[] names = {"1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", ""};
        for (String name : names) {
            Map<String, String> map = new HashMap<>();
            map.put("name", name);
            mValueList.add(map);
            labels.add(name);
        }
        // Only the displayed label of position 11 is replaced, so callers test the name "" rather
        // than the localised text.
        labels.set(11, context.getString(R.string.keyboard_delete));

        mGridView = new GridView(context);
        mGridView.setNumColumns(3);
        mGridView.setHorizontalSpacing(1);
        mGridView.setVerticalSpacing(1);
        mGridView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView key = (TextView) super.getView(position, convertView, parent);
                key.setGravity(Gravity.CENTER);
                key.setBackgroundColor(getContext().getResources().getColor(R.color.keyboard_key_bg));
                // GridView children need AbsListView params; this fixes every key at keyHeight.
                key.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyHeight));
                return key;
            }
        });
        // The grid is four rows of keyHeight plus 3 px for the three 1 px gaps between rows, so
        // all 12 keys fit without scrolling. For example, 150 px keys give a 603 px grid.
        addView(mGridView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyHeight * 4 + 3));
    }

    public View getLayoutBack() {
        return mLayoutBack;
    }

    public GridView getGridView() {
        return mGridView;
    }

    public ArrayList<Map<String, String>> getValueList() {
        return mValueList;
    }
}
