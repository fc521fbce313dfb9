// Stand-in for the app's server: real-name status, nickname, avatar and the face checks. A face
// check takes the frames the app uploads, best first: they show a live face when at least two differ, and they are
// the account's face when the best one is a frame the account registered (byte for byte, as the app encodes it).
package com.project.purse.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.project.purse.server.StubServer.expired;
import static com.project.purse.server.StubServer.fail;
import static com.project.purse.server.StubServer.ok;

final class FaceAuthEndpoints {
    static final int FAIL_LIMIT = 3;  // failed real-name checks before the photo of the ID card is asked for

    private FaceAuthEndpoints() {
    }

    static void register(StubServer server) {
        ServerState st = server.state;

        server.on("queryAuthFailureReason", (q, a) -> {
            if (a == null) return expired();
            JSONObject r = ok("查询成功");
            r.put("authenticationStatus", a.authStatus);
            if ("0".equals(a.authStatus)) r.put("errorContent", a.authReasons);
            r.put("idNo", a.idNo);
            r.put("nickName", a.nickName);
            r.put("location", q.getString("location"));
            r.put("isAppType", a.flags.get("isAppType"));
            r.put("friendCode", server.baseUrl() + "/friendCard/" + a.merId);
            return r;
        });

        server.on("setNickName", (q, a) -> {
            if (a == null) return expired();
            String name = q.getString("nickName") == null ? "" : q.getString("nickName").trim();
            if (name.isEmpty() || name.length() > 10) return fail("001", "昵称需为1-10个字符");
            a.nickName = name;
            return ok("设置成功");
        });

        server.on("uploadFaceImg", (q, a) -> {
            if (a == null) return expired();
            if (q.getString("jarFile") == null) return fail("001", "没有收到图片");
            a.iconPath = q.getString("jarFile");
            JSONObject r = ok("上传成功");
            r.put("fileName", a.iconPath);
            return r;
        });

        Endpoint register = (q, a) -> {
            if (a == null) return expired();
            List<byte[]> frames = frames(st, q, ".webp");
            if (frames.isEmpty()) return fail("001", "未检测到人脸");
            a.faces.clear();
            a.faces.addAll(frames);
            a.flags.put("liveTest", "1");
            return ok("人脸采集成功");
        };
        server.on("baiduFaceRegisterTwo", register);
        server.on("baiduFaceRegisterUpdate", register);

        server.on("baiduFaceVerifyTwo", (q, a) -> a == null ? expired() : faceCheck(st, q, a));

        server.on("loginVerify", (q, a) -> {
            Account acc = st.account(q.getString("phone"));
            if (acc == null) return fail("001", "该手机号未注册");
            if (acc.closed) return fail("130", "该账号已注销，不能登录");
            JSONObject check = faceCheck(st, q, acc);
            if (!"000".equals(check.getString("respCode"))) return check;
            acc.imeis.add(q.getString("IMEI"));
            acc.faceCheck = false;
            return LoginEndpoints.loggedIn(st, acc);
        });

        server.on("setLoginFaceType", (q, a) -> {
            if (a == null) return expired();
            a.flags.put("loginFaceType", "1".equals(q.getString("loginFaceType")) ? "1" : "0");
            return ok("设置成功");
        });

        server.on("baiduFaceUpdateLoginPhoneVerify", (q, a) -> {
            if (a == null) return expired();
            String phone = q.getString("updateLogin");
            if (phone == null || !phone.matches("1\\d{10}")) return fail("001", "手机号格式错误");
            if (st.account(phone) != null) return fail("002", "该手机号已注册");
            JSONObject check = faceCheck(st, q, a);
            if ("000".equals(check.getString("respCode"))) a.phoneChange = phone;
            return check;
        });

        server.on("baiduFaceCancelLoginPhoneVerify", (q, a) -> {
            if (a == null) return expired();
            JSONObject check = faceCheck(st, q, a);
            if (!"000".equals(check.getString("respCode"))) return check;
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 7);
            a.cancelTime = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
            a.token = "";
            return ok("注销申请已提交，账号将于" + a.cancelTime + "注销");
        });

        // real-name check: face frames (PNG) then the screen recording (MP4)
        server.on("createCreditNew", (q, a) -> {
            if (a == null) return expired();
            if ("1".equals(a.authStatus)) return fail("001", "您已通过实名认证");
            if (a.faceFails >= FAIL_LIMIT) {
                JSONObject r = fail("003", "当日认证失败达上限，是否次日重试或上传手持证件照片");
                r.put("failureType", "1");
                return r;
            }
            if (frames(st, q, ".mp4").isEmpty() || !live(frames(st, q, ".png"))) {
                a.faceFails++;
                a.authStatus = "0";
                a.authReasons = "未检测到完整的人脸视频#请在光线充足处按提示完成动作";
                JSONObject r = fail("003", "人脸审核失败，请重新认证");
                r.put("failureType", "0");
                return r;
            }
            a.faceFails = 0;
            a.authStatus = "1";
            a.authReasons = "";
            return ok("实名认证成功");
        });
    }

    /** The shared face check: 000 the account's live face; 1001 no live face; 1005/1004 someone else (1005 offers the pay password). */
    private static JSONObject faceCheck(ServerState st, JSONObject q, Account a) {
        List<byte[]> frames = frames(st, q, "");
        if (a.faces.isEmpty()) return fail("002", "您尚未录入人脸，请先进行人脸采集");
        if (!live(frames)) return fail("1001", "未检测到活体，请按新的动作重新验证");
        for (byte[] face : a.faces) {
            if (Arrays.equals(frames.get(0), face)) {
                a.faceFails = 0;
                return ok("认证成功");
            }
        }
        a.faceFails++;
        return a.transPwd.isEmpty() ? fail("1004", "人脸比对不一致") : fail("1005", "人脸比对不一致，可使用支付密码验证");
    }

    /** The uploaded files whose names end with the suffix ("" for all), in upload order. */
    private static List<byte[]> frames(ServerState st, JSONObject q, String suffix) {
        List<byte[]> out = new ArrayList<>();
        JSONArray files = q.getJSONArray("files");
        for (int i = 0; files != null && i < files.size(); i++) {
            if (files.getString(i).endsWith(suffix) && st.images.get(files.getString(i)) != null) {
                out.add(st.images.get(files.getString(i)));
            }
        }
        return out;
    }

    private static boolean live(List<byte[]> frames) {
        for (byte[] f : frames) {
            if (!Arrays.equals(f, frames.get(0))) return true;
        }
        return false;
    }
}
