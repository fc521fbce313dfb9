// Stand-in for the app's server: the me tab's endpoints: update check, passwords, login phone change and
// account closing, face-login state, log-in history, coupons, balance withdrawal, settlement card, WeChat opening.
package com.project.purse.server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.project.purse.server.StubServer.expired;
import static com.project.purse.server.StubServer.fail;
import static com.project.purse.server.StubServer.ok;

// Failures the user must read use codes HttpRequest shows for token requests (it keeps 001-004 quiet).
final class SelfCenterEndpoints {
    static final long WITHDRAW_FEE = 200;  // fen, waived by a balance withdrawal coupon (withdrType 22)
    // withdrawal limits in fen: {min, max} for T0 (same day) and T1 (next working day)
    static final long[] LIMITS_T0 = {2000, 500000}, LIMITS_T1 = {1000, 5000000};
    // collection rates (%) the coupon screen hands on to the collection screens
    static final String RATE = "0.38", RATE_OTHER = "0.60", RATE_OTHER_ADDITIONAL = "0.60";

    private SelfCenterEndpoints() {
    }

    static void register(StubServer server) {
        ServerState st = server.state;
        String host = "http://127.0.0.1:" + server.port();
        if (st.appUrl.isEmpty()) st.appUrl = host + "/download/app.apk";

        server.on("uploadLog", (q, a) -> {
            if (a == null) return expired();
            if (!a.merId.equals(q.getString("merId"))) return fail("001", "商户号不符");
            if (q.getString("logFile") == null) return fail("001", "没有收到日志");
            a.flags.put("logFile", q.getString("logFile"));
            return ok("上传成功");
        });

        server.on("appVersion", (q, a) -> {
            JSONObject r = ok("查询成功");
            boolean newer = compareVersions(st.appVersion, q.getString("versionId")) > 0;
            r.put("isUpdate", newer ? "Y" : "N");
            if (newer) {
                r.put("updateContent", st.appNotes);
                r.put("appUrl", st.appUrl);
            }
            r.put("versionName", st.appVersion);
            return r;
        });

        // every log-in attempt on a known phone goes into that account's history
        Endpoint loginCode = server.endpoint("loginCode");
        server.on("loginCode", (q, a) -> {
            JSONObject r = loginCode.handle(q, a);
            Account acc = st.account(q.getString("loginName"));
            if (acc != null) {
                JSONObject login = new JSONObject(true);
                login.put("CreateDate", q.getString("location"));
                login.put("time", now());
                login.put("iMEI", q.getString("IMEI"));
                login.put("iP", q.getString("appip"));
                login.put("model", q.getString("model"));
                login.put("type", "000".equals(r.getString("respCode")) ? "1" : "0");
                acc.logins.add(login);
            }
            return r;
        });

        server.on("queryLoginInfo", (q, a) -> {
            if (a == null) return expired();
            List<JSONObject> list = new ArrayList<>(a.logins);
            Collections.reverse(list);
            JSONObject r = ok("查询成功");
            r.put("loginInfodata", list);
            return r;
        });

        // SMS codes: 20 login password, 30 pay password (sent with the session, or without it by phone)
        server.on("sendSms", (q, a) -> {
            String type = q.getString("smsType");
            if (!"20".equals(type) && !"30".equals(type)) return fail("010", "短信类型错误");
            Account acc = st.account(q.getString("loginName"));
            if (acc == null || a != null && a != acc) return fail("011", "该手机号未注册");
            return sms(st, acc.phone, type);
        });

        server.on("forgetLoginPwd", (q, a) -> {
            Account acc = st.account(q.getString("loginName"));
            if (acc == null) return fail("001", "该手机号未注册");
            if (!st.useSms(acc.phone, "20", q.getString("msgCode"), q.getString("smsCode"))) {
                return fail("002", "短信验证码错误或已失效");
            }
            if (empty(q.getString("loginPwd"))) return fail("003", "请设置登录密码");
            acc.loginPwd = q.getString("loginPwd");
            acc.token = "";
            return ok("密码重置成功");
        });

        server.on("updateLoginPwd", (q, a) -> {
            if (a == null) return expired();
            if (!a.loginPwd.equals(q.getString("oldPwd"))) return fail("010", "原密码错误");
            if (empty(q.getString("newPwd"))) return fail("011", "请输入新密码");
            if (a.loginPwd.equals(q.getString("newPwd"))) return fail("012", "新密码不能与原密码相同");
            a.loginPwd = q.getString("newPwd");
            a.token = "";
            return ok("修改成功，请重新登录");
        });

        server.on("createTransPwd", (q, a) -> {
            if (a == null) return expired();
            if (!a.transPwd.isEmpty()) return fail("010", "支付密码已设置");
            if (empty(q.getString("newPwd"))) return fail("011", "请输入支付密码");
            setTransPwd(a, q.getString("newPwd"));
            return ok("设置成功");
        });

        server.on("updateTransPwd", (q, a) -> {
            if (a == null) return expired();
            if (!st.useSms(a.phone, "30", q.getString("msgCode"), q.getString("smsCode"))) {
                return fail("010", "短信验证码错误或已失效");
            }
            if (empty(q.getString("newPwd"))) return fail("011", "请输入支付密码");
            setTransPwd(a, q.getString("newPwd"));
            return ok("修改成功");
        });

        server.on("queryBaiduUpType", (q, a) -> {
            if (a == null) return expired();
            JSONObject r = ok("查询成功");
            r.put("baiduUpType", a.baiduUpType);
            r.put("upTime", a.upTime);
            r.put("activatStatus", a.activatStatus);
            r.put("loginFaceType", loginFaceType(a));
            return r;
        });

        // login phone change: the old phone's SMS (type 0) or a face check (FaceAuthEndpoints) allows the new phone
        // in phoneChange; the new phone's SMS (type 1) then moves the account to it
        server.on("queryUpdateLoginPhoneType", (q, a) -> {
            if (a == null) return expired();
            String phone = q.getString("updateLogin");
            if (phone == null || !phone.matches("1\\d{10}")) return fail("001", "手机号格式错误");
            if (st.account(phone) != null) return fail("002", "该手机号已注册");
            return verifyType(st, a);
        });

        server.on("sendUpdateLoginPhoneSms", (q, a) -> {
            Account acc = st.account(q.getString("phone"));
            String phone = q.getString("updateLogin");
            if (acc == null) return fail("001", "该手机号未注册");
            if (phone == null || !phone.matches("1\\d{10}")) return fail("002", "手机号格式错误");
            if (st.account(phone) != null) return fail("003", "该手机号已注册");
            if ("1".equals(q.getString("type"))) {
                return phone.equals(acc.phoneChange) ? sms(st, phone, "update") : fail("004", "请先验证原手机号");
            }
            return sms(st, acc.phone, "update");
        });

        server.on("updateLoginPhoneSmsVerify", (q, a) -> {
            Account acc = st.account(q.getString("phone"));
            String phone = q.getString("updateLogin");
            if (acc == null) return fail("001", "该手机号未注册");
            if (phone == null || st.account(phone) != null) return fail("003", "该手机号已注册");
            boolean newPhone = "1".equals(q.getString("type"));
            if (newPhone && !phone.equals(acc.phoneChange)) return fail("004", "请先验证原手机号");
            if (!st.useSms(newPhone ? phone : acc.phone, "update", q.getString("msgCode"), q.getString("smsCode"))) {
                return fail("002", "短信验证码错误或已失效");
            }
            if (!newPhone) {
                acc.phoneChange = phone;
                return ok("验证成功");
            }
            st.accounts.remove(acc.phone);
            acc.phone = phone;
            acc.phoneChange = null;
            acc.token = "";
            st.accounts.put(phone, acc);
            return ok("更换成功");
        });

        // account closing: a balance is waived only after the user agrees (isShowType 1), then SMS or face
        server.on("queryCancelLoginPhoneType", (q, a) -> {
            if (a == null) return expired();
            if (a.cancelTime != null) return fail("001", "账号已在注销中");
            JSONObject r = verifyType(st, a);
            r.put("isShowType", a.balance > 0 ? "1" : "0");
            return r;
        });

        server.on("sendCancelLoginPhoneSms", (q, a) -> {
            Account acc = st.account(q.getString("phone"));
            return acc == null ? fail("001", "该手机号未注册") : sms(st, acc.phone, "cancel");
        });

        server.on("cancelLoginPhoneSmsVerify", (q, a) -> {
            Account acc = st.account(q.getString("phone"));
            if (acc == null) return fail("001", "该手机号未注册");
            if (!st.useSms(acc.phone, "cancel", q.getString("msgCode"), q.getString("smsCode"))) {
                return fail("002", "短信验证码错误或已失效");
            }
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 7);
            acc.cancelTime = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
            acc.token = "";
            return ok("注销申请已提交，账号将于" + acc.cancelTime + "注销");
        });

