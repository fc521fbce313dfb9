/*
 * Adds pull-to-refresh and load-more to a ListView. onTouchEvent turns downward drags at the top
 * into header height, and on release either starts a refresh or collapses the header. A footer
 * tap, or a scroll that stops at the footer, starts a load. mPullRefreshing and mPullLoading block
 * new starts until the owner calls stopRefresh or stopLoadMore after its onRefresh or onLoadMore
 * work ends. Without those calls the list stays stuck in that state.
 */
package com.evtevia.view.pulltoRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtevia.R;

/**
 * A ListView with a pull-down header (position 0, so data rows start at position 1) that calls
 * onRefresh when pulled past its full height and released, and a "load more" footer that calls
 * onLoadMore when tapped, or when a scroll stops at the end with auto load on.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** the header grows by the finger's travel divided by this */
    private static final float OFFSET_RADIO = 1.8f;

    private final LinearLayout mHeader;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    /**
     * Five times 12 dp, e.g. 120 px at density 2. It is the header's resting height during a
     * refresh and the pull distance that arms one.
     */
    private final int mHeaderContentHeight;
    private final TextView mFooterHint;

    private IXListViewListener mListener;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    private boolean mEnableAutoLoad;
    private boolean mPullRefreshing;
    private boolean mPullLoading;
    /**
     * -1 means no gesture is tracked; it is reset on every release.
     */
    private float mLastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        mHeaderContentHeight = padding * 5;

        LinearLayout headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderHint.setGravity(Gravity.CENTER);
        mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        mHeaderTime = new TextView(context);
        mHeaderTime.setGravity(Gravity.CENTER);
        mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        headerContent.addView(mHeaderHint);
        headerContent.addView(mHeaderTime);
        // The outer header's height is the pulled distance; its content sits at the bottom of it.
        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.BOTTOM);
        mHeader.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderContentHeight));
        // Starts at height 0, hidden; afterwards only its layout height changes.
        mHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, and added in the constructor so it comes before any setAdapter; as a
        // header it takes position 0.
        addHeaderView(mHeader, null, false);

        mFooterHint = new TextView(context);
        mFooterHint.setGravity(Gravity.CENTER);
        mFooterHint.setPadding(0, padding, 0, padding);
        mFooterHint.setText(R.string.xlistview_footer_hint_normal);
        mFooterHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        LinearLayout footer = new LinearLayout(context);
        footer.addView(mFooterHint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The footer is always the last position, which onScrollStateChanged tests for.
        addFooterView(footer, null, false);

        // A later setOnScrollListener call would replace this listener and stop auto load.
        super.setOnScrollListener(this);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Hides only the hint; the footer's empty container stays in the list.
        mFooterHint.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time, time));
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running. Otherwise it resets the hint and collapses the
        // header, so the next pull can start.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderHint.setText(R.string.xlistview_header_hint_normal);
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        // Clears the flag startLoadMore checks, so the next tap or idle scroll can load again.
        if (mPullLoading) {
            mPullLoading = false;
            mFooterHint.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    private int getHeaderHeight() {
        return mHeader.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        // Negative heights are clamped to 0, so an upward drag can't go past closed.
        lp.height = Math.max(0, height);
        mHeader.setLayoutParams(lp);
    }

    private void startLoadMore() {
        if (mEnablePullLoad && !mPullLoading) {
            mPullLoading = true;
            mFooterHint.setText(R.string.xlistview_footer_hint_loading);
            // A listener must have been set with setXListViewListener before any load starts.
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // a row may have taken the DOWN, so the first event seen here starts the tracking
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Pulls only at the top, and only when the header is already open or the finger
                // moves down. An upward move on a closed header is left to the list's own scroll,
                // while on an open header it shrinks it.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // Finger travel is scaled down: 90 px of drag adds 50 px of header.
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
                    // At density 2 the hint switches to ready past 120 px, and back to normal
                    // below it.
                    mHeaderHint.setText(getHeaderHeight() > mHeaderContentHeight
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    // Keeps the header pinned at the top while it grows.
                    setSelection(0);
                }
                break;
            default:
                // Up, cancel and every other action end the gesture.
                mLastY = -1;
                if (!mPullRefreshing && getHeaderHeight() > 0) {
                    // Released past the content height, the header snaps back to that height and
                    // stays there while onRefresh runs; a shorter pull just collapses.
                    if (mEnablePullRefresh && getHeaderHeight() > mHeaderContentHeight) {
                        mPullRefreshing = true;
                        mHeaderHint.setText(R.string.xlistview_header_hint_loading);
                        setHeaderHeight(mHeaderContentHeight);
                        mListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // The list still gets every event, so it scrolls and handles taps as usual.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer: 10 rows give 12 items, so the footer is
        // position 11. startLoadMore still refuses when pull load is off.
        if (scrollState == SCROLL_STATE_IDLE && mEnableAutoLoad && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    /**
     * Required by OnScrollListener; nothing happens per scroll frame.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
