// Stand-in for the app's server: paying by bank card: the cards bound to the account (add, list, delete,
// the pay check of a payment into a code or of a shop order), the bill ledger (list with totals, remarks, refund)
// and buying a membership or points goods by WeChat, Alipay or balance. WeChat and Alipay orders stay unpaid until
// the payment platform's notification: Alipay's stand-in posts it to the order's notify_url (alipayNotify), WeChat's
// a test gives with paid().
package com.project.purse.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.project.purse.server.StubServer.expired;
import static com.project.purse.server.StubServer.fail;
import static com.project.purse.server.StubServer.ok;

public final class CardBillEndpoints {
    // card number prefix -> bank, kind (J debit, X credit)
    private static final String[][] BINS = {{"622202", "工商银行", "J"}, {"622848", "农业银行", "J"},
            {"552599", "农业银行", "X"}, {"622700", "建设银行", "J"}, {"622588", "招商银行", "J"},
            {"439225", "招商银行", "X"}, {"622580", "招商银行", "X"}};
    static final int MIN_TRAN_PER_CARD = 3;   // small-amount (MinTran) payments a card may make a day
    static final String WX_APP_ID = "wx0000000000000000", WX_PARTNER = "1000000000", ALI_APP_ID = "2000000000000000";
    private static int seq;

    private CardBillEndpoints() {
    }

    static void register(StubServer server) {
        ServerState st = server.state;

        server.on("validateBankCode", (q, a) -> {
            if (a == null) return expired();
            String[] bin = bin(q.getString("cardNo"));
            if (bin == null) return fail("053", "无法识别的银行卡号");
            JSONObject r = ok("识别成功");
            r.put("bankName", bin[1]);
            r.put("cardType", bin[2]);
            return r;
        });

        server.on("sendBankSms", (q, a) -> {
            if (a == null) return expired();
            String phone = q.getString("phone");
            if (phone == null || !phone.matches("1\\d{10}")) return fail("001", "手机号格式错误");
            ServerState.Sms s = st.sendSms(phone, "bank");
            JSONObject r = ok("验证码已发送");
            r.put("msgCode", s.msgCode);
            return r;
        });

        server.on("addBankCard", (q, a) -> {
            if (a == null) return expired();
            String cardNo = q.getString("cardNo");
            String[] bin = bin(cardNo);
            if (bin == null) return fail("001", "无法识别的银行卡号");
            if (!bin[2].equals(q.getString("cardType"))) return fail("001", "卡种与卡号不符");
            if (card(st, a, null, cardNo) != null) return fail("001", "该卡已绑定");
            if (!useSms(st, q.getString("phone"), q.getString("msgCode"), q.getString("smsCode"))) {
                return fail("002", "短信验证码错误或已失效");
            }
            JSONObject c = new JSONObject(true);
            c.put("cardId", "C" + ++seq);
            c.put("cardNo", cardNo);
            c.put("cardType", bin[2]);
            c.put("openBankName", bin[1]);
            c.put("bankIco", bankIco(st, bin[1]));
            c.put("upOpen", "0");
            c.put("phone", q.getString("phone"));
            a.cards.add(c);
            JSONObject r = ok("绑卡成功");
            r.put("cardId", c.getString("cardId"));
            return r;
        });

        // the settlement card is always listed (the pay screen refuses to delete it); other cards by cardType
        server.on("queryMerTransCard", (q, a) -> {
            if (a == null) return expired();
            String kind = q.getString("cardType") == null ? "" : q.getString("cardType");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : cards(st, a)) {
                boolean settlement = isSettlement(a, c);
                if (!settlement && !kind.isEmpty() && !kind.equals(c.getString("cardType"))) continue;
                JSONObject row = new JSONObject(true);
                row.putAll(c);
                row.put("isSettlmentCard", settlement ? "1" : "0");
                row.put("isMinTran", minTrans(st, a, c.getString("cardId")) >= MIN_TRAN_PER_CARD ? "1" : "0");
                rows.add(row);
            }
            JSONObject r = ok(rows.isEmpty() ? "您未绑定信用卡，请先绑定后再支付" : "查询成功");
            r.put("ordersInfo", rows);
            return r;
        });

