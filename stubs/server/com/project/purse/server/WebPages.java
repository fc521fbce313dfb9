// Stand-in for the app's server: the two web pages that sell, plain HTML built from ServerState. The
// member page lists the membership levels, the points mall its goods and the account's points; each button calls
// the page bridge "pay" of XYKtActivity_new, which opens BuyAgentActivity / BuyAgentShopActivity. The pages whose
// forms change what the app's entries wait for (forms): real name, 宝贝信用, the shop and its goods, the cards for the
// pay code.
package com.project.purse.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;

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
        page(server, http, web + "/derivative/home/member/member.html", "会员", (a, q) -> {
            StringBuilder b = new StringBuilder();
            for (JSONObject level : st.memberships) {
                b.append("<div><h3>").append(level.getString("name")).append("</h3><p>").append(level.getString("money"))
                        .append("元</p><button onclick=\"pay.buyAgent('").append(level.getString("money")).append("','")
                        .append(level.getString("agentType")).append("')\">开通</button></div>");
            }
            return b.toString();
        }, null);
        page(server, http, web + "/derivative/selfcenter/shop/jf_shop.html", "积分商城", (a, q) -> {
            StringBuilder b = new StringBuilder("<p>可用积分：" + a.flags.get("avlPoint") + "</p>");
            for (JSONObject g : st.pointGoods) {
                b.append("<div><h3>").append(g.getString("name")).append("</h3><p>").append(g.getString("money"))
                        .append("元+").append(g.getString("point")).append("积分</p><button onclick=\"pay.buyAgentShop('");
                for (String key : new String[]{"agentType", "money", "moneys", "exId", "point", "name"}) {
                    b.append(g.getString(key)).append("','");
                }
                b.append(a.phone).append("')\">兑换</button></div>");
            }
            return b.toString();
        }, null);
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

    /** A page's answer from the account and the URL's and form's fields. */
    private interface Form {
        String answer(Account a, JSONObject fields) throws Exception;
    }

    static void forms(StubServer server, HttpServer http) {
        ServerState st = server.state;
        String web = "/flypay2/flypay/html", auth = web + "/derivative/smrz/auth/auth.html";
        Form authForm = (a, q) -> "1".equals(a.authStatus) ? "<p>您已通过实名认证</p>" : form(auth, "token", a.token,
                "<p>真实姓名 <input name=\"realName\"></p><p>身份证号 <input name=\"idNo\"></p>", "提交");
        // the app's next check opens its face check, which passes or fails the account (/createCreditNew)
        page(server, http, auth, "实名认证", authForm, (a, q) -> {
            String name = field(q, "realName"), idNo = field(q, "idNo").toUpperCase();
            if ("1".equals(a.authStatus)) return "<p>您已通过实名认证</p>";
            if (name.isEmpty()) return "<p>请输入真实姓名</p>" + authForm.answer(a, q);
            if (!idNo.matches("\\d{17}[\\dX]")) return "<p>请输入正确的身份证号</p>" + authForm.answer(a, q);
            a.realName = name;
            a.idNo = idNo;
            a.authStatus = "2";
            a.authReasons = "";
            return "<p>实名信息已提交，请返回完成人脸识别认证</p>";
        });
        String credit = web + "/derivative/selfcenter/credit_rating/creditRating.html";
        page(server, http, credit, "宝贝信用", (a, q) -> "1".equals(a.flags.get("creditRatingType")) ? "<p>您已开通宝贝信用</p>"
                : "<p>开通宝贝信用后可使用付款码、我的二维码与店铺收款</p>" + form(credit, "token", a.token, "", "开通"), (a, q) -> {
            if (!"1".equals(a.authStatus)) return "<p>请先完成实名认证</p>";
            a.flags.put("creditRatingType", "1");
            return "<p>宝贝信用开通成功</p>";
        });
        String shop = web + "/derivative/smrz/licensekb/licensekb.html";
        Form shopForm = (a, q) -> "1".equals(a.flags.get("merkbStatus")) ? "<p>您的店铺已开通</p>"
                : form(shop, "token", a.token, "<p>店铺名称 <input name=\"merkbName\"></p>", "开通店铺");
        page(server, http, shop, "开通店铺", shopForm, (a, q) -> {
            String name = field(q, "merkbName");
            if ("1".equals(a.flags.get("merkbStatus"))) return "<p>您的店铺已开通</p>";
            if (name.isEmpty() || name.length() > 20) return "<p>请输入1至20个字的店铺名称</p>" + shopForm.answer(a, q);
            FriendShopEndpoints.openShop(st, a, name);
            return "<p>店铺开通成功</p>";
        });
        // a good for the account's own shop (merkbId), on sale at once: the stand-in has no operator review
        String addGoods = web + "/derivative/addgood/addgoods.html";
        Form goodForm = (a, q) -> ownShop(st, a, q.getString("merkbId")) == null ? "<p>请先开通店铺</p>"
                : form(addGoods + "?merkbId=" + q.getString("merkbId"), "token", a.token, "<p>商品名称 <input name=\"goodName\">"
                + "</p><p>单价（元） <input name=\"goodAmt\"></p><p>商品描述 <input name=\"goodDescribe\"></p><p>规格 "
                + "<input name=\"goodNorms\"></p>", "添加商品");
        page(server, http, addGoods, "添加商品", goodForm, (a, q) -> {
            FriendShopEndpoints.Shop own = ownShop(st, a, q.getString("merkbId"));
            String name = field(q, "goodName"), price = field(q, "goodAmt");
            if (own == null) return goodForm.answer(a, q);
            if (name.isEmpty()) return "<p>请输入商品名称</p>" + goodForm.answer(a, q);
            if (!price.matches("\\d+(\\.\\d{1,2})?") || new BigDecimal(price).signum() <= 0) {
                return "<p>请输入大于0、最多两位小数的单价</p>" + goodForm.answer(a, q);
            }
            FriendShopEndpoints.Good good = FriendShopEndpoints.addGood(st, own, name, price);
            good.describe = field(q, "goodDescribe");
            good.norms = field(q, "goodNorms");
            return "<p>商品添加成功</p>";
        });
        // a good of the account's own shops (goodId): taken off sale (type 0) or put back on sale (type 1)
        String goodUp = web + "/derivative/goodup/goodsup.html";
        Form goodPage = (a, q) -> {
            FriendShopEndpoints.Good g = good(a, q.getString("goodId"));
            if (g == null) return "<p>商品不存在</p>";
            String on = "1".equals(g.type) ? "0" : "0".equals(g.type) ? "1" : null;
            return "<h3>" + g.name + "</h3><p>" + Account.yuan(g.price) + "元</p><p>" + ("1".equals(g.type) ? "已上架"
                    : "0".equals(g.type) ? "已下架" : "审核中") + "</p>" + (on == null ? "" : form(goodUp + "?goodId="
                    + g.goodId + "&type=" + on, "token", a.token, "", "0".equals(on) ? "下架" : "上架"));
        };
        page(server, http, goodUp, "商品管理", goodPage, (a, q) -> {
            FriendShopEndpoints.Good g = good(a, q.getString("goodId"));
            if (g != null && g.type.matches("[01]") && field(q, "type").matches("[01]")) g.type = q.getString("type");
            return goodPage.answer(a, q);
        });
        // the openCardUrl of the pay code's reply 111 (CodePayEndpoints): the cards of the account that holds the card
        String card = web + "/unionpay/openCard.html";
        Form cardList = (a, q) -> {
            StringBuilder b = new StringBuilder();
            for (JSONObject c : cards(server, a)) {
                String no = c.getString("cardNo");
                b.append("<div><h3>").append(c.getString("openBankName")).append(" 尾号").append(no.substring(no.length() - 4))
                        .append("</h3>").append("1".equals(c.getString("upOpen")) ? "<p>已开通</p>"
                                : form(card, "cardId", c.getString("cardId"), "", "开通")).append("</div>");
            }
            return b.length() == 0 ? "<p>暂无银行卡</p>" : b.toString();
        };
        page(server, http, card, "银联绑卡", cardList, (a, q) -> {
            JSONObject open = null;
            for (JSONObject c : a.cards) {
                if (c.getString("cardId").equals(q.getString("cardId"))) open = c;
            }
            if (open == null) {   // the settlement card of the profile becomes one of the account's cards
                open = new JSONObject(true);
                for (JSONObject c : cards(server, a)) {
                    if (c.getString("cardId").equals(q.getString("cardId"))) open.putAll(c);
                }
                open.remove("isSettlmentCard");
                open.remove("isMinTran");
                a.cards.add(open);
            }
            open.put("upOpen", "1");
            return "<p>银联付款已开通</p>" + cardList.answer(a, q);
        });
    }

    /** The field's value, trimmed; empty when it is not there. */
    private static String field(JSONObject q, String key) {
        return q.getString(key) == null ? "" : q.getString(key).trim();
    }

    /** The shop of that merkbId if the account owns it, or null. */
    private static FriendShopEndpoints.Shop ownShop(ServerState st, Account a, String merkbId) {
        FriendShopEndpoints.Shop s = FriendShopEndpoints.shop(st, merkbId);
        return s != null && s.owner == a ? s : null;
    }

    /** The good of that goodId in one of the account's shops, or null. */
    private static FriendShopEndpoints.Good good(Account a, String goodId) {
        for (FriendShopEndpoints.Shop s : a.social.shops) {
            for (FriendShopEndpoints.Good g : s.goods) {
                if (g.goodId.equals(goodId)) return g;
            }
        }
        return null;
    }

    /** A page, with forms that post back to it where submit is given: GET shows page, POST submit's answer; the
     *  account is that of the token the URL carries (the app's UrlConstants_html parameters), or the one that holds
     *  the card (cardId). */
    private static void page(StubServer server, HttpServer http, String path, String title, Form page, Form submit) {
        ServerState st = server.state;
        http.createContext(path, ex -> {
            boolean post = "POST".equals(ex.getRequestMethod());
            JSONObject q = StubServer.form(ex.getRequestURI().getRawQuery());
            if (post) q.putAll(StubServer.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String html;
            synchronized (st) {
                try {
                    Account a = st.byToken(q.getString("token"));
                    for (Account h : st.accounts.values()) {
                        if (q.containsKey("cardId") && cards(server, h).stream()
                                .anyMatch(c -> c.getString("cardId").equals(q.getString("cardId")))) a = h;
                    }
                    html = a == null ? "<p>登录已失效，请重新登录</p>" : (post && submit != null ? submit : page).answer(a, q);
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
            StubServer.html(ex, 200, title, html);
        });
    }

    /** A form that posts its hidden field and its inputs to the page. */
    private static String form(String page, String key, String value, String inputs, String button) {
        return "<form method=\"post\" action=\"" + page + "\"><input type=\"hidden\" name=\"" + key + "\" value=\""
                + value + "\">" + inputs + "<button type=\"submit\">" + button + "</button></form>";
    }

    /** The account's cards as /queryMerTransCard lists them. */
    private static List<JSONObject> cards(StubServer server, Account a) throws Exception {
        JSONObject all = new JSONObject();
        all.put("cardType", "");
        return server.endpoint("queryMerTransCard").handle(all, a).getJSONArray("ordersInfo").toJavaList(JSONObject.class);
    }
}
