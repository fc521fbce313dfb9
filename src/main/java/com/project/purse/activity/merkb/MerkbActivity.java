/*
 * Shows the user's shop screen. On each resume it refreshes the user profile and then either shows
 * the opening panel or posts the shop id to the shop-info endpoint, filling the header, status
 * badge, goods grid and shop-list arrow from the reply. The reply sets shared String fields
 * (merkbId, merkbStatus, shopStatus, merMsg, merName, kbOpenurl, channelClosed). The goods, shop,
 * status-badge and friend click handlers read these fields to choose between a toast, a prompt
 * from showAuthDialog, or a web page opened in XYKtActivity_new. Picking another shop in the popup
 * list replaces merkbId and repeats the request with a progress dialog. A three-step guide overlay
 * is built in initView and started from extracted until its last step stores MerShow=1.
 */
package com.project.purse.activity.merkb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.PromptEvent;
import com.evtevia.view.view.GuideView;
import com.evtevia.view.view.MyGuideView;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.activity.friend.FriendSelectActivity;
import com.project.purse.activity.home.sk.Sk_CodeActivity;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.activity.selfcenter.card.CardListActivity;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;
import com.project.purse.util.url.getUserInfo;
import com.project.purse.util.url.getUserState;
import com.project.purse.util.url.staticPopup;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All page state lives in fields that the server reply overwrites. They start as empty strings,
 * "1" or empty lists, so the handlers can run before the first reply without null checks on the
 * Strings.
 */
public class MerkbActivity  extends BaseActivity {

    /**
     * mLin_open and mLin_merbk are kept mutually exclusive: every branch that shows one sets the
     * other to GONE. mLin_listpopup is the anchor the shop-list popup is shown against.
     */
    private LinearLayout mLin_listpopup,mLin_open,mLin_merbk;
    private ImageView mText_merkb_xiala;
    /**
     * The "self" preferences file; this class only uses it for the MerShow flag that records
     * whether the guide overlay has been finished.
     */
    private SharedPreferences sp;
    /**
     * First guide step, pointing at the add-goods button; its click hands over to guideView2.
     */
    private GuideView guideView ;
    /**
     * Second guide step; its click hands over to guideViewfk.
     */
    private GuideView guideView2;
    /**
     * Last guide step; its click hides all three steps and stores MerShow=1.
     */
    private GuideView guideViewfk;
    /**
     * These three images are created in code, not found in the layout, and each becomes the custom
     * picture of one guide step.
     */
    ImageView guideGoodsIcon ; //显示的图片
    ImageView guideVoiceIcon ; //显示的图片
    ImageView guideFeedbackIcon ; //显示的图片

    private TextView mText_merkb_merBrief, mImage_mer_name,mText_merkb_Name;
    private LinearLayout mLin_merkb_Status;
    private TextView mText_merkb_Status;
    private ImageView mImage_mer_logo, mImage_merType;
    private LayoutInflater layoutInflater;
    private TextView mText_merType;//商店状态
    private MyGuideView mGrid_goods;//商品
    /**
     * Starts empty. extracted clears the current list and then replaces the reference with the
     * reply's goodList, which may be null, so every reader here checks for null first.
     */
    private List<Map<String, Object>> goodListMapdatas = new ArrayList<>();
    /**
     * Replaced on each successful reply with the reply's merkbList, possibly null. The popup
     * adapter reads this field directly, and the click that opens the popup checks it first.
     */
    private List<Map<String, Object>> merkbListMapdatas = new ArrayList<>();
    private goods_ListAdapter goodsAdapter;
    /**
     * Filled from the server reply in sendKbuserInfo. Each falls back to "" when the reply lacks
     * its key, so string comparisons on them never meet null.
     */
    String merkbId = "", merkbStatus = "", merMsg = "", merMsgId = "", merName = "", channelClosed = "";
    /**
     * showAuthDialog treats kbOpenurl as a usable link only when its length is above 1. The start
     * value "1" and the fallback "" therefore both count as "no link". shopStatus starts as "1",
     * so handlers used before the first reply take the open-success branch.
     */
    String kbOpenurl = "1", shopStatus = "1";//0 待开通，1开通成功，-1开通失败
    /**
     * Sets the layout that initView later searches with findViewById, so it has to be in place
     * before initView runs.
     */
    @Override
    public void initLayout() {
        setContentView(R.layout.activity_merkb);
        LogUtil.i( "initLayout: ");
    }