        server.on("deleteBankCard", (q, a) -> {
            if (a == null) return expired();
            JSONObject c = card(st, a, q.getString("cardId"), null);
            if (c == null) return fail("001", "银行卡不存在");
            if (isSettlement(a, c)) return fail("001", "结算卡不能删除");
            a.cards.remove(c);
            return ok("删除成功");
        });

        // the check before paying with a card the payer's pending payment into a code, or a shop (C2C) order:
        // fee, channel and notices
        server.on("getShowTran", (q, a) -> {
            if (a == null) return expired();
            FriendShopEndpoints.Order trade = st.market.orders.get(q.getString("content"));
            CodePayEndpoints.Code code = st.codes.get(q.getString("content"));
            if (trade == null && code != null && code.money > 0) {
                // a code with an amount is itself the order: the payer's payment is made from it, as from an amount
                // typed in
                JSONObject add = new JSONObject();
                add.put("codeInformation", code.id);
                add.put("reason", code.reason);
                JSONObject made = server.endpoint("AddMoneyCollection").handle(add, a);
                if (!"000".equals(made.getString("respCode"))) return made;
            }
            CodePayEndpoints.Order order = null;
            for (CodePayEndpoints.Order o : st.codeOrders) {
                if (code != null && o.code == code && o.payer == a && "2".equals(o.state)) order = o;
            }
            if (trade != null ? trade.payer != a || !"I".equals(trade.status) : order == null) {
                return fail("001", "没有待支付的订单");
            }
            JSONObject c = card(st, a, q.getString("cardId"), null);
            if (c == null) return fail("001", "银行卡不存在");
            boolean small = trade == null && "1".equals(code.minTran);
            if (small && minTrans(st, a, c.getString("cardId")) >= MIN_TRAN_PER_CARD) {
                return fail("001", "该卡该日小额交易已达上限");
            }
            Account payee = trade != null ? trade.payee : code.payee;
            JSONObject r = ok("查询成功");
            r.put("isSame", payee == a ? "1" : "0");
            r.put("isTran", trade != null ? payee.social.isTran : "1");
            r.put("isShowTranType", trade != null ? payee.social.isShowTranType : "1");
            if ("1".equals(q.getString("isC2c"))) {
                r.put("showTitle", "个人转账提示");
                r.put("showCont", "本笔付款将转入个人账户，请确认收款人为您本人认识的人");
            }
            if (trade != null) {
                trade.progressing = true;
                return r;
            }
            order.card = c.getString("cardId");
            if ("1".equals(code.feeType)) {
                long fee = CodePayEndpoints.FEE_RATE.multiply(BigDecimal.valueOf(order.amount))
                        .setScale(0, RoundingMode.UP).longValue();
                r.put("actuallyMoney", Account.yuan(order.amount + fee));
            }
            if (small) {
                r.put("isPhotos", "1".equals(a.flags.get("authAdditional")) ? "0" : "1");
                r.put("isMandatory", minTrans(st, a, null) > 0 ? "1" : "0");
            }
            return r;
        });

        server.on("queryOrderList", (q, a) -> {
            if (a == null) return expired();
            List<JSONObject> found = new ArrayList<>();
            for (int i = a.orders.size() - 1; i >= 0; i--) {
                JSONObject o = a.orders.get(i);
                String day = o.getString("createDateTime").substring(0, 8);
                if (match(q, "transStat", o.getString("orderStatus")) && match(q, "orderType", o.getString("orderType"))
                        && match(q, "cdType", o.getString("cdType")) && match(q, "couponType", o.getString("couponType"))
                        && (empty(q.getString("startDate")) || day.compareTo(q.getString("startDate")) >= 0)
                        && (empty(q.getString("endDate")) || day.compareTo(q.getString("endDate")) <= 0)) {
                    found.add(o);
                }
            }
            int size = empty(q.getString("pageSize")) ? 10 : Math.max(1, Integer.parseInt(q.getString("pageSize")));
            int from = (q.getIntValue("pageNum") - 1) * size;
            long today = 0, month = 0;
            String now = stamp();
            for (JSONObject o : a.orders) {
                if (!"S".equals(o.getString("orderStatus"))) continue;
                if (o.getString("createDateTime").startsWith(now.substring(0, 8))) today += o.getLongValue("amount");
                if (o.getString("createDateTime").startsWith(now.substring(0, 6))) month += o.getLongValue("amount");
            }
            JSONObject r = ok("查询成功");
            r.put("ordersInfo", from < 0 || from >= found.size() ? new ArrayList<>()
                    : found.subList(from, Math.min(found.size(), from + size)));
            r.put("tradeAmt", Account.yuan(today));
            r.put("throughAmt", Account.yuan(month));
            return r;
        });

