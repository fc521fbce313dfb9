/*
 * Wraps one private SharedPreferences file so the app reads and writes settings through a shared
 * set of key constants instead of literal strings. Every access reopens the file by name through
 * prefs(); Android returns the same cached instance for a name within a process, so all callers
 * see the same values. Writes through putString are saved in the background, while clear saves at
 * once.
 */
package com.evtevia.view.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: one SharedPreferences file of string values, each key named by a
 * constant below.
 */
public class PreferencesUtils {

    /**
     * Changing this name points every call at a new, empty file; earlier settings stay in the old
     * file and are no longer read.
     */
    private static final String FILE_NAME = "preferences";

    /**
     * Each value is its constant's name in lower case, and all are distinct, so no two constants
     * share a slot. Renaming a constant is harmless, but changing a value orphans what was stored
     * under the old key. Only strings pass through this class, so a numeric setting, such as one
     * under LATITUDE, is written and read as text.
     */
    public static final String AGENTID = "agentid";
    public static final String APPIP = "appip";
    public static final String APPMESS = "appmess";
    public static final String AUTHADDITIONAL = "authadditional";
    public static final String AUTHENTICATIONSTATUS = "authenticationstatus";
    public static final String AVLAMT = "avlamt";
    public static final String AVLPOINT = "avlpoint";
    public static final String BACKSTATUSMER = "backstatusmer";
    public static final String BAIDUTIME = "baidutime";
    public static final String BALANCESTATUS = "balancestatus";
    public static final String BANKICO = "bankico";
    public static final String BANKNAME = "bankname";
    public static final String CARDNO = "cardno";
    public static final String CHANNELREGISTERSTATUS = "channelregisterstatus";
    public static final String CHANNELSTATUS = "channelstatus";
    public static final String CONSULTSTATUS = "consultstatus";
    public static final String CONTENTFLG = "contentflg";
    public static final String COUPONPROMPT = "couponprompt";
    public static final String COUPONSTATUS = "couponstatus";
    public static final String CREDITRATINGTYPE = "creditratingtype";
    public static final String FACESTATUS = "facestatus";
    public static final String FEETYPESTATUS = "feetypestatus";
    public static final String FINPAY = "finpay";
    public static final String FRIEND = "friend";
    public static final String FRIENDSTATUS = "friendstatus";
    public static final String FRINEDPROMPT = "frinedprompt";
    public static final String HIDE = "hide";
    public static final String ICONPATH = "iconpath";
    public static final String IDPICTUREMSG = "idpicturemsg";
    public static final String IMEI = "imei";
    public static final String ISALLY = "isally";
    public static final String ISAPPTYPE = "isapptype";
    public static final String ISCHNL = "ischnl";
    public static final String ISPERMISSION = "ispermission";
    public static final String ISPERMISSION2 = "ispermission2";
    public static final String ISPROTOCOL = "isprotocol";
    public static final String ISSETTRANSPWD = "issettranspwd";
    public static final String ISSHOWTRAN = "isshowtran";
    public static final String LATITUDE = "latitude";
    public static final String LIVETEST = "livetest";
    public static final String LOANTYPE = "loantype";
    public static final String LOCATION = "location";
    public static final String LOCKAVLAMT = "lockavlamt";
    public static final String LOGINNAME = "loginname";
    public static final String LONGITUDE = "longitude";
    public static final String MAC = "mac";
    public static final String MEMBERSTATUS = "memberstatus";
    public static final String MEMBERTYPE = "membertype";
    public static final String MERCHANTAUTHMSG = "merchantauthmsg";
    public static final String MERCHANTNAME = "merchantname";
    public static final String MERCHANTTYPE = "merchanttype";
    public static final String MERCODE = "mercode";
    public static final String MERID = "merid";
    public static final String MERKBSTATUS = "merkbstatus";
    public static final String MERPROMPTTEXT = "merprompttext";
    public static final String MERRALE = "merrale";
    public static final String MINTRANSTATUS = "mintranstatus";
    public static final String MODEL = "model";
    public static final String NFCMAX = "nfcmax";
    public static final String NFCMIN = "nfcmin";
    public static final String NFCSTATUS = "nfcstatus";
    public static final String NFC_TYPE = "nfc_type";
    public static final String NICKNAME = "nickname";
    public static final String OPENDATE = "opendate";
    public static final String OPENPAYMENT = "openpayment";
    public static final String PASSTYPE = "passtype";
    public static final String PAYMENTTYPE = "paymenttype";
    public static final String PERMONTHINAMT = "permonthinamt";
    public static final String PERMONTHOUTAMT = "permonthoutamt";
    public static final String PHONE = "phone";
    public static final String PRIVACYTYPE = "privacytype";
    public static final String QRCODE = "qrcode";
    public static final String QUOTASTATUS = "quotastatus";
    public static final String RATESTATUS = "ratestatus";
    public static final String REALNAME = "realname";
    public static final String REALTYPE = "realtype";
    public static final String ROLETYPE = "roletype";
    public static final String SECRETTYPE = "secrettype";
    public static final String SECURITYSTATUS = "securitystatus";
    public static final String SELECTBILLSTATUS = "selectbillstatus";
    public static final String SETTLEMENTSTATUS = "settlementstatus";
    public static final String SHARESTATUS = "sharestatus";
    public static final String SPEECHTYPE = "speechtype";
    public static final String STOP = "stop";
    public static final String TOKEN = "token";
    public static final String TOTALAVLAMT = "totalavlamt";
    public static final String UNREADEDNUM = "unreadednum";
    public static final String USERNAME = "username";
    public static final String WITHDRAWALSTATUS = "withdrawalstatus";
    public static final String WITHDRAWALTYPE = "withdrawaltype";
    public static final String WITHDRSECURITIESPROMPT = "withdrsecuritiesprompt";
    public static final String WITHDRSECURITIESSTATUS = "withdrsecuritiesstatus";
    public static final String WXOPENSTATUS = "wxopenstatus";

    /**
     * MODE_PRIVATE limits the file to this app; the same name always yields the same store.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Returns "" when the key was never stored. */
    public static String getString(Context context, String key) {
        // The "" default lets callers test isEmpty() without a null check.
        return getString(context, key, "");
    }

    /**
     * A default of null can be passed and is then returned for a missing key; a key holding a
     * non-string value written elsewhere makes SharedPreferences throw ClassCastException.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    /**
     * apply() updates memory at once and writes the file in the background, so a read straight
     * after this sees the new value even before the write finishes.
     */
    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * commit() writes synchronously on the calling thread and returns a success flag, which is
     * ignored here; after it, getString returns defaults for every key.
     */
    public static void clear(Context context) {
        prefs(context).edit().clear().commit();
    }
}
