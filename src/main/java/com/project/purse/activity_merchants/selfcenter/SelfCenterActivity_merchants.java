/*
 * Runs the merchant-side personal centre screen and keeps it in step with the server. Each
 * onResume marks the stored role as "1" and calls geturlinfo. That method posts the token to the
 * user-info endpoint, copies the reply's fields into PreferencesUtils with fallback defaults, then
 * sets the merchant-type label, prompt text, card row and WeChat-opening rows, and may open one
 * prompt dialog about channel filing. Click handlers read those stored values to choose a toast,
 * an AuthUtils dialog or a web page in XYKtActivity_new. A cropped avatar is uploaded through the
 * shared Volley queue, and the back key or left button asks the server to switch the role to "0".
 */
package com.project.purse.activity_merchants.selfcenter;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evtevia.view.RoundImageView;
import com.evtevia.view.util.PickUtils;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.SelectPicPopupWindow;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.activity.selfcenter.card.CardListActivity;
import com.project.purse.activity.selfcenter.next.CustomerActivity;
import com.project.purse.http.HttpRequest;
import com.project.purse.http.MultipartRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;
import com.project.purse.util.url.getUserState;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfCenterActivity_merchants extends BaseActivity implements View.OnClickListener {

    /**
     * Static queue, replaced each time initView runs. doUploadTest adds to it, so initView must
     * run before any upload.
     */
    private static RequestQueue mSingleQueue;
    private RoundImageView iv_head;
    private TextView tv_names;
    private TextView tv_mymoney;
    private RelativeLayout rel_auths;
    private TextView tv_auth_state;
    /**
     * Merchant type code. It is re-read from preferences at the end of a successful geturlinfo and
     * when either auth row is clicked. The withdrawal-card row uses it as last set, and its
     * starting "" matches none of the checked codes.
     */
    private String merchantType = "";
    /**
     * Review message read from preferences; the failed-review dialogs show it.
     */
    private String merchantAuthMsg = "";

    private SelectPicPopupWindow menuWindow; // 自定义的头像编辑弹出框
    private TextView mText_merPromptText;

    private LinearLayout lin_jsk;
    private View mview_jsk;

    private LinearLayout lin_wxopen;
    private View mV_wxopen;
    private LinearLayout lin_wxopenBu;
    private View mV_wxopenBu;

    /**
     * Loading dialog, created lazily by initView or geturlinfo. Each callback of a request that
     * shows it dismisses it.
     */
    public Dialog progressDialog;

    private IWXAPI api;

    @Override
    public void initLayout() {
        setContentView(R.layout.selfcenter_merchants);
    }

    @Override
    public void initView() {
        //微信
        api = WXAPIFactory.createWXAPI(getActivity(), getResources().getString(R.string.WXAppId), false);
        //将id注册到微信
        api.registerApp(getResources().getString(R.string.WXAppId));

        // Builds the static queue from the application context, replacing any queue left by an
        // earlier instance.
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());//单例图片数据请求的对象


        // Reuses a dialog made earlier instead of creating a second one.
        if (null == progressDialog) {
            progressDialog = Utils.createLoadingDialog2(this);
        }

        LinearLayout lin_qyfl = (LinearLayout) findViewById(R.id.lin_qyfl);
        LinearLayout lin_dpxx = (LinearLayout) findViewById(R.id.lin_dpxx);
        mText_merPromptText = (TextView) findViewById(R.id.mText_merPromptText);

        lin_jsk = (LinearLayout) findViewById(R.id.lin_jsk);
        mview_jsk = findViewById(R.id.mview_jsk);

        TextView text_tx = (TextView) findViewById(R.id.text_tx);
        ImageView img_dial = findViewById(R.id.img_dial);

        iv_head = (RoundImageView) findViewById(R.id.iv_head);
        tv_names = (TextView) findViewById(R.id.tv_names);
        tv_mymoney = (TextView) findViewById(R.id.tv_mymoney);
        rel_auths = (RelativeLayout) findViewById(R.id.rel_auths);
        tv_auth_state = (TextView) findViewById(R.id.tv_auth_state);
        lin_wxopen = (LinearLayout) findViewById(R.id.lin_wxopen);
        lin_wxopenBu = (LinearLayout) findViewById(R.id.lin_wxopenBu);
        mV_wxopenBu = findViewById(R.id.mV_wxopenBu);
        mV_wxopen = findViewById(R.id.mV_wxopen);
        ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);

        // The avatar URL is SERVER_IP + "/getImage/" + the icon path saved by the previous
        // geturlinfo, so a first launch uses whatever path is already stored.
        String iconpath = PreferencesUtils.getString(SelfCenterActivity_merchants.this, PreferencesUtils.ICONPATH);
        String url = UrlConstants.SERVER_IP + "/getImage/" + iconpath;
        Utils.ImageLoadView(url, iv_head);

        img_dial.setOnClickListener(this);
        lin_qyfl.setOnClickListener(this);
        text_tx.setOnClickListener(this);
        rel_auths.setOnClickListener(this);
        lin_dpxx.setOnClickListener(this);
        lin_wxopen.setOnClickListener(this);
        lin_wxopenBu.setOnClickListener(this);
        lin_jsk.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        // Shows the stored real name and balance at once. geturlinfo later replaces the name with
        // the merchant name and the balance with the fresh avlAmt.
        tv_names.setText(PreferencesUtils.getString(this, PreferencesUtils.REALNAME));
        tv_mymoney.setText(PreferencesUtils.getString(this, PreferencesUtils.AVLAMT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the stored role as "1" each time the screen comes to the front, then refreshes.
        // SetRoleType stores "0" when switching away.
        PreferencesUtils.putString(getActivity(),PreferencesUtils.ROLETYPE,"1");
        //更新数据
        geturlinfo();

    }

    /**
     * Posts an empty JSON body with the stored token to the user-info endpoint. Only a reply whose
     * respCode is "000" changes anything; another code just closes the loading dialog. The reply
     * is applied in a fixed order: preferences first, then labels read back from them, then the
     * channel alerts, then the WeChat-opening rows.
     */
    public void geturlinfo() {

        if (null == progressDialog) {
            progressDialog = Utils.createLoadingDialog2(getActivity());
        }
        progressDialog.show();
        String url = UrlConstants.getUserInfo();
        JSONObject jsonObject = new JSONObject();


        new HttpRequest(BaseApplication.getInstance().getApplicationContext()) {
            @Override
            public void onResponse(String s) {
                // Closes the loading dialog before parsing, so it never stays up on a bad reply.
                progressDialog.dismiss();
                // Unparseable text becomes an empty map, so the respCode check fails and nothing
                // is updated.
                Map map = parseJsonMap(s);
                if (null != map.get("respCode") && Objects.requireNonNull(map.get("respCode")).toString().equals("000")) {

                    // Most fields below follow one pattern: a present, non-null value is stored in
                    // string form, otherwise a fixed default is written, so a missing field
                    // overwrites stale data. Phone has no default, so a reply without it keeps the
                    // old number.
                    if (map.containsKey("phone") && null != map.get("phone")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.PHONE, Objects.requireNonNull(map.get("phone")).toString());
                    }
                    // The AES key lives in a static field on HttpRequest that all requests share.
                    // A reply without aesKey resets it to "".
                    if (map.containsKey("aesKey")) {
                        String aesKey = map.get("aesKey").toString();
                        HttpRequest.aeskey = aesKey;
                    } else {
                        HttpRequest.aeskey = "";
                    }

                    if (map.containsKey("IdPictureMsg") && null != map.get("IdPictureMsg")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.IDPICTUREMSG, Objects.requireNonNull(map.get("IdPictureMsg")).toString());
                    } else {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.IDPICTUREMSG, "");
                    }

                    if (map.containsKey("securityStatus") && null != map.get("securityStatus")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.SECURITYSTATUS, Objects.requireNonNull(map.get("securityStatus")).toString());
                    } else {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.SECURITYSTATUS, "0");
                    }

                    if (map.containsKey("creditRatingType") && null != map.get("creditRatingType")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.CREDITRATINGTYPE, Objects.requireNonNull(map.get("creditRatingType")).toString());
                    } else {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.CREDITRATINGTYPE, "0");
                    }

                    if (map.containsKey("memberStatus") && null != map.get("memberStatus")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.MEMBERSTATUS, Objects.requireNonNull(map.get("memberStatus")).toString());
                    } else {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.MEMBERSTATUS, "0");
                    }

                    if (map.containsKey("authAdditional") && null != map.get("authAdditional")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.AUTHADDITIONAL, Objects.requireNonNull(map.get("authAdditional")).toString());
                    } else {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.AUTHADDITIONAL, "0");
                    }

                    if (map.containsKey("nickName") && null != map.get("nickName")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.NICKNAME, Objects.requireNonNull(map.get("nickName")).toString());
                    } else {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.NICKNAME, "");
                    }

                    if (map.containsKey("authenticationStatus") && null != map.get("authenticationStatus")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.AUTHENTICATIONSTATUS, Objects.requireNonNull(map.get("authenticationStatus")).toString());
                    } else {
                        // authenticationStatus falls back to "-1", while most status fields fall
                        // back to "0".
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.AUTHENTICATIONSTATUS, "-1");
                    }

                    if (map.containsKey("settlementStatus") && null != map.get("settlementStatus")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.SETTLEMENTSTATUS, Objects.requireNonNull(map.get("settlementStatus")).toString());
                    } else {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.SETTLEMENTSTATUS, "0");
                    }

                    if (map.containsKey("isSetTransPwd") && null != map.get("isSetTransPwd")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.ISSETTRANSPWD, Objects.requireNonNull(map.get("isSetTransPwd")).toString());
                    } else {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.ISSETTRANSPWD, "0");
                    }

                    if (map.containsKey("iconPath") && null != map.get("iconPath")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.ICONPATH, Objects.requireNonNull(map.get("iconPath")).toString());
                    } else {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.ICONPATH, "");
                    }

                    if (map.containsKey("realName") && null != map.get("realName")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.REALNAME, Objects.requireNonNull(map.get("realName")).toString());
                    } else {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.REALNAME, "");
                    }
                    //商户数据
                    if (map.containsKey("merchantName") && null != map.get("merchantName")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.MERCHANTNAME, Objects.requireNonNull(map.get("merchantName")).toString());
                    } else {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.MERCHANTNAME, "");
                    }

                    if (map.containsKey("merchantType") && null != map.get("merchantType")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.MERCHANTTYPE, Objects.requireNonNull(map.get("merchantType")).toString());
                    } else {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.MERCHANTTYPE, "0");
                    }

                    if (map.containsKey("avlAmt") && null != map.get("avlAmt")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.AVLAMT, Objects.requireNonNull(map.get("avlAmt")).toString());
                    } else {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.AVLAMT, "0");
                    }

                    // Only backStatusmer "1" shows the withdrawal-card row and its divider. Any
                    // other value hides both, and a missing field also stores "0".
                    if (map.containsKey("backStatusmer") && null != map.get("backStatusmer")) {
                        //判断是否显示提现卡
                        String backStatusmer = Objects.requireNonNull(map.get("backStatusmer")).toString();
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.BACKSTATUSMER, backStatusmer);
                        if (backStatusmer.equals("1")) {
                            lin_jsk.setVisibility(View.VISIBLE);
                            mview_jsk.setVisibility(View.VISIBLE);
                        } else {
                            lin_jsk.setVisibility(View.GONE);
                            mview_jsk.setVisibility(View.GONE);
                        }
                    } else {
                        lin_jsk.setVisibility(View.GONE);
                        mview_jsk.setVisibility(View.GONE);
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.BACKSTATUSMER, "0");
                    }

                    // The prompt text is stored whenever present but shown only when longer than
                    // two characters. Shorter or missing text leaves the view's current text.
                    if (map.containsKey("merPromptText") && null != map.get("merPromptText")) {
                        String merPromptText = map.get("merPromptText").toString();
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.MERPROMPTTEXT, merPromptText);
                        if(merPromptText.length()>2) {
                            mText_merPromptText.setText(merPromptText);
                        }
                    }
                    LogUtil.i("getUserInfo 回调");
                    // Reads back the values just written, so merchantType is "0" when the reply
                    // lacked it.
                    merchantType = PreferencesUtils.getString(SelfCenterActivity_merchants.this, PreferencesUtils.MERCHANTTYPE, "0");
                    merchantAuthMsg = PreferencesUtils.getString(SelfCenterActivity_merchants.this, PreferencesUtils.MERCHANTAUTHMSG, "");
                    tv_mymoney.setText(PreferencesUtils.getString(SelfCenterActivity_merchants.this, PreferencesUtils.AVLAMT));
                    // Maps the type code to a label and background. "0" means not opened and "91"
                    // means review failed, both with bg2. "1" micro, "50" small-amount and "10"
                    // individual use bg1. Codes under review use bg2. An unknown code leaves the
                    // previous label and background.
                    if (merchantType.equals("0")) {
                        tv_auth_state.setText("未开通");
                        rel_auths.setBackgroundResource(R.drawable.wd_rz_bg2_merchants);
                    } else if (merchantType.equals("91")) {
                        tv_auth_state.setText("审核失败");
                        rel_auths.setBackgroundResource(R.drawable.wd_rz_bg2_merchants);
                    } else if (merchantType.equals("1")) {
                        tv_auth_state.setText("小微商户");
                        rel_auths.setBackgroundResource(R.drawable.wd_rz_bg1_merchants);
                    } else if (merchantType.equals("50")) {
                        tv_auth_state.setText("小额商户");
                        rel_auths.setBackgroundResource(R.drawable.wd_rz_bg1_merchants);
                    } else if (merchantType.equals("10")) {
                        tv_auth_state.setText("个人商户");
                        rel_auths.setBackgroundResource(R.drawable.wd_rz_bg1_merchants);
                    } else if (merchantType.startsWith("90") || merchantType.equals("500")) {//待审核
                        tv_auth_state.setText("审核中");
                        rel_auths.setBackgroundResource(R.drawable.wd_rz_bg2_merchants);
                    }
                    // The header now shows the merchant name in place of the real name set in
                    // initView.
                    tv_names.setText(PreferencesUtils.getString(SelfCenterActivity_merchants.this, PreferencesUtils.MERCHANTNAME));


                    // Uses the WXOPENSTATUS saved by an earlier refresh, because this reply's
                    // wxopenStatus is stored only after the channel checks. The block after those
                    // checks then sets the rows again for "0", "1" and "-1".
                    if (PreferencesUtils.getString(SelfCenterActivity_merchants.this, PreferencesUtils.WXOPENSTATUS, "1").equals("0")) {
                        lin_wxopen.setVisibility(View.VISIBLE);
                        mV_wxopen.setVisibility(View.VISIBLE);
                    } else {
                        lin_wxopen.setVisibility(View.GONE);
                        mV_wxopen.setVisibility(View.GONE);
                    }


                    // Channel state plus one filing state and message per payment method. A
                    // missing or empty status becomes "2", which the alert treats as not filed.
                    String aliRegisterMsg , wxRegisterMsg , ylRegisterMsg ;
                    String channelStatus , channelRegisterStatus ,  aliRegisterStatus , wxRegisterStatus , ylRegisterStatus;
                    if (map.containsKey("channelStatus") && null != map.get("channelStatus")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.CHANNELSTATUS, Objects.requireNonNull(map.get("channelStatus")).toString());
                        channelStatus = Objects.requireNonNull(map.get("channelStatus")).toString();
                    } else {
                        // Without channelStatus, the local value becomes "2", which skips the
                        // whole alert block, while the stored preference gets "1".
                        channelStatus="2";
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.CHANNELSTATUS, "1");
                    }
                    if (map.containsKey("channelRegisterStatus") && null != map.get("channelRegisterStatus")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.CHANNELREGISTERSTATUS, Objects.requireNonNull(map.get("channelRegisterStatus")).toString());
                        channelRegisterStatus = Objects.requireNonNull(map.get("channelRegisterStatus")).toString();
                    } else {
                        // Same split for channelRegisterStatus: "2" locally, "1" in preferences.
                        channelRegisterStatus="2";
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.CHANNELREGISTERSTATUS, "1");
                    }



                    if (map.containsKey("aliRegisterStatus") && null != map.get("aliRegisterStatus")) {
                        aliRegisterStatus = Objects.requireNonNull(map.get("aliRegisterStatus")).toString();
                    } else {
                        aliRegisterStatus ="2";
                    }
                    // An empty status string from the server counts the same as a missing one.
                    if(aliRegisterStatus.length()==0){
                        aliRegisterStatus="2";
                    }

                    if (map.containsKey("aliRegisterMsg") && null != map.get("aliRegisterMsg")) {
                        aliRegisterMsg  = Objects.requireNonNull(map.get("aliRegisterMsg")).toString();
                    } else {
                        // A missing message gets a fallback string. Messages reach the alert only
                        // when the matching status is "-1".
                        aliRegisterMsg ="111";
                    }
                    if(aliRegisterMsg.length()==0){
                        aliRegisterMsg="";
                    }

                    if (map.containsKey("wxRegisterStatus") && null != map.get("wxRegisterStatus")) {
                        wxRegisterStatus = Objects.requireNonNull(map.get("wxRegisterStatus")).toString();
                    } else {
                        wxRegisterStatus ="2";
                    }
                    if(wxRegisterStatus.length()==0){
                        wxRegisterStatus="2";
                    }

                    if (map.containsKey("wxRegisterMsg") && null != map.get("wxRegisterMsg")) {
                        wxRegisterMsg  = Objects.requireNonNull(map.get("wxRegisterMsg")).toString();
                    } else {
                        wxRegisterMsg ="222";
                    }
                    if(wxRegisterMsg.length()==0){
                        wxRegisterMsg="";
                    }

                    if (map.containsKey("ylRegisterStatus") && null != map.get("ylRegisterStatus")) {
                        ylRegisterStatus = Objects.requireNonNull(map.get("ylRegisterStatus")).toString();
                    } else {
                        ylRegisterStatus ="2";
                    }
                    if(ylRegisterStatus.length()==0){
                        ylRegisterStatus="2";
                    }

                    if (map.containsKey("ylRegisterMsg") && null != map.get("ylRegisterMsg")) {
                        ylRegisterMsg  = Objects.requireNonNull(map.get("ylRegisterMsg")).toString();
                    } else {
                        ylRegisterMsg ="333";
                    }
                    if(ylRegisterMsg.length()==0){
                        ylRegisterMsg="";
                    }

                    // Opens at most one dialog. channelStatus "2" shows nothing and "-1" opens
                    // type 1. Otherwise channelRegisterStatus "-1" opens type 2 with
                    // merchantAuthMsg, "2" shows nothing, and any other value builds a per-method
                    // alert for type 3.
                    if (!channelStatus.equals("2") ) {
                        if(channelStatus.equals("-1")){

                            showDialogBabyShop_new("聚合码该机构已关闭，请补充资料重新申请。", 1);

                        }else if (!channelRegisterStatus.equals("2")){
                            if(channelRegisterStatus.equals("-1")) {
                                showDialogBabyShop_new("聚合码审核失败：" + merchantAuthMsg, 2);
                            }else{

                                // Example: ali "-1" with message "X", wx "2" and yl "0" give
                                // "支付宝审核失败：X\n微信未报备\n", which opens a type-3 dialog. When no
                                // method is "-1" or "2" the alert stays empty and no dialog opens.
                                String alert="";
                                if(aliRegisterStatus.equals("-1")){
                                    alert = alert+"支付宝审核失败："+aliRegisterMsg+ "\n";
                                }else if(aliRegisterStatus.equals("2")){
                                    alert = alert+"支付宝未报备"+ "\n";
                                }

                                if(wxRegisterStatus.equals("-1")){
                                    alert =alert+  "微信审核失败：" + wxRegisterMsg +"\n" ;
                                }else if (wxRegisterStatus.equals("2")) {
                                    alert =alert+"微信未报备"+ "\n";
                                }

                                if(ylRegisterStatus.equals("-1")){
                                    // The last method adds no trailing newline.
                                    alert = alert+"云闪付审核失败："+ ylRegisterMsg;
                                }else if(ylRegisterStatus.equals("2")){
                                    alert = alert+"云闪付未报备";
                                }

                                if( alert.length()>0){
                                    showDialogBabyShop_new("\n点击按钮可重新提交"+alert,3);
                                }
                            }
                        }
                    }
                    // Without wxopenStatus, both the preference and the local value become "1".
                    String wxopenStatus = "";
                    if (map.containsKey("wxopenStatus") && null != map.get("wxopenStatus")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.WXOPENSTATUS, Objects.requireNonNull(map.get("wxopenStatus")).toString());
                        wxopenStatus = Objects.requireNonNull(map.get("wxopenStatus")).toString();
                    } else {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.WXOPENSTATUS, "1");
                        wxopenStatus = "1";
                    }
                    LogUtil.i("onResponse: wxopenStatus:" + wxopenStatus);

                    // "0" shows only the open row, "1" hides both rows, and "-1" shows only the
                    // supplement row. Any other value keeps the open row as set from the earlier
                    // stored status and leaves the supplement row unchanged.
                    if (wxopenStatus.equals("0")) {
                        lin_wxopen.setVisibility(View.VISIBLE);
                        mV_wxopen.setVisibility(View.VISIBLE);

                        lin_wxopenBu.setVisibility(View.GONE);
                        mV_wxopenBu.setVisibility(View.GONE);

                    } else if (wxopenStatus.equals("1")) {
                        lin_wxopen.setVisibility(View.GONE);
                        mV_wxopen.setVisibility(View.GONE);

                        lin_wxopenBu.setVisibility(View.GONE);
                        mV_wxopenBu.setVisibility(View.GONE);
                    } else if (wxopenStatus.equals("-1")) {
                        lin_wxopen.setVisibility(View.GONE);
                        mV_wxopen.setVisibility(View.GONE);
                        lin_wxopenBu.setVisibility(View.VISIBLE);
                        mV_wxopenBu.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onErrorResponse() {
                // A transport failure closes the dialog and shows the generic error text; stored
                // data stays as it was.
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getActivity().getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }


    /**
     * One dialog instance for all prompts, created on first use and reused afterwards.
     */
    Dialog dialog = null;

    /**
     * Fills the shared dialog with a fresh layout: info as the title and an action button labelled
     * by type. Type 1 shows "立即补充", 2 "重新进件" and 3 "重新报备"; other types keep the layout's label. A
     * "确定" button only closes it. An open dialog is dismissed first, so a later call replaces an
     * earlier prompt.
     */
    public void showDialogBabyShop_new(String info, int type) {
        LogUtil.i("showDialogBabyShop_new: " + type + "////" + info);
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView textview = (TextView) contentView.findViewById(R.id.txt_title);
        textview.setText(info);
        TextView bt_bind = (TextView) contentView.findViewById(R.id.bt_bind);
        switch (type) {
            case 1:
                bt_bind.setText("立即补充");
                break;
            case 2:
                bt_bind.setText("重新进件");
                break;
            case 3:
                bt_bind.setText("重新报备");
                break;

            default:
                break;
        }
        // Types 1 and 2 both open the license page built with "&addType=1". Type 3 opens the
        // supplement-report page. Any other type only closes the dialog.
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                switch (type) {
                    case 1://补充资料
                    case 2:
                        Intent intent = new Intent(getActivity(), XYKtActivity_new.class);
                        intent.putExtra("content", new UrlConstants_html(getActivity(),"&addType=1").getUrl_license());
                        startActivity(intent);
                        break;
                    case 3: //重新报备，跳转h5页面
                        startActivity(new Intent(getActivity(), XYKtActivity_new.class)
                                .putExtra("content", new UrlConstants_html(getActivity()).getUrl_supplementReport()));
                        break;

                    default:
                        break;
                }
            }
        });
        TextView bt_nobind = (TextView) contentView.findViewById(R.id.bt_nobind);
        bt_nobind.setText("确定");

        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 设置对话框的View
        dialog.setContentView(contentView);
        // 显示窗口
        dialog.show();
    }

    /**
     * JSON解析
     */
    public Map<String, Object> parseJsonMap(String json) {
        // Starts empty, and any parse exception also yields a fresh empty map. Callers checking
        // respCode then take their failure branch instead of failing on bad text.
        Map<String, Object> data = new HashMap<>();
        try {
            // The anonymous TypeReference subclass keeps the generic Map<String, Object> type at
            // runtime so fastjson knows the target.
            TypeReference<Map<String, Object>> typeRef = new TypeReference<Map<String, Object>>() {
            };
            data = JSON.parseObject(json, typeRef); //解析json 串数据
        } catch (Exception e) {
            data = new HashMap<>();
        }
        return data;
    }

    // 修改头像的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("ProfileFragment", "onactivity");
        // 结果码为成功时才处理
        if (resultCode == RESULT_OK) {
            // Avatar flow through PickUtils: a gallery or camera result goes to cropping, and the
            // crop result, request code 170, uploads PickUtils.tempPicture. Canceled results and
            // other codes skip local handling.
            switch (requestCode) {
                case 169:// 去相册
                    Uri uri = data.getData();
                    PickUtils.doCropPhoto(this, uri);
                    break;
                case 168:// 照相
                    // The camera file is rotated and saved in place first, and cropping starts
                    // from that same path.
                    PickUtils.rotatePhotoAndSave(PickUtils.pickPicture, this);
                    PickUtils.doCropPhoto(this, Uri.fromFile(new File(PickUtils.pickPicture)));
                    break;
                case 170:// 截图
                    LogUtil.i("", "onActivityResult: " + PickUtils.tempPicture.getPath());
                    doUploadTest(PickUtils.tempPicture.getPath());
                    break;
            }
        }

        // super is called after local handling for every result, canceled ones included.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the file as a multipart part named "jarFile", with merId, appType "android" and the
     * stored token. A missing file shows a toast and sends nothing. progressDialog and
     * mSingleQueue must already exist, so initView has to have run.
     */
    private void doUploadTest(String imgpath) {
        String TEST_UPLOAD_URL = UrlConstants.uploadFaceImg();

        Map<String, String> params = new HashMap<>();
        params.put("merId", PreferencesUtils.getString(SelfCenterActivity_merchants.this, PreferencesUtils.MERID));
        params.put("appType", "android");
        File jarFile = new File(imgpath);
        if (!jarFile.exists()) {
            Utils.showToast("图片不存在");
            return;
        }
        progressDialog.show();//显示等待圈
        String token = PreferencesUtils.getString(SelfCenterActivity_merchants.this, PreferencesUtils.TOKEN);
        MultipartRequest multipartRequest = new MultipartRequest(getActivity(), token, TEST_UPLOAD_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                LogUtil.i(BaseActivity.TAG, "onResponse: 返回成功");
                //解决返回json 问题
                if (response.contains("\\")) {
                    String s = response.replace("\\", "");
                    LogUtil.i(BaseActivity.TAG, "onResponse: s=" + s);
                    response = s.substring(1, s.length() - 1);
                    LogUtil.i(BaseActivity.TAG, "onResponse: response=" + response);
                }
                Map map = parseJsonMap(response);
                if (null != map.get("respCode")) {
                    if (map.get("respCode").toString().equals("000")) {
                        Utils.showToast("上传成功 ");

                        // On success the avatar view is set from the local cropped file, not
                        // reloaded from the server.
                        iv_head.setImageBitmap(Utils.getimage(PickUtils.tempPicture.getPath()));
                        LogUtil.e("YanZi", "success,response = " + response);
                    } else {
                        Utils.showToast("上传失败 ");
                    }
                } else {
                    Utils.showToast("上传失败 ");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();

                Utils.showToast("上传失败 ");
            }
        }, "jarFile", jarFile, params);
        mSingleQueue.add(multipartRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_dial://客服热线
                startActivity(new Intent(SelfCenterActivity_merchants.this, CustomerActivity.class));
                break;
            case R.id.leftButton://切换角色
                // Role switch. A JSONException can come only from building the request body; it is
                // printed and the click ends.
                try {
                    SetRoleType();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Re-reads merchantType and merchantAuthMsg, then acts only when UserAuthState()
            // passes. "0" offers to open a merchant. Types "50", "1" and "10" ask to bind a
            // settlement card when settlementStatus is "0", otherwise open the merchant-info page.
            // Exact "90", "900" or "500" show the under-review toast, and "91" reopens the type
            // dialog with the review message.
            case R.id.lin_dpxx://商户认证
            case R.id.rel_auths://商户认证
                merchantType = PreferencesUtils.getString(getActivity(), PreferencesUtils.MERCHANTTYPE);

                merchantAuthMsg = PreferencesUtils.getString(getActivity(), PreferencesUtils.MERCHANTAUTHMSG);
                if (getUserState.getInstance(getActivity()).UserAuthState()) {//实名认证状态判断
                    if (merchantType.equals("0")) {
                        AuthUtils.showMerTypeDialog(getActivity(), "您未开通商户", "开通商户", "开通小额商户", "1", 0);
                    } else if (merchantType.equals("50") || merchantType.equals("1") || merchantType.equals("10")) {
                        String settlementStatus = PreferencesUtils.getString(getActivity(), PreferencesUtils.SETTLEMENTSTATUS);
                        if (settlementStatus.equals("0")) {//未绑定

                            AuthUtils.showBindcardDialog(getActivity(), 0);
                        } else {//结算卡已绑定
                            //商户认证信息去掉原先功能换成H5页面
                            Intent intent1 = new Intent(getActivity(), XYKtActivity_new.class);
                            intent1.putExtra("content", new UrlConstants_html(getActivity()).getUrl_merchantuser());
                            startActivity(intent1);
                        }
                    } else if (merchantType.equals("90") || merchantType.equals("900") || merchantType.equals("500")) {
                        Utils.showToast("商户审核中");
                    } else if (merchantType.equals("91")) {
                        AuthUtils.showMerTypeDialog(getActivity(), "商户审核失败", "开通商户", "开通小额商户", merchantAuthMsg, 0);
                    }
                }

                break;
            // Same decision tree as the auth rows, except a bound card opens CardListActivity.
            // merchantType is used as last stored in the field, not re-read.
            case R.id.lin_jsk://提现银行卡
                if (getUserState.getInstance(getActivity()).UserAuthState()) {//实名认证状态判断
                    if (merchantType.equals("0")) {
                        AuthUtils.showMerTypeDialog(getActivity(), "您未开通商户", "开通商户", "开通小额商户", "1", 0);
                    } else if (merchantType.equals("50") || merchantType.equals("1") || merchantType.equals("10")) {
                        String settlementStatus = PreferencesUtils.getString(getActivity(), PreferencesUtils.SETTLEMENTSTATUS);
                        if (settlementStatus.equals("0")) {//未绑定
                            AuthUtils.showBindcardDialog(getActivity(), 0);
                        } else {//结算卡已绑定
                            startActivity(new Intent(getActivity(), CardListActivity.class));
                        }
                    } else if (merchantType.equals("90") || merchantType.equals("900") || merchantType.equals("500")) {
                        Utils.showToast("商户审核中");

                    } else if (merchantType.equals("91")) {
                        AuthUtils.showMerTypeDialog(getActivity(), "商户审核失败", "开通商户", "开通小额商户", merchantAuthMsg, 0);
                    }
                }

                break;
            case R.id.lin_qyfl://签约费率
                Intent intent = new Intent(getActivity(), XYKtActivity_new.class);
                // The contract-rate page gets "&authAdditional=" plus the stored value, which
                // geturlinfo defaults to "0".
                String authAdditional = PreferencesUtils.getString(getActivity(), PreferencesUtils.AUTHADDITIONAL);
                intent.putExtra("content", new UrlConstants_html(getActivity(), "&authAdditional=" + authAdditional).getUrl_contractrate());
                startActivity(intent);
                break;
            case R.id.lin_wxopen://微信开通
                startActivity(new Intent(getActivity(), wxOpenActivity_merchants.class));
                break;
            // Shown when wxopenStatus is "-1"; opens the supplement page in the web activity.
            case R.id.lin_wxopenBu:
                startActivity(new Intent(getActivity(), XYKtActivity_new.class)
                        .putExtra("content", new UrlConstants_html(getActivity()).getUrl_supplementPhont()));
                break;
            default:
                break;
        }
    }

    /**
     * Builds an id from the current time in milliseconds. A null type gives the bare count; type
     * "img" gives "img" followed by the count.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 切换角色
     */
    public void SetRoleType() throws JSONException {
        // Asks the server to switch this merchant to roleType "0". Only a "000" reply whose
        // roleType is "0" stores it and finishes the screen. Other replies show respDesc when
        // present, a reply without respCode shows "切换失败", and transport errors show the generic
        // error text. No loading dialog is shown.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        //0商户端
        jsonObject.put("roleType", "0");

        String mUrl = UrlConstants.getSetRoleType();

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String s) {
                Map map = parseJsonMap(s);
                LogUtil.i(BaseActivity.TAG, "onResponse: " + map.toString());
                if (null != map.get("respCode")) {
                    if (map.get("respCode").toString().equals("000")) {
                        String roleType = map.get("roleType").toString();
                        LogUtil.i(BaseActivity.TAG, " 服务器返回的 roleType " + roleType);
                        //0 商户端
                        if (roleType.equals("0")) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.ROLETYPE, roleType);
                            finish();
                        } else {
                            if (null != map.get("respDesc"))
                                Utils.showToast(map.get("respDesc").toString());
                        }
                    } else {
                        if (null != map.get("respDesc"))
                            Utils.showToast(map.get("respDesc").toString());
                    }
                } else {
                    Utils.showToast("切换失败");
                }
            }


            @Override
            public void onErrorResponse() {
                Utils.showToast(SelfCenterActivity_merchants.this.getResources().getString(R.string.error_prompt));
            }
        }.postToken(mUrl, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also sends the role-switch request, and the event still goes on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                SetRoleType();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
