/*
 * Gives the chat screen a list class of its own, with XListView's behaviour unchanged.
 */
package com.evtevia.view.pulltoRefresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The chat screen's XListView: the same pull-down header and load-more footer (its
 * IXListViewListener is XListView's).
 */
public class XListViewMsg extends XListView {

    public XListViewMsg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
