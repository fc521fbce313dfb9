/*
 * Runs HttpUtil's form, JSON, upload, download and encrypted calls, and HttpCollectLog's log post,
 * against the local test server's gateways. Each test checks both what the callback received and
 * what the gateway recorded. Callbacks write their outcome into the one-slot box, and reply()
 * polls until that slot is filled, so each test waits for the asynchronous call before it asserts.
 * lastSent() reads the newest message the gateway recorded.
 */
package com.taltavik.fuyu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.project.purse.AppTestBase;
import com.project.purse.server.Gateways;
import com.project.purse.server.ServerState;
import com.taltavik.fuyu.http.CallBackUtil;
import com.taltavik.fuyu.http.EncryptionCallBackUtil;
import com.taltavik.fuyu.http.HttpCollectLog;
import com.taltavik.fuyu.http.HttpUrl;
import com.taltavik.fuyu.http.HttpUtil;
import com.taltavik.fuyu.model.CollectLogBean;
import com.taltavik.fuyu.utils.AESUtil;
import com.taltavik.fuyu.utils.MD5Utils;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** HttpUtil's calls and the SDK's gateway calls, against the gateways on the stand-in server. */
public class HttpGatewayTest extends AppTestBase {
    /**
     * Filled by callbacks on another thread. JUnit makes a new instance for each test, so the slot
     * starts null every time.
     */
    private final Object[] box = new Object[1];

    /** The address's path on the stand-in server: no address written in the code is called. */
    private static String local(String url) {
        // Keeps only the path and drops the host, port and any query. Applied to its own output,
        // it gives the same address back.
        return "http://127.0.0.1:" + server.port() + URI.create(url).getPath();
    }

    private static JSONObject lastSent() {
        List<JSONObject> received = Gateways.of(server).received;
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }

    private CallBackUtil.CallBackString text() {
        return new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int code, String errorMessage) {
                // Failures are written as text too, so a failing assertion shows their code and
                // message.
                box[0] = "failed " + code + " " + errorMessage;
            }

            @Override
            public void onResponse(String response) {
                box[0] = response;
            }
        };
    }

    private Object reply() {
        waitFor("the reply", () -> box[0] != null);
        return box[0];
    }

    @Test
    public void postSendsAForm() {
        Map<String, String> form = new HashMap<>();
        form.put("busCode", "8001");
        form.put("orgCode", "9999");
        form.put("logType", "2");
        Map<String, String> head = new HashMap<>();
        head.put("zlcf-umark", "1");
        HttpUtil.post(local(HttpUrl.SEND_COLLECTLOG), form, head, text());
        // The form has no sign field, so the gateway refuses it with 40001. The refusal arrives
        // through onResponse as the raw body, not through onFailure.
        assertEquals("{\"code\":40001,\"msg\":\"缺少参数 sign\"}", reply());
    }

    @Test
    public void postJsonSendsJson() {
        HttpUtil.postJson(local(HttpUtil.BASE_URL), "{\"orderCode\":\"A1\"}", text());
        assertEquals("{\"code\":40001,\"msg\":\"缺少参数 encryptData\"}", reply());
        assertEquals("A1", lastSent().getJSONObject("request").getString("orderCode"));
    }

    @Test
    public void uploadSendsTheFile() throws Exception {
        File photo = new File(app().getCacheDir(), "sign.png");
        Files.write(photo.toPath(), ServerState.png(0xFF336699));
        HttpUtil.uploadFile(local(HttpUtil.BASE_URL_PHOTO), photo, HttpUtil.FILE_TYPE_IMAGE, "photo", text());
        assertEquals("{\"code\":40001,\"msg\":\"缺少参数 sign\"}", reply());
        // The gateway records each uploaded part's size under its form field name, here photo.
        assertEquals(photo.length(), lastSent().getJSONObject("request").getJSONObject("files").getLongValue("photo"));
    }

    @Test
    public void downloadSavesTheBody() throws Exception {
        byte[] png = ServerState.png(0xFF993366);
        String id;
        // The server's state is shared with its request threads, so it is changed only under its
        // lock. storeImage returns the id that the download path names.
        synchronized (server.state) {
            id = server.state.storeImage(png, "seal.png");
        }
        File dir = app().getCacheDir();
        HttpUtil.downloadFile("http://127.0.0.1:" + server.port() + "/flypayfx/getImage/" + id,
                new CallBackUtil.CallBackFile(dir.getPath(), "seal.png") {
                    @Override
                    public void onFailure(int code, String errorMessage) {
                        box[0] = "failed " + code;
                    }

                    @Override
                    public void onResponse(File file) {
                        box[0] = file;
                    }
                });
        assertEquals(new File(dir, "seal.png"), reply());
        assertArrayEquals(png, Files.readAllBytes(new File(dir, "seal.png").toPath()));
    }

    @Test
    public void encryptedPostIsBuiltAndRefused() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("orderCode", "A1");
        params.put("amount", "100");
        HttpUtil.postJsonEncryption(local(HttpUtil.BASE_URL), params, new EncryptionCallBackUtil<String>() {
            @Override
            public void onSuccess(String response) {
                box[0] = "paid " + response;
            }

            @Override
            public void onError(int errorCode, String msg) {
                box[0] = errorCode + " " + msg;
            }
        });
        // The gateway's signature check fails, and the SDK passes that code and message to
        // onError, not onSuccess.
        assertEquals("40003 验签失败", reply());
        JSONObject sent = lastSent().getJSONObject("request");
        assertEquals("A0000001", sent.getString("orgCode"));
        assertEquals("AGENT", sent.getString("source"));
        // The sign is the MD5 of the parameters joined as key=value in ascending key order, with
        // md5key appended last, so amount comes before orderCode.
        assertEquals(MD5Utils.sign("amount=100&orderCode=A1&md5key=YOUR_MD5_KEY"), sent.getString("signData"));
        // encryptData is the parameters as JSON, AES-encrypted under the key string given here;
        // decrypting it gives the order code back.
        byte[] plain = AESUtil.decryptAES(sent.getString("encryptData").getBytes(), "YOUR_AES_KEY_16B".getBytes(), true, "utf-8");
        assertEquals("A1", new org.json.JSONObject(new String(plain, "UTF-8")).getString("orderCode"));
        assertEquals(256, Base64.getDecoder().decode(sent.getString("randomKey")).length);
    }

    @Test
    public void collectLogIsPostedAndRefusedForItsMissingSign() {
        // SEND_COLLECTLOG is static, so this redirect stays for later tests in the JVM.
        // postSendsAForm still works after it, because local() of a local address is unchanged.
        HttpUrl.SEND_COLLECTLOG = local(HttpUrl.SEND_COLLECTLOG);
        JSONObject before = lastSent();
        CollectLogBean bean = new CollectLogBean();
        bean.setOrderCode("O1");
        bean.setLogType("2");
        HttpCollectLog.sendCollectLog(bean);
        // sendCollectLog returns before the post is made, so the test waits until the newest
        // recorded message is a different object from the one seen before.
        waitFor("the log", () -> lastSent() != before);
        JSONObject sent = lastSent();
        assertEquals("O1", sent.getJSONObject("request").getString("orderCode"));
        assertEquals("8001", sent.getJSONObject("request").getString("busCode"));
        // the SDK's RSA signing key is a placeholder, so the sign is empty
        assertEquals("缺少参数 sign", sent.getJSONObject("reply").getString("msg"));
    }
}
