/*
 * Creates accounts directly in the fake server and signs them in, optionally already verified, and
 * gives the me-tab tests text readers and a click by visible text. The text helpers cast to
 * TextView, so the ids they get must be text views.
 */
package com.project.purse.activity.selfcenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtevia.view.util.MD5Util;
import com.project.purse.AppTestBase;
import com.project.purse.R;
import com.project.purse.server.Account;

/** Log-in and small view helpers for the me tab's tests. */
public abstract class MeTestBase extends AppTestBase {
    /**
     * Plain passwords the tests type; accounts store only their MD5.
     */
    protected static final String PWD = "abc12345", PAY_PWD = "135790";

    /** A new account logged in through the log-in screen; a verified one has passed every getUserState check. */
    protected static Account logIn(String phone, boolean verified) {
        Account a = server.state.addAccount(phone, MD5Util.md5(PWD), "000000000000000");
        if (verified) {
            // Sets every field and flag those checks read, so screens guarded by them open
            // directly.
            a.authStatus = "1";
            a.realName = "张三";
            a.transPwd = MD5Util.md5(PAY_PWD);
            // Pairs are split on spaces and then on =, so no key or value may contain either.
            for (String kv : "settlementStatus=1 isSetTransPwd=1 liveTest=1 creditRatingType=1 bankName=工商银行"
                    .split(" ")) {
                a.flags.put(kv.split("=")[0], kv.split("=")[1]);
            }
            a.flags.put("cardNo", "6222020200112233446");
        }
        signIn(phone);
        return a;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String dialogText(int id) {
        return ((TextView) dialogView(id)).getText().toString();
    }

    /** Clicks the first view under root that shows text. */
    protected static boolean clickText(View root, String text) {
        // Depth-first in child order; the first match is tapped and the search stops, and false
        // means no view showed that text.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            tap(root);
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
