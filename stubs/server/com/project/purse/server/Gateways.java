// Stand-in for the card SDKs' acquirer gateways (billing), on the stand-in server's port: com.vellevan's trade
// gateway (NFCTool url(2), "/": 0200 messages with a MAC) and account gateway (url(1), "/gate": T001-T006 with a
// sign), and com.taltavik.fuyu's /fusionPosp/interface/mpos/ trade (the encrypted envelope), photoUpload and
// collectLog. Each checks what it receives (a well-formed message, the fields present, the MAC or signature
// present), keeps it, and refuses: none pays. It holds none of the keys the SDKs hide, so a MAC or signature
// that is present cannot be verified and is refused too. The card acquirer behind the server's storage page
// (cardPayment) refuses too, unless a test's own call to approveNextPayment() approves the next payment.
package com.project.purse.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each registered server gets its own Gateways instance, found again through of(), whose serve
 * method parses the body with read, hands it and the request headers to one static handler,
 * records the path, request and reply in received, and answers 200 with the reply's JSON, or 404
 * with no body when no handler applies (as for any path under the root context other than "/"
 * itself) or when a handler throws; the approval flag, unlike received, is static and so shared by
 * every server.
 */
public final class Gateways {
    private static final Map<StubServer, Gateways> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private static final String[][] CARD_TRADE = {{"customerID", ".+"}, {"accNo", "\\d{12,19}"},
            {"subTransType", "000000|310000"}, {"sendSeqId", "\\d{6}"}, {"sendDate", "\\d{8}"}, {"sendTime", "\\d{6}"},
            {"CardExp", "\\d{4}"}, {"CardSerNo", "\\d{0,3}"}, {"Track2", "\\d{12,19}D\\d{4}\\d*"},
            {"PinInput", "071|072"}, {"ICData", "([0-9A-F]{2})+"}, {"netCodeEnable", "[01]"}};
    private static final String[][] QUERY = {{"customerID", ".+"}, {"subTransType", "310000"}, {"sendSeqId", "\\d{6}"},
            {"sendDate", "\\d{8}"}, {"sendTime", "\\d{6}"}, {"TradeInfo", "\\d+"}};
    private static final Map<String, String> ACCOUNT = new HashMap<>();
    private static final AtomicBoolean APPROVE_NEXT = new AtomicBoolean(false);

    static {
        ACCOUNT.put("T001", "agentId userId name cardNo phoneNo certId provinceId cityId creditRate debitRate dfRate"
                + " imageData1 imageData2 imageData3 imageData4");
        ACCOUNT.put("T002", "agentId userId cardNo phoneNo");
        ACCOUNT.put("T003", "agentId userId creditRate debitRate dfRate");
        ACCOUNT.put("T005", "userId remark sendDate sendTime sendSeqId imageData");
        ACCOUNT.put("T006", "userId");
    }

    /** Every message received, oldest first: {"path", "request" (null when not well-formed), "reply"}. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();

    static void register(StubServer server, HttpServer http) {
        Gateways g = new Gateways();
        BY_SERVER.put(server, g);
        http.createContext("/", ex -> g.serve(ex, "/".equals(ex.getRequestURI().getPath()) ? Gateways::trade : null));
        http.createContext("/gate", ex -> g.serve(ex, Gateways::account));
        http.createContext("/fusionPosp/interface/mpos/trade", ex -> g.serve(ex, Gateways::envelope));
        http.createContext("/fusionPosp/interface/mpos/photoUpload", ex -> g.serve(ex, Gateways::photo));
        http.createContext("/fusionPosp/interface/mpos/collectLog", ex -> g.serve(ex, Gateways::collectLog));
    }

    public static Gateways of(StubServer server) {
        return BY_SERVER.get(server);
    }

    /** Test hook: the card acquirer approves the next card payment of the storage page. */
    public static void approveNextPayment() {
        APPROVE_NEXT.set(true);
    }

    /** The card acquirer's answer to a card payment of the storage page: approved only after approveNextPayment(). */
    static boolean cardPayment() {
        return APPROVE_NEXT.getAndSet(false);
    }

