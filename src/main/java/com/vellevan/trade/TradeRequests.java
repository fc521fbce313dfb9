/*
 * Builds, authenticates and posts account and card-trade requests as JSON, then turns the JSON
 * replies into Result objects. The account-style calls (open account, bind card, rates, image
 * upload and query) check required fields, add "from":"pos" and attach a signature from signParams
 * over the sorted non-image fields. The card-trade and query calls attach an 8-character MAC from
 * computeMac over a fixed field order. Both paths append a key obtained through TradeUtil.loadKey
 * and EncryptUtil.decodeKey and hash with md5Hex. The NFC-side methods return nothing useful to
 * the caller and report every outcome through nfcTool.runOnUiThread with the TradeResult event.
 */
package com.vellevan.trade;

import com.taltavik.fuyu.listener.NFCToolListener;
import com.vellevan.json.JsonUtils;
import com.vellevan.model.Result;
import com.vellevan.model.TradeData;
import com.vellevan.model.TradeList;
import com.vellevan.model.UserInfo;
import com.vellevan.nfctool.NFCTool;
import com.vellevan.nfctool.NfcEvents;
import com.vellevan.nfctool.TradeUtil;
import com.vellevan.util.CardTrackData;
import com.vellevan.util.EncryptUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 封装交易相关的http请求，包括参数校验、签名及MAC计算。
 */
public class TradeRequests {
    /**
     * 开户
     * @param userInfo    userInfo参数
     * @param httpAddress 请求地址
     * @return 处理的结果
     * @throws Exception Exception
     */
    public static Result openAccount(UserInfo userInfo, String httpAddress) throws Exception {
        // The returned Result carries only respCode and respMsg; local validation failures use
        // code "30" and return before any network call.
        Result result=new Result();
        String agentId=userInfo.getAgentId();
        String userId=userInfo.getUserId();
        String name=userInfo.getName();
        String cardNo=userInfo.getCardNo();
        String phoneNo=userInfo.getPhoneNo();
        String cerfitId=userInfo.getCerfitId();
        String imageData1=userInfo.getImageData1();
        String imageData2=userInfo.getImageData2();
        String imageData3=userInfo.getImageData3();
        String imageData4=userInfo.getImageData4();
        String creditRate=userInfo.getCreditRate();
        String debitRate=userInfo.getDebitRate();
        String dfRate=userInfo.getDfRate();
        String provinceId=userInfo.getProvinceId();
        String cityId=userInfo.getCityId();
        // All fifteen fields must pass TradeUtil.isEmpty, and the first blank one stops the check,
        // so one missing image is enough to reject the request.
        if(anyBlank(agentId,userId,name,cardNo,phoneNo,cerfitId,imageData1,imageData2,imageData3,imageData4,creditRate,debitRate,dfRate,provinceId,cityId)){
            result.setRespCode("30");
            result.setRespMsg("参数不全");
            return result;
        }
        //验证费率是否是数字
        try{
            // Parsed only to validate; the original strings are sent unchanged, so "0.6" goes out
            // as "0.6". parseDouble also accepts forms such as "1e-3", "NaN" or values with
            // surrounding spaces.
            Double.parseDouble(creditRate);
            Double.parseDouble(debitRate);
            Double.parseDouble(dfRate);
        }catch (Exception e){
            e.printStackTrace();
            result.setRespCode("30");
            result.setRespMsg("费率不合法");
            return result;
        }
        // Insertion order does not matter for authentication because signParams sorts the keys
        // before building its string.
        JSONObject jo=new JSONObject();
        jo.put("transType","T001");//交易类型
        jo.put("from","pos");
        jo.put("agentId",agentId);//必填，代理商编号
        jo.put("userId",userId);//必填，代理商下的用户id
        jo.put("name",name);//必填,真实姓名
        jo.put("cardNo",cardNo);//必填，信用卡号
        jo.put("phoneNo",phoneNo);//必填，手机号码
        jo.put("certId",cerfitId);//必填，身份证号
        jo.put("provinceId",provinceId);//必填，省id
        jo.put("cityId",cityId);// 必填，市id
        jo.put("creditRate",creditRate);//必填，贷记卡费率
        jo.put("debitRate",debitRate); //必填，储蓄卡费率
        jo.put("dfRate",dfRate);//必填，代付费率
        jo.put("imageData1",imageData1);//必填，身份证正面
        jo.put("imageData2",imageData2);//必填，身份证反面
        jo.put("imageData3",imageData3);//必填，银行卡正面
        jo.put("imageData4",imageData4);//必填，手持身份证正面
        // The sign must be the last field put: anything added afterwards would be sent but not
        // covered. The four imageData fields are sent but skipped by signParams.
        jo.put("sign",signParams(jo));
        String resultJson=HttpUtils.post(httpAddress,jo.toString(),null);
        JSONObject resultJson_jo=new JSONObject(resultJson);
        // getString throws if respCode or respMsg is absent, and that exception leaves this method
        // through its throws clause instead of becoming a Result.
        String respCode=resultJson_jo.getString("respCode");
        String respMsg=resultJson_jo.getString("respMsg");
        result.setRespCode(respCode);
        result.setRespMsg(respMsg);
        return result;
    }

