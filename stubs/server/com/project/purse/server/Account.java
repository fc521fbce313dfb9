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
    /** Flags /queryMerInfo returns, as a new account has them beside the operators' settings (ServerState). */
    private static final String NEW_ACCOUNT_FLAGS = "wxopenStatus=0 couponStatus=0 consultStatus=0 IdPictureMsg="
            + " securityStatus=0 nfcStatus=0 creditRatingType=0 feeTypeStatus=0"
            + " minTranStatus=0 isShowTran=0 balanceStatus=0 frinedPrompt=0 couponPrompt=0 isProtocol=0 FaceStatus=0"
            + " merkbStatus=0 friendStatus=0 openPayment=0 memberType=0 authAdditional=0 merRale=0"
            + " liveTest=-1 passType=0 isally=-1 nfcMin=100 nfcMax=10000 loanType=0 bankName= cardNo="
            + " speechType=1 realType=1 isChnl=0 settlementStatus=0 perMonthOutAmt=0 perMonthInAmt=0 isSetTransPwd=0"
            + " merchantName= merchantType=0 unReadedNum=0 withdrawalStatus=0"
            + " withdrsecuritiesStatus=0 withdrsecuritiesPrompt=0 isAppType=1 rateStatus=0 quotaStatus=0"
            + " selectBillStatus=0 bankIco=0";

    public String phone;              // the login phone; changed by /updateLoginPhoneSmsVerify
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
    public final List<JSONObject> messages = new ArrayList<>(); // title, content, date, msgType (N/A), ContType
    public boolean shopInvited;       // the home page's open-shop invitation was sent
    public String transPwd = "";     // MD5 of the 6-digit pay password, "" when none is set
    // bank cards: cardId, cardNo, cardType (J debit, X credit), openBankName, bankIco (image id), upOpen ("1" when
    // opened for UnionPay code payments)
    public final List<JSONObject> cards = new ArrayList<>();
    public boolean shouxinyi;         // payments into this payee's codes go through the wallet SDK (/upay/preOrder)
    public String nfcDocs = "";      // what an NFC trade waits for: TP500/TP510 settlement card photo, TP520 ID photo
    public String idNo = "";          // ID number given at real-name auth
    public String authReasons = "";   // why real-name auth failed, reasons joined by '#'
    public final List<byte[]> faces = new ArrayList<>();  // registered face frames, as the app uploads them
    public int faceFails;             // face checks failed since the last one passed
    public String phoneChange;        // new login phone a face check allowed, null when none
    // bill ledger (CardBillEndpoints), oldest first: the /queryOrderList row keys (orderId, fullOrderNum, orderType,
    // transPayType, cdType 1 in / -1 out, orderAmt, orderStatus S/F/E/W, createDateTime, remark, ...) and channel
    // (WX, ALI, BAL), amount (fen), agentType, point
    public final List<JSONObject> orders = new ArrayList<>();
    // me tab (SelfCenterEndpoints): face update (0 in review, 1 done on upTime, 2 never); device activation row;
    // balance settlement (dexchangeType 0 T0, 1 T1)
    public String baiduUpType = "2", upTime = "", activatStatus = "0", dexchangeType = "1";
    // log-in history {CreateDate (place), time, iMEI, iP, model, type 1 ok / 0 tried}; red packets {couponType,
    // couponAmt, couponPastAmt, couponMin, couponMax}; withdrawal coupons {withdrType (22 waives the balance
    // withdrawal fee), withdrNumber, withdrState}
    public final List<JSONObject> logins = new ArrayList<>();
    public final List<JSONObject> coupons = new ArrayList<>();
    public final List<JSONObject> withdrCoupons = new ArrayList<>();
    public final FriendShopEndpoints.Social social = new FriendShopEndpoints.Social();  // friends, shops, chat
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
