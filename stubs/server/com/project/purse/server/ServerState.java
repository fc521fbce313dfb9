// Stand-in for the app's server: the stand-in server's whole state, kept in memory.
package com.project.purse.server;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class ServerState {
    public static class Sms {
        public String phone, type, code, msgCode;
        public long time;
        public boolean used;
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, byte[]> images = new HashMap<>();
    public final List<Sms> sms = new ArrayList<>();
    // receive and pay by code (CodePayEndpoints): collection codes by codeInformation; payments into them and NFC
    // card trades, oldest first
    public final Map<String, CodePayEndpoints.Code> codes = new LinkedHashMap<>();
    public final List<CodePayEndpoints.Order> codeOrders = new ArrayList<>();
    // home tab content (HomeEndpoints): banners {imgUrl (image id), actionUrl, name}, grid items {type (2 web),
    // name, img (image id), webUrl}, news {title, type, date, content (URL)}, promotion texts
    public final List<JSONObject> banners = new ArrayList<>();
    public final List<JSONObject> homeGrid = new ArrayList<>();
    public final List<JSONObject> news = new ArrayList<>();
    public final List<String> shareTexts = new ArrayList<>();
    // the app's latest release (SelfCenterEndpoints /appVersion)
    public String appVersion = "1.0", appNotes = "", appUrl = "";
    // the web pages that sell (WebPages): membership levels {agentType, name, money}, points-mall goods {exId,
    // agentType, name, money, moneys (face value), point}
    public final List<JSONObject> memberships = new ArrayList<>();
    public final List<JSONObject> pointGoods = new ArrayList<>();
    public final FriendShopEndpoints.Market market = new FriendShopEndpoints.Market();  // C2C orders of goods
    // the operators' settings a new account gets (/queryMerInfo flags): the home pay entry, the me tab's balance row
    // with withdrawal, sharing, the home member entry, paying one's own code by long press, points for the points mall
    public final Map<String, Object> newAccountSettings = new LinkedHashMap<>(Map.of("paymentType", "1",
            "withdrawalType", "1", "shareStatus", "1", "memberStatus", "1", "QRCode", "0", "avlPoint", "1000"));
    public int livenessSeconds = 30;
    public String[] faceActions = {"Eye", "Mouth", "HeadLeft", "HeadRight", "HeadUp", "HeadDown"};
    public final Random random = new SecureRandom();
    private int seq;

    public Account account(String phone) {
        return phone == null ? null : accounts.get(phone);
    }

    public Account byToken(String token) {
        for (Account a : accounts.values()) {
            if (!a.token.isEmpty() && a.token.equals(token)) return a;
        }
        return null;
    }

    /** A new account as sign-up makes it: known device, the operators' settings, an avatar, a welcome notice. */
    public Account addAccount(String phone, String loginPwd, String imei) {
        Account a = new Account(phone, loginPwd, String.valueOf(100000000 + ++seq));
        a.imeis.add(imei);
        a.flags.putAll(newAccountSettings);
        a.openDate = today();
        a.iconPath = "avatar" + a.merId + ".png";
        images.put(a.iconPath, png(0xFF000000 | phone.hashCode() & 0xFFFFFF));
        JSONObject notice = new JSONObject();
        notice.put("title", "开户通知");
        notice.put("news", "尊敬的用户" + phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4)
                + "，您的账户已于" + a.openDate + "开通。");
        a.notices.add(notice);
        accounts.put(phone, a);
        return a;
    }

    /** Starts a new session: the account's earlier token stops working. */
    public String newToken(Account a) {
        a.token = UUID.randomUUID().toString().replace("-", "");
        a.aesKey = String.format("%016x", random.nextLong());
        return a.token;
    }

    public Sms sendSms(String phone, String type) {
        Sms s = new Sms();
        s.phone = phone;
        s.type = type;
        s.code = String.format("%06d", random.nextInt(1000000));
        s.msgCode = "MSG" + ++seq;
        s.time = System.currentTimeMillis();
        sms.add(s);
        System.out.println("SMS " + phone + " " + type + ": " + s.code);
        return s;
    }

    /** True (and the code spent) when phone got this code under msgCode for type in the last 10 minutes. */
    public boolean useSms(String phone, String type, String msgCode, String code) {
        for (Sms s : sms) {
            if (!s.used && s.phone.equals(phone) && s.type.equals(type) && s.msgCode.equals(msgCode)
                    && s.code.equals(code) && System.currentTimeMillis() - s.time < 10 * 60 * 1000) {
                s.used = true;
                return true;
            }
        }
        return false;
    }

    public String lastSms(String phone) {
        for (int i = sms.size() - 1; i >= 0; i--) {
            if (sms.get(i).phone.equals(phone)) return sms.get(i).code;
        }
        return null;
    }

    public String storeImage(byte[] data, String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String id = "img" + ++seq + (dot >= 0 ? fileName.substring(dot).toLowerCase() : ".jpg");
        images.put(id, data);
        return id;
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** A 96x96 PNG of one colour. */
    public static byte[] png(int argb) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) img.setRGB(x, y, argb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
