// Stand-in for the server of com.bp.nfc's card tools, on the stand-in server's port under /flypayfx/cardtools/
// (the value of HttpClient2.SERVER_URL): login (ps=[account,password], answers the session token), then
// createRandom, getTemplate, capitalAssginSingle and capitalAssgin (GET "name?ps=[a,b,..]", the session token last;
// a failure is a text holding "_error"), answering from its state: accounts (a password, a fund balance, a session
// token, a main card), the cards it issued with their keys and balances,
// templates, and one-time randoms. An allocation is authorised by the account's main card: its number followed by
// the DesMac, with the key issued for that card, of the auth data (random + account + card no. or template id).
// service2/getbalance.htm is the soft-POS balance inquiry (a form POST): billing; it checks the request and
// refuses, as it reaches no card issuer.
package com.project.purse.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bp.nfc.b.AppSettings;
import com.bp.nfc.crypto.DesMac;
import com.project.purse.card.SimulatedCard;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps one instance for each StubServer. register creates it and of finds it again through a
 * weak-keyed map. Tests build the state directly with issueCard, openAccount and addTemplate and
 * read it back with balance and accountBalance. serve runs answer under the same instance lock, so
 * requests and setup never interleave. The ps list is split on commas with -1, so empty trailing
 * values still count toward the length checks. Every reply is HTTP 200 plain text, and a failure
 * shows only as the "_error" prefix. An allocation needs login, then a fresh createRandom, because
 * assign's callers remove each random on first use.
 */
public final class CardToolEndpoints {
    public static final String PATH = "/flypayfx/cardtools/";
    private static final Map<StubServer, CardToolEndpoints> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    public static class Acct {
        public long id, balance;
        public String password, token, mainCard;
        final Set<String> randoms = new HashSet<>();
    }

    static class Template {
        long acct;
        String name;
        Map<String, Long> amounts;
    }

    private final Map<Long, Acct> accounts = new LinkedHashMap<>();
    private final Map<String, byte[]> keys = new LinkedHashMap<>();
    private final Map<String, Long> balances = new LinkedHashMap<>();
    private final Map<Long, Template> templates = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** Every balance inquiry received, oldest first: {"request", "reply"}. */
    public final List<JSONObject> balanceQueries = new CopyOnWriteArrayList<>();

    static void register(StubServer server, HttpServer http) {
        CardToolEndpoints t = new CardToolEndpoints();
        BY_SERVER.put(server, t);
        http.createContext(PATH, t::serve);
    }

    public static CardToolEndpoints of(StubServer server) {
        return BY_SERVER.get(server);
    }

    /** Issues a card (16 digits) with a fresh key; the card holds the key too. */
    public synchronized SimulatedCard issueCard(String cardNo) {
        byte[] key = new byte[16];
        random.nextBytes(key);
        keys.put(cardNo, key);
        balances.put(cardNo, 0L);
        return new SimulatedCard(cardNo, key);
    }

    /** An account with funds (fen), a password, a session and an issued card as its main card. */
    public synchronized Acct openAccount(long balance, String mainCard) {
        Acct a = new Acct();
        a.id = 1001 + accounts.size();
        a.balance = balance;
        a.password = hex(3);
        a.token = hex(8);
        a.mainCard = mainCard;
        accounts.put(a.id, a);
        return a;
    }

    /** A template of the account: issued card no. -> fen; returns its id. */
    public synchronized long addTemplate(long acct, String name, Map<String, Long> amounts) {
        Template t = new Template();
        t.acct = acct;
        t.name = name;
        t.amounts = new LinkedHashMap<>(amounts);
        templates.put(templates.size() + 1L, t);
        return templates.size();
    }

    public synchronized long balance(String cardNo) {
        return balances.get(cardNo);
    }

    public synchronized long accountBalance(long acct) {
        return accounts.get(acct).balance;
    }

