// Stand-in for the app's server: friends and shops — friendships and requests between accounts, the
// payment chat between friends, shops, goods and the orders of goods between friends (C2C).
package com.project.purse.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.project.purse.server.StubServer.fail;
import static com.project.purse.server.StubServer.ok;

public final class FriendShopEndpoints {
    private FriendShopEndpoints() {
    }

    /** One account's friends ("1" friends, "2" they asked me, "3" I asked them), shops and chat. */
    public static class Social {
        public final Map<Account, String> friends = new LinkedHashMap<>();
        public final List<Shop> shops = new ArrayList<>();
        public final List<Msg> chat = new ArrayList<>();
        public String isTran = "0", isShowTranType = "1";   // the merchant's last choice in the order dialog
    }

    public static class Shop {
        public final Account owner;
        public final String merkbId, name, logo;
        public String brief = "", shopStatus = "1", merkbStatus = "1", merMsg = "", kbOpenurl = "", channelClosed = "";
        public final List<Good> goods = new ArrayList<>();

        Shop(Account owner, String merkbId, String name, String logo) {
            this.owner = owner;
            this.merkbId = merkbId;
            this.name = name;
            this.logo = logo;
        }
    }

    public static class Good {
        public final String goodId, name, logo;
        public final long price;         // fen
        public String type = "1";        // 1 on sale, 3 in review, 0 taken down
        public String msg = "", describe = "", norms = "";

        Good(String goodId, String name, String logo, long price) {
            this.goodId = goodId;
            this.name = name;
            this.logo = logo;
            this.price = price;
        }
    }

    public static class Order {
        public final String chitchatTrand, orderType, createTime;   // orderType "receive" (payee asks) or "pay"
        public final Shop shop;
        public final Good good;
        public final Account payer, payee;
        public final int quantity;
        public final long price, amount;                            // fen
        public String status = "I", finishTime = "";                 // I waiting, S paid, F failed or cancelled
        public boolean progressing;                                  // a card payment is under way

        Order(String id, String orderType, Shop shop, Good good, Account payer, long price, int quantity) {
            chitchatTrand = id;
            this.orderType = orderType;
            this.shop = shop;
            this.good = good;
            this.payer = payer;
            this.payee = shop.owner;
            this.price = price;
            this.quantity = quantity;
            amount = price * quantity;
            createTime = now();
        }
    }

    /** A chat row of one account: type 0-3 the friend's side, 4-7 one's own (see FrinendMsgActivity). */
    public static class Msg {
        final String id;
        final Account friend;
        final Order order;
        final int type;
        final long time = System.currentTimeMillis();
        boolean read;

        Msg(String id, Account friend, Order order, int type, boolean read) {
            this.id = id;
            this.friend = friend;
            this.order = order;
            this.type = type;
            this.read = read;
        }
    }

    /** The orders, by chitchatTrand. */
    public static class Market {
        public final Map<String, Order> orders = new LinkedHashMap<>();
        private int seq;

        String id(String prefix) {
            return prefix + (1000 + ++seq);
        }
    }