    @Override
    public void initView() {
        LogUtil.i("initView: ");
        // Mode 0 is Context.MODE_PRIVATE.
        sp = getSharedPreferences("self",0);
        layoutInflater = LayoutInflater.from(getActivity());
        mGrid_goods =  findViewById(R.id.mGrid_goods);
        mImage_mer_name = findViewById(R.id.mImage_mer_name);
        mText_merkb_Name = findViewById(R.id.mText_merkb_Name);
        mLin_merkb_Status = findViewById(R.id.mLin_merkb_Status);
        mText_merkb_Status = findViewById(R.id.mText_merkb_Status);
        TextView addGoodsView = findViewById(R.id.mImage_mer_addgoods);
        // The local names do not match the ids they hold: mLin_merkb_jl holds R.id.mLin_merkb_rote
        // and mLin_merkb_rote holds R.id.mLin_merkb_yuyin. Both are used only as guide-step
        // targets.
        LinearLayout mLin_merkb_jl =  findViewById(R.id.mLin_merkb_rote);
        LinearLayout mLin_merkb_rote = findViewById(R.id.mLin_merkb_yuyin);
        mImage_mer_logo = findViewById(R.id.mImage_mer_logo);


        mText_merkb_merBrief = findViewById(R.id.mText_merkb_merBrief);
        mText_merkb_xiala = findViewById(R.id.mText_merkb_xiala);
        mLin_merbk = findViewById(R.id.mLin_merbk);

        mImage_merType = findViewById(R.id.mImage_merType);
        mText_merType = findViewById(R.id.mText_merType);
        mLin_open = findViewById(R.id.mLin_open);
        // FRIEND defaults to "0" when it has never been stored, which shows the opening panel.
        // extracted stores "1", so after a shop has once loaded, the next start shows the shop
        // panel before any reply arrives.
        if (PreferencesUtils.getString(getActivity(),PreferencesUtils.FRIEND,"0").equals("0")) {
            mLin_open.setVisibility(View.VISIBLE);
            mLin_merbk.setVisibility(View.GONE);
        }else{
            mLin_open.setVisibility(View.GONE);
            mLin_merbk.setVisibility(View.VISIBLE);
        }
        // Opens the web settings page; no user-state check is made here.
        findViewById(R.id.mLin_merkb_rote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), XYKtActivity_new.class).
                        putExtra("content", new UrlConstants_html(getActivity()).getUrl_SettingSelect_type()));
            }
        });
        findViewById(R.id.mLin_merkb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // && short-circuits, so the bank state is only asked for after the auth state
                // returns true. The card list opens only when both are true.
                if (getUserState.getInstance(getActivity()).UserAuthState()&&getUserState.getInstance(getActivity()).UserBankState()){
                    startActivity(new Intent(getActivity(), CardListActivity.class));
                }
            }
        });
        //语音播报
        findViewById(R.id.mLin_merkb_yuyin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), XYKtActivity_new.class).
                        putExtra("content", new UrlConstants_html(getActivity(),
                                "&speechType=" +PreferencesUtils.getString(getActivity(), PreferencesUtils.SPEECHTYPE)).getUrl_SettingBell());
                startActivity(intent);
            }
        });
        //二维码
        findViewById(R.id.mLin_merkb_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three checks in order (auth, bank, then live test); the receive-code screen
                // opens only if all pass.
                if (getUserState.getInstance(getActivity()).UserAuthState()&&getUserState.getInstance(getActivity()).UserBankState()){
                    if (getUserState.getInstance(getActivity()).UserLiveTestState()){
                        Intent intent = new Intent(getActivity(), Sk_CodeActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        mLin_listpopup = findViewById(R.id.mLin_listpopup);
        //开通
        findViewById(R.id.mImage_kb_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four state checks must return true before the shop-opening licence page
                // opens. Each later check runs only if the earlier ones passed.
                if (getUserState.getInstance(getActivity()).UserAuthState()&&
                        getUserState.getInstance(getActivity()).UserBankState()&&
                        getUserState.getInstance(getActivity()).UserLiveTestState()&&
                        getUserState.getInstance(getActivity()).UsercreditRatingType()) {
                    Intent intent = new Intent(getActivity(), XYKtActivity_new.class);
                    intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_licensekb());
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.mImage_kb_open_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three values come from preferences saved elsewhere, not from this page's
                // server reply, so they can differ from shopStatus and merkbStatus.
                String merchantType = PreferencesUtils.getString(getActivity(),PreferencesUtils.MERCHANTTYPE);
                String merchantAuthMsg = PreferencesUtils.getString(getActivity(),PreferencesUtils.MERCHANTAUTHMSG);
                String settlementStatus = PreferencesUtils.getString(getActivity(),PreferencesUtils.SETTLEMENTSTATUS);
                if (getUserState.getInstance(getActivity()).UserAuthState()
                        && getUserState.getInstance(getActivity()).UserBankState()
                        && getUserState.getInstance(getActivity()).UserLiveTestState()
                        && getUserState.getInstance(getActivity()).UsercreditRatingType()
                ){
                    // Any merchantType not listed (for example "2") does nothing after the checks
                    // pass. The three cases "1", "10" and "50" share one path.
                    switch (merchantType){
                        case "0"://未开通
                            AuthUtils.showMerTypeDialog(getActivity(),"您未开通商户","开通商户","开通小额商户","1",0);
                            break;
                        case "1":
                        case "10":
                        case "50":
                            // Example: type "10" with settlement "0" shows the bind-card dialog.
                            // With settlement "1" and CREDITRATINGTYPE "1" it only shows a toast,
                            // and with any other credit value it shows the credit dialog.
                            if (settlementStatus.equals("0")){
                                //未绑卡
                                AuthUtils.showBindcardDialog(getActivity(),0);
                            }else{
                                String cardStatus = PreferencesUtils.getString(getActivity(),PreferencesUtils.CREDITRATINGTYPE);
                                if (cardStatus.equals("1")){
                                    Utils.showToast("公司店铺已开通，请开通小微店铺！");
                                }else{
                                    AuthUtils.showXinYongDialog(getActivity(),0);
                                }
                            }
                            break;
                        case "500"://待审核
                        case "900"://待审核
                        case "90"://待审核
                            Utils.showToast(getActivity(),"您的店铺正在审核中，请耐心等待！");
                            break;
                        case "91"://审核失败
                            // Same dialog as the not-opened case, but the stored auth message is
                            // passed where that case passes "1".
                            AuthUtils.showMerTypeDialog(getActivity(),"商户审核失败","开通商户","开通小额商户",merchantAuthMsg,0);
                            break;
                    }
                }
            }
        });
        //添加商品
        addGoodsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This status gate is repeated unchanged in the add-goods, all-goods, list-goods
                // and recommend-friend handlers, so a rule change must be made in all four. For
                // shopStatus "-1" it blocks merkbStatus "5", "-1" and "0". For "0" it blocks "5"
                // and "0". For any other value it blocks only "5". Example: shopStatus "1" with
                // merkbStatus "0" passes through.
                if (shopStatus.equals("-1")) {
                    switch (merkbStatus) {
                        case "5": //待签约
                            Utils.showToast(getActivity(), "您的店铺需要补充信息，请点击“待签约”进行签约！");
                            return;
                        case "-1": //待补充
                            Utils.showToast(getActivity(), "您的店铺需要补充信息，请先补充！");
                            return;
                        case "0": //复审中
                            Utils.showToast(getActivity(), "您的店铺正在复审中，请耐心等待！");
                            return;
                        // Any other merkbStatus leaves the switch and continues to the action
                        // below.
                        default:
                    }
                }else if (shopStatus.equals("0")){
                    if (merkbStatus.equals("5")){
                        Utils.showToast(getActivity(), "您的店铺需要补充信息，请点击“待签约”进行签约！");
                        return;
                    }else if (merkbStatus.equals("0")){
                        Utils.showToast(getActivity(), "您的店铺正在审核中，请耐心等待！");
                        return;
                    }
                }else{
                    if (merkbStatus.equals("5")){
                        Utils.showToast(getActivity(), "您的店铺需要补充信息，请点击“待签约”进行签约！");
                        return;
                    }
                }
                // The current merkbId is sent to the web page as an extra query parameter.
                startActivity(new Intent(getActivity(), XYKtActivity_new.class).
                        putExtra("content", new UrlConstants_html(getActivity(),"&merkbId="+merkbId).getUrl_addgoods()));
            }
        });
        //所有商品
        findViewById(R.id.mLin_allgoogs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shopStatus.equals("-1")) {
                    switch (merkbStatus) {
                        case "5": //待签约
                            Utils.showToast(getActivity(), "您的店铺需要补充信息，请点击“待签约”进行签约！");
                            return;
                        case "-1": //待补充
                            Utils.showToast(getActivity(), "您的店铺需要补充信息，请先补充！");
                            return;
                        case "0": //复审中
                            Utils.showToast(getActivity(), "您的店铺正在复审中，请耐心等待！");
                            return;
                        default:
                    }
                }else if (shopStatus.equals("0")){
                    if (merkbStatus.equals("5")){
                        Utils.showToast(getActivity(), "您的店铺需要补充信息，请点击“待签约”进行签约！");
                        return;
                    }else if (merkbStatus.equals("0")){
                        Utils.showToast(getActivity(), "您的店铺正在审核中，请耐心等待！");
                        return;
                    }
                }else{
                    if (merkbStatus.equals("5")){
                        Utils.showToast(getActivity(), "您的店铺需要补充信息，请点击“待签约”进行签约！");
                        return;
                    }
                }
                // Opens the goods list only when the last reply held at least one goods entry.
                // This handler sends upgoog "0", while the list-goods handler below sends "1" to
                // the same screen.
                if (goodListMapdatas !=null&&goodListMapdatas.size()>0){
                    startActivity(new Intent(getActivity(), AllgoodsActivity.class).
                            putExtra("merkbId", merkbId).
                            putExtra("myMerkbType", "1")
                            .putExtra("upgoog", "0"));
                }else{
                    Utils.showToast(getActivity(), "您还没有商品，请先添加商品！");
                }
            }
        });
        //上架商品
        findViewById(R.id.mImage_updoogs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shopStatus.equals("-1")) {
                    switch (merkbStatus) {
                        case "5": //待签约
                            Utils.showToast(getActivity(), "您的店铺需要补充信息，请点击“待签约”进行签约！");
                            return;
                        case "-1": //待补充
                            Utils.showToast(getActivity(), "您的店铺需要补充信息，请先补充！");
                            return;
                        case "0": //复审中
                            Utils.showToast(getActivity(), "您的店铺正在复审中，请耐心等待！");
                            return;
                        default:
                    }
                }else if (shopStatus.equals("0")){
                    if (merkbStatus.equals("5")){
                        Utils.showToast(getActivity(), "您的店铺需要补充信息，请点击“待签约”进行签约！");
                        return;
                    }else if (merkbStatus.equals("0")){
                        Utils.showToast(getActivity(), "您的店铺正在审核中，请耐心等待！");
                        return;
                    }
                }else{
                    if (merkbStatus.equals("5")){
                        Utils.showToast(getActivity(), "您的店铺需要补充信息，请点击“待签约”进行签约！");
                        return;
                    }
                }
                // Same screen and extras as the all-goods handler except upgoog "1".
                if (goodListMapdatas !=null&&goodListMapdatas.size()>0){
                    startActivity(new Intent(getActivity(), AllgoodsActivity.class).
                            putExtra("merkbId", merkbId).
                            putExtra("myMerkbType", "1")
                            .putExtra("upgoog", "1"));
                }else{
                    Utils.showToast(getActivity(), "您还没有商品，请先添加商品！");
                }
            }
        });
        //添加店铺
        findViewById(R.id.mImage_kb_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three shopStatus branches do the same test: merkbStatus "5" opens prompt 5
                // and stops. Any other status goes straight to the shop-opening licence page.
                if (shopStatus.equals("1")){
                    if (merkbStatus.equals("5")) {//待签约
                        showAuthDialog(5);
                        return;
                    }
                }else if(shopStatus.equals("-1")){
                    if (merkbStatus.equals("5")) {//待签约
                        showAuthDialog(5);
                        return;
                    }
                }else {
                    if (merkbStatus.equals("5")) {//待签约
                        showAuthDialog(5);
                        return;
                    }
                }
                Intent intent = new Intent(getActivity(), XYKtActivity_new.class);
                intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_licensekb());
                startActivity(intent);
            }
        });
        //店铺列表
        findViewById(R.id.mLin_listpopup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is only filled by extracted, so the popup cannot open before a reply
                // that contained merkbList.
                if (merkbListMapdatas != null && merkbListMapdatas.size() > 0) {
                    showListPopupWindow(mLin_listpopup);
                    // The window stays dimmed to 0.1 until a shop is chosen.
                    backgroundAlpha(0.1f);
                }
            }
        });
        //点击商户当前状态弹窗
        findViewById(R.id.mLin_merkb_Status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Maps the badge click to a prompt. For shop "1": merkbStatus "3" gives prompt 3
                // and "5" gives prompt 6. For shop "-1": "-1" gives prompt 1 and "5" gives prompt
                // 6. For any other shopStatus only "5" gives prompt 6. Every other pair does
                // nothing.
                if (shopStatus.equals("1")){
                    if (merkbStatus.equals("3")) {  //可提升
                        showAuthDialog(3);
                    }else if (merkbStatus.equals("5")) {//待签约
                        showAuthDialog(6);
                    }
                }else if(shopStatus.equals("-1")){
                    if (merkbStatus.equals("-1")) {  //待补充
                        showAuthDialog(1);
                    }else if (merkbStatus.equals("5")) {//待签约
                        showAuthDialog(6);
                    }
                }else {
                    if (merkbStatus.equals("5")) {//待签约
                        showAuthDialog(6);
                    }
                }
            }
        });
        //推荐好友
        findViewById(R.id.mLin_sercheFriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shopStatus.equals("-1")) {
                    switch (merkbStatus) {
                        case "5": //待签约
                            Utils.showToast(getActivity(), "您的店铺需要补充信息，请点击“待签约”进行签约！");
                            return;
                        case "-1": //待补充
                            Utils.showToast(getActivity(), "您的店铺需要补充信息，请先补充！");
                            return;
                        case "0": //复审中
                            Utils.showToast(getActivity(), "您的店铺正在复审中，请耐心等待！");
                            return;
                        default:
                    }
                }else if (shopStatus.equals("0")){
                    if (merkbStatus.equals("5")){
                        Utils.showToast(getActivity(), "您的店铺需要补充信息，请点击“待签约”进行签约！");
                        return;
                    }else if (merkbStatus.equals("0")){
                        Utils.showToast(getActivity(), "您的店铺正在审核中，请耐心等待！");
                        return;
                    }
                }else{
                    if (merkbStatus.equals("5")){
                        Utils.showToast(getActivity(), "您的店铺需要补充信息，请点击“待签约”进行签约！");
                        return;
                    }
                }

                // Runs only after the status gate passed. The friend picker receives the current
                // shop id.
                if (getUserState.getInstance(getActivity()).UserFriend()){
                    startActivity(new Intent(getActivity(), FriendSelectActivity.class).
                            putExtra("merkbId",merkbId));
                }
            }
        });
        // Each guide picture gets its own wrap_content LayoutParams instance; they are not shared
        // between views.
        guideGoodsIcon = new ImageView(this);
        guideGoodsIcon.setImageResource(R.drawable.img_view_goods);//这里是一个是show出来的图片
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        guideGoodsIcon.setLayoutParams(lp);
        guideVoiceIcon = new ImageView(this);
        guideVoiceIcon.setImageResource(R.drawable.img_view_yy);//这里是一个是show出来的图片
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        guideVoiceIcon.setLayoutParams(lp2);
        guideFeedbackIcon = new ImageView(this);
        guideFeedbackIcon.setImageResource(R.drawable.img_view_fl);//这里是一个是show出来的图片
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        guideFeedbackIcon.setLayoutParams(lp3);
        // Step one circles the add-goods button. Clicking the overlay hides it and shows step two,
        // which is why guideView2 must already be assigned by the time of the click.
        guideView = GuideView.Builder
                .newInstance(MerkbActivity.this)
                .setTargetView(addGoodsView)//设置目标
                .setCustomGuideView(guideGoodsIcon)
                .setDirction(GuideView.Direction.TOP)
                .setShape(GuideView.MyShape.CIRCULAR)
                .setRadius(180)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView.hide();
                        guideView2.show();
                    }
                })
                .build();

        // Step two circles the view with id R.id.mLin_merkb_yuyin. Its click hides this step and
        // shows step three.
        guideView2 = GuideView.Builder
                .newInstance(MerkbActivity.this)
                .setTargetView(mLin_merkb_rote)//设置目标
                .setCustomGuideView(guideVoiceIcon)
                .setDirction(GuideView.Direction.TOP)
                .setShape(GuideView.MyShape.CIRCULAR)
                .setRadius(180)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView2.hide();
                        if (guideView2 != null) {
                            guideView2.hide();
                        }
                        guideViewfk.show();
                    }
                })
                .build();

        // Step three circles the view with id R.id.mLin_merkb_rote. Its click ends the chain.
        guideViewfk = GuideView.Builder
                .newInstance(MerkbActivity.this)
                .setTargetView(mLin_merkb_jl)//设置目标
                .setCustomGuideView(guideFeedbackIcon)
                .setDirction(GuideView.Direction.TOP)
                .setShape(GuideView.MyShape.CIRCULAR)
                .setRadius(180)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        if (guideView != null) {
                            guideView.hide();
                        }
                        if (guideView2 != null) {
                            guideView2.hide();
                        }
                        if (guideViewfk != null) {
                            guideViewfk.hide();
                        }
                        // Storing "1" makes extracted skip setGuideView from then on. apply()
                        // writes asynchronously, and the in-memory value is visible at once.
                        sp.edit().putString("MerShow", "1").apply();
                    }
                })
                .build();
        // The adapter receives the field values as they are now (shopStatus "1", merkbStatus and
        // merkbId ""). Later field changes do not reach it, so extracted builds a new adapter for
        // each reply.
        goodsAdapter = new goods_ListAdapter(getActivity(), goodListMapdatas,shopStatus,merkbStatus,merkbId,"1","","","1");
        mGrid_goods.setAdapter(goodsAdapter);
        LogUtil.i( "initView: 222");
    }
    /**
     * 用户状态值提示框
     */
    public void  showAuthDialog(final int i) {
        final Dialog dialog = new Dialog(getActivity(),R.style.flashbuyDialog);
        View view = getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView mTxt_title = view.findViewById(R.id.txt_title);
        final TextView mBt_bind = view.findViewById(R.id.bt_bind);
        TextView mTxt_content = view.findViewById(R.id.txt_content);
        // The second text line is hidden by default and only case 5 shows it.
        mTxt_content.setVisibility(View.GONE);
        if (i == 0){//未补充信息
            mTxt_title.setText("待补充状态修改店铺信息将会延长审核时间，是否继续？");
            mBt_bind.setText("继续修改");
        }else if (i == 1){//提交失败
            mTxt_title.setText(merMsg);
            mBt_bind.setText("重新提交");
        }else if (i == 5){//待签约
            mBt_bind.setText("现在签约");
            mTxt_title.setText("当前您的店铺“"+merName+"”未签约，需先完成签约或驳回签约才能继续添加店铺!");
            mTxt_content.setVisibility(View.VISIBLE);
            mTxt_content.setText("驳回签约请点击“现在签约”，在页面中的最下方进行操作。");

        }else if (i == 7){//渠道关闭
            mBt_bind.setText("现在补充");
            mTxt_title.setText(channelClosed);
        }else if (i == 3){//可提升
            mBt_bind.setText("现在提升");
            mTxt_title.setText(merMsg);
        } else if (i == 6){//待签约
            if (kbOpenurl.length()>1) {
                mTxt_title.setText("当前您的店铺“"+merName+"”未签约，请先签约!");
                mBt_bind.setText("现在签约");
            }else{
                mTxt_title.setText("为了您更好的交易体验，建议补充相应资料，是否继续？\n"+merMsg);
            mBt_bind.setText("现在补充");
            }

        }
        mBt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Each code opens its own web page; code 0 has no branch, so its button only
                    // closes the dialog. Codes 3 and 7 open the same supplement page as code 6
                    // without a link.
                    if (i == 1) {//被驳回
                        startActivity(new Intent(getActivity(), XYKtActivity_new.class).
                                putExtra("content", new UrlConstants_html(getActivity(),"&merkbId="+merkbId).getUrl_licensekb_up()));
                    }else if (i == 6) {//签约
                        if (kbOpenurl.length()>1) {
                            startActivity(new Intent(getActivity(), XYKtActivity_new.class).
                                    putExtra("content", new UrlConstants_html(getActivity()).getUrl_licensekbopen() + "?url=" + kbOpenurl));
                        } else {
                            startActivity(new Intent(getActivity(), XYKtActivity_new.class).
                                    putExtra("content", new UrlConstants_html(getActivity(),"&merkbId="+merkbId).getUrl_licensekbsupp()));
                        }
                    }else if (i == 5) {//前往签约
                        startActivity(new Intent(getActivity(), XYKtActivity_new.class).
                                putExtra("content", new UrlConstants_html(getActivity()).getUrl_licensekbopen() + "?url=" + kbOpenurl));
                    }else if (i == 3) {//提升状态
                    startActivity(new Intent(getActivity(), XYKtActivity_new.class).
                            putExtra("content", new UrlConstants_html(getActivity(),"&merkbId="+merkbId).getUrl_licensekbsupp()));
                    }else if (i == 7) {//渠道关闭 状态
                    startActivity(new Intent(getActivity(), XYKtActivity_new.class).
                            putExtra("content", new UrlConstants_html(getActivity(),"&merkbId="+merkbId).getUrl_licensekbsupp()));
                    }
                // Runs for every code after any navigation has started, so the dialog never stays
                // open behind the new screen.
                dialog.dismiss();
            }
        });
        TextView mBt_nobind = view.findViewById(R.id.bt_nobind);
        mBt_nobind.setText("取消");
        mBt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * 显示列表选择框
     */
    public void showListPopupWindow(View view) {
        staticPopup popup = staticPopup.getInstance(getActivity());
        popup.showPopup(view, new merlistAdapter(), merkbListMapdatas.size());
        popup.setHttpUtilsListener(new staticPopup.popupListener() {
            @Override
            public void getDataSuccess(int count) {
                LogUtil.i( "staticPopup  回调");
                // count is the row picked. Example: tapping the second row gives count 1 and takes
                // merkbListMapdatas.get(1). requireNonNull throws if that entry has no
                // "merkblistId".
                merkbId = Objects.requireNonNull(merkbListMapdatas.get(count).get("merkblistId")).toString();
                // Undoes the 0.1 dimming set when the popup opened, before the new shop is
                // requested.
                backgroundAlpha(1f);
                try {
                    // Mode 0 shows the progress dialog, because this request follows a direct user
                    // choice.
                    sendKbuserInfo(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes a shop-list popup left open when the user left the screen.
        staticPopup.getInstance(getActivity()).dismiss();
        LogUtil.i( "initView: 333"+Utils.getCurrentActivity());
        getUserInfo userInfo = getUserInfo.getInstance(getActivity());
        userInfo.geturlinfo();
        userInfo.setHttpUtilsListener(new getUserInfo.UserInfoListener() {
            @Override
            public void getDataSuccess() {
                // Other listeners get a PromptEvent first, on every successful profile refresh,
                // whatever the shop state.
                EventBus.getDefault().post(new PromptEvent());
                // MERKBSTATUS is a different key from the FRIEND key read in initView. It defaults
                // to "1", and only "0" shows the opening panel without asking for shop data.
                if (PreferencesUtils.getString(getActivity(), PreferencesUtils.MERKBSTATUS,"1").equals("0")) {
                    mLin_open.setVisibility(View.VISIBLE);
                    mLin_merbk.setVisibility(View.GONE);
                }else{
                    try {
                        // Mode 1 refreshes silently, without the progress dialog.
                        sendKbuserInfo(1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 获取商户信息
     */
    public void sendKbuserInfo(final int i) throws JSONException {
        if (i == 0) {
            progressDialog.show();
        }
        String url = UrlConstants.getKbuserInfo();
        JSONObject obj = new JSONObject();
        obj.put("merkbId",merkbId);
        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                // Every reply dismisses the dialog it opened. A reply whose respCode is missing or
                // not "000" changes nothing else and shows no message.
                if (i == 0)
                    progressDialog.dismiss();
                Map<String, Object> retDatas = parseJsonMap(result);
                if (retDatas.get("respCode") != null && Objects.requireNonNull(retDatas.get("respCode")).toString().equals("000")) {
                    LogUtil.i( "onResponse: "+retDatas.toString());
                    // The reply's merkbId replaces the field, so later clicks and the next request
                    // use the server's id.
                    merkbId = retDatas.containsKey("merkbId") ? Objects.requireNonNull(retDatas.get("merkbId")).toString() : "";
                    merkbStatus = retDatas.containsKey("merkbStatus") ? Objects.requireNonNull(retDatas.get("merkbStatus")).toString() : "";
                    merMsg = retDatas.containsKey("merMsg") ? Objects.requireNonNull(retDatas.get("merMsg")).toString() : "";
                    merMsgId = retDatas.containsKey("merMsgId") ? Objects.requireNonNull(retDatas.get("merMsgId")).toString() : "";
                    String merBrief = retDatas.containsKey("merBrief") ? Objects.requireNonNull(retDatas.get("merBrief")).toString() : "";
                    String merkblogo = retDatas.containsKey("merkblogo") ? Objects.requireNonNull(retDatas.get("merkblogo")).toString() : "";
                    merName = retDatas.containsKey("merName") ? Objects.requireNonNull(retDatas.get("merName")).toString() : "";
                    kbOpenurl = retDatas.containsKey("kbOpenurl") ? Objects.requireNonNull(retDatas.get("kbOpenurl")).toString() : "";
                    channelClosed = retDatas.containsKey("channelClosed") ? Objects.requireNonNull(retDatas.get("channelClosed")).toString() : "";
                    shopStatus = retDatas.containsKey("shopStatus") ? Objects.requireNonNull(retDatas.get("shopStatus")).toString() : "";
                    // An empty logo string shows the default avatar instead of loading an image.
                    if (!merkblogo.equals("")&&merkblogo.length()>0) {
                        Utils.ImageLoadView(merkblogo,mImage_mer_logo);
                    }else{
                        mImage_mer_logo.setImageResource(R.drawable.img_default_avatar);
                    }
                    // The shopStatus switch sets icon, label and colour, then the badge. A
                    // shopStatus of "" (key missing) or any unlisted value goes to the default
                    // branch.
                    switch (shopStatus) {
                        case "-1": //开通失败
                            mImage_merType.setImageResource(R.drawable.merkb_item_icon2);
                            mText_merType.setText("开店失败");
                            mText_merType.setTextColor(getResources().getColor(R.color.red));
                            mLin_merkb_Status.setVisibility(View.VISIBLE);
                            switch (merkbStatus) {
                                case "5": //待签约
                                    mText_merkb_Status.setText("待签约");
                                    mText_merkb_Status.setBackgroundResource(R.drawable.fk_bg_hui);
                                    break;
                                case "-1": //待补充
                                    mText_merkb_Status.setText("待补充");
                                    mText_merkb_Status.setBackgroundResource(R.drawable.fk_bg_red);
                                    break;
                                case "0": //复审中
                                    mText_merkb_Status.setText("复审中");
                                    mText_merkb_Status.setBackgroundResource(R.drawable.fk_bg_hui);
                                    break;
                                default:
                            }
                            extracted(retDatas, merBrief, merName);
                            break;
                        case "1":// 开通成功
                            mImage_merType.setImageResource(R.drawable.merkb_item_icon3);
                            mText_merType.setText("开店成功");
                            mText_merType.setTextColor(getResources().getColor(R.color.color_13227a));
                            // This text is the badge default for an opened shop; case "5" replaces
                            // it with "待签约", while "4" and "3" keep it and only change the
                            // background.
                            mText_merkb_Status.setText("提升收款成功率");
                            mLin_merkb_Status.setVisibility(View.VISIBLE);
                            switch (merkbStatus) {
                                case "5": //待签约
                                    mText_merkb_Status.setText("待签约");
                                    mText_merkb_Status.setBackgroundResource(R.drawable.fk_bg_hui);
                                    break;
                                case "4":
                                    mText_merkb_Status.setBackgroundResource(R.drawable.fk_bg_hui);
                                    break;
                                case "3":  //可提升
                                    mText_merkb_Status.setBackgroundResource(R.drawable.fk_bg_red);
                                break;
                                // For an opened shop, any merkbStatus other than 5, 4 and 3 hides
                                // the badge.
                                default:
                                    mLin_merkb_Status.setVisibility(View.GONE);
                            }
                            extracted(retDatas, merBrief, merName);
                            break;
                        case "0": //开通中
                            mImage_merType.setImageResource(R.drawable.merkb_item_icon0);
                            mText_merType.setText("未开通");
                            mText_merType.setTextColor(getResources().getColor(R.color.color_f4ea2a));
                            // "-3" stores FRIEND "0" and shows the opening panel, so the next
                            // initView also starts there. This branch and the "5" branch skip
                            // extracted, leaving the name, goods and shop list from any earlier
                            // reply.
                            if (merkbStatus.equals("-3")) {
                                PreferencesUtils.putString(getActivity(), PreferencesUtils.FRIEND, "0");
                                mLin_open.setVisibility(View.VISIBLE);
                                mLin_merbk.setVisibility(View.GONE);
                            }else if (merkbStatus.equals("5")) {
                                mLin_open.setVisibility(View.GONE);
                                mLin_merbk.setVisibility(View.VISIBLE);
                                mLin_merkb_Status.setVisibility(View.VISIBLE);
                                mText_merkb_Status.setText("待签约");
                                mText_merkb_Status.setBackgroundResource(R.drawable.fk_bg_hui);
                            }else {
                                mLin_open.setVisibility(View.GONE);
                                mLin_merbk.setVisibility(View.VISIBLE);
                                mLin_merkb_Status.setVisibility(View.VISIBLE);
                                mText_merkb_Status.setText("审核中");
                                mText_merkb_Status.setBackgroundResource(R.drawable.fk_bg_hui);
                                extracted(retDatas, merBrief, merName);
                            }
                            break;
                        default:
                            // The badge is hidden here, but the shop panel and data are still
                            // filled by extracted.
                            mLin_merkb_Status.setVisibility(View.GONE);
                            extracted(retDatas, merBrief, merName);
                    }

                    // Runs after the panels are filled. Each successful reply with a non-empty
                    // channelClosed, including silent onResume refreshes, opens another prompt 7.
                    if (channelClosed.length()>0){
                        showAuthDialog(7);
                    }
                }
            }
            @Override
            public void onErrorResponse() {
                // The dialog is dismissed only in mode 0, matching where it was shown; both modes
                // show the error toast.
                if (i == 0)
                    progressDialog.dismiss();
                Utils.showToast(getActivity(),getResources().getString(R.string.error_prompt));
            }
        };
        httpRequest.postToken(url, obj, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Fills the shop panel from a successful reply and stores FRIEND "1". It expects goodList and
     * merkbList, when present, to be lists of maps; the unchecked casts throw if either value is
     * not a List.
     */
    private void extracted(Map<String, Object> retDatas, String merBrief, String merName) {
        {
            mLin_open.setVisibility(View.GONE);
            mLin_merbk.setVisibility(View.VISIBLE);
            PreferencesUtils.putString(getActivity(), PreferencesUtils.FRIEND, "1");
            LogUtil.i( "onResponse: 1");
            mImage_mer_name.setText(merName);
            mText_merkb_Name.setText(merName);
            LogUtil.i("extracted: mImage_mer_name.getWidth();" + mImage_mer_name.getWidth());

            LogUtil.i( "onResponse: 2");
            if (!merBrief.equals("")) {
                mText_merkb_merBrief.setVisibility(View.VISIBLE);
                mText_merkb_merBrief.setText(merBrief);
            } else {
                mText_merkb_merBrief.setVisibility(View.GONE);
            }
            LogUtil.i( "onResponse: 3");
            // The old list is the one the previous adapter holds, so it is emptied before the
            // reference is swapped.
            if (goodListMapdatas != null)
                goodListMapdatas.clear();
            goodListMapdatas =  (List<Map<String, Object>>) retDatas.get("goodList");
            if (goodListMapdatas != null &&  goodListMapdatas.size() > 0) {
                LogUtil.i(TAG, "onResponse，goodList: " + goodListMapdatas.toString());
                // A fresh adapter is needed so it receives the statuses and id from this reply.
                goodsAdapter = new goods_ListAdapter(getActivity(), goodListMapdatas,shopStatus,merkbStatus,merkbId,"1","","","1");
                mGrid_goods.setVisibility(View.VISIBLE);
                mGrid_goods.setAdapter(goodsAdapter);
            } else {
                mGrid_goods.setVisibility(View.GONE);
            }
            // Because this runs on every successful reply, the guide starts again on each refresh
            // until its last step stores MerShow=1.
            String merkbShow = sp.getString("MerShow", "0");
            if (Objects.equals(merkbShow,"0")){//引导蒙层尚未显示过
                LogUtil.i("显示蒙层", "显示");
                setGuideView();
            }
            LogUtil.i( "onResponse: 4");
            merkbListMapdatas = (List<Map<String, Object>>) retDatas.get("merkbList");
            // The down arrow is shown only when there is a list of other shops to choose from.
            if (merkbListMapdatas != null && merkbListMapdatas.size() > 0) {
                LogUtil.i(TAG, "onResponse，merkbList: " + merkbListMapdatas.toString());
                mText_merkb_xiala.setVisibility(View.VISIBLE);
            }else{
                LogUtil.i( "onResponse: 5");
                mText_merkb_xiala.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads merkbListMapdatas live rather than a copy, so a popup built after a new reply shows
     * the new list.
     */
    private class merlistAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return merkbListMapdatas.size();
        }
        @Override
        public Object getItem(int position) {
            return merkbListMapdatas.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Rows are inflated once and then reused through the ViewHolder stored in the tag.
                convertView = layoutInflater.inflate(R.layout.item_merlist, parent, false);
                viewHolder.mText_merlist_Name = convertView.findViewById(R.id.mText_merlist_Name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A row without "merkblistName" shows an empty name.
            String merkblistName = merkbListMapdatas.get(position).containsKey("merkblistName") ? merkbListMapdatas.get(position).get("merkblistName").toString() : "";
            viewHolder.mText_merlist_Name.setText(merkblistName);
            return convertView;
        }

        private class ViewHolder {
            private TextView mText_merlist_Name;
        }

    }

    /**
     * Sets the whole window's alpha; 1f is fully opaque and 0.1f is almost transparent.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * With goods already present, the add-goods step is skipped and the chain starts at step two;
     * with none it starts at step one.
     */
    private void setGuideView() {
        if (goodListMapdatas != null && goodListMapdatas.size() > 0) {
            guideView2.show();
        } else {
            guideView.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (guideView != null) {
            guideView.hide();
        }
        if (guideView2 != null) {
            guideView2.hide();
        }
        if (guideViewfk != null) {
            guideViewfk.hide();
        }
        // Tells the MAN page-hit helper that this page has left the screen.
        MANServiceProvider.getService().getMANPageHitHelper().pageDisAppear(this);
    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
