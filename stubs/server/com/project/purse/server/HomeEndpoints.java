// Stand-in for the app's server: the home tab's endpoints: banner, grid switches, messages, news,
// the invitation code for sharing, prompts, the loan-page consent and the role switch.
package com.project.purse.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.project.purse.server.StubServer.expired;
import static com.project.purse.server.StubServer.fail;
import static com.project.purse.server.StubServer.ok;

/**
 * register fills the shared ServerState with the home grid (each item getting a generated PNG
 * named by its position in the grid), a share background and the share texts, then binds each
 * endpoint name to a handler that answers expired() when no account is given and otherwise reads
 * or changes that account's fields; the list endpoints reverse their rows so the newest come first
 * and cut them with page, where pageNum defaults to 1 and pageSize to 10.
 */
final class HomeEndpoints {
    /** /setPrompt promptType -> the /queryMerInfo flag of the red dot it clears. */
    private static final String[] PROMPT_FLAGS = {"rateStatus", "quotaStatus", "selectBillStatus"};

    private HomeEndpoints() {
    }

    static void register(StubServer server) {
        ServerState st = server.state;
        // the server's own address: grid links and images given as paths are served from here
        String host = "http://127.0.0.1:" + server.port();
        String images = server.baseUrl() + "/getImage/";
        String web = host + "/flypay2/flypay/html";
        int colour = 0xFF2E7D32;
        for (String item : new String[]{"1 账单", "1 会员", "1 小额交易", "1 我的红包", "1 聚合码",
                "2 积分商城 /derivative/selfcenter/shop/jf_shop.html", "2 信用卡申请 /derivative/home/xyk/xyk.html",
                "2 在线客服 /derivative/home/kf/kf.html", "2 关注公众号 /derivative/home/wx/official.html"}) {
            String[] p = item.split(" ");
            JSONObject g = new JSONObject(true);
            g.put("type", p[0]);
            g.put("name", p[1]);
            g.put("img", "grid" + st.homeGrid.size() + ".png");
            st.images.put(g.getString("img"), ServerState.png(colour += 0x101010));
            if (p.length > 2) g.put("webUrl", web + p[2]);
            st.homeGrid.add(g);
        }
        st.images.put("shareback.png", ServerState.png(0xFFFFE0B2));
        st.shareTexts.add("注册即可收款，交易实时到账，扫码填写我的推荐码加入吧！");
        st.shareTexts.add("手机就是收款机，随时随地收款，费率更低更省钱。");

        server.on("getBannerInfoData", (q, a) -> {
            if (a == null) return expired();
            JSONObject r = ok("查询成功");
            r.put("banners", st.banners);
            return r;
        });

        server.on("DisplaySwitch", (q, a) -> {
            if (a == null) return expired();
            JSONObject r = fail("0000", "查询成功");
            JSONArray list = new JSONArray();
            for (JSONObject g : st.homeGrid) {
                JSONObject item = new JSONObject(true);
                item.putAll(g);
                if (g.containsKey("img")) item.put("img", images + g.getString("img"));
                list.add(item);
            }
            r.put("list", list);
            // the open-shop invitation, once, to an account whose shop is not open
            if (!"1".equals(a.flags.get("merkbStatus")) && !a.shopInvited) {
                a.shopInvited = true;
                r.put("text", "开通宝店");
                r.put("content", "您还没有开通自己的店铺，开通后即可上架商品、向好友收款。");
            }
            return r;
        });

        server.on("queryInfoList", (q, a) -> {
            if (a == null) return expired();
            String type = q.getString("msgType") == null ? "" : q.getString("msgType");
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject n : a.notices) {
                JSONObject m = new JSONObject(true);
                m.put("title", n.getString("title"));
                m.put("content", n.getString("news"));
                m.put("date", a.openDate);
                m.put("msgType", "N");
                m.put("ContType", "0");
                all.add(m);
            }
            all.addAll(a.messages);
            Collections.reverse(all); // newest first
            List<JSONObject> shown = new ArrayList<>();
            for (JSONObject m : all) {
                if (type.isEmpty() || type.equals(m.getString("msgType"))) shown.add(m);
            }
            JSONObject r = ok("查询成功");
            r.put("ordersInfo", page(shown, q));
            return r;
        });

        server.on("getNewsInfo", (q, a) -> {
            if (a == null) return expired();
            List<JSONObject> all = new ArrayList<>(st.news);
            Collections.reverse(all);
            JSONObject r = ok("查询成功");
            r.put("newlist", page(all, q));
            return r;
        });

        server.on("searchRebateMerInfo", (q, a) -> {
            if (a == null) return expired();
            if (!"1".equals(a.authStatus)) return fail("001", "请先完成实名认证");
            JSONObject r = ok("查询成功");
            // the sign-up page with this account as the inviter (RegisterStep1's chnlId)
            r.put("tgCodeNo", web + "/register/register.html?chnlId=" + a.merId);
            r.put("merCode", a.merId);
            r.put("merName", a.realName.isEmpty() ? a.phone : a.realName);
            r.put("Sharetitle", (a.realName.isEmpty() ? a.phone : a.realName) + "邀请您注册");
            r.put("Sharecontent", "使用我的推荐码" + a.merId + "注册，收款实时到账。");
            r.put("couponStatus", a.flags.get("couponStatus"));
            r.put("SharebackImg", images + "shareback.png");
            return r;
        });

        server.on("getTextList", (q, a) -> {
            if (a == null) return expired();
            JSONArray list = new JSONArray();
            for (String t : st.shareTexts) {
                JSONObject item = new JSONObject();
                item.put("content", t);
                list.add(item);
            }
            JSONObject r = ok("查询成功");
            r.put("textList", list);
            return r;
        });

        server.on("setPrompt", (q, a) -> {
            if (a == null) return expired();
            int type;
            try {
                type = Integer.parseInt(q.getString("promptType"));
            } catch (NumberFormatException e) {
                return fail("001", "提示类型错误");
            }
            if (type >= 0 && type < PROMPT_FLAGS.length) a.flags.put(PROMPT_FLAGS[type], "0");
            return ok("设置成功");
        });

        server.on("setLoanType", (q, a) -> {
            if (a == null) return expired();
            String loanType = q.getString("loanType");
            if (!"0".equals(loanType) && !"1".equals(loanType)) return fail("001", "授权类型错误");
            a.flags.put("loanType", loanType);
            JSONObject r = ok("修改成功");
            r.put("loanType", loanType);
            return r;
        });

        server.on("setRoleType", (q, a) -> {
            if (a == null) return expired();
            String role = q.getString("roleType");
            if (!"0".equals(role) && !"1".equals(role)) return fail("001", "角色类型错误");
            a.roleType = role;
            JSONObject r = ok("切换成功");
            r.put("roleType", a.roleType);
            return r;
        });
    }

    /** Page pageNum (from 1) of pageSize rows. */
    private static List<JSONObject> page(List<JSONObject> rows, JSONObject q) {
        int num = Math.max(1, q.getIntValue("pageNum"));
        int size = q.getIntValue("pageSize") > 0 ? q.getIntValue("pageSize") : 10;
        int from = Math.min(rows.size(), (num - 1) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }
}
