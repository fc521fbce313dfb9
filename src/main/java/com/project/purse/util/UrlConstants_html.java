/*
 * Builds the full addresses of the web pages the app opens, each joined from a base host, a fixed
 * page path and a query string. The static getters need no instance: they join
 * SERVER_WEB_IP_STATIC, or a fixed host, with a page name and an agentId-only query built once
 * when the class loads. The instance getters join UrlConstants.SERVER_WEB_IP with a page path and
 * the per-instance Parameter query. A constructor fills that query from the stored merchant id and
 * token, HttpRequest.agentId and HttpRequest.aeskey. So callers must construct an instance with an
 * Activity before using the instance getters, and should build a new one after those stored values
 * change.
 */
package com.project.purse.util;

import android.app.Activity;

import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.http.HttpRequest;

public class UrlConstants_html {
    /**
     * Activity the constructors pass to PreferencesUtils to read the stored merId and token.
     */
    private Activity mContext;

    /**
     * Not final, so reassigning it changes every static page address returned afterwards, because
     * each getter reads it on every call; it ends in a slash, so page names are appended without
     * one.
     */
    public static String SERVER_WEB_IP_STATIC="http://static.wallet.example/";
    public static String SERVER_WEB_IP_STATIC_FLYPAY="http://staging.wallet.example:8010/flypay/";
    /**
     * Evaluated once when the class is initialized, so a later change to HttpRequest.agentId never
     * reaches the static addresses; for example, if agentId were 7 this would stay "?agentId=7".
     */
    private static final String Static_Parameter="?agentId="+ HttpRequest.agentId;

    /**
     * Uses its own fixed host instead of SERVER_WEB_IP_STATIC, so reassigning that field does not
     * affect this address.
     */
    public static String getUrl_static_binding_phone(){
        return "http://web.wallet.example/wxOpenid/html/binding_phone.html"+Static_Parameter;
    }

    public static String getUrl_static_agreement(){
        return SERVER_WEB_IP_STATIC+"agreement.html"+Static_Parameter;
    }

    public static String getUrl_static_privacy(){
        return SERVER_WEB_IP_STATIC+"privacy.html"+Static_Parameter;
    }

    public static String getUrl_static_agreement_nick(){
        return SERVER_WEB_IP_STATIC+"agreement_nick.html"+Static_Parameter;
    }

    public static String getUrl_static_explain(){
        return SERVER_WEB_IP_STATIC+"explain.html"+Static_Parameter;
    }
    public static String getUrl_static_authInfo(){
        return SERVER_WEB_IP_STATIC+"authInfo.html"+Static_Parameter;
    }

    public static String getUrl_static_bankInfo(){
        return SERVER_WEB_IP_STATIC+"bankInfo.html"+Static_Parameter;
    }

    public static String getUrl_static_babypayinfo(){
        return SERVER_WEB_IP_STATIC+"babypayinfo.html"+Static_Parameter;
    }

    public static String getUrl_static_infoCancel(){
        return SERVER_WEB_IP_STATIC+"infoCancel.html"+Static_Parameter;
    }

    public static String getUrl_static_infoUpdate(){
        return SERVER_WEB_IP_STATIC+"infoUpdate.html"+Static_Parameter;
    }

    public static String getUrl_static_infoCancel_privacy(){
        return SERVER_WEB_IP_STATIC+"infoCancel_privacy.html"+Static_Parameter;
    }

    public static String getUrl_static_instructions(){
        return SERVER_WEB_IP_STATIC+"instructions.html"+Static_Parameter;
    }

    /**
     * Returns an image path with no query string, unlike the other static getters.
     */
    public static String getUrl_static_SharebackImg(){
        return SERVER_WEB_IP_STATIC+"img/65a6e0eabd26fa8fcd5caf5be983d5ec.png";
    }

    public static String getUrl_static_quartet(){
        return SERVER_WEB_IP_STATIC+"quartet.html"+Static_Parameter;
    }

