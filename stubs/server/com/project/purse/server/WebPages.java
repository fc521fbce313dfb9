// Stand-in for the app's server: the two web pages that sell, plain HTML built from ServerState. The
// member page lists the membership levels, the points mall its goods and the account's points; each button calls
// the page bridge "pay" of XYKtActivity_new, which opens BuyAgentActivity / BuyAgentShopActivity.
package com.project.purse.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.function.BiFunction;

final class WebPages {
    private WebPages() {
    }

    static void register(StubServer server, HttpServer http) {
        ServerState st = server.state;
        for (String m : new String[]{"25 VIP会员 99.00", "26 钻石会员 199.00"}) {
            String[] p = m.split(" ");
            JSONObject level = new JSONObject(true);
            level.put("agentType", p[0]);
            level.put("name", p[1]);
            level.put("money", p[2]);
            st.memberships.add(level);
        }
        JSONObject goods = new JSONObject(true);
        goods.put("exId", "E1");
        goods.put("agentType", "30");
        goods.put("name", "10元话费");
        goods.put("money", "9.00");
        goods.put("moneys", "10.00");
        goods.put("point", "100");
        st.pointGoods.add(goods);

        String web = "/flypay2/flypay/html";
        http.createContext(web + "/derivative/home/member/member.html", ex -> serve(st, ex, "会员", (s, a) -> {
            StringBuilder b = new StringBuilder();
            for (JSONObject level : s.memberships) {
                b.append("<div><h3>").append(level.getString("name")).append("</h3><p>").append(level.getString("money"))
                        .append("元</p><button onclick=\"pay.buyAgent('").append(level.getString("money")).append("','")
                        .append(level.getString("agentType")).append("')\">开通</button></div>");
            }
            return b.toString();
        }));
        http.createContext(web + "/derivative/selfcenter/shop/jf_shop.html", ex -> serve(st, ex, "积分商城", (s, a) -> {
            StringBuilder b = new StringBuilder("<p>可用积分：" + a.flags.get("avlPoint") + "</p>");
            for (JSONObject g : s.pointGoods) {
                b.append("<div><h3>").append(g.getString("name")).append("</h3><p>").append(g.getString("money"))
                        .append("元+").append(g.getString("point")).append("积分</p><button onclick=\"pay.buyAgentShop('");
                for (String key : new String[]{"agentType", "money", "moneys", "exId", "point", "name"}) {
                    b.append(g.getString(key)).append("','");
                }
                b.append(a.phone).append("')\">兑换</button></div>");
            }
            return b.toString();
        }));
    }

    /** The result pages BuyAgentActivity opens after a WeChat (payResult) or Alipay (payResult2) purchase: type 0
     *  paid, otherwise not, and why (reason). */
    static void payResults(HttpServer http) {
        for (String name : new String[]{"payResult.html", "payResult2.html"}) {
            http.createContext("/flypay/html/ceshi/pay/" + name, ex -> {
                JSONObject q = StubServer.form(ex.getRequestURI().getRawQuery());
                String reason = q.getString("reason") == null ? "" : q.getString("reason");
                StubServer.html(ex, 200, "支付结果", "0".equals(q.getString("type")) ? "<h2>支付成功</h2>"
                        : "<h2>支付未成功</h2><p>" + reason + "</p>");
            });
        }
    }

    /** The page of the account whose token the URL carries (the app's UrlConstants_html parameters). */
    private static void serve(ServerState st, HttpExchange ex, String title, BiFunction<ServerState, Account, String> body)
            throws IOException {
        String token = StubServer.form(ex.getRequestURI().getRawQuery()).getString("token");
        String html;
        synchronized (st) {
            Account a = token == null ? null : st.byToken(token);
            html = a == null ? "<p>登录已失效，请重新登录</p>" : body.apply(st, a);
        }
        StubServer.html(ex, 200, title, html);
    }
}