        server.on("addOrderRemark", (q, a) -> {
            if (a == null) return expired();
            JSONObject o = order(a, "orderId", q.getString("orderId"));
            if (o == null) return fail("001", "订单不存在");
            String remark = q.getString("remark") == null ? "" : q.getString("remark").trim();
            if (remark.isEmpty() || remark.length() > 10) return fail("001", "备注信息为1至10个字符");
            o.put("remark", remark);
            return ok("备注成功");
        });

        server.on("memberRefund", (q, a) -> {
            if (a == null) return expired();
            JSONObject o = order(a, "fullOrderNum", q.getString("orderNo"));
            if (o == null || !"S".equals(o.getString("orderStatus")) || !"20".equals(o.getString("transPayType"))) {
                return fail("001", "该订单不能退款");
            }
            o.put("orderStatus", "E");
            o.put("finishStatus", "2");
            o.put("finishDate", stamp());
            if ("BAL".equals(o.getString("channel"))) a.balance += o.getLongValue("amount");
            a.flags.put("avlPoint", String.valueOf(points(a) + o.getLongValue("point")));
            if (o.getLongValue("point") == 0) a.flags.put("isally", "0");
            return ok("退款成功，款项将原路退回");
        });

        server.on("wechatpay/unifiedOrder", (q, a) -> {
            if (a == null) return expired();
            long fen;
            try {
                fen = new BigDecimal(q.getString("total_fee")).setScale(0, RoundingMode.HALF_UP).longValueExact();
            } catch (RuntimeException e) {
                fen = 0;
            }
            JSONObject o = purchase(a, q, "WX", "300", fen);
            if (!o.containsKey("orderId")) return o;
            JSONObject r = ok("下单成功");
            r.put("appid", WX_APP_ID);
            r.put("partnerid", WX_PARTNER);
            r.put("prepayid", "wx" + o.getString("createDateTime") + String.format("%08x", st.random.nextInt()));
            r.put("noncestr", String.format("%016x", st.random.nextLong()));
            r.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // WeChat Pay's MD5 sign appends &key= and the merchant's API key to this sorted string
            // before hashing; here the key is left out, so only the field order and the uppercase
            // hex match that scheme.
            r.put("sign", md5("appid=" + WX_APP_ID + "&noncestr=" + r.getString("noncestr") + "&package=Sign=WXPay&partnerid="
                    + WX_PARTNER + "&prepayid=" + r.getString("prepayid") + "&timestamp=" + r.getString("timestamp")));
            r.put("orderNum", o.getString("fullOrderNum"));
            o.put("prepayid", r.getString("prepayid"));
            return r;
        });

        server.on("wechatpay/getOrder", (q, a) -> {
            if (a == null) return expired();
            JSONObject o = null;
            for (JSONObject x : a.orders) {
                if ("WX".equals(x.getString("channel"))) o = x;
            }
            if (o == null) return fail("001", "没有微信支付订单");
            JSONObject r = ok("查询成功");
            r.put("trade_state", state(o, "NOTPAY", "SUCCESS", "REFUND", "PAYERROR"));
            r.put("out_trade_no", o.getString("fullOrderNum"));
            return r;
        });