    /**
     * Instance getters read UrlConstants.SERVER_WEB_IP at call time but use Parameter as it was
     * fixed at construction; their paths start with a slash.
     */
    public String getUrl_licensekb(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/smrz/licensekb/licensekb.html"+ Parameter;
    }

    /**
     * Returns the bare page address without Parameter, so no merId, token or agentId are passed to
     * this page.
     */
    public String getUrl_licensekbopen(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/smrz/licensekb/licensekbopen.html";
    }

    public String getUrl_licensekbsupp(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/smrz/licensekbsupp/licensekb_supp.html"+ Parameter;
    }

    public String getUrl_authup(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/smrz/authup/authup.html"+ Parameter;
    }

    public String getUrl_addgoods(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/addgood/addgoods.html"+ Parameter;
    }

    public String getUrl_licensekb_up(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/smrz/licensekbup/licensekb_up.html"+ Parameter;
    }

    public String getUrl_goodsup(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/goodup/goodsup.html"+ Parameter;
    }

    public String getUrl_license(){
        return UrlConstants.SERVER_WEB_IP+"/merchants/smrz/license/license.html"+ Parameter;
    }



    public String getUrl_fastlicense(){
        return UrlConstants.SERVER_WEB_IP+"/merchants/smrz/fastlicense/fastlicense.html"+ Parameter;
    }

    public String getUrl_bank(){
        return UrlConstants.SERVER_WEB_IP+"/merchants/smrz/bank/bank.html"+ Parameter;
    }

    public String getUrl_idPicture_Holding(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/credit_rating/idPicture_Holding.html"+ Parameter;
    }

    /**
     * For example, this yields SERVER_WEB_IP + "/derivative/home/member/member.html?merId=<stored
     * id>&token=<stored token>&agentId=...&appType=android&aesKey=...".
     */
    public String getUrl_member(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/home/member/member.html"+ Parameter;
    }

    public String getUrl_quotaexplain(){
        return UrlConstants.SERVER_WEB_IP+"/alone/quotaexplain.html"+ Parameter;
    }

    public String getUrl_contractrate(){
        return UrlConstants.SERVER_WEB_IP+"/merchants/selfcenter/contractrate/contractrate.html"+ Parameter;
    }

    public String getUrl_merchantuser(){
        return UrlConstants.SERVER_WEB_IP+"/merchants/selfcenter/merinfo/merchantuser.html"+ Parameter;
    }

    public String getUrl_auto(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/smrz/auto/auto.html"+ Parameter;
    }
    public String getUrl_auth(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/smrz/auth/auth.html"+ Parameter;
    }

    public String getUrl_mandatory_photos(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/smrz/mandatory/mandatory_photos.html"+ Parameter;
    }
    public String getUrl_idPicture(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/credit_rating/idPicture.html"+ Parameter;
    }

    public String getUrl_SettingReal(){
        return UrlConstants.SERVER_WEB_IP+"/merchants/selfcenter/setting/SettingReal.html"+ Parameter;
    }

    /**
     * Same page name as getUrl_SettingBell, but under /merchants rather than /derivative.
     */
    public String getUrl_SettingBell_mer(){
        return UrlConstants.SERVER_WEB_IP+"/merchants/selfcenter/setting/SettingBell.html"+ Parameter;
    }
    public String getUrl_SettingBell(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/setting/SettingBell.html"+ Parameter;
    }

    public String getUrl_administrator(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/administrator/administrator.html"+ Parameter;
    }

    public String getUrl_business(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/business/business.html"+ Parameter;
    }

    public String getUrl_suggest(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/suggest/suggest.html"+ Parameter;
    }
    public String getUrl_SettingSecret(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/setting/SettingSecret.html"+ Parameter;
    }
    public String getUrl_activat(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/activatXB/phoneActivat.html"+ Parameter;
    }
    public String getUrl_SettingSelect_bill(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/setting/SettingSelect_bill.html"+ Parameter;
    }
    public String getUrl_SettingSelect_type(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/setting/SettingSelect_type.html"+ Parameter;
    }

