/*
 * Wraps the caller's adapter so every row is a MenuRow: the adapter's view plus a button strip
 * built by the SwipeMenuCreator. onInterceptTouchEvent records the touched row on DOWN and takes
 * over the gesture once it turns horizontal. onTouchEvent then slides that row, and on release
 * opens or closes it. At most one row is open (mOpenRow). A recycled or re-adapted row is closed,
 * and a menu tap closes its row before calling the listener.
 */
package com.evtevia.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows slide left to show a menu built by the SwipeMenuCreator; tapping a menu
 * item calls OnMenuItemClickListener with the row's adapter position and the item's index. A tap
 * anywhere else while a menu is open only closes it.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * The row's offset at DOWN, so dragging an open row carries on from where it sits.
     */
    private int mStartOffset;
    private MenuRow mTouchRow;
    /**
     * The one open row, or null. It is set when a swipe ends open, and cleared on close, recycle,
     * setAdapter or a menu tap.
     */
    private MenuRow mOpenRow;
    private boolean mSwiping;
    /** the gesture that closed an open menu is swallowed */
    private boolean mEating;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows are rebuilt for the new adapter, so no open row survives.
        mOpenRow = null;
        super.setAdapter(new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                // pointToPosition gives -1 off any row, and getChildAt then returns null, so
                // mTouchRow stays null and no swipe starts. Header and footer views are not
                // MenuRows either.
                View v = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
                mTouchRow = v instanceof MenuRow ? (MenuRow) v : null;
                // With a row open, a DOWN on another row, or left of the visible menu, closes it.
                // With row width 1080 and offset 300 the menu shows from x 780, so x 500 closes
                // the row while x 900 reaches the buttons.
                if (mOpenRow != null && (mTouchRow != mOpenRow || mDownX < mOpenRow.getWidth() - mOpenRow.mOffset)) {
                    mOpenRow.setOffset(0);
                    mOpenRow = null;
                    mEating = true;
                    // Intercepting sends the rest of the gesture to onTouchEvent, where mEating
                    // swallows it.
                    return true;
                }
                mStartOffset = mTouchRow != null ? mTouchRow.mOffset : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the move is clearly horizontal, the gesture is taken from the row's
                // children.
                if (startSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Every event of the closing gesture is consumed, so it causes no tap or scroll; the flag
        // clears when the gesture ends.
        if (mEating) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mEating = false;
            }
            return true;
        }
        if (!mSwiping && action == MotionEvent.ACTION_MOVE) {
            // Catches a horizontal move when the list received the gesture itself, without
            // interception.
            startSwipe(ev);
        }
        if (!mSwiping) {
            // Not swiping: normal list scrolling and item clicks.
            return super.onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // Leftward travel adds to the start offset. From 0, a DOWN at 800 and a move to 650
            // give 150, clamped to 0..menu width.
            int offset = mStartOffset + (int) (mDownX - ev.getX());
            mTouchRow.setOffset(Math.max(0, Math.min(mTouchRow.mMenuWidth, offset)));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mSwiping = false;
            // Past half the menu width it snaps open: with width 300 it opens at 160 and closes at
            // 140.
            boolean open = mTouchRow.mOffset > mTouchRow.mMenuWidth / 2;
            mTouchRow.setOffset(open ? mTouchRow.mMenuWidth : 0);
            mOpenRow = open ? mTouchRow : null;
            if (mOnSwipeListener != null) {
                mOnSwipeListener.onSwipeEnd(mTouchRow.mPosition);
            }
        }
        return true;
    }

    /** A horizontal move past the touch slop on a row with a menu starts a swipe. */
    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (mTouchRow == null || mTouchRow.mMenuWidth == 0 || Math.abs(dx) < mTouchSlop || Math.abs(dx) < Math.abs(dy)) {
            return false;
        }
        mSwiping = true;
        // end the press or scroll the list itself may have begun
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        // A copy goes to the list as CANCEL and is recycled here; the original event is left
        // untouched.
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (mOnSwipeListener != null) {
            mOnSwipeListener.onSwipeStart(mTouchRow.mPosition);
        }
        return true;
    }

    /** A row: the adapter's view with the menu beside it at the right, both slid left by mOffset. */
    private class MenuRow extends FrameLayout {
        private View mContent;
        private final LinearLayout mMenuView;
        private final SwipeMenu mMenu = new SwipeMenu();
        /**
         * The sum of the item widths, fixed when the row is built; 0 means the row never swipes.
         */
        private int mMenuWidth;
        private int mOffset;
        /**
         * The adapter position last bound by MenuAdapter.getView, passed to both listeners.
         */
        private int mPosition;

        MenuRow(View content) {
            super(SwipeMenuListView.this.getContext());
            if (mMenuCreator != null) {
                // The creator runs once per new row, not per position, so a reused row keeps the
                // menu it was built with.
                mMenuCreator.create(mMenu);
            }
            mMenuView = new LinearLayout(getContext());
            for (int i = 0; i < mMenu.mItems.size(); i++) {
                SwipeMenuItem item = mMenu.mItems.get(i);
                TextView button = new TextView(getContext());
                button.setText(item.title);
                button.setTextSize(item.titleSize);
                button.setTextColor(item.titleColor);
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.background);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row closes and mOpenRow clears before the listener runs, so a
                        // listener that reloads the list finds no open row.
                        setOffset(0);
                        mOpenRow = null;
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                        }
                    }
                });
                mMenuView.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
                mMenuWidth += item.width;
            }
            // Pinned to the row's right edge, with the items' total width.
            addView(mMenuView, new FrameLayout.LayoutParams(mMenuWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
            setContent(content);
            // Starts closed, with the menu translated its own width to the right, past the row's
            // edge.
            setOffset(0);
        }

        void setContent(View content) {
            if (mContent != null) {
                removeView(mContent);
            }
            mContent = content;
            // Index 0 puts the content below the menu strip in drawing order.
            addView(content, 0);
        }

        void setOffset(int offset) {
            mOffset = offset;
            mContent.setTranslationX(-offset);
            // Offset 0 shifts the menu fully off the right edge, and offset menuWidth brings it
            // into place while the content moves left by the same amount. With menu 300 and offset
            // 150, the content moves 150 left and the menu sits 150 right.
            mMenuView.setTranslationX(mMenuWidth - offset);
        }
    }

    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            if (convertView == null) {
                // The inner adapter gets null, so it creates its view fresh.
                row = new MenuRow(mAdapter.getView(position, null, parent));
            } else {
                // Every view this adapter hands out is a MenuRow, and recycled views come back
                // from it.
                row = (MenuRow) convertView;
                // The row's old content is offered as the inner convertView so the inner adapter
                // can reuse it; a different view it returns replaces the old one.
                View content = mAdapter.getView(position, row.mContent, parent);
                if (content != row.mContent) {
                    row.setContent(content);
                }
                // A recycled row now shows another position, so it closes and stops being the open
                // row.
                if (row == mOpenRow) {
                    mOpenRow = null;
                }
                row.setOffset(0);
            }
            // Updated on every bind, since rows move between positions.
            row.mPosition = position;
            return row;
        }

        /**
         * Returns the caller's adapter. The methods below delegate unchanged, view types included,
         * so the recycler pairs rows of the same inner type and observers see the inner adapter's
         * changes.
         */
        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
