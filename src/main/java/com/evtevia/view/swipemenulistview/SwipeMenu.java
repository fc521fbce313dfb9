/*
 * The per-row list of SwipeMenuItem; MenuRow reads mItems directly, in order, to build its
 * buttons.
 */
package com.evtevia.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items of one row, filled by a SwipeMenuCreator; item index = order of adding.
 */
public class SwipeMenu {

    final List<SwipeMenuItem> mItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }
}