    /** Pay (000000) / balance (310000) with a card (pscm 00), pay result (XF) and trade list (JY). */
    private static JSONObject trade(JSONObject q, Headers h) {
        if (q == null) return reply("30", "respInfo", "报文格式错误");
        String pscm = q.getString("pscm");
        if (!"0200".equals(q.getString("TransType")) || !Arrays.asList("00", "XF", "JY").contains(pscm)) {
            return reply("12", "respInfo", "无效交易");
        }
        String bad = bad(q, "00".equals(pscm) ? CARD_TRADE : QUERY);
        if (bad == null && "000000".equals(q.getString("subTransType")) && "00".equals(pscm)) {
            bad = bad(q, new String[][]{{"transAmt", "\\d{12}"}});
        }
        if (bad == null && "071".equals(q.getString("PinInput"))) bad = bad(q, new String[][]{{"PinPwd", "[0-9A-F]{16}"}});
        if (bad == null && "1".equals(q.getString("netCodeEnable"))) bad = bad(q, new String[][]{{"netCode", ".+"}});
        if (bad != null) return reply("30", "respInfo", "字段错误: " + bad);
        return reply("A0", "respInfo", empty(q.getString("mac")) ? "缺少MAC" : "MAC校验错");
    }

    /** Open account, bind card, rates, upload and get signature. */
    private static JSONObject account(JSONObject q, Headers h) {
        if (q == null) return reply("30", "respMsg", "报文格式错误");
        String fields = ACCOUNT.get(q.getString("transType"));
        if (fields == null || !"pos".equals(q.getString("from"))) return reply("12", "respMsg", "无效交易");
        for (String f : fields.split(" ")) {
            if (empty(q.getString(f))) return reply("30", "respMsg", "参数不全: " + f);
        }
        return reply("A0", "respMsg", String.valueOf(q.getString("sign")).matches("[0-9a-f]{32}") ? "签名错误" : "缺少签名");
    }

    /** The envelope {encryptData, randomKey, orgCode, signData, source}: randomKey is sealed for a key not here. */
    private static JSONObject envelope(JSONObject q, Headers h) {
        String missing = missing(q, "encryptData", "randomKey", "orgCode", "signData", "source");
        return missing != null ? code(40001, "缺少参数 " + missing) : code(40003, "验签失败");
    }

    private static JSONObject photo(JSONObject q, Headers h) {
        if (q == null || q.getJSONObject("files") == null || q.getJSONObject("files").isEmpty()) {
            return code(40001, "没有收到照片");
        }
        return missing(q, "sign") != null ? code(40001, "缺少参数 sign") : code(40003, "验签失败");
    }

    private static JSONObject collectLog(JSONObject q, Headers h) {
        if (!"1".equals(h.getFirst("zlcf-umark"))) return code(40001, "缺少请求头 zlcf-umark");
        String missing = missing(q, "busCode", "orgCode", "logType", "sign");
        return missing != null ? code(40001, "缺少参数 " + missing) : code(40003, "验签失败");
    }

    private static String bad(JSONObject q, String[][] fields) {
        for (String[] f : fields) {
            if (q.getString(f[0]) == null || !q.getString(f[0]).matches(f[1])) return f[0];
        }
        return null;
    }

    private static String missing(JSONObject q, String... fields) {
        for (String f : fields) {
            if (q == null || empty(q.getString(f))) return f;
        }
        return null;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject reply(String respCode, String msgField, String msg) {
        JSONObject r = new JSONObject(true);
        r.put("respCode", respCode);
        r.put(msgField, msg);
        return r;
    }

    private static JSONObject code(int code, String msg) {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    private void serve(HttpExchange ex, BiFunction<JSONObject, Headers, JSONObject> gateway) throws IOException {
        byte[] out = new byte[0];
        try {
            JSONObject q = read(ex);
            JSONObject reply = gateway == null ? null : gateway.apply(q, ex.getRequestHeaders());
            if (reply != null) {
                JSONObject entry = new JSONObject(true);
                entry.put("path", ex.getRequestURI().getPath());
                entry.put("request", q);
                entry.put("reply", reply);
                received.add(entry);
                out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(out.length == 0 ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The body as fields: JSON, a form, or multipart (text parts as fields, file parts' sizes under "files"); null if not well-formed. */
    private static JSONObject read(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        try {
            if (type.startsWith("application/json")) return JSON.parseObject(text);
            if (type.startsWith("multipart/")) {
                JSONObject q = new JSONObject(true);
                String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
                JSONObject files = new JSONObject(true);
                for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                    int split = part.indexOf("\r\n\r\n");
                    Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
                    if (!name.find()) continue;
                    String data = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
                    if (part.substring(0, split).contains("filename=")) {
                        files.put(name.group(1), data.length());
                    } else {
                        q.put(name.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    }
                }
                q.put("files", files);
                return q;
            }
            return StubServer.form(text);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
