/*
 * Checks the HTTP helpers against a real local HttpServer. Each test sets the reply text, calls
 * HttpUtil, and waits for the callback by polling while it runs Robolectric's main looper. The
 * server records the raw query of the last request, so the test can check how parameters were
 * encoded. One test exercises the RSA and SHA-256 pieces used on encrypted replies directly,
 * without the network.
 */
package com.taltavik.fuyu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.taltavik.fuyu.http.CallBackUtil;
import com.taltavik.fuyu.http.EncryptionCallBackUtil;
import com.taltavik.fuyu.http.HttpUtil;
import com.taltavik.fuyu.utils.EncryptUtil;
import com.taltavik.fuyu.utils.RSA;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpEnvelopeTest {

    private HttpServer server;
    private String base;
    /**
     * volatile because the handler reads reply and writes lastQuery on the server's thread, while
     * the test thread does the reverse.
     */
    private volatile String reply = "{}";
    private volatile String lastQuery;
    /**
     * A single slot, filled by the callbacks from collect and polled by await.
     */
    private final String[] result = new String[1];

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            lastQuery = ex.getRequestURI().getRawQuery();
            byte[] out = reply.getBytes("UTF-8");
            // The declared length is the UTF-8 byte count, so non-ASCII replies are framed
            // correctly.
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void await(Object[] box) throws Exception {
        // Polls at most 250 rounds of 20 ms, about five seconds, running pending main-looper tasks
        // each round so that posted callbacks are delivered. It returns even if the box stays
        // empty, leaving the assertion to report the failure.
        for (int i = 0; i < 250 && box[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private EncryptionCallBackUtil<String> collect() {
        return new EncryptionCallBackUtil<String>() {
            @Override
            public void onSuccess(String response) {
                result[0] = "ok:" + response;
            }

            @Override
            public void onError(int errorCode, String msg) {
                result[0] = errorCode + ":" + msg;
            }
        };
    }

    @Test
    public void replyThatCannotBeOpenedIsRejected() throws Exception {
        // The reply carries the success code but a randomKey and encryptData that cannot be
        // opened, so it must end in onError with -1 rather than in onSuccess.
        reply = "{\"code\":10000,\"msg\":\"ok\",\"signData\":\"x\",\"orgCode\":\"A0000001\",\"randomKey\":\"AAAA\",\"encryptData\":\"AAAA\"}";
        HttpUtil.postJsonEncryption(base + "/trade", new HashMap<String, String>(), collect());
        await(result);
        assertEquals("-1:解密异常", result[0]);
    }

    @Test
    public void signatureCheckPieces() throws Exception {
        // the reply's key is opened with the peer's public key, and its text checked by SHA-256
        KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Encrypting with the private key is the counterpart of decryptPublic, so the round trip
        // shows the helper opens text wrapped that way.
        c.init(Cipher.ENCRYPT_MODE, kp.getPrivate());
        String wrapped = Base64.getEncoder().encodeToString(c.doFinal("0123456789abcdef".getBytes()));
        String pub = Base64.getEncoder().encodeToString(kp.getPublic().getEncoded());
        assertEquals("0123456789abcdef", RSA.decryptPublic(wrapped, RSA.getPublicKey(pub)));
        // The expected hex is the standard SHA-256 digest of "abc", so shaEncrypt must return
        // lower-case hex of SHA-256.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", EncryptUtil.shaEncrypt("abc"));
    }

    @Test
    public void getPassesParamsAndDeliversBodyOnMainThread() throws Exception {
        reply = "hello";
        final Object[] box = new Object[1];
        Map<String, String> params = new HashMap<>();
        params.put("q", "a b");
        HttpUtil.get(base + "/x", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int code, String errorMessage) {
                box[0] = "fail " + code;
            }

            @Override
            public void onResponse(String response) {
                // Records whether onResponse ran on the main looper, together with the body.
                box[0] = (Looper.myLooper() == Looper.getMainLooper()) + ":" + response;
            }
        });
        await(box);
        assertEquals("true:hello", box[0]);
        // The space in "a b" is form-encoded as a plus sign in the query.
        assertEquals("q=a+b", lastQuery);
    }
}
