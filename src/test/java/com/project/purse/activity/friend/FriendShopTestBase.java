/*
 * Base for the friend and shop tests, built on AppTestBase. It creates accounts and shops straight
 * in the stub server's state, and makes server calls as another account without HTTP. It logs in
 * by typing into the real log-in screen. All state changes lock server.state, the same object
 * around endpoint calls, so test-side edits do not interleave with requests the app makes
 * meanwhile.
 */
package com.project.purse.activity.friend;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.evtevia.view.util.MD5Util;
import com.project.purse.AppTestBase;
import com.project.purse.MainActivity;
import com.project.purse.R;
import com.project.purse.activity.login.LoginActivity;
import com.project.purse.server.Account;
import com.project.purse.server.FriendShopEndpoints;

/** Accounts, friends, shops and orders on the server, and log-in through the real screen. */
public abstract class FriendShopTestBase extends AppTestBase {

    public static Account account(String phone, String name) {
        synchronized (server.state) {
            // The stored password is the MD5 of "abc12345", the text logIn types, so every account
            // made here can log in.
            Account a = server.state.addAccount(phone, MD5Util.md5("abc12345"), "000000000000000");
            a.realName = name;
            a.flags.put("creditRatingType", "1");
            return a;
        }
    }

    public static String text(android.app.Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** Logs in through the log-in screen; returns the Intent of the tab host it opens. */
    public static Intent logIn(Account a) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_username, a.phone);
        type(login, R.id.et_password, "abc12345");
        click(login, R.id.bt_login);
        // Log-in only starts the tab host; the caller launches it from the returned Intent if
        // needed.
        return started(MainActivity.class);
    }

    /** A shop with goods given as name, price pairs. */
    public static FriendShopEndpoints.Shop shopWith(Account owner, String shop, String... goods) {
        FriendShopEndpoints.Shop s = FriendShopEndpoints.openShop(server.state, owner, shop);
        // goods alternate name and price. An odd count leaves the last name without a price and
        // fails with ArrayIndexOutOfBoundsException.
        for (int i = 0; i < goods.length; i += 2) {
            FriendShopEndpoints.addGood(server.state, s, goods[i], goods[i + 1]);
        }
        return s;
    }

    /** What another account's phone asks the server; keyValues are request field, value pairs. */
    public static JSONObject call(Account as, String endpoint, String... keyValues) {
        JSONObject q = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            q.put(keyValues[i], keyValues[i + 1]);
        }
        try {
            synchronized (server.state) {
                // Calls the endpoint handler directly as the given account, so no session or HTTP
                // is involved; checked exceptions come back wrapped as IllegalStateException.
                return server.endpoint(endpoint).handle(q, as);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The shop's owner asks a friend to pay for quantity of its first good; returns the order. */
    public static String receiveOrder(Account payer, FriendShopEndpoints.Shop shop, int quantity) {
        // The amount sent is the first good's price through Account.yuan. The returned
        // chitchatTrand is the order id that FriendShopEndpoints.paid takes.
        return call(shop.owner, "createkbTran", "orderType", "receive", "merkbId", shop.merkbId, "goodId",
                shop.goods.get(0).goodId, "friendId", payer.merId, "goodAmt", Account.yuan(shop.goods.get(0).price),
                "goodQuantity", String.valueOf(quantity)).getString("chitchatTrand");
    }
}
