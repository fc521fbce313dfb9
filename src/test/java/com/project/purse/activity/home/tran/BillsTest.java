/*
 * Drives the bills screen against the stub server, whose account orders are seeded by order() and
 * read back through the list, its month and today totals, the filter screen, the order detail page
 * and the remark screen. The test keeps each seeded JSONObject because the server edits those same
 * objects in place, so a saved remark shows up on it. Results between the bills and filter screens
 * are handed over by hand through the shadows. newestRow() lets other tests read the first bill
 * the list shows.
 */
package com.project.purse.activity.home.tran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.project.purse.AppTestBase;
import com.project.purse.R;
import com.project.purse.activity.sk.yl.CardPayTest;
import com.project.purse.server.Account;
import com.project.purse.server.Endpoint;
import com.project.purse.server.StubServer;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The bill list with its totals and filter, an order's detail, refund and remark. */
public class BillsTest extends AppTestBase {

    /**
     * Adds one order to the account's list and returns it. The ids are numbered by the list's size
     * before the add, so the first order is B0. Only type "200" gets pay type "20"; every other
     * type gets "0". The amount is kept both in fen and, through Account.yuan, as orderAmt.
     */
    static JSONObject order(Account a, Calendar when, String type, String status, String cdType, long fen) {
        JSONObject o = new JSONObject();
        o.put("orderId", "B" + a.orders.size());
        o.put("fullOrderNum", "ALI2024" + a.phone + a.orders.size());
        o.put("orderType", type);
        o.put("transPayType", "200".equals(type) ? "20" : "0");
        o.put("cdType", cdType);
        o.put("orderAmt", Account.yuan(fen));
        o.put("amount", fen);
        o.put("orderStatus", status);
        // A 14-digit local timestamp, so the day and month totals fall wherever the given Calendar
        // lies.
        o.put("createDateTime", new SimpleDateFormat("yyyyMMddHHmmss").format(when.getTime()));
        o.put("remark", "");
        o.put("channel", "ALI");
        a.orders.add(o);
        return o;
    }

