// Stand-in for the app's server: one account of the stand-in server's in-memory state.
package com.project.purse.server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Account {
    /** Flags /queryMerInfo returns, as a new account has them. */
    private static final String NEW_ACCOUNT_FLAGS = "wxopenStatus=0 couponStatus=0 consultStatus=0 IdPictureMsg="
            + " securityStatus=0 shareStatus=0 nfcStatus=0 creditRatingType=0 memberStatus=0 feeTypeStatus=0"
            + " minTranStatus=0 isShowTran=0 balanceStatus=0 frinedPrompt=0 couponPrompt=0 isProtocol=0 FaceStatus=0"
            + " merkbStatus=0 friendStatus=0 openPayment=0 paymentType=0 memberType=0 authAdditional=0 merRale=0"
            + " liveTest=-1 passType=0 isally=-1 QRCode=1 nfcMin=100 nfcMax=10000 loanType=0 bankName= cardNo="
            + " speechType=1 realType=1 isChnl=0 settlementStatus=0 perMonthOutAmt=0 perMonthInAmt=0 isSetTransPwd=0"
            + " merchantName= avlPoint=0 merchantType=0 unReadedNum=0 withdrawalStatus=0 withdrawalType=0"
            + " withdrsecuritiesStatus=0 withdrsecuritiesPrompt=0 isAppType=1 rateStatus=0 quotaStatus=0"
            + " selectBillStatus=0 bankIco=0";

    public final String phone;
    public String loginPwd;           // MD5 as the app sends it
    public final String merId;
    public String token = "";
    public String aesKey = "";
    public final Set<String> imeis = new LinkedHashSet<>();
    public String realName = "";
    public String nickName = "";
    public String iconPath = "";
    public String authStatus = "-1";  // -1 none, 0 failed, 1 passed, 2 in progress
    public String roleType = "0";     // 0 user, 1 merchant
    public String inviter = "";
    public String openDate = "";
    public long balance;              // in fen
    public boolean faceCheck;         // next log-in needs a face re-check (120)
    public boolean closed;            // closed account (130)
    public String cancelTime;         // closure pending until this date (133), null when none
    public final List<JSONObject> notices = new ArrayList<>();
    public final Map<String, Object> flags = new LinkedHashMap<>();

    public Account(String phone, String loginPwd, String merId) {
        this.phone = phone;
        this.loginPwd = loginPwd;
        this.merId = merId;
        for (String kv : NEW_ACCOUNT_FLAGS.split(" ")) {
            String[] p = kv.split("=", -1);
            flags.put(p[0], p[1]);
        }
    }

    public static String yuan(long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }
}
