// Stand-in for the app's server: sign-up and log-in endpoints.
package com.project.purse.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.project.purse.server.StubServer.expired;
import static com.project.purse.server.StubServer.fail;
import static com.project.purse.server.StubServer.ok;

/**
 * register binds the sign-up and log-in endpoint names to handlers over the shared ServerState;
 * sms issues codes under a type ("10" for sign-up, "90" for the phone and device check) that
 * useSms later consumes, and loginCode refuses in a fixed order (unknown phone, wrong password,
 * closed, cancel pending, unknown IMEI, face check) before loggedIn issues a new token.
 */
final class LoginEndpoints {
    private LoginEndpoints() {
    }

    static void register(StubServer server) {
        ServerState st = server.state;

        server.on("mobileExistVerify", (q, a) -> {
            JSONObject r = ok("查询成功");
            r.put("isExist", st.account(q.getString("loginName")) != null ? "Y" : "N");
            return r;
        });

        server.on("sendRegisterSms", (q, a) -> sms(st, q.getString("phone"), "10"));

        server.on("register", (q, a) -> {
            String phone = q.getString("loginName");
            if (st.account(phone) != null) return fail("001", "该手机号已注册");
            if (!st.useSms(phone, "10", q.getString("msgCode"), q.getString("smsCode"))) {
                return fail("002", "短信验证码错误或已失效");
            }
            if (q.getString("loginPwd") == null || q.getString("loginPwd").isEmpty()) return fail("003", "请设置登录密码");
            Account acc = st.addAccount(phone, q.getString("loginPwd"), q.getString("IMEI"));
            acc.inviter = q.getString("chnlId") == null ? "" : q.getString("chnlId");
            st.newToken(acc);
            JSONObject r = ok("注册成功");
            r.put("isAuthentication", acc.authStatus);
            r.put("merId", acc.merId);
            r.put("token", acc.token);
            return r;
        });

        server.on("loginCode", (q, a) -> {
            Account acc = st.account(q.getString("loginName"));
            if (acc == null) return fail("001", "该手机号未注册");
            if (!acc.loginPwd.equals(q.getString("loginPwd"))) return fail("002", "登录密码错误");
            if (acc.closed) return fail("130", "该账号已注销，不能登录");
            if (acc.cancelTime != null) {
                JSONObject r = fail("133", "该账号正在注销中");
                r.put("cancelTime", acc.cancelTime);
                return r;
            }
            if (!acc.imeis.contains(q.getString("IMEI"))) return fail("110", "您当前换设备登录，需进行短信验证");
            if (acc.faceCheck) return fail("120", "登录需进行人脸识别验证");
            return loggedIn(st, acc);
        });

        server.on("queryMerInfo", (q, a) -> {
            if (a == null) return expired();
            JSONObject r = ok("查询成功");
            r.putAll(a.flags);
            r.put("phone", a.phone);
            r.put("realName", a.realName);
            r.put("nickName", a.nickName);
            r.put("iconPath", a.iconPath);
            r.put("authenticationStatus", a.authStatus);
            r.put("merCode", a.merId);
            r.put("openDate", a.openDate);
            r.put("avlAmt", Account.yuan(a.balance));
            r.put("totalavlAmt", Account.yuan(a.balance));
            r.put("lockavlamt", "0.00");
            r.put("aesKey", a.aesKey);
            r.put("baiduTime", st.livenessSeconds);
            return r;
        });

        server.on("sendLoginVerifySms", (q, a) -> st.account(q.getString("phone")) == null
                ? fail("001", "该手机号未注册") : sms(st, q.getString("phone"), "90"));

        server.on("verifyPhone", (q, a) -> {
            Account acc = st.account(q.getString("phone"));
            if (acc == null) return fail("001", "该手机号未注册");
            if (!st.useSms(acc.phone, "90", q.getString("msgCode"), q.getString("smsCode"))) {
                return fail("002", "短信验证码错误或已失效");
            }
            acc.imeis.add(q.getString("IMEI"));
            return ok("验证成功");
        });

        server.on("baiduFaceVerifyTypeTwo", (q, a) -> {
            List<String> actions = new ArrayList<>(Arrays.asList(st.faceActions));
            Collections.shuffle(actions, st.random);
            JSONObject r = ok("查询成功");
            r.put("FaceType", String.join("&", actions.subList(0, Math.min(2, actions.size()))));
            r.put("baiduTime", st.livenessSeconds);
            return r;
        });

        server.on("revokeCancelPhone", (q, a) -> {
            Account acc = st.account(q.getString("loginName"));
            if (acc == null || acc.cancelTime == null) return fail("001", "该账号没有注销申请");
            acc.cancelTime = null;
            return ok("已成功撤销注销");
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

    /** A new session: the old token stops working. */
    static JSONObject loggedIn(ServerState st, Account acc) {
        st.newToken(acc);
        JSONObject r = ok("登录成功");
        r.put("token", acc.token);
        r.put("merId", acc.merId);
        r.put("isAuthentication", acc.authStatus);
        r.put("roleType", acc.roleType);
        r.put("realName", acc.realName);
        r.put("aesKey", acc.aesKey);
        r.put("newsInfo", acc.notices);
        return r;
    }
}