    /** The newest row of the logged-in account's bills as it reads: type, amount and status. */
    public static String newestRow() {
        TransactActivity bills = launch(TransactActivity.class);
        ListView list = bills.findViewById(R.id.homelistview);
        // Waits until the adapter holds more than its header and footer views, meaning at least
        // one data row has arrived.
        waitFor("the bills", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The first data row sits right after the header views. Its three texts are joined with
        // single spaces.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.mText_tran_type, R.id.mText_tran_amt, R.id.mText_tran_status}) {
            out.append(out.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return out.toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listTotalsFilterDetailAndRemark() {
        Account a = CardPayTest.logIn("13666661001", null);
        // Seeds orders from last month, the 1st of this month at midnight, and now (one failed,
        // one paid) to test what the totals count.
        Calendar now = Calendar.getInstance(), first = Calendar.getInstance(), last = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 0);
        last.add(Calendar.MONTH, -1);
        order(a, last, "300", "S", "1", 10000);
        order(a, first, "500", "S", "1", 2000);
        order(a, now, "1400", "F", "1", 5000);
        JSONObject paid = order(a, now, "200", "S", "-1", 990);

        TransactActivity bills = launch(TransactActivity.class);
        // Only successful orders in this month count: 2000 + 990 fen gives ¥29.90. The 10000 fen
        // order from last month and the failed 5000 fen order are left out.
        waitFor("the totals", () -> text(bills, R.id.mText_transact_months).equals("¥29.90"));
        // On the 1st of the month, the midnight order is also today's, so today shows ¥29.90. On
        // any other day it shows ¥9.90.
        assertEquals(now.get(Calendar.DAY_OF_MONTH) == 1 ? "¥29.90" : "¥9.90", text(bills, R.id.mText_transact_today));
        ListView list = bills.findViewById(R.id.homelistview);
        // The list shows all four orders, whatever their month or status.
        assertEquals(4, dataRows(list));

        // Position 1 is the paid order, as the detail checked below shows its order number.
        tapItem(list, 1);
        Intent detail = started(MessageContentActivity.class);
        assertEquals("支付宝_二维码  升级", detail.getStringExtra("str4"));
        tapItem(list, 2);
        assertEquals("", started(MessageContentActivity.class).getStringExtra("str4"));

        click(bills, R.id.mLin_transact_sx);
        Intent filter = started(SearchActivity.class);
        // The filter screen is launched with the very intent the bills screen started, so its
        // result can be routed back to that request.
        SearchActivity search = launch(SearchActivity.class, filter);
        ((Spinner) search.findViewById(R.id.sp_transStat)).setSelection(1);
        click(search, R.id.bt_search);
        assertEquals(111, shadowOf(search).getResultCode());
        // Robolectric does not deliver the result on its own, so code 111 and the filter data are
        // handed to the bills screen here.
        shadowOf(bills).receiveResult(filter, 111, shadowOf(search).getResultIntent());
        // Selection 1 of the status spinner keeps the three orders with status S.
        waitFor("the successful orders", () -> dataRows(list) == 3);

        MessageContentActivity page = launch(MessageContentActivity.class, detail);
        assertEquals(paid.getString("fullOrderNum"), text(page, R.id.tv0));
        // A cdType of -1 shows the 9.90 amount as negative.
        assertEquals("-9.90", text(page, R.id.tv5));
        click(page, R.id.mText_copy_tv0);
        assertEquals(paid.getString("fullOrderNum"), app().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals(View.GONE, page.findViewById(R.id.mText_Refund).getVisibility()); // the app never shows a refund

        click(page, R.id.mTextRemarks);
        Setting_Remarks_Activity remark = follow(Setting_Remarks_Activity.class);
        // Opening the remark screen finishes the detail page.
        assertTrue(page.isFinishing());
        click(remark, R.id.bt_Determine);
        assertEquals("请输入备注信息", toast());
        // This text is over 10 characters, so it is refused. The 4-character one below is
        // accepted.
        type(remark, R.id.mEditText_setting_remarks, "午饭 AA，12345678");
        click(remark, R.id.bt_Determine);
        assertEquals("备注信息不超过10个字符", toast());
        type(remark, R.id.mEditText_setting_remarks, "午饭AA");
        click(remark, R.id.bt_Determine);
        waitForToast("备注成功");
        // The server wrote the remark onto the very object seeded above.
        assertEquals("午饭AA", paid.getString("remark"));
        assertTrue(remark.isFinishing());
    }

    @Test
    public void aBillWithoutPayTypeOpensItsDetail() {
        Account a = CardPayTest.logIn("13666661002", null);
        // With no pay type, the detail falls back to the 银联在线 label.
        order(a, Calendar.getInstance(), "500", "S", "1", 2000).remove("transPayType");
        TransactActivity bills = launch(TransactActivity.class);
        ListView list = bills.findViewById(R.id.homelistview);
        waitFor("the bill", () -> dataRows(list) == 1);
        tapItem(list, 1);
        assertEquals("银联在线", started(MessageContentActivity.class).getStringExtra("str4"));
    }

    @Test
    public void aFailedLoadMoreLoadsThatPageOnTheNextPull() {
        Account a = CardPayTest.logIn("13666661003", null);
        // Twelve orders fill a first page of 10 and leave 2 for the second page.
        for (int i = 1; i <= 12; i++) {
            order(a, Calendar.getInstance(), "500", "S", "1", 100 * i);
        }
        TransactActivity bills = launch(TransactActivity.class);
        ListView list = bills.findViewById(R.id.homelistview);
        waitFor("the first page", () -> dataRows(list) == 10);
        Endpoint orders = server.endpoint("queryOrderList");
        // Makes one load-more fail. The finally restores the real endpoint even if the step
        // throws, so the next pull and later tests see it.
        server.on("queryOrderList", (q, as) -> StubServer.fail("099", "系统繁忙"));
        try {
            bills.onLoadMore();
            settle();
        } finally {
            server.on("queryOrderList", orders);
        }
        bills.onLoadMore();
        // The retry fetches the page that failed, bringing the list to 12. The failure must not
        // have moved the page on.
        waitFor("the second page", () -> dataRows(list) == 12);
    }

    @Test
    public void filterReturnsItsChoicesOnlyOnConfirm() {
        SearchActivity search = launch(SearchActivity.class);
        click(search, R.id.leftButton);
        // Leaving through the back button returns no choices.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
        search = launch(SearchActivity.class);
        ((Spinner) search.findViewById(R.id.sp_orderType)).setSelection(1);
        ((Spinner) search.findViewById(R.id.sp_cdType)).setSelection(2);
        click(search, R.id.bt_search);
        Intent data = shadowOf(search).getResultIntent();
        // Index 1 of the order type spinner is "500", and index 2 of the cdType spinner is "-1".
        // The status and start date left untouched come back as empty strings.
        assertEquals("500", data.getStringExtra("orderType"));
        assertEquals("-1", data.getStringExtra("cdType"));
        assertEquals("", data.getStringExtra("transStat"));
        assertEquals("", data.getStringExtra("startDate"));
    }
}
