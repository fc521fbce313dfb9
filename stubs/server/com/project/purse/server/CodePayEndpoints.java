// Stand-in for the app's server: receive and pay by code: the payee's collection codes, payments into
// them (amount, payee check, wallet pre-order, cancel), NFC card collections, and the payer's pay code; the payment
// platforms' notices and the pages the app shows after paying (the wallet's order result, the card storage page).
package com.project.purse.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import static com.project.purse.server.StubServer.expired;
import static com.project.purse.server.StubServer.fail;
import static com.project.purse.server.StubServer.ok;

/**
 * Installs handlers that share the server's ServerState. Codes live in st.codes and payments in
 * st.codeOrders, where an order's id is the list size plus one and state "2" keeps it open. A code
 * payment runs createCollectionCode, validationTwo, then AddMoneyCollection, which fails the
 * payer's earlier open order on that code. checkReceiveUserInfo must come before upay/preOrder
 * from CHECK_FROM up. An NFC trade runs nfcunifiedOrder, then nfcunifiedCard, which finds the
 * order by its amount, then the acquirer notice. nfcgetOrder fails an order that is still open.
 * settle alone changes balances and writes bill rows.
 */
public final class CodePayEndpoints {
    // limits in fen: a payment into an open code, in small-amount mode (MinTran 1), a payee's day, the amount
    // from which the payer must name the payee, and an NFC trade needs a face check
    static final long SAME_MIN = 1000, SAME_MAX = 5000000, MIN_TRAN_MIN = 10000, MIN_TRAN_MAX = 100000;
    static final long DAY_MAX = 5000000, CHECK_FROM = 100000, FACE_FROM = 100000;
    static final int REFRESH_SECONDS = 60;          // a code with an amount is valid this long
    static final BigDecimal FEE_RATE = new BigDecimal("0.006");  // the payer's fee when the payee's code says so

    /** A collection code: belongs to its payee; money 0 = the payer types the amount. */
    public static final class Code {
        public String id, reason, minTran, feeType;
        public Account payee;
        public long money, created;
    }

    /** A payment into a code (type CODE) or an NFC card trade (type NFC); state 2 paying, 1 paid, 0 failed or
     *  cancelled (note says why); card is the paying card (NFC: the number the terminal read); token is the
     *  wallet's payment token (/upay/preOrder). */
    public static final class Order {
        public String id, type, reason, state = "2", note = "", card = "", token = "", date = ServerState.today();
        public Code code;
        public Account payee, payer;
        public long amount;
        public boolean checked;                    // the payer named the payee (/checkReceiveUserInfo)

        /** The incoming-payment message the payee's code screen lists (SKEvent). */
        public JSONObject push() {
            JSONObject m = new JSONObject(true);
            m.put("moneyId", id);
            m.put("moneyType", state);
            m.put("name", payer == null ? "" : mask(payer.realName));
            m.put("iconPath", payer == null ? "" : payer.iconPath);
            m.put("type", type);
            m.put("money", Account.yuan(amount));
            return m;
        }
    }

    private CodePayEndpoints() {
    }