        server.on("queryCouponTwo", (q, a) -> {
            if (a == null) return expired();
            JSONObject r = ok("查询成功");
            r.put("couponInfo", a.coupons);
            r.put("rate", RATE);
            r.put("rateOther", RATE_OTHER);
            r.put("rateOtherAdditional", RATE_OTHER_ADDITIONAL);
            return r;
        });

        // type 0: the coupons usable now (picking one for a collection); 1: all of them
        server.on("queryWithdrSecuritiesInfo", (q, a) -> {
            if (a == null) return expired();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : a.withdrCoupons) {
                if (!"0".equals(q.getString("type")) || usable(c)) list.add(c);
            }
            JSONObject r = ok("查询成功");
            r.put("withdrInfo", list);
            return r;
        });

        server.on("queryMerFeeInfo", (q, a) -> {
            if (a == null) return expired();
            JSONObject r = ok("查询成功");
            r.put("isSetTransPwd", a.transPwd.isEmpty() ? "0" : "1");
            r.put("feeT0", Account.yuan(WITHDRAW_FEE));
            r.put("dexchangeType", a.dexchangeType);
            r.put("withdrawalType", feeCoupon(a) == null ? "0" : "2");
            r.put("minFeeAmtT0", Account.yuan(LIMITS_T0[0]));
            r.put("maxFeeAmtT0", Account.yuan(LIMITS_T0[1]));
            r.put("minFeeAmtT1", Account.yuan(LIMITS_T1[0]));
            r.put("maxFeeAmtT1", Account.yuan(LIMITS_T1[1]));
            return r;
        });

        server.on("doAllyOut", (q, a) -> {
            if (a == null) return expired();
            if (a.transPwd.isEmpty()) return fail("001", "请先设置支付密码");
            if (!a.transPwd.equals(q.getString("transPwd"))) return fail("002", "支付密码错误");
            if (!"1".equals(a.flags.get("settlementStatus"))) return fail("003", "请先绑定结算卡");
            long amt;
            try {
                amt = new BigDecimal(q.getString("transAmt")).movePointRight(2).longValueExact();
            } catch (RuntimeException e) {
                return fail("004", "提现金额错误");
            }
            boolean t0 = "0".equals(a.dexchangeType);
            long[] limits = t0 ? LIMITS_T0 : LIMITS_T1;
            if (amt < limits[0]) return fail("005", "提现金额不能小于" + Account.yuan(limits[0]) + "元");
            if (amt > limits[1]) return fail("005", "提现金额不能大于" + Account.yuan(limits[1]) + "元");
            if (amt > a.balance) return fail("006", "可用余额不足");
            JSONObject coupon = "1".equals(q.getString("withdrawalType")) ? feeCoupon(a) : null;
            long fee = coupon == null ? WITHDRAW_FEE : 0;
            if (amt <= fee) return fail("007", "提现金额不足以支付手续费");
            if (coupon != null) coupon.put("withdrNumber", String.valueOf(coupon.getIntValue("withdrNumber") - 1));
            a.balance -= amt;
            String id = "TX" + System.currentTimeMillis() + st.random.nextInt(10);
            JSONObject o = new JSONObject(true);
            o.put("orderId", id);
            o.put("orderNum", id);
            o.put("fullOrderNum", id);
            o.put("orderType", "700");
            o.put("transPayType", "0");
            o.put("cdType", "-1");
            o.put("orderAmt", Account.yuan(amt));
            o.put("orderFee", Account.yuan(fee));
            o.put("orderStatus", t0 ? "S" : "W");
            o.put("createDateTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            o.put("remark", "余额提现" + (t0 ? "T0" : "T1"));
            o.put("cardNo", String.valueOf(a.flags.get("cardNo")));
            o.put("bankName", String.valueOf(a.flags.get("bankName")));
            a.orders.add(o);
            return ok("提现申请已受理");
        });

        // the settlement card (AddJsk_Step1Activity): recognised by /validateBankCode, SMS from /sendBankSms
        server.on("updateSettlementBankCard", (q, a) -> {
            if (a == null) return expired();
            JSONObject card = server.endpoint("validateBankCode").handle(q, a);
            if (!"000".equals(card.getString("respCode"))) return card;
            if (!"J".equals(card.getString("cardType"))) return fail("010", "请使用储蓄卡作为结算卡");
            if (!st.useSms(q.getString("phone"), "bank", q.getString("msgCode"), q.getString("smsCode"))) {
                return fail("011", "短信验证码错误或已失效");
            }
            a.flags.put("settlementStatus", "1");
            a.flags.put("bankName", card.getString("bankName"));
            a.flags.put("cardNo", q.getString("cardNo"));
            return ok("结算卡绑定成功");
        });

        server.on("getwxUrl", (q, a) -> {
            if (a == null) return expired();
            if (!"0".equals(a.flags.get("wxopenStatus"))) return fail("010", "微信支付无需开通");
            JSONObject r = ok("查询成功");
            r.put("wxUrl", host + "/flypay2/flypay/html/merchants/wxopen/wxopen.html?merId=" + a.merId);
            return r;
        });
    }

    private static JSONObject sms(ServerState st, String phone, String type) {
        if (phone == null || !phone.matches("1\\d{10}")) return fail("001", "手机号格式错误");
        ServerState.Sms s = st.sendSms(phone, type);
        JSONObject r = ok("验证码已发送");
        r.put("smsCode", s.code);
        r.put("msgCode", s.msgCode);
        return r;
    }

    private static void setTransPwd(Account a, String md5) {
        a.transPwd = md5;
        a.flags.put("isSetTransPwd", "1");
    }

    private static String loginFaceType(Account a) {
        return "1".equals(a.flags.get("loginFaceType")) ? "1" : "0";
    }

    /** Face (1, with the actions to do) when the account logs in by face, else SMS (0). */
    private static JSONObject verifyType(ServerState st, Account a) {
        JSONObject r = ok("查询成功");
        boolean face = "1".equals(loginFaceType(a));
        r.put("verifyType", face ? "1" : "0");
        if (face) {
            List<String> actions = new ArrayList<>(Arrays.asList(st.faceActions));
            Collections.shuffle(actions, st.random);
            r.put("FaceType", String.join("&", actions.subList(0, Math.min(2, actions.size()))));
        }
        return r;
    }

    private static boolean usable(JSONObject c) {
        return !"0".equals(c.getString("withdrState")) && c.getIntValue("withdrNumber") > 0;
    }

    /** A balance withdrawal coupon left to use, or null. */
    private static JSONObject feeCoupon(Account a) {
        for (JSONObject c : a.withdrCoupons) {
            if ("22".equals(c.getString("withdrType")) && usable(c)) return c;
        }
        return null;
    }

    private static int compareVersions(String x, String y) {
        String[] a = x == null ? new String[0] : x.split("\\.");
        String[] b = y == null ? new String[0] : y.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int d = Integer.compare(i < a.length ? num(a[i]) : 0, i < b.length ? num(b[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