    static void register(StubServer server) {
        ServerState st = server.state;

        on(server, "getFriendmsg", (q, a) -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<Account, String> e : a.social.friends.entrySet()) {
                if ("3".equals(e.getValue())) continue;
                Account f = e.getKey();
                JSONObject row = new JSONObject();
                row.put("friendId", f.merId);
                row.put("userid", a.merId);
                row.put("applyType", "2".equals(e.getValue()) ? 1 : f.closed || f.cancelTime != null ? 3 : 2);
                row.put("friendLogo", f.iconPath);
                row.put("friendName", name(f));
                row.put("applyPhone", f.phone);
                row.put("friendMsgNumber", a.social.chat.stream().filter(m -> m.friend == f && !m.read).count());
                row.put("applymerType", openShop(f) == null ? "0" : "1");
                list.add(row);
            }
            JSONObject r = ok("查询成功");
            r.put("friendList", list);
            return r;
        });

        on(server, "queryFriend", (q, a) -> {
            Account f = q.containsKey("friendId") ? byMerId(st, q.getString("friendId")) : st.account(q.getString("friendPhone"));
            if (f == null) return fail("001", "该用户不存在");
            if (f == a) return fail("002", "不能添加自己为好友");
            JSONObject r = ok("查询成功");
            r.put("friendId", f.merId);
            r.put("friendIdType", a.social.friends.getOrDefault(f, "0"));
            r.put("friendLogo", f.iconPath);
            r.put("friendName", name(f));
            r.put("friendNickName", f.nickName);
            r.put("friendPhone", f.phone);
            r.put("applymerType", openShop(f) == null ? "0" : "1");
            r.put("applyType", f.closed || f.cancelTime != null ? "3" : "2");
            Shop shop = openShop(f);
            if (shop != null) {
                shopInfo(server, r, shop, false);
                r.put("merkbName", shop.name);
            }
            return r;
        });

        on(server, "addFriend", (q, a) -> {
            Account f = byMerId(st, q.getString("friendId"));
            if (f == null) return fail("001", "该用户不存在");
            if (f == a) return fail("002", "不能添加自己为好友");
            String rel = a.social.friends.get(f);
            if ("1".equals(rel)) return fail("003", "对方已是您的好友");
            if ("3".equals(rel)) return fail("004", "已发送过申请，请等待对方验证");
            if ("2".equals(rel)) return fail("005", "对方已向您发出申请，请在好友列表中接受");
            a.social.friends.put(f, "3");
            f.social.friends.put(a, "2");
            sync(f);
            return ok("申请已发送");
        });

        on(server, "requestAddfriend", (q, a) -> {
            Account f = byMerId(st, q.getString("friendId"));
            if (f == null || !"2".equals(a.social.friends.get(f))) return fail("001", "没有该好友申请");
            if ("1".equals(q.getString("friendType"))) {
                a.social.friends.put(f, "1");
                f.social.friends.put(a, "1");
            } else {
                a.social.friends.remove(f);
                f.social.friends.remove(a);
            }
            sync(a);
            sync(f);
            return ok("处理成功");
        });

        on(server, "clearFriendmsg", (q, a) -> {
            Account f = byMerId(st, q.getString("friendId"));
            if (f == null) return fail("001", "该用户不存在");
            a.social.chat.removeIf(m -> m.friend == f);
            sync(a);
            return ok("已清除聊天记录");
        });

        on(server, "clearFriend", (q, a) -> {
            Account f = byMerId(st, q.getString("friendId"));
            if (f == null || !"1".equals(a.social.friends.get(f))) return fail("001", "对方不是您的好友");
            a.social.friends.remove(f);
            f.social.friends.remove(a);
            a.social.chat.removeIf(m -> m.friend == f);
            sync(a);
            sync(f);
            return ok("已删除好友");
        });

        on(server, "queryFriendchitchat", (q, a) -> {
            Account f = byMerId(st, q.getString("friendId"));
            if (f == null || !a.social.friends.containsKey(f)) return fail("001", "对方不是您的好友");
            List<Msg> all = new ArrayList<>();
            for (Msg m : a.social.chat) {
                if (m.friend == f) all.add(m);
            }
            int size = Math.max(1, q.getIntValue("pageSize"));
            int to = Math.max(0, all.size() - (Math.max(1, q.getIntValue("pageNum")) - 1) * size);
            JSONArray list = new JSONArray();
            for (Msg m : all.subList(Math.max(0, to - size), to)) {   // pages count back from the newest
                Order o = m.order;
                JSONObject row = new JSONObject();
                row.put("chitchatId", m.id);
                row.put("chitchatTrand", o.chitchatTrand);
                row.put("merkbLogo", url(server, o.shop.logo));
                row.put("merkbName", o.shop.name);
                row.put("merkbId", o.shop.merkbId);
                row.put("chitchatTrandType", String.valueOf(m.type));
                row.put("goodQuantity", String.valueOf(o.quantity));
                row.put("orderAmt", Account.yuan(o.amount));
                row.put("orderStatus", o.status);
                row.put("createDateTime", o.createTime);
                row.put("finishDateTimeS", o.finishTime);
                row.put("msgDateTime", String.valueOf(m.time));
                row.put("goodName", o.good.name);
                row.put("goodPhoto", url(server, o.good.logo));
                list.add(row);
            }
            all.forEach(m -> m.read = true);
            sync(a);
            Shop shop = openShop(f);
            JSONObject r = ok("查询成功");
            r.put("Chitchatlist", list);
            r.put("friendmerkbId", shop == null ? "" : shop.merkbId);
            r.put("chitchatlogo", f.iconPath);
            return r;
        });

        on(server, "getKbuserInfo", (q, a) -> {
            boolean visitor = "1".equals(q.getString("status"));
            String id = q.getString("merkbId");
            if (isEmpty(id) && !visitor && a.social.shops.isEmpty()) {   // the shop tab of an account without a shop
                JSONObject r = ok("未开通店铺");
                r.put("shopStatus", "0");
                r.put("merkbStatus", "-3");
                return r;
            }
            Shop shop = isEmpty(id) ? (visitor ? null : a.social.shops.get(0)) : shop(st, id);
            if (shop == null || visitor == (shop.owner == a)) return fail("001", "店铺不存在");   // visitors see others' shops
            JSONObject r = ok("查询成功");
            shopInfo(server, r, shop, !visitor);
            r.put("merName", shop.name);
            r.put("shopStatus", shop.shopStatus);
            r.put("merkbStatus", !visitor || "1".equals(shop.shopStatus) ? shop.merkbStatus : "-1");
            if (!visitor) {
                r.put("merMsg", shop.merMsg);
                r.put("kbOpenurl", shop.kbOpenurl);
                if (!shop.channelClosed.isEmpty()) r.put("channelClosed", shop.channelClosed);
            }
            return r;
        });

        on(server, "getKbgoodinfo", (q, a) -> {
            Shop shop = shop(st, q.getString("merkbId"));
            if (shop == null) return fail("001", "店铺不存在");
            List<Good> goods = goods(shop, shop.owner == a, null);
            int size = Math.max(1, q.getIntValue("pageSize")), from = (Math.max(1, q.getIntValue("pageNum")) - 1) * size;
            JSONObject r = ok("查询成功");
            r.put("goodList", goodList(server, goods.subList(Math.min(from, goods.size()), Math.min(from + size, goods.size()))));
            return r;
        });

        on(server, "getGoodsRecommend", (q, a) -> {
            Shop shop = shop(st, q.getString("merkbId"));
            if (shop == null) return fail("001", "店铺不存在");
            List<Good> goods = goods(shop, false, q.getString("goodId"));
            JSONObject r = ok("查询成功");
            r.put("goodList", goodList(server, goods.subList(0, Math.min(4, goods.size()))));
            r.put("isTran", a.social.isTran);
            r.put("isShowTranType", a.social.isShowTranType);
            return r;
        });

        on(server, "createkbTran", (q, a) -> {
            Shop shop = shop(st, q.getString("merkbId"));
            Good good = null;
            for (int i = 0; shop != null && i < shop.goods.size(); i++) {
                if (shop.goods.get(i).goodId.equals(q.getString("goodId"))) good = shop.goods.get(i);
            }
            if (good == null || !"1".equals(good.type)) return fail("001", "该商品已下架");
            int quantity = q.getIntValue("goodQuantity");
            if (quantity < 1 || quantity > 99) return fail("002", "商品数量须在1至99之间");
            boolean receive = "receive".equals(q.getString("orderType"));
            Account payer = receive ? byMerId(st, q.getString("friendId")) : a;
            if (receive != (shop.owner == a) || payer == null || !"1".equals(payer.social.friends.get(shop.owner))) {
                return fail("003", "对方不是您的好友");
            }
            long price = good.price;
            if (receive) {
                if (!"1".equals(a.flags.get("creditRatingType"))) return fail("0020", "收款前请先开通宝贝信用");
                price = fen(q.getString("goodAmt"));
                if (price != good.price && (price < 10000 || price > 10000000)) return fail("004", "商品单价须在100元至10万元之间");
                if (!isEmpty(q.getString("isTran"))) a.social.isTran = q.getString("isTran");
                if (!isEmpty(q.getString("isShowTranType"))) a.social.isShowTranType = q.getString("isShowTranType");
            }
            Order o = new Order(st.market.id("T"), receive ? "receive" : "pay", shop, good, payer, price, quantity);
            st.market.orders.put(o.chitchatTrand, o);
            if (receive) {
                say(st, a, payer, o, 5, true);
                say(st, payer, a, o, 1, false);
            }
            JSONObject r = ok("下单成功");
            r.put("chitchatTrand", o.chitchatTrand);
            r.put("type", !receive && o.amount >= 100000 ? "1" : "0");   // from 1000 yuan the payer names the payee first
            return r;
        });

        on(server, "queryTrand", (q, a) -> {
            Order o = st.market.orders.get(q.getString("chitchatTrand"));
            if (o == null || (o.payer != a && o.payee != a)) return fail("001", "订单不存在");
            JSONObject r = ok("查询成功");
            r.put("merkbId", o.shop.merkbId);
            r.put("merkbName", o.shop.name);
            r.put("merkblogo", url(server, o.shop.logo));
            r.put("isProgressing", o.progressing ? "1" : "0");
            r.put("goodName", o.good.name);
            r.put("goodPhoto", url(server, o.good.logo));
            r.put("goodType", o.good.type);
            r.put("goodAmt", Account.yuan(o.price));
            r.put("goodQuantity", String.valueOf(o.quantity));
            r.put("orderAmt", Account.yuan(o.amount));
            r.put("orderType", o.orderType);
            r.put("orderStatus", o.status);
            r.put("createDateTimeS", o.createTime);
            r.put("finishDateTimeS", o.finishTime);
            return r;
        });

        Endpoint check = server.endpoint("checkReceiveUserInfo");
        on(server, "checkReceiveUserInfo", (q, a) -> {
            Order o = st.market.orders.get(q.getString("codeInformation"));
            if (o == null) return check == null ? fail("001", "订单不存在") : check.handle(q, a);
            if (o.payer != a || !"I".equals(o.status)) return fail("001", "订单不存在");
            String name = o.payee.realName, user = q.getString("Username"), mobile = q.getString("Mobile");
            if (name.isEmpty() || user == null || !name.startsWith(user) || user.isEmpty() || !o.payee.phone.endsWith(mobile)
                    || mobile.length() != 4) {
                return fail("002", "收款人信息有误，请重新输入");
            }
            return ok("验证成功");
        });

        Endpoint cancel = server.endpoint("cancelCollection");
        on(server, "cancelCollection", (q, a) -> {
            Order o = st.market.orders.get(q.getString("codeInformation"));
            if (o == null) return cancel == null ? fail("001", "订单不存在") : cancel.handle(q, a);
            if (o.payer != a || !"I".equals(o.status)) return fail("001", "订单不存在");
            o.status = "F";
            o.finishTime = now();
            return ok("已取消");
        });
    }

    /** Every endpoint here needs a session. */
    private static void on(StubServer server, String name, Endpoint endpoint) {
        server.on(name, (q, a) -> a == null ? StubServer.expired() : endpoint.handle(q, a));
    }

    /** The card payment of a C2C order ended (the billing side's report; only a test makes it pay). */
    public static void paid(ServerState st, String chitchatTrand, boolean success) {
        synchronized (st) {
            Order o = st.market.orders.get(chitchatTrand);
            o.progressing = false;
            if (!success) {
                say(st, o.payer, o.payee, o, 4, true);
                return;
            }
            o.status = "S";
            o.finishTime = now();
            o.payee.balance += o.amount;
            boolean receive = "receive".equals(o.orderType);
            say(st, o.payer, o.payee, o, receive ? 7 : 6, true);
            say(st, o.payee, o.payer, o, receive ? 3 : 2, false);
        }
    }

    public static Shop openShop(ServerState st, Account owner, String name) {
        synchronized (st) {
            Shop shop = new Shop(owner, st.market.id("KB"), name, image(st, "shop" + owner.merId + owner.social.shops.size()));
            owner.social.shops.add(shop);
            sync(owner);
            return shop;
        }
    }

    public static Good addGood(ServerState st, Shop shop, String name, String price) {
        synchronized (st) {
            Good g = new Good(st.market.id("G"), name, image(st, "good" + shop.merkbId + shop.goods.size()), fen(price));
            shop.goods.add(g);
            return g;
        }
    }

    public static void befriend(ServerState st, Account a, Account b) {
        synchronized (st) {
            a.social.friends.put(b, "1");
            b.social.friends.put(a, "1");
            sync(a);
            sync(b);
        }
    }

    /** The /queryMerInfo flags this part keeps: requests or unread chat, friends, shop. */
    static void sync(Account a) {
        boolean prompt = a.social.friends.containsValue("2");
        for (Msg m : a.social.chat) {
            prompt |= !m.read;
        }
        a.flags.put("frinedPrompt", prompt ? "1" : "0");
        a.flags.put("friendStatus", a.social.friends.containsValue("1") ? "1" : "0");
        a.flags.put("merkbStatus", a.social.shops.isEmpty() ? "0" : "1");
    }

    private static void say(ServerState st, Account owner, Account friend, Order o, int type, boolean read) {
        owner.social.chat.add(new Msg(st.market.id("M"), friend, o, type, read));
        sync(owner);
    }

    private static void shopInfo(StubServer server, JSONObject r, Shop shop, boolean owner) {
        r.put("merkbId", shop.merkbId);
        r.put("merBrief", shop.brief);
        r.put("merkblogo", url(server, shop.logo));
        JSONArray shops = new JSONArray();
        for (Shop s : shop.owner.social.shops) {
            if (owner || "1".equals(s.shopStatus)) {
                JSONObject row = new JSONObject();
                row.put("merkblistId", s.merkbId);
                row.put("merkblistName", s.name);
                shops.add(row);
            }
        }
        r.put("merkbList", shops);
        List<Good> goods = goods(shop, owner, null);
        r.put("goodList", goodList(server, goods.subList(0, Math.min(4, goods.size()))));
    }

    /** The owner sees every good; others only those on sale. */
    private static List<Good> goods(Shop shop, boolean owner, String except) {
        List<Good> list = new ArrayList<>();
        for (Good g : shop.goods) {
            if ((owner || "1".equals(g.type)) && !g.goodId.equals(except)) list.add(g);
        }
        return list;
    }

    private static JSONArray goodList(StubServer server, List<Good> goods) {
        JSONArray list = new JSONArray();
        for (Good g : goods) {
            JSONObject row = new JSONObject();
            row.put("goodId", g.goodId);
            row.put("goodName", g.name);
            row.put("goodlogo", url(server, g.logo));
            row.put("goodType", g.type);
            row.put("goodMsg", g.msg);
            row.put("goodAmt", Account.yuan(g.price));
            row.put("goodDescribe", g.describe);
            row.put("goodNorms", g.norms);
            list.add(row);
        }
        return list;
    }

    private static Shop openShop(Account a) {
        for (Shop s : a.social.shops) {
            if ("1".equals(s.shopStatus)) return s;
        }
        return null;
    }

    static Shop shop(ServerState st, String merkbId) {
        for (Account a : st.accounts.values()) {
            for (Shop s : a.social.shops) {
                if (s.merkbId.equals(merkbId)) return s;
            }
        }
        return null;
    }

    private static Account byMerId(ServerState st, String merId) {
        for (Account a : st.accounts.values()) {
            if (a.merId.equals(merId)) return a;
        }
        return null;
    }

    /** The name friends see: the real name, else the nickname, else a name from the phone. */
    private static String name(Account a) {
        return !a.realName.isEmpty() ? a.realName : !a.nickName.isEmpty() ? a.nickName : "用户" + a.phone.substring(a.phone.length() - 4);
    }

    private static String image(ServerState st, String name) {
        st.images.put(name + ".png", ServerState.png(0xFF000000 | name.hashCode() & 0xFFFFFF));
        return name + ".png";
    }

    private static String url(StubServer server, String image) {
        return server.baseUrl() + "/getImage/" + image;
    }

    private static long fen(String yuan) {
        try {
            return new BigDecimal(yuan.trim()).movePointRight(2).longValue();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