        server.on("alipay/unifiedOrder", (q, a) -> {
            if (a == null) return expired();
            JSONObject o = purchase(a, q, "ALI", "200", CodePayEndpoints.fen(q.getString("total_amount")));
            if (!o.containsKey("orderId")) return o;
            JSONObject biz = new JSONObject(true);
            biz.put("out_trade_no", o.getString("fullOrderNum"));
            biz.put("total_amount", o.getString("orderAmt"));
            biz.put("subject", o.getString("body"));
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            JSONObject r = ok("下单成功");
            // This order string has no sign or sign_type, both of which Alipay's app payment
            // requires and checks against the merchant's key.
            r.put("payInfo", "app_id=" + ALI_APP_ID + "&biz_content=" + URLEncoder.encode(biz.toJSONString(), "UTF-8")
                    + "&charset=utf-8&method=alipay.trade.app.pay&notify_url="
                    + URLEncoder.encode(server.baseUrl() + "/alipay/notify", "UTF-8") + "&timestamp="
                    + URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "UTF-8")
                    + "&version=1.0");
            return r;
        });

        server.on("alipay/getOrder", (q, a) -> {
            if (a == null) return expired();
            JSONObject o = order(a, "fullOrderNum", q.getString("out_trade_no"));
            if (o == null || !"ALI".equals(o.getString("channel"))) return fail("001", "订单不存在");
            JSONObject r = ok("查询成功");
            r.put("trade_status", state(o, "WAIT_BUYER_PAY", "TRADE_SUCCESS", "TRADE_CLOSED", "TRADE_CLOSED"));
            r.put("out_trade_no", o.getString("fullOrderNum"));
            return r;
        });

        server.on("payAgentByBill", (q, a) -> {
            if (a == null) return expired();
            if (a.transPwd.isEmpty()) return fail("002", "请先设置支付密码");
            if (!a.transPwd.equals(q.getString("transPwd"))) return fail("001", "支付密码错误");
            long fen = CodePayEndpoints.fen(q.getString("transAmt"));
            if (fen > a.balance) return fail("003", "余额不足");
            JSONObject o = purchase(a, q, "BAL", "100", fen);
            if (!o.containsKey("orderId")) return o;
            a.balance -= fen;
            settle(a, o);
            return ok("购买成功");
        });
    }

    /** The payment platform's notification that the WeChat or Alipay order fullOrderNum is paid. */
    public static boolean paid(StubServer server, String fullOrderNum) {
        synchronized (server.state) {
            for (Account a : server.state.accounts.values()) {
                JSONObject o = order(a, "fullOrderNum", fullOrderNum);
                if (o != null && "W".equals(o.getString("orderStatus"))) {
                    settle(a, o);
                    return true;
                }
            }
            return false;
        }
    }

    /** Alipay's notice of a paid order (a form POST to the notify_url of the order string): the order is paid when
     *  app, order and amount are those the server gave. */
    static void alipayNotify(StubServer server, HttpServer http) {
        http.createContext("/flypayfx/mobile/alipay/notify", ex -> {
            JSONObject n = StubServer.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean paid;
            synchronized (server.state) {
                JSONObject o = null;
                for (Account a : server.state.accounts.values()) {
                    if (o == null) o = order(a, "fullOrderNum", String.valueOf(n.getString("out_trade_no")));
                }
                // No signature on the notice is verified, unlike Alipay's notifications, which are
                // checked with Alipay's public key. The answer is only a 200 or 404 status with no
                // body, where Alipay expects the text success.
                paid = o != null && "ALI".equals(o.getString("channel")) && ALI_APP_ID.equals(n.getString("app_id"))
                        && o.getString("orderAmt").equals(n.getString("total_amount"))
                        && "TRADE_SUCCESS".equals(n.getString("trade_status"))
                        && paid(server, o.getString("fullOrderNum"));
            }
            ex.sendResponseHeaders(paid ? 200 : 404, -1);
            ex.close();
        });
    }

    /** A new purchase order in the ledger (unpaid), or a failure reply (no orderId). */
    private static JSONObject purchase(Account a, JSONObject q, String channel, String orderType, long fen) {
        if (fen <= 0) return fail("001", "金额有误");
        long point = CodePayEndpoints.fen(q.getString("point")) / 100;
        if (point < 0 || point > points(a)) return fail("001", "积分不足");
        JSONObject o = new JSONObject(true);
        String now = stamp();
        o.put("orderId", String.valueOf(++seq));
        o.put("fullOrderNum", channel + now + String.format("%04d", seq % 10000));
        o.put("orderNum", o.getString("orderId"));
        o.put("orderType", orderType);
        o.put("transPayType", "20");
        o.put("cdType", "-1");
        o.put("orderAmt", Account.yuan(fen));
        o.put("orderFee", "0");
        o.put("orderStatus", "W");
        o.put("createDateTime", now);
        o.put("remark", "");
        o.put("channel", channel);
        o.put("amount", fen);
        o.put("point", point);
        o.put("body", q.getString("body") == null ? "购买会员" : q.getString("body"));
        o.put("agentType", q.getString("agentType") == null ? "" : q.getString("agentType"));
        a.orders.add(o);
        return o;
    }

    /** A paid purchase: the points goods take the points, otherwise the account becomes a member. */
    private static void settle(Account a, JSONObject o) {
        o.put("orderStatus", "S");
        o.put("finishStatus", "1");
        o.put("finishDate", stamp());
        a.flags.put("avlPoint", String.valueOf(points(a) - o.getLongValue("point")));
        if (o.getLongValue("point") == 0) a.flags.put("isally", "1");   // a member (已入网)
    }

    private static String state(JSONObject o, String waiting, String paid, String refunded, String failed) {
        switch (o.getString("orderStatus")) {
            case "W": return waiting;
            case "S": return paid;
            case "E": return refunded;
            default: return failed;
        }
    }

    /** The account's cards, the settlement card (from the profile) first. */
    private static List<JSONObject> cards(ServerState st, Account a) {
        List<JSONObject> all = new ArrayList<>();
        String no = String.valueOf(a.flags.get("cardNo"));
        boolean bound = false;
        for (JSONObject c : a.cards) {
            bound |= isSettlement(a, c);
        }
        if ("1".equals(a.flags.get("settlementStatus")) && !no.isEmpty() && !bound) {
            JSONObject s = new JSONObject(true);
            s.put("cardId", "S" + a.merId);
            s.put("cardNo", no);
            s.put("cardType", "J");
            s.put("openBankName", String.valueOf(a.flags.get("bankName")));
            s.put("bankIco", bankIco(st, String.valueOf(a.flags.get("bankName"))));
            all.add(s);
        }
        for (JSONObject c : a.cards) {
            if (isSettlement(a, c)) all.add(0, c);
            else all.add(c);
        }
        return all;
    }

    private static JSONObject card(ServerState st, Account a, String cardId, String cardNo) {
        for (JSONObject c : cards(st, a)) {
            if (c.getString("cardId").equals(cardId) || c.getString("cardNo").equals(cardNo)) return c;
        }
        return null;
    }

    private static boolean isSettlement(Account a, JSONObject c) {
        return "1".equals(a.flags.get("settlementStatus")) && c.getString("cardNo").equals(a.flags.get("cardNo"));
    }

    /** Today's paid small-amount payments of the payer with the card (any card when null). */
    private static int minTrans(ServerState st, Account a, String cardId) {
        int n = 0;
        for (CodePayEndpoints.Order o : st.codeOrders) {
            if (o.payer == a && "1".equals(o.state) && o.code != null && "1".equals(o.code.minTran)
                    && o.date.equals(ServerState.today()) && (cardId == null || cardId.equals(o.card))) n++;
        }
        return n;
    }

    private static JSONObject order(Account a, String key, String value) {
        for (JSONObject o : a.orders) {
            if (value.equals(o.getString(key))) return o;
        }
        return null;
    }

    /** An unused SMS code sent to phone under msgCode in the last 10 minutes; spends it. */
    private static boolean useSms(ServerState st, String phone, String msgCode, String code) {
        for (ServerState.Sms s : st.sms) {
            if (!s.used && s.phone.equals(phone) && s.msgCode.equals(msgCode) && s.code.equals(code)
                    && System.currentTimeMillis() - s.time < 10 * 60 * 1000) {
                s.used = true;
                return true;
            }
        }
        return false;
    }

    private static String[] bin(String cardNo) {
        if (!CodePayEndpoints.luhn(cardNo)) return null;
        for (String[] b : BINS) {
            if (cardNo.startsWith(b[0])) return b;
        }
        return null;
    }

    private static String bankIco(ServerState st, String bank) {
        String id = "bank" + Integer.toHexString(bank.hashCode()) + ".png";
        if (!st.images.containsKey(id)) st.images.put(id, ServerState.png(0xFF000000 | bank.hashCode() & 0xFFFFFF));
        return id;
    }

    private static long points(Account a) {
        return Long.parseLong(String.valueOf(a.flags.getOrDefault("avlPoint", "0")));
    }

    private static boolean match(JSONObject q, String key, String value) {
        return empty(q.getString(key)) || q.getString(key).equals(value);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, d));
    }
}
