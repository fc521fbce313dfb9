/*
 * Tests the owner's shop tab under Robolectric: the open-a-shop panel before any shop exists, the
 * shop view with its goods grid, first-use guide and link rows, adding a good through the web
 * form, and the status badges whose dialogs lead to web pages. Shops are seeded or changed in
 * server.state before each launch; the tab loads asynchronously, so tests wait for the shop name
 * before clicking. Most rows start XYKtActivity with a page URL in the content extra, which web
 * and dialogWeb read back for the assertions.
 */
package com.project.purse.activity.merkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evtevia.view.view.GuideView;
import com.project.purse.R;
import com.project.purse.activity.friend.FriendShopTestBase;
import com.project.purse.activity.friend.SearFrinendActivity;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.server.Account;
import com.project.purse.server.FriendShopEndpoints;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class ShopTabTest extends FriendShopTestBase {

    /**
     * Waiting for the name means the asynchronous load has filled the tab before the caller clicks
     * anything.
     */
    static MerkbActivity shopTab(String name) {
        MerkbActivity merkb = launch(MerkbActivity.class);
        waitFor("the shop", () -> text(merkb, R.id.mText_merkb_Name).equals(name));
        return merkb;
    }

    static String web(Activity a, int id) {
        // The clicked view must start XYKtActivity; its content extra is the URL returned.
        click(a, id);
        return started(XYKtActivity.class).getStringExtra("content");
    }

    /** Presses the button of the latest dialog; returns its title and the web page it opens. */
    static String dialogWeb(String button) {
        TextView b = ShadowDialog.getLatestDialog().findViewById(R.id.bt_bind);
        // Checking the label first makes an unexpected dialog fail here instead of opening some
        // other page; the title is read before the tap.
        assertEquals(button, b.getText().toString());
        String title = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString();
        tap(b);
        return title + " " + started(XYKtActivity.class).getStringExtra("content");
    }

    static int guides(Activity a) {
        // Counts the GuideView overlays on the decor view and taps each one, so repeated calls
        // step through the guide.
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        int n = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) {
                n++;
                tap(decor.getChildAt(i));
            }
        }
        return n;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")   // a 1080 x 1920 phone
    public void theShopTabShowsTheOpenPanelOrTheShopWithItsGuideGoodsAndPages() {
        Account me = account("13911000101", "张三");
        logIn(me);
        // With no shop yet the tab shows only the open panel.
        MerkbActivity open = launch(MerkbActivity.class);
        assertEquals(View.VISIBLE + " " + View.GONE, open.findViewById(R.id.mLin_open).getVisibility() + " "
                + open.findViewById(R.id.mLin_merbk).getVisibility());
        assertShown(open, true, R.id.mImage_kb_open);
        assertShown(open, false, R.id.mImage_mer_addgoods, R.id.mLin_sercheFriend);
        // Two shops are seeded after the first launch, and a fresh launch shows the first.
        FriendShopEndpoints.Shop shop = shopWith(me, "张三小店", "龙井", "50.00", "碧螺春", "60.00");
        shopWith(me, "张三二店");
        MerkbActivity merkb = shopTab("张三小店");
        assertEquals(View.GONE, merkb.findViewById(R.id.mLin_open).getVisibility());
        assertShown(merkb, false, R.id.mImage_kb_open);
        assertShown(merkb, true, R.id.mImage_mer_addgoods, R.id.mLin_sercheFriend);
        assertEquals(2, ((GridView) merkb.findViewById(R.id.mGrid_goods)).getAdapter().getCount());
        for (int id : new int[]{R.id.mLin_sercheFriend, R.id.mLin_merkb_code}) {   // the shop's and the page's last rows,
            View last = merkb.findViewById(id);                                  // scrolled to as a user would
            // With immediate true the scroll happens at once; a visible rect of full height proves
            // the row is not cut off on this 640dp screen.
            last.requestRectangleOnScreen(new Rect(0, 0, last.getWidth(), last.getHeight()), true);
            Rect shown = new Rect();
            assertTrue(last.getGlobalVisibleRect(shown) && shown.height() == last.getHeight());
        }
        // The guide shows one overlay per call for two steps, then none, and finishing it stores
        // MerShow 1 in the self preferences.
        assertEquals("1 1 0", guides(merkb) + " " + guides(merkb) + " " + guides(merkb));
        assertEquals("1", merkb.getSharedPreferences("self", 0).getString("MerShow", ""));

        assertTrue(web(merkb, R.id.mLin_merkb_rote).contains("/setting/SettingSelect_type.html?"));
        assertTrue(web(merkb, R.id.mLin_merkb_yuyin).contains("/setting/SettingBell.html?"));
        assertTrue(web(merkb, R.id.mImage_mer_addgoods).matches(".*/addgoods.html\\?.*&merkbId=" + shop.merkbId + ".*"));
        assertTrue(web(merkb, R.id.mImage_kb_add).contains("/licensekb/licensekb.html?"));
        click(merkb, R.id.mLin_allgoogs);
        // The all-goods row and the up-goods icon open the same list, with upgoog 0 and 1.
        assertEquals("0", started(AllgoodsActivity.class).getStringExtra("upgoog"));
        click(merkb, R.id.mImage_updoogs);
        assertEquals("1", started(AllgoodsActivity.class).getStringExtra("upgoog"));
        click(merkb, R.id.mLin_sercheFriend);
        // Searching for friends first shows a dialog whose button leads to the search screen.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_bind));
        started(SearFrinendActivity.class);

        click(merkb, R.id.mLin_listpopup);
        shadowOf(app()).getLatestListPopupWindow().performItemClick(1);
        waitFor("the other shop", () -> text(merkb, R.id.mText_merkb_Name).equals("张三二店"));
        // Once the popup has closed, the window alpha is back to fully opaque.
        assertEquals(1f, merkb.getWindow().getAttributes().alpha, 0);
    }

    @Test
    public void theOwnerAddsAGoodOnTheAddGoodsPageAndTheShopListsIt() throws Exception {
        Account me = account("13911000121", "张三");
        shopWith(me, "张三小店");
        logIn(me);
        // Built through a controller so the tab can later be stopped and restarted, as when
        // returning from the add page.
        ActivityController<MerkbActivity> tab = Robolectric.buildActivity(MerkbActivity.class).setup();
        MerkbActivity merkb = tab.get();
        waitFor("the shop", () -> text(merkb, R.id.mText_merkb_Name).equals("张三小店"));
        click(merkb, R.id.mImage_mer_addgoods);
        XYKtActivity_new add = follow(XYKtActivity_new.class);
        // A price of 0.00 is refused and the form comes back with its goodName input.
        String refused = submit(add, "goodName", "龙井", "goodAmt", "0.00", "goodDescribe", "", "goodNorms", "");
        assertTrue(refused.contains("请输入大于0、最多两位小数的单价") && refused.contains("<input name=\"goodName\">"));
        assertTrue(submit(add, "goodName", "龙井", "goodAmt", "50.5", "goodDescribe", "明前", "goodNorms", "250g")
                .contains("商品添加成功"));
        tab.pause().stop().restart().start().resume();   // back on the shop tab
        GridView grid = merkb.findViewById(R.id.mGrid_goods);
        // The restart makes the tab load its goods again, now one.
        waitFor("the good", () -> grid.getAdapter().getCount() == 1);
        View row = grid.getAdapter().getView(0, null, grid);
        // The 50.5 entered shows as ¥50.50, with two decimals.
        assertEquals("龙井 ¥50.50", ((TextView) row.findViewById(R.id.mTrxt_goods_Name)).getText() + " "
                + ((TextView) row.findViewById(R.id.mTrxt_goods_Amt)).getText());
    }

    @Test
    public void statusBadgesOfferTheirDialogsAndPages() {
        Account me = account("13911000111", "张三");
        FriendShopEndpoints.Shop shop = shopWith(me, "张三小店", "龙井", "50.00");
        // Status -1 for shop and merkb gives the failed and to-supplement badges; merMsg becomes
        // the badge dialog's title.
        shop.shopStatus = "-1";
        shop.merkbStatus = "-1";
        shop.merMsg = "请补充营业执照";
        logIn(me);
        MerkbActivity merkb = shopTab("张三小店");
        assertEquals("开店失败 待补充", text(merkb, R.id.mText_merType) + " " + text(merkb, R.id.mText_merkb_Status));
        click(merkb, R.id.mLin_allgoogs);
        // While information is missing, the all-goods row only toasts.
        waitForToast("您的店铺需要补充信息，请先补充！");
        click(merkb, R.id.mLin_merkb_Status);
        assertTrue(dialogWeb("重新提交").matches("请补充营业执照 .*/licensekb_up.html\\?.*&merkbId=" + shop.merkbId + ".*"));

        // Status 1 and 5 with an open URL and a channelClosed message: the channel dialog pops up
        // on launch, and the badge and add icon both offer signing.
        shop.shopStatus = "1";
        shop.merkbStatus = "5";
        shop.kbOpenurl = "contract" + shop.merkbId;
        shop.channelClosed = "收款通道已关闭，请补充资料";
        MerkbActivity again = launch(MerkbActivity.class);
        // Waits for the launch dialog before its button is pressed.
        dialogView(R.id.txt_title);
        assertTrue(dialogWeb("现在补充").matches("收款通道已关闭，请补充资料 .*/licensekb_supp.html\\?.*"));
        assertEquals("开店成功 待签约", text(again, R.id.mText_merType) + " " + text(again, R.id.mText_merkb_Status));
        click(again, R.id.mLin_merkb_Status);
        // The signing page gets kbOpenurl as its url parameter.
        assertTrue(dialogWeb("现在签约").endsWith("/licensekbopen.html?url=contract" + shop.merkbId));
        click(again, R.id.mImage_kb_add);
        // The add icon's signing dialog names the shop in its title or page URL.
        assertTrue(dialogWeb("现在签约").contains("张三小店"));
    }
}