    /**
     * 绑卡
     * @param userInfo    userInfo参数
     * @param httpAddress 请求地址
     * @return 处理的结果
     * @throws Exception Exception
     */
    public static  Result bindCard(UserInfo userInfo ,String httpAddress) throws Exception {
        // Same validate, sign, post and copy-reply sequence as openAccount, with only four
        // required fields and no rate checks.
        Result result=new Result();
        String agentId=userInfo.getAgentId();
        String userId=userInfo.getUserId();
        String cardNo=userInfo.getCardNo();
        String phoneNo=userInfo.getPhoneNo();
        if(anyBlank(agentId,userId,cardNo,phoneNo)){
            result.setRespCode("30");
            result.setRespMsg("参数不全");
            return result;
        }
        JSONObject jo=new JSONObject();
        jo.put("transType","T002");//交易类型
        jo.put("from","pos");
        jo.put("agentId",agentId);//必填，代理商编号
        jo.put("userId",userId);//必填，代理商下的用户id
        jo.put("cardNo",cardNo);//必填，信用卡号
        jo.put("phoneNo",phoneNo);//必填，手机号码
        jo.put("sign",signParams(jo));
        String resultJson=HttpUtils.post(httpAddress,jo.toString(),null);
        JSONObject resultJson_jo=new JSONObject(resultJson);
        String respCode=resultJson_jo.getString("respCode");
        String respMsg=resultJson_jo.getString("respMsg");
        result.setRespCode(respCode);
        result.setRespMsg(respMsg);
        return result;
    }

    /**
     * 刷新费率
     * @param userInfo    userInfo参数
     * @param httpAddress 请求地址
     * @return 处理的结果
     * @throws Exception Exception
     */
    public static Result updateRates(UserInfo userInfo, String httpAddress) throws Exception {
        // Same sequence as openAccount, limited to the three rates; the rates are checked as
        // numbers but sent as the caller's strings.
        Result result=new Result();
        String agentId=userInfo.getAgentId();
        String userId =userInfo.getUserId();
        String creditRate=userInfo.getCreditRate();
        String debitRate=userInfo.getDebitRate();
        String dfRate=userInfo.getDfRate();
        if(anyBlank(agentId,userId,creditRate,debitRate,dfRate)){
            result.setRespCode("30");
            result.setRespMsg("参数不全");
            return result;
        }
        //验证费率是否是数字
        try{
            Double.parseDouble(creditRate);
            Double.parseDouble(debitRate);
            Double.parseDouble(dfRate);
        }catch (Exception e){
            e.printStackTrace();
            result.setRespCode("30");
            result.setRespMsg("费率不合法");
            return result;
        }
        JSONObject jo=new JSONObject();
        jo.put("transType","T003");//交易类型
        jo.put("from","pos");
        jo.put("agentId",agentId);//必填，代理商编号
        jo.put("userId",userId);//必填，代理商下的用户id
        jo.put("creditRate",creditRate);//必填，贷记卡费率
        jo.put("debitRate",debitRate);//必填，储蓄卡费率
        jo.put("dfRate",dfRate);//必填，代付费率
        jo.put("sign",signParams(jo));
        String resultJson=HttpUtils.post(httpAddress,jo.toString(),null);
        JSONObject resultJson_jo=new JSONObject(resultJson);
        String respCode=resultJson_jo.getString("respCode");
        String respMsg=resultJson_jo.getString("respMsg");
        result.setRespCode(respCode);
        result.setRespMsg(respMsg);
        return result;
    }

    public static Result uploadImage(TradeData tradeData, String httpAddress) throws Exception {
        Result result=new Result();
        tradeData.getAgentId();
        String userId =tradeData.getUserId();
        String sendDate = tradeData.getSendDate();
        String sendTime = tradeData.getSendTime();
        String sendSeqId = tradeData.getSendSeqId();
        String remark = tradeData.getRemark();
        String imageData = tradeData.getImageData();
        // Unlike queryImage, remark, date, time and sequence id are all required here.
        if(anyBlank(userId,imageData,sendDate,sendTime,sendSeqId,remark)){
            result.setRespCode("30");
            result.setRespMsg("参数不全");
            return result;
        }
        JSONObject jo=new JSONObject();
        jo.put("transType","T005");//交易类型
        jo.put("from","pos");
        jo.put("userId",userId);//必填，代理商下的用户id
        jo.put("remark",remark);
        jo.put("sendDate",sendDate);
        jo.put("sendTime",sendTime);
        jo.put("sendSeqId",sendSeqId);
        jo.put("imageData", imageData);
        jo.put("sign",signParams(jo));//参数签名
        String resultJson=HttpUtils.post(httpAddress,jo.toString(),null);
        JSONObject resultJson_jo=new JSONObject(resultJson);
        String respCode=resultJson_jo.getString("respCode");
        String respMsg=resultJson_jo.getString("respMsg");
        result.setRespCode(respCode);
        result.setRespMsg(respMsg);
        return result;
    }