    static void register(StubServer server) {
        ServerState st = server.state;

        server.on("createCollectionCode", (q, a) -> {
            if (a == null) return expired();
            if (!"1".equals(a.authStatus) || a.closed) return fail("001", "请先完成实名认证");
            Code c = new Code();
            c.payee = a;
            c.minTran = "1".equals(q.getString("MinTran")) ? "1" : "0";
            c.feeType = "1".equals(q.getString("feeType")) ? "1" : "0";
            c.reason = q.getString("reason") == null ? "" : q.getString("reason");
            c.money = fen(q.getString("money"));
            if (c.money < 0) return fail("002", "金额格式错误");
            if (c.money > 0) {
                String range = range(c.minTran, c.money);
                if (range != null) return fail("002", range);
            }
            c.id = "SK" + a.merId + String.format("%010d", st.random.nextInt(1000000000));
            c.created = System.currentTimeMillis();
            st.codes.put(c.id, c);
            st.images.put(c.id + ".png", qrPng(c.id));
            JSONObject r = ok("生成成功");
            r.put("codeInformation", c.id);
            r.put("codeHDLink", c.id + ".png");
            r.put("sameMin", Account.yuan(SAME_MIN));
            r.put("MinTranAmtmin", Account.yuan(MIN_TRAN_MIN));
            if (c.money > 0) r.put("refreshTime", REFRESH_SECONDS);
            for (String k : new String[]{"rateStatus", "quotaStatus", "selectBillStatus"}) r.put(k, a.flags.get(k));
            r.put("aliRegisterStatus", "0");
            r.put("wxRegisterStatus", a.flags.get("wxopenStatus"));
            r.put("ylRegisterStatus", a.flags.get("settlementStatus"));
            return r;
        });

        server.on("validationTwo", (q, a) -> {
            if (a == null) return expired();
            Code c = st.codes.get(q.getString("codeInformation"));
            if (c == null) return fail("001", "无效的收款码");
            if (expiredCode(c)) return fail("002", "收款码已过期，请让收款方刷新");
            JSONObject r = ok("验证成功");
            r.put("realName", mask(c.payee.realName));
            r.put("iconPath", c.payee.iconPath);
            r.put("MinTran", c.minTran);
            r.put("feeType", c.feeType);
            if (c.money > 0) {
                r.put("money", Account.yuan(c.money));
                r.put("reason", c.reason);
            }
            return r;
        });

        server.on("AddMoneyCollection", (q, a) -> {
            if (a == null) return expired();
            Code c = st.codes.get(q.getString("codeInformation"));
            if (c == null || expiredCode(c)) return fail("0023", "收款码已失效，请让收款方重新生成");
            if (!"1".equals(c.payee.authStatus) || c.payee.closed) return fail("0022", "收款方账户异常，暂不能收款");
            long amount = c.money > 0 ? c.money : fen(q.getString("money"));
            String range = range(c.minTran, amount);
            if (range != null) return fail("0019", range);
            if (received(st, c.payee) + amount > DAY_MAX) return fail("0021", "收款方今日收款额度已满");
            Order o = pending(st, c, a);
            if (o != null) o.state = "0";  // a new amount replaces the payer's earlier one
            o = new Order();
            o.id = String.valueOf(st.codeOrders.size() + 1);
            o.type = "CODE";
            o.code = c;
            o.payee = c.payee;
            o.payer = a;
            o.amount = amount;
            o.reason = q.getString("reason") == null ? "" : q.getString("reason");
            st.codeOrders.add(o);
            JSONObject r = ok("下单成功");
            r.put("moneyId", o.id);
            r.put("money", Account.yuan(amount));
            r.put("reason", o.reason);
            r.put("type", amount >= CHECK_FROM ? "1" : "0");
            r.put("shouxinyi", c.payee.shouxinyi ? "1" : "0");
            return r;
        });

        server.on("checkReceiveUserInfo", (q, a) -> {
            if (a == null) return expired();
            Order o = pending(st, st.codes.get(q.getString("codeInformation")), a);
            if (o == null) return fail("001", "没有待支付的收款");
            String name = q.getString("Username") == null ? "" : q.getString("Username");
            String phone = o.payee.phone;
            if (name.isEmpty() || !o.payee.realName.startsWith(name)
                    || !phone.substring(phone.length() - 4).equals(q.getString("Mobile"))) {
                return fail("002", "收款人信息不正确，请核对后重试");
            }
            o.checked = true;
            return ok("验证成功");
        });

        server.on("cancelCollection", (q, a) -> {
            if (a == null) return expired();
            Order o = pending(st, st.codes.get(q.getString("codeInformation")), a);
            if (o == null) return fail("001", "没有待支付的收款");
            o.state = "0";
            o.note = "付款方已取消";
            return ok("已取消");
        });

        server.on("upay/preOrder", (q, a) -> {
            if (a == null) return expired();
            Order o = pending(st, st.codes.get(q.getString("content")), a);
            if (o == null) return fail("001", "没有待支付的收款");
            if (!o.payee.shouxinyi) return fail("002", "收款方暂不支持钱包支付");
            if (o.amount >= CHECK_FROM && !o.checked) return fail("003", "请先验证收款人信息");
            JSONObject r = ok("下单成功");
            r.put("orderNumber", "U" + o.id);
            r.put("paymentToken", String.format("%016x", st.random.nextLong()));
            o.token = r.getString("paymentToken");
            r.put("walletId", "W" + o.payee.merId);
            r.put("userId", a.merId);
            r.put("code", o.id);
            if ("1".equals(o.code.feeType)) {
                long fee = FEE_RATE.multiply(BigDecimal.valueOf(o.amount)).setScale(0, RoundingMode.UP).longValue();
                r.put("actuallyMoney", Account.yuan(o.amount + fee));
            }
            return r;
        });

        server.on("nfcunifiedOrder", (q, a) -> {
            if (a == null) return expired();
            if (!a.nfcDocs.isEmpty()) {
                JSONObject r = fail(a.nfcDocs, "TP520".equals(a.nfcDocs) ? "请补充身份证照片" : "请补充结算卡照片");
                r.put("cardId", "S" + a.merId);
                return r;
            }
            long amount = fen(q.getString("nfcmoney"));
            long min = a.flags.containsKey("nfcMin") ? fen(String.valueOf(a.flags.get("nfcMin"))) : 10000;
            long max = a.flags.containsKey("nfcMax") ? fen(String.valueOf(a.flags.get("nfcMax"))) : 1000000;
            if (amount <= 0 || amount < min || amount > max) {
                return fail("001", "金额需在" + Account.yuan(min) + "至" + Account.yuan(max) + "元之间");
            }
            Order o = new Order();
            o.id = String.valueOf(st.codeOrders.size() + 1);
            o.type = "NFC";
            o.payee = a;
            o.amount = amount;
            o.reason = q.getString("remarks") == null ? "" : q.getString("remarks");
            st.codeOrders.add(o);
            JSONObject r = ok("下单成功");
            r.put("nfcOrderCode", o.id);
            r.put("nfcTranAmount", String.valueOf(amount));
            r.put("nfcMemberCode", "M" + a.merId);
            r.put("nfcTxnTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            r.put("busCode", "NFC");
            r.put("fkFaceType", amount >= FACE_FROM ? "1" : "0");
            r.put("callBackUrl", server.baseUrl().replace("/mobile", "/acquirer/notify"));
            return r;
        });

        server.on("nfcunifiedCard", (q, a) -> {
            if (a == null) return expired();
            long amount = fen(q.getString("nfcmoney"));
            Order o = null;
            for (Order x : st.codeOrders) {
                if ("NFC".equals(x.type) && x.payee == a && "2".equals(x.state) && x.amount == amount) o = x;
            }
            if (o == null) return fail("001", "订单不存在");
            String card = q.getString("nfcfkCard");
            if (!luhn(card)) return fail("002", "无效的银行卡");
            o.card = card;
            return ok("验证通过");
        });

        server.on("nfcgetOrder", (q, a) -> {
            if (a == null) return expired();
            for (Order o : st.codeOrders) {
                if ("NFC".equals(o.type) && o.payee == a && o.id.equals(q.getString("nfcOrderCode"))) {
                    if ("2".equals(o.state)) settle(o, false, q.getString("respMsg") == null ? "" : q.getString("respMsg"), "400");
                    JSONObject r = ok("查询成功");
                    r.put("state", o.state);
                    return r;
                }
            }
            return fail("001", "订单不存在");
        });

        // the settlement card photo an NFC trade waits for (TP500/TP510); other uploads are only stored
        server.on("pageManage/picUpload", (q, a) -> {
            if (q.getJSONArray("files") == null || q.getJSONArray("files").isEmpty()) return fail("001", "没有收到图片");
            Account owner = a != null ? a : accountOf(st, q.getString("merId"));
            if (owner != null && "cardId".equals(q.getString("type")) && ("S" + owner.merId).equals(q.getString("cardId"))
                    && owner.nfcDocs.matches("TP5[01]0")) {
                owner.nfcDocs = "";
            }
            JSONObject r = ok("上传成功");
            r.put("fileName", q.getJSONArray("files").getString(q.getJSONArray("files").size() - 1));
            return r;
        });

        server.on("verifyPassword", (q, a) -> {
            if (a == null) return expired();
            if (a.transPwd.isEmpty()) return fail("002", "请先设置支付密码");
            if (!a.transPwd.equals(q.getString("transPwd"))) return fail("001", "支付密码错误");
            return ok("验证成功");
        });

        server.on("setPayment", (q, a) -> {
            if (a == null) return expired();
            String open = "1".equals(q.getString("openPayment")) ? "1" : "0";
            a.flags.put("openPayment", open);
            JSONObject r = ok("1".equals(open) ? "开通成功" : "已停用");
            r.put("openPayment", open);
            return r;
        });

        // the pay code of one of the cards the server lists for the account (/queryMerTransCard), the first by default
        server.on("unionpay/createQrcode", (q, a) -> {
            if (a == null) return expired();
            if (!"1".equals(a.flags.get("openPayment"))) return fail("002", "付款码未开通");
            JSONObject list = new JSONObject();
            list.put("cardType", "");
            JSONArray cards = server.endpoint("queryMerTransCard").handle(list, a).getJSONArray("ordersInfo");
            if (cards == null || cards.isEmpty()) return fail("001", "请先绑定银行卡");
            String cardId = q.getString("cardId") == null ? "" : q.getString("cardId");
            JSONObject card = null;
            for (int i = cards.size() - 1; i >= 0; i--) {
                if (cardId.isEmpty() || cardId.equals(cards.getJSONObject(i).getString("cardId"))) card = cards.getJSONObject(i);
            }
            if (card == null) return fail("001", "付款卡不存在");
            if (!"1".equals(card.getString("upOpen"))) {
                JSONObject r = fail("111", "付款卡未开通银联付款");
                r.put("openCardUrl", server.baseUrl().replace("/flypayfx/mobile", "/flypay2/flypay/html")
                        + "/unionpay/openCard.html?cardId=" + card.getString("cardId"));
                return r;
            }
            StringBuilder qrNo = new StringBuilder("62");   // a new code each time; the app asks again every 150 s
            while (qrNo.length() < 19) qrNo.append(st.random.nextInt(10));
            JSONObject r = ok("生成成功");
            for (String k : new String[]{"cardId", "cardNo", "bankIco", "cardType", "openBankName"}) r.put(k, card.get(k));
            r.put("qrNo", qrNo.toString());
            return r;
        });
    }

    /** Yuan text to fen; "" is 0, anything else unreadable is -1. */
    static long fen(String yuan) {
        if (yuan == null || yuan.trim().isEmpty()) return 0;
        try {
            return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.DOWN).longValueExact();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String range(String minTran, long amount) {
        long min = "1".equals(minTran) ? MIN_TRAN_MIN : SAME_MIN, max = "1".equals(minTran) ? MIN_TRAN_MAX : SAME_MAX;
        return amount < min || amount > max ? "单笔金额需在" + Account.yuan(min) + "至" + Account.yuan(max) + "元之间" : null;
    }

    private static boolean expiredCode(Code c) {
        return c.money > 0 && System.currentTimeMillis() - c.created > REFRESH_SECONDS * 1000L;
    }

    /** The payer's unpaid payment into the code, or null. */
    private static Order pending(ServerState st, Code c, Account payer) {
        for (Order o : st.codeOrders) {
            if (c != null && o.code == c && o.payer == payer && "2".equals(o.state)) return o;
        }
        return null;
    }

    /** What the payee received today or is receiving (paid and paying), in fen. */
    private static long received(ServerState st, Account payee) {
        long sum = 0;
        for (Order o : st.codeOrders) {
            if (o.payee == payee && !"0".equals(o.state) && o.date.equals(ServerState.today())) sum += o.amount;
        }
        return sum;
    }

    private static Account accountOf(ServerState st, String merId) {
        for (Account a : st.accounts.values()) {
            if (a.merId.equals(merId)) return a;
        }
        return null;
    }

    /** The payee's name as a payer sees it: the surname hidden. */
    static String mask(String name) {
        return name == null || name.isEmpty() ? "" : "*" + name.substring(1);
    }

    static boolean luhn(String no) {
        if (no == null || !no.matches("\\d{13,19}")) return false;
        int sum = 0;
        for (int i = 0; i < no.length(); i++) {
            int d = no.charAt(no.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    /** The code as the printable (HD) picture the payee saves. */
    static byte[] qrPng(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The acquirer's notice of an approved NFC trade (a form POST to the callBackUrl the order gave): paid. */
    static void acquirerNotify(StubServer server, HttpServer http) {
        http.createContext("/flypayfx/acquirer/notify", ex -> {
            JSONObject form = StubServer.form(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
            synchronized (server.state) {
                for (Order o : server.state.codeOrders) {
                    if ("NFC".equals(o.type) && o.id.equals(form.getString("orderCode")) && "2".equals(o.state)
                            && "00".equals(form.getString("respCode"))) {
                        settle(o, true, "", "400");
                    }
                }
            }
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
    }

    /** The wallet's order result: the wallet platform's notice of a payment (a form POST with the paymentToken
     *  and status SUCCESS) and the page the app shows after it (GET ?orderNumber=U<id>). */
    static void walletResult(StubServer server, HttpServer http) {
        http.createContext("/flypayfx/mobile/upay/orderCallbackUrl", ex -> {
            boolean notice = "POST".equals(ex.getRequestMethod());
            JSONObject q = StubServer.form(notice ? new String(ex.getRequestBody().readAllBytes(), "UTF-8")
                    : ex.getRequestURI().getRawQuery());
            Order o = null;
            synchronized (server.state) {
                for (Order x : server.state.codeOrders) {
                    if ("CODE".equals(x.type) && (notice ? x.token.equals(q.getString("paymentToken"))
                            : ("U" + x.id).equals(q.getString("orderNumber")))) o = x;
                }
                if (notice && o != null && "2".equals(o.state) && "SUCCESS".equals(q.getString("status"))) settle(o, true, "", "800");
            }
            if (notice) {
                ex.sendResponseHeaders(o == null ? 404 : 200, -1);
                ex.close();
            } else {
                page(ex, o);
            }
        });
    }

    /** The card payment page (YlPayResultActivity_new): the payer's card pays the pending payment into the code
     *  through the card acquirer (Gateways, which refuses unless a test approved), and the page shows the outcome. */
    static void storagePage(StubServer server, HttpServer http) {
        http.createContext("/flypayfx/mobile/storage", ex -> {
            JSONObject q = StubServer.form(ex.getRequestURI().getRawQuery());
            Order o = null;
            synchronized (server.state) {
                Account payer = accountOf(server.state, q.getString("merIdPay"));
                Code c = server.state.codes.get(q.getString("content"));
                for (Order x : server.state.codeOrders) {
                    if (c != null && payer != null && x.code == c && x.payer == payer) o = x;
                }
                if (o != null && "2".equals(o.state) && o.card.equals(q.getString("cardIdPay"))) {
                    boolean paid = Gateways.cardPayment();
                    settle(o, paid, paid ? "" : "发卡行拒绝交易", "500");
                }
            }
            page(ex, o);
        });
    }

    /** The platform's outcome of a paying order: paid credits the payee; paid or refused, the order becomes a row in
     *  the payee's and the payer's bills (orderType 400 NFC, 500 card, 800 wallet). */
    static void settle(Order o, boolean paid, String note, String orderType) {
        o.state = paid ? "1" : "0";
        o.note = note;
        if (paid) o.payee.balance += o.amount;
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        for (Account a : o.payer == null || o.payer == o.payee ? new Account[]{o.payee} : new Account[]{o.payee, o.payer}) {
            JSONObject r = new JSONObject(true);
            r.put("orderId", o.type + o.id);
            r.put("fullOrderNum", o.type + now + o.id);
            r.put("orderNum", o.id);
            r.put("orderType", orderType);
            r.put("transPayType", "0");
            r.put("cdType", a == o.payee ? "1" : "-1");
            r.put("orderAmt", Account.yuan(o.amount));
            r.put("orderFee", "0");
            r.put("orderStatus", paid ? "S" : "F");
            r.put("createDateTime", now);
            r.put("remark", o.reason);
            r.put("merNameSK", o.payee.realName);
            r.put("merNameFK", o.payer == null ? "" : o.payer.realName);
            r.put("amount", o.amount);
            a.orders.add(r);
        }
    }

    private static void page(HttpExchange ex, Order o) throws IOException {
        String outcome = o == null ? "订单不存在" : "1".equals(o.state) ? "支付成功" : "2".equals(o.state) ? "支付处理中"
                : "支付失败" + (o.note.isEmpty() ? "" : "：" + o.note);
        StubServer.html(ex, o == null ? 404 : 200, "支付结果", "<h2>" + outcome + "</h2>" + (o == null ? ""
                : "<p>¥" + Account.yuan(o.amount) + " 付给 " + mask(o.payee.realName) + "</p>"));
    }
}
