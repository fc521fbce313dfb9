package com.project.purse.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.project.purse.http.DESutil;
import com.project.purse.http.HttpRequest;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Test;

/** The server's own rules, called over HTTP in the app's DES envelope. */
public class StubServerTest {
    private final StubServer server = StubServer.start(0);

    @After
    public void stop() {
        server.stop();
    }

    private JSONObject call(String name, String token, Object... kv) throws Exception {
        JSONObject req = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) req.put((String) kv[i], kv[i + 1]);
        JSONObject envelope = new JSONObject();
        envelope.put("flypayContent", DESutil.EncryptAsDoNet(URLEncoder.encode(req.toJSONString(), "utf-8"), HttpRequest.keys));
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + name).openConnection();
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("token", token);
        try (OutputStream os = c.getOutputStream()) {
            os.write(envelope.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String plain = DESutil.DecryptDoNet(JSON.parseObject(body).getString("flypayContent"), HttpRequest.keys);
        return JSON.parseObject(URLDecoder.decode(plain, "utf-8"));
    }

    private static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void signUpLogInAndTheServersChecks() throws Exception {
        String phone = "13812345678", pwd = md5("abc12345"), imei = "861234567890123";
        assertEquals("N", call("mobileExistVerify", null, "loginName", phone).getString("isExist"));
        JSONObject sms = call("sendRegisterSms", null, "phone", phone, "smsType", "10");
        assertEquals(server.lastSms(phone), sms.getString("smsCode"));
        String wrong = sms.getString("smsCode").equals("000000") ? "111111" : "000000";
        assertEquals("002", call("register", null, "loginName", phone, "smsCode", wrong,
                "msgCode", sms.getString("msgCode"), "loginPwd", pwd, "IMEI", imei).getString("respCode"));
        assertEquals("000", call("register", null, "loginName", phone, "smsCode", sms.getString("smsCode"),
                "msgCode", sms.getString("msgCode"), "loginPwd", pwd, "IMEI", imei).getString("respCode"));
        assertEquals("Y", call("mobileExistVerify", null, "loginName", phone).getString("isExist"));

        assertEquals("001", call("loginCode", null, "loginName", "13900000001", "loginPwd", pwd, "IMEI", imei).getString("respCode"));
        assertEquals("002", call("loginCode", null, "loginName", phone, "loginPwd", md5("nope"), "IMEI", imei).getString("respCode"));
        JSONObject login = call("loginCode", null, "loginName", phone, "loginPwd", pwd, "IMEI", imei);
        assertEquals("000", login.getString("respCode"));
        assertNotNull(login.getJSONArray("newsInfo").getJSONObject(0).getString("news"));
        JSONObject info = call("queryMerInfo", login.getString("token"));
        assertEquals(phone, info.getString("phone"));
        assertEquals("-1", info.getString("authenticationStatus"));
        assertEquals("008", call("queryMerInfo", "no-such-token").getString("respCode"));

        String other = "869999999999999";
        assertEquals("110", call("loginCode", null, "loginName", phone, "loginPwd", pwd, "IMEI", other).getString("respCode"));
        JSONObject check = call("sendLoginVerifySms", null, "phone", phone, "smsType", "90");
        assertEquals("000", call("verifyPhone", null, "phone", phone, "IMEI", other,
                "smsCode", check.getString("smsCode"), "msgCode", check.getString("msgCode")).getString("respCode"));
        assertEquals("000", call("loginCode", null, "loginName", phone, "loginPwd", pwd, "IMEI", other).getString("respCode"));
        assertEquals("008", call("queryMerInfo", login.getString("token")).getString("respCode"));

        server.state.account(phone).cancelTime = "2030-01-01";
        assertEquals("2030-01-01", call("loginCode", null, "loginName", phone, "loginPwd", pwd, "IMEI", imei).getString("cancelTime"));
        assertEquals("000", call("revokeCancelPhone", null, "loginName", phone).getString("respCode"));
        server.state.account(phone).faceCheck = true;
        assertEquals("120", call("loginCode", null, "loginName", phone, "loginPwd", pwd, "IMEI", imei).getString("respCode"));
        server.state.account(phone).closed = true;
        assertEquals("130", call("loginCode", null, "loginName", phone, "loginPwd", pwd, "IMEI", imei).getString("respCode"));
    }
}