    /**
     * Only userId is required. With org.json, putting a null value removes the key, so a null
     * remark, sendDate or sendSeqId is simply absent from both the body and the signature.
     */
    public static Result queryImage(TradeData tradeData, String httpAddress) throws Exception {
        Result result=new Result();
        tradeData.getAgentId();
        String userId =tradeData.getUserId();
        String sendDate = tradeData.getSendDate();
        String sendSeqId = tradeData.getSendSeqId();
        String remark = tradeData.getRemark();
        if(anyBlank(userId)){
            result.setRespCode("30");
            result.setRespMsg("参数不全");
            return result;
        }
        JSONObject jo=new JSONObject();
        jo.put("transType","T006");//交易类型
        jo.put("from","pos");
        jo.put("userId",userId);//必填，代理商下的用户id
        jo.put("remark",remark);//可选
        jo.put("sendDate",sendDate);
        jo.put("sendSeqId",sendSeqId);
        jo.put("sign",signParams(jo));//参数签名
        String resultJson=HttpUtils.post(httpAddress,jo.toString(),null);
        JSONObject resultJson_jo=new JSONObject(resultJson);
        String respCode=resultJson_jo.getString("respCode");
        String respMsg=resultJson_jo.getString("respMsg");
        result.setRespCode(respCode);
        result.setRespMsg(respMsg);
        // imageData is read from the reply only when respCode is "00"; for other codes the Result
        // holds just the code and message.
        if("00".equals(respCode)){
            result.setImageData(JsonUtils.getStringOrEmpty(resultJson_jo,"imageData"));
        }
        return result;
    }