    private void serve(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(PATH.length());
        String q = ex.getRequestURI().getQuery();
        String out;
        if (name.equals("service2/getbalance.htm")) {
            out = balanceQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).toJSONString();
        } else if (q == null || !q.startsWith("ps=[") || !q.endsWith("]")) {
            out = "_error:参数格式错误";
        } else {
            synchronized (this) {
                out = answer(name, q.substring(4, q.length() - 1).split(",", -1));
            }
        }
        byte[] data = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private String answer(String name, String[] ps) {
        Acct a = null;
        if (name.equals("login")) {  // account, password
            for (Acct x : accounts.values()) {
                if (ps.length == 2 && String.valueOf(x.id).equals(ps[0]) && x.password.equals(ps[1])) a = x;
            }
            return a == null ? "_error:账户或密码错误" : JSON.toJSONString(a.token);
        }
        for (Acct x : accounts.values()) {
            if (x.token.equals(ps[ps.length - 1])) a = x;
        }
        if (a == null) return "_error:会话已失效";
        String acct = String.valueOf(a.id);
        switch (name) {
            case "createRandom": {
                String r = hex(4);
                a.randoms.add(r);
                return JSON.toJSONString(r);
            }
            case "getTemplate": {
                if (ps.length != 2 || !ps[0].equals(acct)) return "_error:账户与会话不符";
                JSONArray list = new JSONArray();
                for (Map.Entry<Long, Template> t : templates.entrySet()) {
                    if (t.getValue().acct != a.id) continue;
                    JSONObject o = new JSONObject(true);
                    o.put("id", t.getKey());
                    o.put("name", t.getValue().name);
                    list.add(o);
                }
                return list.toJSONString();
            }
            case "capitalAssginSingle": {  // acct, random, cardNo, fen, authMac, token
                if (ps.length != 6 || !ps[0].equals(acct)) return "_error:账户与会话不符";
                if (!a.randoms.remove(ps[1])) return "_error:随机数无效或已使用";
                if (!balances.containsKey(ps[2])) return "_error:卡号不存在: " + ps[2];
                if (!ps[3].matches("[1-9]\\d{0,9}")) return "_error:金额无效: " + ps[3];
                Map<String, Long> one = new LinkedHashMap<>();
                one.put(ps[2], Long.parseLong(ps[3]));
                return assign(a, ps[1] + acct + ps[2], ps[4], one, new JSONObject(true));
            }
            case "capitalAssgin": {  // acct, templateId, authMac, random, token
                if (ps.length != 5 || !ps[0].equals(acct)) return "_error:账户与会话不符";
                if (!a.randoms.remove(ps[3])) return "_error:随机数无效或已使用";
                Template t = ps[1].matches("\\d{1,9}") ? templates.get(Long.parseLong(ps[1])) : null;
                if (t == null || t.acct != a.id) return "_error:模板不存在: " + ps[1];
                JSONObject r = new JSONObject(true);
                r.put("templateId", Long.parseLong(ps[1]));
                r.put("name", t.name);
                return assign(a, ps[3] + acct + ps[1], ps[2], t.amounts, r);
            }
            default:
                return "_error:无此服务: " + name;
        }
    }

    /** Checks the main card's MAC over the auth data, then moves the amounts from the account to the cards. */
    private String assign(Acct a, String authText, String authMac, Map<String, Long> amounts, JSONObject r) {
        byte[] data = bytes(AppSettings.buildAuthData(authText));
        String expected = a.mainCard + hex(DesMac.macData(keys.get(a.mainCard), data));
        if (!expected.equalsIgnoreCase(authMac)) return "_error:主卡授权失败";
        long total = 0;
        for (long fen : amounts.values()) total += fen;
        if (total > a.balance) return "_error:账户余额不足";
        a.balance -= total;
        JSONArray cards = new JSONArray();
        for (Map.Entry<String, Long> e : amounts.entrySet()) {
            balances.put(e.getKey(), balances.get(e.getKey()) + e.getValue());
            JSONObject c = new JSONObject(true);
            c.put("cardNo", e.getKey());
            c.put("amount", e.getValue());
            c.put("balance", balances.get(e.getKey()));
            cards.add(c);
        }
        r.put("cards", cards);
        r.put("total", total);
        r.put("accountBalance", a.balance);
        return r.toJSONString();
    }

    /** A balance inquiry needs a bank (the card's issuer), which this stand-in does not reach: it is refused. */
    private JSONObject balanceQuery(String form) throws IOException {
        JSONObject q = StubServer.form(form);
        String track = q.getString("track");
        JSONObject r = new JSONObject(true);
        if (track == null || !track.matches("\\d{12,19}D\\d{4}\\d*")) {
            r.put("respCode", "30");
            r.put("respDesc", "字段错误: track");
        } else if (!String.valueOf(q.getString("data55")).matches("\\d{4}==\\d{0,3}==([0-9A-F]{2})+")) {
            r.put("respCode", "30");
            r.put("respDesc", "字段错误: data55");
        } else {
            String pan = track.substring(0, track.indexOf('D'));
            r.put("cardNo", pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4));
            boolean pin = q.getString("pin") != null && q.getString("pin").matches("\\d{4,12}");
            r.put("respCode", pin ? "91" : "55");
            r.put("respDesc", pin ? "发卡行无应答，无法查询余额" : "密码错误");
        }
        JSONObject entry = new JSONObject(true);
        entry.put("request", q);
        entry.put("reply", r);
        balanceQueries.add(entry);
        return r;
    }

    private String hex(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    private static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
