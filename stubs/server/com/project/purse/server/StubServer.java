// Stand-in for the app's server: a loopback HTTP server speaking the app's protocol (HttpRequest's DES
// "flypayContent" envelope, MultipartRequest uploads, GET getImage) and answering from ServerState.
package com.project.purse.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.project.purse.http.DESutil;
import com.project.purse.http.HttpRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final String ROOT = "/flypayfx/";

    public final ServerState state = new ServerState();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(ROOT, this::serve);
        http.setExecutor(pool);
        on("pageManage/picUpload", (q, a) -> {
            JSONArray files = q.getJSONArray("files");
            if (files == null || files.isEmpty()) return fail("001", "没有收到图片");
            JSONObject r = ok("上传成功");
            r.put("fileName", files.getString(files.size() - 1));
            return r;
        });
        LoginEndpoints.register(this);
        FaceAuthEndpoints.register(this);
        CodePayEndpoints.register(this);
        CodePayEndpoints.acquirerNotify(this, http);
        CodePayEndpoints.walletResult(this, http);
        CodePayEndpoints.storagePage(this, http);
        HomeEndpoints.register(this);
        SelfCenterEndpoints.register(this);
        FriendShopEndpoints.register(this);
        CardBillEndpoints.register(this);
        CardBillEndpoints.alipayNotify(this, http);
        WebPages.payResults(http);
        CardToolEndpoints.register(this, http);
        Gateways.register(this, http);
        WebPages.register(this, http);
        WebPages.forms(this, http);
        http.start();
    }

    /** Port 0 picks a free port; binds 127.0.0.1 only. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for UrlConstants.SERVER_IP. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + ROOT + "mobile";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String lastSms(String phone) {
        synchronized (state) {
            return state.lastSms(phone);
        }
    }

    /** Adds an endpoint: name is the path after /flypayfx/mobile/ (or after /flypayfx/ for other paths). */
    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** The endpoint registered under name, or null. */
    public Endpoint endpoint(String name) {
        return endpoints.get(name);
    }

    public static JSONObject ok(String desc) {
        return fail("000", desc);
    }

    public static JSONObject fail(String code, String desc) {
        JSONObject r = new JSONObject(true);
        r.put("respCode", code);
        r.put("respDesc", desc);
        return r;
    }

    public static JSONObject expired() {
        return fail("008", "登录已失效，请重新登录");
    }

    /** The app's envelope: {"flypayContent": DES(URL-encoded JSON)}. */
    public static String seal(String json) throws IOException {
        JSONObject o = new JSONObject();
        o.put("flypayContent", DESutil.EncryptAsDoNet(URLEncoder.encode(json, "utf-8"), HttpRequest.keys));
        return o.toJSONString();
    }

    public static String unseal(String envelope) throws IOException {
        String content = JSON.parseObject(envelope).getString("flypayContent");
        return URLDecoder.decode(DESutil.DecryptDoNet(content, HttpRequest.keys), "utf-8");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.startsWith(ROOT + "mobile/") ? ROOT.length() + 7 : ROOT.length());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = type != null && type.startsWith("multipart/");
            String out;
            synchronized (state) {
                if (name.startsWith("getImage/")) {
                    byte[] img = state.images.get(name.substring(9));
                    send(ex, img == null ? 404 : 200, img == null ? new byte[0] : img,
                            name.endsWith(".png") ? "image/png" : "image/jpeg");
                    return;
                }
                Endpoint endpoint = endpoints.get(name);
                if (endpoint == null) {
                    System.err.println("StubServer: no endpoint " + name);
                    send(ex, 404, new byte[0], "text/plain");
                    return;
                }
                JSONObject request = multipart ? multipart(body, type)
                        : JSON.parseObject(unseal(new String(body, StandardCharsets.UTF_8)));
                String token = ex.getRequestHeaders().getFirst("token");
                if (token != null && token.isEmpty()) token = null;  // MultipartRequest sends "" when logged out
                Account session = token == null ? null : state.byToken(token);
                JSONObject reply = token != null && session == null ? expired() : endpoint.handle(request, session);
                reply.putIfAbsent("respDesc", "");
                out = multipart ? reply.toJSONString() : seal(reply.toJSONString());
            }
            send(ex, 200, out.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new byte[0], "text/plain");
        }
    }

    /** Text parts become request fields; each file part is stored as an image, its field holds the id. */
    private JSONObject multipart(byte[] body, String type) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        JSONObject request = new JSONObject();
        JSONArray files = new JSONArray();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            byte[] data = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0))
                    .getBytes(StandardCharsets.ISO_8859_1);
            String fileName = attr(head, "filename");
            if (fileName == null) {
                request.put(attr(head, "name"), new String(data, StandardCharsets.UTF_8));
            } else {
                String id = state.storeImage(data, fileName);
                request.put(attr(head, "name"), id);
                files.add(id);
            }
        }
        request.put("files", files);
        return request;
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** a=1&b=2 (URL-encoded) as fields; a pair without '=' is left out, null text is empty. */
    static JSONObject form(String text) throws IOException {
        JSONObject q = new JSONObject(true);
        for (String kv : text == null ? new String[0] : text.split("&")) {
            String[] p = kv.split("=", 2);
            if (p.length == 2) q.put(URLDecoder.decode(p[0], "UTF-8"), URLDecoder.decode(p[1], "UTF-8"));
        }
        return q;
    }

    /** A plain HTML page (the pages the app's web views load). */
    static void html(HttpExchange ex, int status, String title, String body) throws IOException {
        send(ex, status, ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