    public String getUrl_SettingSelect_bill_info_law(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/setting/SettingSelect_bill_info_law.html"+ Parameter;
    }
    public String getUrl_SettingSelect_type_info_law(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/setting/SettingSelect_type_info_law.html"+ Parameter;
    }
    public String getUrl_SettingPrivacy(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/setting/SettingPrivacy.html"+ Parameter;
    }

    public String getUrl_tranbill(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/home/tranbill/tranbill.html"+ Parameter;
    }
    public String getUrl_standby(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/standby/standby.html"+ Parameter;
    }
    public String getUrl_creditRating(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/credit_rating/creditRating.html"+ Parameter;
    }

    public String getUrl_creditRatingShow(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/credit_rating/creditRatingShow.html"+ Parameter;
    }

    public String getUrl_coupon_info(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/coupon/coupon_info.html"+ Parameter;
    }
    public String getUrl_coupon_info_law(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/coupon/coupon_info_law.html"+ Parameter;
    }
    public String getUrl_withdr_info(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/withdr/withdr_info.html"+ Parameter;
    }
    public String getUrl_withdr_info_law(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/withdr/withdr_info_law.html"+ Parameter;
    }
    public String getUrl_amt_info(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/withdrawal/amt_info.html"+ Parameter;
    }
    public String getUrl_my_rate(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/coupon/my_rate.html"+ Parameter;
    }
    public String getUrl_jf_shop(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/shop/jf_shop.html"+ Parameter;
    }
    public String getUrljf_shop_law(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/shop/jf_shop_law.html"+ Parameter;
    }
    public String getUrl_cancel_info(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/cancel_info/cancel_info.html"+ Parameter;
    }

    public String getUrl_cancel_app(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/cancel_app/cancel_app.html"+ Parameter;
    }

    public String getUrl_minTran_law(){
        return UrlConstants.SERVER_WEB_IP+"/derivative/selfcenter/withdr/minTran_law.html"+ Parameter;
    }

    public String getUrl_supplementPhont(){
        return UrlConstants.SERVER_WEB_IP+"/merchants/smrz/supplement/supplementPhont.html"+ Parameter;
    }

    public String getUrl_supplementReport(){
        return UrlConstants.SERVER_WEB_IP+"/merchants/smrz/supplement/supplementReport.html"+ Parameter;
    }

    /**
     * Field initializers run before the constructor body, so this empty value is always
     * overwritten by either constructor; afterwards it holds a snapshot of the preferences taken
     * at construction time.
     */
    public String Parameter = "";
    /**
     * Builds the same query as the one-argument constructor, with parameter appended verbatim at
     * the end, so extra pairs must start with "&"; for example "&type=1" gives
     * ...&aesKey=...&type=1, and a null parameter is appended as the text "null".
     */
    public UrlConstants_html(Activity context, String parameter){
        this.mContext=context;
        Parameter = "?merId="
                + PreferencesUtils.getString(mContext, PreferencesUtils.MERID)
                + "&token="
                + PreferencesUtils.getString(mContext, PreferencesUtils.TOKEN)+

                "&agentId="+HttpRequest.agentId+

                "&appType="+"android"+

                "&aesKey="+HttpRequest.aeskey
                +
                parameter
        ;
    }

    /**
     * Builds the query in the fixed order merId, token, agentId, appType, aesKey, concatenating
     * each value directly after its key.
     */
    public UrlConstants_html(Activity context){
        this.mContext=context;
        Parameter = "?merId="
                + PreferencesUtils.getString(mContext, PreferencesUtils.MERID)
                + "&token="
                + PreferencesUtils.getString(mContext, PreferencesUtils.TOKEN)+

                "&agentId="+HttpRequest.agentId+

                "&appType="+"android"+
                "&aesKey="+HttpRequest.aeskey;
    }

}
