/*
 * Exercises the message list, a message's detail screen and the news list against the test server.
 * Paging is driven by tapping the XListView footer, and refreshing by a synthetic pull-down
 * gesture. A page holds ten rows, a load past the last page ends in a toast, and a refresh goes
 * back to the first page. The message list has two type tabs; in these tests a row either shows
 * its content in a dialog or hands over to the host and finishes. News tests put twelve items on
 * the shared server state and clear it when done.
 */
package com.project.purse.activity.home.mess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evtevia.view.pulltoRefresh.XListView;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.AppTestBase;
import com.project.purse.R;
import com.project.purse.activity.home.FuzhuActivity;
import com.project.purse.activity.home.HomeTest;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.share.ShareActivity;
import com.project.purse.server.Account;
import com.project.purse.server.Endpoint;

import org.junit.Test;

/** Messages (two types, paging, a row's notice or hand-off), a message's detail, and the news list. */
public class MessagesAndNewsTest extends AppTestBase {

    /**
     * Returns -1 while the list has no adapter, so waits keep polling; otherwise it counts only
     * data rows, leaving out the header and footer.
     */
    private static int rows(XListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? -1 : ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
    }

    private static void loadMore(XListView list) {
        // The footer is the wrapped list's last position, and its first child is what takes the
        // tap; idling then lets the load run.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        tap(footer.getChildAt(0));
        idle();
    }

    /**
     * Sends three touch events within 100 ms: down at y 10, a move to y 600, and the release
     * there. The list treats this drag as a pull to refresh, as the refresh checks below show.
     */
    private static void pullDown(XListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
        idle();
    }

    private static JSONObject message(String type, String title, String contType) {
        JSONObject m = new JSONObject();
        m.put("msgType", type);
        m.put("title", title);
        // Content is the title plus a fixed suffix, so the dialog text can be predicted from the
        // title.
        m.put("content", title + "的内容");
        m.put("date", "2026-12-14 09:30:00");
        m.put("ContType", contType);
        return m;
    }

    @Test
    public void messagesOfTwoTypesPageRefreshAndOpen() {
        Account a = HomeTest.logIn("13800000021", true);
        // Eleven type N messages plus the welcome notice give twelve: a page of ten, then two.
        for (int i = 1; i <= 11; i++) a.messages.add(message("N", "系统通知" + i, "0"));
        a.messages.add(message("A", "好友付款", "1"));
        a.messages.add(message("A", "店铺动态", "0"));
        FuzhuActivity home = launch(FuzhuActivity.class);
        click(home, R.id.tv_notice);
        MsgListActivity msgs = follow(MsgListActivity.class);
        XListView list = msgs.findViewById(R.id.list_msg);
        waitFor("page 1", () -> rows(list) == 10);
        loadMore(list);
        waitFor("page 2", () -> rows(list) == 12); // 11 + the welcome notice
        loadMore(list);
        // A third load finds nothing more.
        waitForToast("暂无数据");
        pullDown(list);
        // The refresh returns to the first ten.
        waitFor("a refresh", () -> rows(list) == 10);

        click(msgs, R.id.mLin_type_X);
        // The other tab lists only the two type A messages.
        waitFor("the other type", () -> rows(list) == 2);
        tapItem(list, 1); // 店铺动态, newest first
        assertEquals("店铺动态的内容", HomeTest.dialogText(R.id.dailog_new_message));
        tap(dialogView(R.id.dailog_new_determine));
        tapItem(list, 2); // 好友付款: over to the host
        // Handing over sets FINPAY to "1" and finishes the list.
        assertEquals("1", PreferencesUtils.getString(app(), PreferencesUtils.FINPAY));
        assertTrue(msgs.isFinishing());
    }

    @Test
    public void aMessageShowsTitleContentAndDate() {
        // The compact fourteen-digit date is shown split by dashes, a space and colons.
        MsgContentActivity detail = launch(MsgContentActivity.class, new Intent(app(), MsgContentActivity.class)
                .putExtra("title", "提现到账").putExtra("content", "您的提现已到账").putExtra("date", "20261214093000"));
        assertEquals("提现到账", ((TextView) detail.findViewById(R.id.tv_msgtitle)).getText().toString());
        assertEquals("您的提现已到账", ((TextView) detail.findViewById(R.id.tv_msgcontent)).getText().toString());
        assertEquals("2026-12-14 09:30:00", ((TextView) detail.findViewById(R.id.tv_msgdate)).getText().toString());
    }

    @Test
    public void newsPageAndOpenInTheWebScreen() {
        HomeTest.logIn("13800000022", true);
        addNews();
        ShareActivity share = launch(ShareActivity.class);
        click(share, R.id.mLin_newlist);
        NewsListActivity news = follow(NewsListActivity.class);
        XListView list = news.findViewById(R.id.list_msg);
        waitFor("page 1", () -> rows(list) == 10);
        loadMore(list);
        waitFor("page 2", () -> rows(list) == 12);
        // Row 11, the twelfth, is the first news item added, so rows run opposite to the order of
        // adding.
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(11, null, list);
        assertEquals("新闻1", ((TextView) row.findViewById(R.id.mText_news_title)).getText().toString());
        tap(row.findViewById(R.id.mLin_news_ck));
        Intent web = started(XYKtActivity.class);
        assertEquals("新闻1", web.getStringExtra("text"));
        assertTrue(web.getStringExtra("content").endsWith("/news/1.html"));
        // Cleared so later tests start without news.
        server.state.news.clear();
    }

    @Test
    public void aNewsPageWithoutItsListStillLoadsMoreAndAnEmptyRefreshStillTakesTheNextPage() {
        HomeTest.logIn("13800000023", true);
        Endpoint getNewsInfo = server.endpoint("getNewsInfo");
        // Keeps the real endpoint and wraps it to drop newlist from each reply; the finally block
        // restores it.
        server.on("getNewsInfo", (q, a) -> {
            JSONObject r = getNewsInfo.handle(q, a);
            r.remove("newlist");
            return r;
        });
        NewsListActivity news = launch(NewsListActivity.class);
        XListView list = news.findViewById(R.id.list_msg);
        try {
            // A reply without newlist leaves the list empty rather than failing.
            waitFor("the page without its list", () -> rows(list) == 0);
            // Loading more is still possible and ends in the no-data toast.
            loadMore(list);
            waitForToast("暂无数据");
        } finally {
            server.on("getNewsInfo", getNewsInfo);
        }
        addNews();
        news.onRefresh();
        // With the normal endpoint back, a refresh fills the first page.
        waitFor("page 1", () -> rows(list) == 10);
        server.state.news.clear();
        news.onRefresh();
        // An empty refresh shows no rows.
        waitFor("the empty refresh", () -> rows(list) == 0);
        settle();
        addNews();
        loadMore(list);
        // The next load brings page 2, the last two items, not page 1. So the empty refresh still
        // moved the page count on.
        waitFor("page 2", () -> rows(list) == 2);
        server.state.news.clear();
    }

    /** Puts twelve news on the server. */
    private static void addNews() {
        // Clears first, so repeated calls leave exactly twelve items.
        server.state.news.clear();
        for (int i = 1; i <= 12; i++) {
            JSONObject n = new JSONObject();
            n.put("title", "新闻" + i);
            n.put("type", String.valueOf(i % 3));
            n.put("date", "2026-12-" + (10 + i / 10));
            // Each item's content is a page URL on the local server; the web screen receives it as
            // content.
            n.put("content", "http://127.0.0.1:" + server.port() + "/flypay2/flypay/html/news/" + i + ".html");
            server.state.news.add(n);
        }
    }
}