    /**
     * Sends one card transaction and returns nothing: the Result, carrying amount and card number
     * plus the reply fields, is delivered through nfcTool.runOnUiThread on success, on a server
     * error code and on any exception inside the try.
     */
    public static void runNfcTrade(TradeData tradeData, CardTrackData info, Result.TradeType tradeType, NFCTool nfcTool, String httpAddress) {
        String userId = tradeData.getUserId();
        String amount = tradeData.getAmount();
        String sendDate = tradeData.getSendDate();
        String sendTime = tradeData.getSendTime();
        String sendSeqId = tradeData.getSendSeqId();
        String remark = tradeData.getRemark();
        boolean isNetCodeEnable = tradeData.isNetCodeEnable();
        String netCode = tradeData.getNetCode();
        String manufacturer = tradeData.getManufacturer();
        String deviceType = tradeData.getDeviceType();
        String serialNum = tradeData.getSerialNum();
        String phoneLAL = tradeData.getLocation();
        String phoneIPv4 = tradeData.getIp();
        String cs = info.getCardSeqNo();
        String ed = info.getExpiry();
        String cn = info.getCardNo();
        String tk = info.getTrack2();
        String pin = info.getPin();
        String icd = info.getIcData();
        // Track 2 data longer than 37 characters is cut to its first 37, e.g. a 40-character track
        // loses its last 3, and the cut value is what is both sent and MACed.
        if(tk.length()>37){
            tk=tk.substring(0,37);
        }
        Result result=new Result();
        // Set before the request so that even a failed or timed-out result still reports the
        // amount and card number.
        result.setAmount(amount);
        result.setCardNo(cn);
        JSONObject jo = new JSONObject();
        try {
            jo.put("customerID", userId);//必填，代理商下的用户ID
            jo.put("TransType", "0200");
            jo.put("accNo", cn);//卡号
            // A balance query sends no transAmt; a tradeType that is neither Pay nor QueryBalance
            // gets neither transAmt nor subTransType.
            if (tradeType == Result.TradeType.Pay) {
                jo.put("transAmt", amount); //消费金额
                jo.put("subTransType", "000000");//消费：000000，余额查询：310000
            } else if (tradeType == Result.TradeType.QueryBalance) {
                jo.put("subTransType", "310000");//消费：000000，余额查询：310000
            }
            jo.put("sendSeqId", sendSeqId);//必填，POS本地流水号
            jo.put("sendDate", sendDate);//必填，交易日期
            jo.put("sendTime", sendTime);//必填，交易时间
            jo.put("CardExp", ed);//必填，卡片有效期
            jo.put("CardSerNo", cs);//必填，卡序号
            // pscm "00" is also what sends computeMac into its card-transaction branch.
            jo.put("pscm", "00");//POS刷卡方式 刷IC卡：00
            jo.put("Track2", tk); //二磁道
            //密码输入模式
            if (!TradeUtil.isEmpty(pin)) {
                jo.put("PinPwd", pin);//密码
                jo.put("PinInput", "071");//可输入：071，非输入：072
            }else{
                jo.put("PinInput", "072");//可输入：071，非输入：072
            }
            jo.put("ICData", icd);
            // Only a non-empty remark is sent, and computeMac likewise appends remark only when
            // non-empty, so body and MAC agree.
            if (!TradeUtil.isEmpty(remark)) {
                jo.put("remark", remark);//可选
            }
            if (isNetCodeEnable) {
                jo.put("netCodeEnable", "1");//(1为开启，0为不开启)
                jo.put("netCode", netCode);
            } else {
                jo.put("netCodeEnable", "0");//(1为开启，0为不开启)
            }
            jo.put("phoneCompany", manufacturer);
            jo.put("phoneModel", deviceType);
            jo.put("phoneIEMI", serialNum);
            jo.put("phoneLAL", phoneLAL);
            jo.put("phoneIP", phoneIPv4);
            // Computed after every MAC-relevant field is in place; true includes transAmt in the
            // MAC. The phone fields above are sent but are not part of the MAC string.
            jo.put("mac", computeMac(jo, true));//必填，参数MAC计算

            //请求网络地址
            String resultJson = HttpUtils.post(httpAddress, jo.toString(), null);
            JSONObject res = new JSONObject(resultJson);
            String respCode = JsonUtils.getStringOrEmpty(res, "respCode");
            // These card and query replies carry their message in "respInfo", not "respMsg" as the
            // signed account calls do.
            String respMsg = JsonUtils.getStringOrEmpty(res, "respInfo");
            if ("00".equals(respCode)) {
                if (tradeType == Result.TradeType.QueryBalance) {
                    String Balance = JsonUtils.getStringOrEmpty(res, "Balance");
                    //取后13位为余额
                    if (Balance.length() >= 13) {
                        result.setBalance(Balance.substring(Balance.length() - 13));
                    }
                } else {
                    String AuthNo = JsonUtils.getStringOrEmpty(res, "AuthNo");//授权码
                    String referenceNo = JsonUtils.getStringOrEmpty(res, "referenceNo");//系统参考号
                    String TradeInfo = JsonUtils.getStringOrEmpty(res, "TradeInfo");//商户号(15)+终端号(8)+收单行(8)+发卡行(8)+商户名
                    // TradeInfo is fixed-width: 15 characters merchant id, 8 terminal id, 8
                    // acquirer, 8 issuer, then the merchant name. These first two cuts are outside
                    // the inner try, so a TradeInfo under 23 characters ends in the outer catch
                    // with code "95".
                    String merchantId = TradeInfo.substring(0, 15);
                    String TID = TradeInfo.substring(15, 23);
                    String acq = "";
                    String iss = "";
                    String merchantName = "";
                    // Each cut stops at the first one that fails: with a 35-character TradeInfo,
                    // acq is filled while iss and merchantName stay empty strings.
                    try {
                        acq = TradeInfo.substring(23, 31);
                        iss = TradeInfo.substring(31, 39);
                        merchantName = TradeInfo.substring(39).trim();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    result.setMerchantId(merchantId);
                    result.setMerchantName(merchantName);
                    result.setTermNo(TID);
                    result.setVoucherNo(AuthNo);
                    result.setReferNo(referenceNo);
                    result.setAcq(acq);
                    result.setIss(iss);
                    // The batch number is always the constant "000001", whatever the server
                    // returns.
                    result.setBatchNo("000001");
                }
            }
            // Code and message are copied for every parsed reply, including non-"00" codes, for
            // which only amount and card number are filled.
            result.setRespCode(respCode);
            result.setRespMsg(respMsg);
            nfcTool.runOnUiThread(NfcEvents.NfcEvent.TradeResult, result, tradeType);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the request, parsing or field extraction is reported as code "95"
            // through the same TradeResult event.
            result.setRespCode("95");
            result.setRespMsg("交易超时");
            nfcTool.runOnUiThread(NfcEvents.NfcEvent.TradeResult, result, tradeType);
        }
    }

    /**
     * 根据原交易日期和原流水号查询支付结果。
     * @param tradeData
     * @param httpAddress httpAddress
     * @return 处理的结果
     */
    public static Result queryPayResult(TradeData tradeData, String httpAddress) {
        // Looks up a payment by its original date and sequence id. This method never throws:
        // missing fields give "30", and any exception gives "FF".
        String userId = tradeData.getUserId();
        String sendDate = tradeData.getSendDate();
        String sendTime = tradeData.getSendTime();
        String sendSeqId = tradeData.getSendSeqId();
        String orgSendDate = tradeData.getOrgSendDate();
        String orgSendSeqId = tradeData.getOrgSendSeqId();

        Result result = new Result();
        if(anyBlank(userId,orgSendDate,sendDate,sendTime,orgSendSeqId,sendSeqId)){
            result.setRespCode("30");
            result.setRespMsg("参数不全");
            return result;
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("customerID", userId);//必填，代理商下的用户ID
            jo.put("TransType", "0200");
            jo.put("subTransType", "310000");
            jo.put("sendSeqId", sendSeqId);//必填，POS本地流水号
            jo.put("sendDate", sendDate);//必填，交易日期
            jo.put("sendTime", sendTime);//必填，交易时间
            // "XF" selects the pay-result branch of computeMac; it must not be changed without
            // changing that branch.
            jo.put("pscm", "XF");//查询支付结果
            // Original date and sequence id are joined with no separator, so the server must split
            // them by fixed length; their lengths are not checked here.
            jo.put("TradeInfo",orgSendDate+orgSendSeqId);//原消费交易日期+原消费流水号
            // The boolean only matters in computeMac's "00" branch; here the MAC branch is chosen
            // by pscm.
            jo.put("mac", computeMac(jo,false));//必填，参数MAC计算

            //请求网络地址
            String resultJson = HttpUtils.post(httpAddress, jo.toString(), null);
            JSONObject res = new JSONObject(resultJson);
            String respCode = JsonUtils.getStringOrEmpty(res, "respCode");
            String respMsg = JsonUtils.getStringOrEmpty(res, "respInfo");
            result.setRespCode(respCode);
            result.setRespMsg(respMsg);
            if ("00".equals(respCode)) {
                String tradeInfo=JsonUtils.getStringOrEmpty(res,"TradeInfo");
                // The first two characters are the pay code and the next two the df code; a
                // TradeInfo under four characters throws and the result becomes "FF".
                String payRespCode=tradeInfo.substring(0, 2);//支付返回码
                String dfRespCode=tradeInfo.substring(2, 4); //代付返回码
                result.setPayRespCode(payRespCode);
                result.setDfRespCode(dfRespCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setRespCode("FF");
            result.setRespMsg("交易失败");
        }
        return result;
    }

    /**
     * Fetches one page of past trades and parses a fixed-width TradeInfo into a TradeList; any
     * exception, including a short TradeInfo, gives "FF" and no list.
     */
    public static Result queryTradeList(TradeData tradeData, String httpAddress) {
        String userId = tradeData.getUserId();
        String sendDate = tradeData.getSendDate();
        String sendTime = tradeData.getSendTime();
        String sendSeqId = tradeData.getSendSeqId();
        // String concatenation always yields non-empty text, so pageIndex never fails the blank
        // check below.
        String pageIndex = tradeData.getIndex()+"";
        Result result=new Result();
        if(anyBlank(userId,sendDate,sendTime,sendSeqId,pageIndex)){
            result.setRespCode("30");
            result.setRespMsg("参数不全");
            return result;
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("customerID", userId);//必填，代理商下的用户ID
            jo.put("TransType", "0200");
            jo.put("subTransType", "310000");
            jo.put("sendSeqId", sendSeqId);//必填，POS本地流水号
            jo.put("sendDate", sendDate);//必填，交易日期
            jo.put("sendTime", sendTime);//必填，交易时间
            jo.put("pscm", "JY");//查询交易列表
            // The page index is sent as plain decimal text, e.g. 2 becomes "2", and that text is
            // also part of the MAC.
            jo.put("TradeInfo", pageIndex);//查询索引
            jo.put("mac", computeMac(jo,false));//必填，参数MAC计算

            //请求网络地址
            String resultJson = HttpUtils.post(httpAddress, jo.toString(), null);
            JSONObject res = new JSONObject(resultJson);
            String respCode = JsonUtils.getStringOrEmpty(res, "respCode");
            String respMsg = JsonUtils.getStringOrEmpty(res, "respInfo");
            result.setRespCode(respCode);
            result.setRespMsg(respMsg);
            if ("00".equals(respCode)) {
                String tradeInfo=JsonUtils.getStringOrEmpty(res,"TradeInfo");
                // A 12-character header: 5 digits total pages, 5 digits current page, 2 digits
                // record count. "000030000205" gives 3 pages, page 2 and 5 records, so a page can
                // hold at most 99 records.
                int totalPage=Integer.parseInt(tradeInfo.substring(0, 5));
                int currentPage=Integer.parseInt(tradeInfo.substring(5, 10));
                int pageCount=Integer.parseInt(tradeInfo.substring(10, 12));
                TradeList tradeList=new TradeList();
                tradeList.setTotalPage(totalPage+"");
                tradeList.setCurrentPage(currentPage+"");
                tradeList.setPageCount(pageCount+"");
                ArrayList<TradeData> dataList=new ArrayList<>();
                for (int i=0;i<pageCount;i++){
                    //12位头部之后，每条记录67位
                    int start= i*67+12+8;
                    String sendDate2=tradeInfo.substring(start-8,start);
                    String sendTime2=tradeInfo.substring(start,start+6);
                    String amount2=tradeInfo.substring(start+6,start+6+12);
                    String fee2 =tradeInfo.substring(start+18,start+18+12);
                    String sendId2 =tradeInfo.substring(start+30,start+30+6);
                    String cardNo2 =tradeInfo.substring(start+36,start+36+19);
                    String payRespCode2 =tradeInfo.substring(start+55,start+55+2);
                    String dfRespCode2=tradeInfo.substring(start+57,start+57+2);
                    TradeData tradeData2=new TradeData();
                    tradeData2.setAmount(amount2);
                    tradeData2.setFee(fee2);
                    tradeData2.setSendDate(sendDate2);
                    tradeData2.setSendTime(sendTime2);
                    tradeData2.setSendSeqId(sendId2);
                    // The card number (19 wide) and df code are trimmed of padding; amount and fee
                    // stay as their raw 12-character text.
                    tradeData2.setCardNo(cardNo2.trim());
                    tradeData2.setPayRespCode(payRespCode2);
                    tradeData2.setDfRespCode(dfRespCode2.trim());
                    dataList.add(tradeData2);
                }
                tradeList.setList(dataList);
                result.setTradeList(tradeList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setRespCode("FF");
            result.setRespMsg("交易失败");
        }
        return result;
    }

    /**
     * Checks the fields runNfcTrade sends for a payment, in a fixed order. Only the first failure
     * is reported, as code "30" through runOnUiThread with TradeType.Pay, and false is returned;
     * true means nothing was reported.
     */
    public static boolean validatePay(TradeData tradeData , NFCTool nfcTool, NFCToolListener listener) {

        String userId = tradeData.getUserId();
        String amount = tradeData.getAmount();
        String sendDate = tradeData.getSendDate();
        String sendTime = tradeData.getSendTime();
        String sendSeqId = tradeData.getSendSeqId();
        String netCode = tradeData.getNetCode();
        String manufacturer = tradeData.getManufacturer();
        String deviceType = tradeData.getDeviceType();
        String serialNum = tradeData.getSerialNum();
        String phoneLAL = tradeData.getLocation();
        String phoneIPv4 = tradeData.getIp();
        // remark and netCode are not in this list; netCode is required only when net-code mode is
        // on.
        if(anyBlank(userId,amount,sendDate,sendTime,sendSeqId,manufacturer,deviceType,serialNum,phoneLAL,phoneIPv4)){
            Result result=new Result();
            result.setRespCode("30");
            result.setRespMsg("参数不全");
            nfcTool.runOnUiThread(NfcEvents.NfcEvent.TradeResult, result,Result.TradeType.Pay);
            return false;
        }
        if(tradeData.isNetCodeEnable()&& TradeUtil.isEmpty(netCode)){
            Result result=new Result();
            result.setRespCode("30");
            result.setRespMsg("请上送netCode");
            nfcTool.runOnUiThread(NfcEvents.NfcEvent.TradeResult, result,Result.TradeType.Pay);
            return false;
        }
        try {
            //验证数字
            Double.parseDouble(amount);
        } catch (Exception e) {
            e.printStackTrace();
            Result result=new Result();
            result.setRespCode("30");
            result.setRespMsg("amount不合法");
            //消息返回
            nfcTool.runOnUiThread(NfcEvents.NfcEvent.TradeResult, result,Result.TradeType.Pay);
            return false;
        }
        // Date, time and sequence id are checked by length only (8, 6 and 6), not by content, so
        // "abcdefgh" passes as a date.
        if(sendDate.length()!=8){
            Result result=new Result();
            result.setRespCode("30");
            result.setRespMsg("sendDate不合法");
            nfcTool.runOnUiThread(NfcEvents.NfcEvent.TradeResult, result,Result.TradeType.Pay);
            return false;
        }
        if(sendTime.length()!=6){
            Result result=new Result();
            result.setRespCode("30");
            result.setRespMsg("sendTime不合法");
            nfcTool.runOnUiThread(NfcEvents.NfcEvent.TradeResult, result,Result.TradeType.Pay);
            return false;
        }
        if(sendSeqId.length()!=6){
            Result result=new Result();
            result.setRespCode("30");
            result.setRespMsg("sendSeqId不合法");
            nfcTool.runOnUiThread(NfcEvents.NfcEvent.TradeResult, result,Result.TradeType.Pay);
            return false;
        }

        return true;
    }

    /**
     * Same checks as validatePay without the amount; failures are reported with
     * TradeType.QueryBalance.
     */
    public static boolean validateQuery(TradeData tradeData, NFCTool nfcTool, NFCToolListener listener) {
        String userId = tradeData.getUserId();
        String sendDate = tradeData.getSendDate();
        String sendTime = tradeData.getSendTime();
        String sendSeqId = tradeData.getSendSeqId();
        String netCode = tradeData.getNetCode();
        String manufacturer = tradeData.getManufacturer();
        String deviceType = tradeData.getDeviceType();
        String serialNum = tradeData.getSerialNum();
        String phoneLAL = tradeData.getLocation();
        String phoneIPv4 = tradeData.getIp();
        if(anyBlank(userId,sendDate,sendTime,sendSeqId,manufacturer,deviceType,serialNum,phoneLAL,phoneIPv4)){
            Result result=new Result();
            result.setRespCode("30");
            result.setRespMsg("参数不全");
            nfcTool.runOnUiThread(NfcEvents.NfcEvent.TradeResult, result,Result.TradeType.QueryBalance);
            return false;
        }
        if(tradeData.isNetCodeEnable()&& TradeUtil.isEmpty(netCode)){
            Result result=new Result();
            result.setRespCode("30");
            result.setRespMsg("请上送netCode");
            nfcTool.runOnUiThread(NfcEvents.NfcEvent.TradeResult, result,Result.TradeType.QueryBalance);
            return false;
        }
        if(sendDate.length()!=8){
            Result result=new Result();
            result.setRespCode("30");
            result.setRespMsg("sendDate不合法");
            nfcTool.runOnUiThread(NfcEvents.NfcEvent.TradeResult, result,Result.TradeType.QueryBalance);
            return false;
        }
        if(sendTime.length()!=6){
            Result result=new Result();
            result.setRespCode("30");
            result.setRespMsg("sendTime不合法");
            nfcTool.runOnUiThread(NfcEvents.NfcEvent.TradeResult, result,Result.TradeType.QueryBalance);
            return false;
        }
        if(sendSeqId.length()!=6){
            Result result=new Result();
            result.setRespCode("30");
            result.setRespMsg("sendSeqId不合法");
            nfcTool.runOnUiThread(NfcEvents.NfcEvent.TradeResult, result,Result.TradeType.QueryBalance);
            return false;
        }
        return true;
    }

    /**
     * Returns true at the first value that TradeUtil.isEmpty rejects; with no arguments it returns
     * false.
     */
    public static boolean anyBlank(String... anys) {
        for (String value : anys) {
            if (TradeUtil.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Concatenates selected field values with no separators in a fixed order chosen by TransType
     * and pscm, appends the key, hashes with md5Hex and keeps the first 8 hex characters in upper
     * case. An unmatched pair hashes only the key, and any exception, such as a missing TransType
     * or pscm, returns an empty string.
     */
    public static String computeMac(JSONObject jsonObject,boolean remark) {
        String mac = "";
        try {

            String transtype = jsonObject.getString("TransType");
            String pscm = jsonObject.getString("pscm");
            if(transtype.equals("0200")&&pscm.equals("00")){
                String accno = JsonUtils.getStringOrEmpty(jsonObject,"accNo");
                String transSubType = JsonUtils.getStringOrEmpty(jsonObject,"subTransType");
                String transAmt = JsonUtils.getStringOrEmpty(jsonObject,"transAmt");
                String sendSeqId = JsonUtils.getStringOrEmpty(jsonObject,"sendSeqId");
                String CardExp = JsonUtils.getStringOrEmpty(jsonObject,"CardExp");
                String PinInput = JsonUtils.getStringOrEmpty(jsonObject,"PinInput");
                String CardSeqNo = JsonUtils.getStringOrEmpty(jsonObject,"CardSerNo");
                String track = JsonUtils.getStringOrEmpty(jsonObject,"Track2");
                String customerID = JsonUtils.getStringOrEmpty(jsonObject,"customerID");
                String PinPwd = JsonUtils.getStringOrEmpty(jsonObject,"PinPwd");
                String ICData = JsonUtils.getStringOrEmpty(jsonObject,"ICData");
                String remark2 = JsonUtils.getStringOrEmpty(jsonObject,"remark");
                String netCodeEnable = JsonUtils.getStringOrEmpty(jsonObject,"netCodeEnable");
                String netCode = JsonUtils.getStringOrEmpty(jsonObject,"netCode");

                String temp="";
                // When true, transAmt comes right after subTransType; when false it is left out. A
                // non-empty remark is appended in both cases.
                if(remark){
                    temp = String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s",
                            transtype, accno, transSubType, transAmt, sendSeqId, CardExp, PinInput,
                            CardSeqNo, pscm, track, customerID, PinPwd, ICData);
                    if (!TradeUtil.isEmpty(remark2)) {
                        temp = String.format("%s%s", temp, remark2);
                    }
                }else{
                    temp = String.format("%s%s%s%s%s%s%s%s%s%s%s%s",
                            transtype, accno, transSubType, sendSeqId, CardExp, PinInput,
                            CardSeqNo, pscm, track, customerID, PinPwd, ICData);
                    if (!TradeUtil.isEmpty(remark2)) {
                        temp = String.format("%s%s", temp, remark2);
                    }
                }
                // netCodeEnable is always appended, and netCode follows it only when it is "1",
                // matching what runNfcTrade puts in the body.
                if(netCodeEnable.equalsIgnoreCase("1")){
                    temp = String.format("%s%s%s", temp, netCodeEnable, netCode);
                }else {
                    temp = String.format("%s%s", temp, netCodeEnable);
                }

                mac=temp;
            }else if(transtype.equals("0200")&&pscm.equals("XF")){	//查询支付结果
                String transSubType = JsonUtils.getStringOrEmpty(jsonObject,"subTransType");
                String sendSeqId = JsonUtils.getStringOrEmpty(jsonObject,"sendSeqId");
                String customerID = JsonUtils.getStringOrEmpty(jsonObject,"customerID");
                String TradeInfo = JsonUtils.getStringOrEmpty(jsonObject,"TradeInfo");
                String temp = String.format("%s%s%s%s%s%s",
                        transtype, transSubType, sendSeqId, pscm, customerID,TradeInfo);
                mac=temp;
            }else if(transtype.equals("0200")&&pscm.equals("JY")){	//查询交易列表
                String transSubType = JsonUtils.getStringOrEmpty(jsonObject,"subTransType");
                String sendSeqId = JsonUtils.getStringOrEmpty(jsonObject,"sendSeqId");
                String customerID = JsonUtils.getStringOrEmpty(jsonObject,"customerID");
                String TradeInfo = JsonUtils.getStringOrEmpty(jsonObject,"TradeInfo");
                String temp = String.format("%s%s%s%s%s%s",
                        transtype, transSubType, sendSeqId, pscm, customerID,TradeInfo);
                mac=temp;
            }

            // The key comes from a different loadKey argument than the one signParams uses, so the
            // two authentication methods cannot be swapped.
            mac = md5Hex(mac + TradeUtil.keyToString(EncryptUtil.decodeKey(TradeUtil.loadKey(4))));//拼接密钥
            // Keeps 8 of the 32 hex digits, e.g. a digest beginning "3f2a9c01" yields "3F2A9C01".
            mac = mac.substring(0, 8).toUpperCase();
        } catch (Exception e) {
            mac = "";
            e.printStackTrace();
        }
        return mac;
    }
    /**
     * 对参数进行MD5签名
     *
     * @param jo jo
     * @return 签名结果
     */
    public static String signParams(JSONObject jo) {
        // Round-tripping through text gives every value as its toString form, so numbers and
        // strings are compared and joined the same way.
        Map<String, String> map = parseJson(jo.toString());
        Object[] keys = map.keySet().toArray();
        // String natural order is case-sensitive, so upper-case keys sort before lower-case ones,
        // e.g. "Zeta" before "agentId".
        Arrays.sort(keys); //自然顺序
        String key_values = "";
        for (Object key : keys) {
            Object value = map.get(key);
            // Empty values, the sign and signature keys and every key starting with "imageData"
            // are skipped, so images and a previous signature never affect the hash.
            if (value != null && !value.equals("")
                    && !key.equals("sign") && !key.equals("signature")
                    && !((String) key).startsWith("imageData")
                    ) {   //签名的JSON中不能有空对象，不能有sign字段,不能包含图片


                // Every pair ends with "&", so the key directly follows the last one, e.g.
                // "agentId=1&userId=2&" plus the key.
                key_values = key_values + key + "=" + value.toString() + "&";	//注意是&
            }
        }

        key_values += TradeUtil.keyToString(EncryptUtil.decodeKey(TradeUtil.loadKey(3)));
        // Unlike computeMac, the full 32-character lower-case hex digest is used.
        String sign = md5Hex(key_values);
        return sign;
    }

    /**
     * Copies each top-level key with its toString value, so a nested object becomes its JSON text.
     * A parse failure is printed and returns the empty or partly filled map.
     */
    public static HashMap<String, String> parseJson(String jsonStr) {
        JSONObject json;
        Map<String, String> map = new HashMap<String, String>();
        try {
            json = new JSONObject(jsonStr);
            Iterator<String> keyItr = json.keys();
            while (keyItr.hasNext()) {
                String key = keyItr.next();
                Object value = json.get(key);
                map.put(key, value.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (HashMap<String, String>) map;
    }

    /**
     * Hashes the UTF-8 bytes of the input and renders the 16-byte digest as 32 lower-case hex
     * characters.
     */
    public static String md5Hex(String str) {

        MessageDigest selfDefineMd = null;
        try {
            selfDefineMd = MessageDigest.getInstance("MD5");
            selfDefineMd.reset();
            selfDefineMd.update(str.getBytes("UTF-8"));

        } catch (NoSuchAlgorithmException ex) {
            System.out.println("NoSuchAlgorithmException caught!");

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        byte b[] = selfDefineMd.digest();
        StringBuffer buf = new StringBuffer();
        for (int offset = 0; offset < b.length; offset++) {
            // toHexString drops leading zeros, so a byte 0x0a gives "a" and needs the extra "0" to
            // keep two digits per byte.
            if (Integer.toHexString(b[offset] & 0xff).length() == 1) {
                buf.append("0");
                buf.append(Integer.toHexString(b[offset] & 0xff));
            } else {
                buf.append(Integer.toHexString(b[offset] & 0xff));
            }
        }

        return (buf.toString());
    }
}
