/*
 * Fills each new row's empty SwipeMenu; a menu of zero total width leaves that row unswipeable.
 */
package com.evtevia.view.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
