/*
 * Runs the card-payment step of a collection flow. It takes the amount and order content from the
 * launching intent, loads the user's bound credit cards from the server, and carries the tapped
 * card through server checks and prompt dialogs until a verification step (a six-digit password
 * pad or face liveness) opens the result screen. onResume loads the list once GPS and location
 * permission allow it. A card tap calls getShowTran, whose response picks a fee, photo,
 * channel-choice or notice dialog, and each of these ends in startInt, which branches on stored
 * preference flags. Fields such as cardId, isTran and isShowTranType are shared state: server
 * responses and dialogs set them, and the later steps read them when they build the transaction.
 * Every way of quitting goes through sendCancelCollection, which ends the whole flow.
 */
package com.project.purse.activity.sk.yl;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceEnvironment;
import com.evtevia.view.swipemenulistview.NoRollSwipeMenuListView;
import com.evtevia.view.swipemenulistview.SwipeMenu;
import com.evtevia.view.swipemenulistview.SwipeMenuCreator;
import com.evtevia.view.swipemenulistview.SwipeMenuItem;
import com.evtevia.view.swipemenulistview.SwipeMenuListView;
import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.purse.activity.selfcenter.smrz.exp.FaceDetectExpActivity;
import com.project.purse.activity.selfcenter.smrz.exp.FaceLivenessExpActivity2;
import com.project.purse.activity.selfcenter.smrz.exp.FaceLivenessExpActivity2;
import com.project.purse.adapter.ListCard3Adapter;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.FaceBean;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;
import com.project.purse.util.url.getUserState;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YlOnlineCodeActivityBank extends BaseActivity {
    /**
     * Card rows parsed from the bind-card list response. A successful response replaces the whole
     * list, and list and swipe-menu positions index straight into it, so it must be the same list
     * the current adapter was built from.
     */
    private List<Map<String, Object>> listmapcard = new ArrayList<>();
    private NoRollSwipeMenuListView listview;
    private ListCard3Adapter adapter;
    private String transAmt = "";
    private String location = "";
    private String content = "";
    private String commodityInfo = "";
    /**
     * Non-empty values other than "0" switch on the small-amount handling in initView and
     * getShowTran. The value is sent with both the list and the check requests.
     */
    private String MinTran = "0";
    /**
     * Forwarded to the add-card and face screens. onActivityResult sets it back to "100".
     */
    private String CodeType = "100";
    private String feeType = "0";
    private String isC2c = "0";

    /**
     * Becomes true after the location request is denied. The next showPermissionsDialog then opens
     * the settings dialog instead of asking again. A grant, or finding the permission already
     * held, sets it back to false.
     */
    private boolean isPermission = false;
    /**
     * Request code passed with the location permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static int ACCESS_FINE_LOCATION = 20;
    private String[] permissions2 = {Manifest.permission.ACCESS_FINE_LOCATION};
    private TextView mText_onlie_money, mText_onlie_info;
    private ImageButton leftButton, leftButton2;
    /**
     * The bind-card prompt. It is never reset to null, so once created it stops sendAgentIdRequest
     * from showing the prompt again for the life of this activity, even when later reloads are
     * still empty.
     */
    Dialog dialogs = null;
    private LocationManager locationManager;
    /**
     * Set from the getShowTran response (default "1") and changed by the channel-choice dialog.
     * Copied into stringMap and the final query string.
     */
    private String isTran = "";//1：通道消费 0：平台消费
    /**
     * Read from preferences, not from the response. Only "1" allows the channel-choice dialog.
     */
    private String isShowTran = ""; //1 可点 0 不可点
    private String isSame = "";
    /**
     * Defaults to "1" from the response. The channel dialog's checkbox flips it between "0" and
     * "1" before startInt copies it.
     */
    private String isShowTranType = "";
    /**
     * Filled only when the getShowTran response carries actuallyMoney. It is then shown as the
     * amount the payer must pay.
     */
    private String actuallyMoney = "";
    private String cardId = "";
    /**
     * Snapshot of FaceBean's map taken in onActivityResult. The back key clears it together with
     * FaceBean.
     */
    private Map<String, String> map;


    //获取权限
    private void startRequestPermission2() {
        // The answer arrives in onRequestPermissionsResult under ACCESS_FINE_LOCATION.
        ActivityCompat.requestPermissions(this, permissions2, ACCESS_FINE_LOCATION);
    }

    @Override
    public void initLayout() {
        PreferencesUtils.putString(getActivity(), PreferencesUtils.STOP, "1");
        // Registers this screen with the application. The same application object's exitYlPay is
        // called each time this flow is abandoned.
        BaseApplication.getInstance().addYlActivity(YlOnlineCodeActivityBank.this);
        setContentView(R.layout.yl_onlie_code);
        LogUtil.d(TAG, "YlOnlineActivity: " + getActivity());
        // getExtras() must not return null here, or this line throws. A missing key gives null,
        // which replaces the field's default. For example, a launch without "MinTran" leaves
        // MinTran null, and initView's TextUtils.isEmpty check then treats it like "0".
        transAmt = getIntent().getExtras().getString("transAmt");
        content = getIntent().getExtras().getString("content");
        commodityInfo = getIntent().getExtras().getString("commodityInfo");//商品信息
        MinTran = getIntent().getExtras().getString("MinTran");
        feeType = getIntent().getExtras().getString("feeType");//支付方式
        isC2c =getIntent().getExtras().getString("isC2c");//是否是c2c交易。

        LogUtil.i(TAG, "initLayout:   transAmt:" + transAmt + "   content:" + content + "   commodityInfo:" + commodityInfo + "   MinTran:" + MinTran +
                "   feeType:" + feeType + "   isC2c:" + isC2c);
    }

    /**
     * 这里复写返回键对Activity的动作进行拦截
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, and returning true stops the default finish. The screen closes
        // only when sendCancelCollection's callback calls finish, so the cancel request is always
        // sent first.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            FaceBean.cleaMap();
            if (map != null) {
                map.clear();
            }
            try {
                sendCancelCollection();//添加取消订单
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops the previous rows. sendAgentIdRequest assigns a freshly parsed list when its
        // response succeeds.
        listmapcard.clear();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The card list is loaded only while the GPS provider is on. With GPS off, the settings
        // dialog of type 4 is shown and no request is made.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            //GPS被打开
            //当版本号大于等于23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //当权限未被打开的时候
                int checkSelfPermission = ContextCompat.checkSelfPermission(YlOnlineCodeActivityBank.this, permissions2[0]);
                // checkSelfPermission returns PERMISSION_DENIED (-1) when the permission is not
                // held, so a negative result means it must still be requested.
                if (checkSelfPermission < 0) {
                    //弹出对话框，提示被禁用
                    showPermissionsDialog(1);
                } else {
                    //已经获取权限
                    isPermission = false;
                    try {
                        sendAgentIdRequest();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Before API 23, permissions are granted at install time, so the list is requested
                // without any runtime check.
                try {
                    sendAgentIdRequest();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            //GPS被关
            LogUtil.i(TAG, "getMyLocation: 请打开GPS开关");
            AuthUtils.showToAppSettingDialog(getActivity(), 4);
        }
        //定位模块判断
        if (Utils.isLocation(getActivity())) {
            location = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);
        }
    }

    //弹出权限被禁用的弹窗
    public void showPermissionsDialog(int type) {
        //isPermission：true 是真正的禁止了权限，false未禁用权限，需要弹窗请求权限
        if (isPermission) {
            //请求的权限被禁用了
            AuthUtils.showToAppSettingDialog(getActivity(), 3);
        } else {
            // The system permission prompt answers through onRequestPermissionsResult. A grant
            // there loads the card list.
            startRequestPermission2();
        }
    }

    /**
     * 权限请求的回调函数 不管你是确定还是取消都会调用的函数
     *
     * @param requestCode  20：手机定位
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.i(TAG, "onRequestPermissionsResult: " + requestCode);
        // Only the location request is handled here. Camera and storage requests go through
        // RxPermissions callbacks instead.
        if (requestCode == ACCESS_FINE_LOCATION) {
            // Below API 23 this callback does nothing, since onResume has already loaded the list
            // on that path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //grantResults: 校验结果
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //权限被禁用，下次弹窗提示是否去设置
                    LogUtil.e("请求权限报错，可能是权限被禁止");
                    // Stored so that the next resume, still lacking the permission, opens the
                    // settings dialog instead of prompting again.
                    isPermission = true;
                } else {
                    isPermission = false;
                    LogUtil.i(TAG, "onRequestPermissionsResult: 权限获取成功");
                    // An empty grantResults array, as from an interrupted request, also reaches
                    // this branch and loads the list as if the permission had been granted.
                    try {
                        sendAgentIdRequest();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        LogUtil.i(TAG, "initView: ");
        mText_onlie_money = findViewById(R.id.mText_onlie_money);
        mText_onlie_info = findViewById(R.id.mText_onlie_info);
        mLin_addcard = findViewById(R.id.mLin_addcard);
        // Shows the intent amount with the currency character appended. Later screens read the
        // same transAmt field.
        mText_onlie_money.setText(transAmt + "元");

        leftButton = findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    sendCancelCollection();//添加取消订单
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //设置商品信息
        if (commodityInfo != null && commodityInfo.length() > 0) {
            mText_onlie_info.setText(commodityInfo);
            mText_onlie_info.setTextColor(getResources().getColor(R.color.text_000));
        } else {
            if (!TextUtils.isEmpty(MinTran) && !MinTran.equals("0")) {
                mText_onlie_info.setText("小额优惠");
                mText_onlie_info.setTextColor(getResources().getColor(R.color.color_fd5144));
            } else {
                mText_onlie_info.setText("商品");
                mText_onlie_info.setTextColor(getResources().getColor(R.color.text_000));
            }
        }
        // Must run before the item-click listener below, because it is what assigns listview.
        // Calling them the other way round would throw NullPointerException.
        getView_popup();
        //添加新卡
        mLin_addcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add-card screen gets the same CodeType, transAmt and content. When the user
                // comes back, onResume reloads the list and shows the new card.
                Intent intent = new Intent(getActivity(), YlAddcardActivity.class);
                intent.putExtra("CodeType", CodeType);
                intent.putExtra("transAmt", transAmt);
                intent.putExtra("content", content);
                startActivity(intent);
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                //cardId
                if (listmapcard.get(position).containsKey("cardId") && listmapcard.get(position).get("cardId") != null) {
                    cardId = listmapcard.get(position).get("cardId").toString();
                }
                String isMinTran = "0";//0:未达上限 1已达上限
                if (listmapcard.get(position).containsKey("isMinTran") && listmapcard.get(position).get("isMinTran") != null) {
                    isMinTran = listmapcard.get(position).get("isMinTran").toString();
                }
                // A row flagged "1" only shows a toast. Any other value, or a missing flag, goes
                // on to getShowTran.
                if (isMinTran.equals("1")) {
                    Utils.showToast("该卡该日小额交易已达上限，如继续使用该卡请开通会员或换卡交易");
                } else {
                    try {
                        getShowTran();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });


    }


    /**
     * 获取绑卡列表
     *
     * @throws JSONException
     */
    public void sendAgentIdRequest() throws JSONException {
        LogUtil.i(TAG, "sendAgentIdRequest: ");
        // Every request in this class shows progressDialog first and dismisses it in both the
        // success and the error callback.
        progressDialog.show();
        String url = UrlConstants.getBindCardList();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cardType", "X");
        jsonObject.put("MinTran", MinTran);


        new HttpRequest(getActivity()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                LogUtil.i(TAG, "onResponse: " + map.toString());
                // Any respCode other than "000" leaves the list, its visibility and the prompt
                // unchanged. Only the progress dialog goes away.
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    // A missing ordersInfo becomes an empty list. The else branch below then hides
                    // the list and offers binding.
                    listmapcard = map.get("ordersInfo") != null ? (List<Map<String, Object>>) map.get("ordersInfo") : new ArrayList<Map<String, Object>>();
                    if (listmapcard != null && listmapcard.size() > 0) {
                        listview.setVisibility(View.VISIBLE);
                        // A new adapter is built over the newly parsed list on each load, so
                        // adapter rows and listmapcard positions always match.
                        ListCard3Adapter adapter = new ListCard3Adapter(getActivity(), listmapcard);
                        listview.setAdapter(adapter);
                        Utils.getListHeight(listview);
                    } else {
                        listview.setVisibility(View.GONE);
                        if (dialogs == null) {
                            String respDesc;
                            // Uses the server's respDesc when present. Otherwise it uses a
                            // built-in message telling the user no credit card is bound.
                            if (map.containsKey("respDesc")) {
                                respDesc = map.get("respDesc").toString();
                            } else {
                                respDesc = "您未绑定信用卡，请先绑定后再支付";
                            }
                            showAuthDialog(respDesc);
                        }
                    }

                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * 信用卡  绑定信用卡弹窗
     */
    public void showAuthDialog(String msg) {
        // Stored in the field dialogs, which is what keeps sendAgentIdRequest from prompting
        // twice.
        dialogs = new Dialog(getActivity(), R.style.flashbuyDialog);
        View inflate = getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        // Not cancelable, so only the two buttons below close it. One leads to adding a card, the
        // other cancels the whole order.
        dialogs.setCancelable(false);
        TextView txt_title = inflate.findViewById(R.id.txt_title);
        txt_title.setText(msg);
        TextView bt_bind = inflate.findViewById(R.id.bt_bind);
        bt_bind.setText("立即绑卡");
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed but still referenced, so returning from the add-card screen with an
                // empty list does not show it again.
                dialogs.dismiss();
                //跳转添加信用卡
                Intent intent = new Intent(getActivity(), YlAddcardActivity.class);
                intent.putExtra("CodeType", CodeType);
                intent.putExtra("transAmt", transAmt);
                intent.putExtra("content", content);
                startActivity(intent);
            }
        });
        TextView bt_nobind = inflate.findViewById(R.id.bt_nobind);
        bt_nobind.setText("退出交易");
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                try {
                    sendCancelCollection();//添加取消订单
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        dialogs.setContentView(inflate);
        dialogs.show();
    }

    /**
     * 删除信用卡
     *
     * @param cardId 要删除的卡id
     * @throws JSONException
     */
    public void deleteCard(final String cardId) throws JSONException {
        // Only getVerifyPassword calls this, after the password pad succeeds with kind "111".
        progressDialog.show();
        String url = UrlConstants.deleteBankCard();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cardId", cardId);

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                // On success, the list is reloaded so the deleted card disappears. Other response
                // codes close the progress dialog without any message.
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    Utils.showToast(getActivity(), "删除成功");
                    try {
                        sendAgentIdRequest();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * 获取到的信息，判断是否是C2C信息
     *
     * @throws JSONException
     */
    public void getShowTran() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getShowTran();
        JSONObject jsonObject = new JSONObject();
        // Sends the cardId of the last tapped row, together with the intent values. The response
        // decides which prompt, if any, comes before startInt.
        jsonObject.put("cardId", cardId);
        jsonObject.put("content", content);
        jsonObject.put("MinTran", MinTran);
        jsonObject.put("feeType", feeType);
        jsonObject.put("isC2c", isC2c);
        new HttpRequest(getActivity()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                // A response without respCode, or with a code other than "000", does nothing more.
                if (map.get("respCode") != null) {
                    //调接口成功
                    LogUtil.i(map.toString());
                    if (map.get("respCode").toString().equals("000")) {
                        isShowTran = PreferencesUtils.getString(getActivity(), PreferencesUtils.ISSHOWTRAN);
                        // Defaults matter below. isSame "" never equals "1", and the default "1"
                        // for showTitle and showCont is one character long, so it fails the length
                        // check and leads straight to startInt.
                        isSame = map.containsKey("isSame") ? map.get("isSame").toString() : "";
                        isTran = map.containsKey("isTran") ? map.get("isTran").toString() : "1";
                        isShowTranType = map.containsKey("isShowTranType") ? map.get("isShowTranType").toString() : "1";
                        String showTitle = map.containsKey("showTitle") ? map.get("showTitle").toString() : "1";
                        String showCont = map.containsKey("showCont") ? map.get("showCont").toString() : "1";
                        LogUtil.i("isShowTran = " + isShowTran);
                        LogUtil.i("isSame = " + isSame);
                        LogUtil.i("isTran = " + isTran);
                        LogUtil.i("isShowTranType = " + isShowTranType);
                        LogUtil.i("actuallyMoney = " + actuallyMoney);
                        //手续费由付款方承担
                        if (map.containsKey("actuallyMoney")) {
                            actuallyMoney = map.containsKey("actuallyMoney") ? map.get("actuallyMoney").toString() : "1";
                            showFee_Dialog();
                        }
                        else if (!TextUtils.isEmpty(MinTran) && !MinTran.equals("0")){
                            // Only "1" is handled inside the small-amount branch. Any other
                            // non-zero MinTran, such as "2", ends the handler with no dialog and
                            // no startInt.
                            if (MinTran.equals("1")) {
                                //图片提示
                                String isPhotos = map.containsKey("isPhotos") ? map.get("isPhotos").toString() : "0";
                                String isMandatory = map.containsKey("isMandatory") ? map.get("isMandatory").toString() : "0";
                                // isPhotos "0" or absent continues at once. Otherwise the photo
                                // dialog gets isMandatory (default "0"), which decides whether its
                                // second button continues or cancels.
                                if (isPhotos.equals("0")) {
                                    //不用弹窗
                                    startInt();
                                } else {
                                    //照片提示
                                    showMandatory_Photos_Dialog(isMandatory);
                                }
                            }
                        } else {
                            // The channel-choice dialog appears only when the preference
                            // isShowTran, isSame and isShowTranType are all "1". In every other
                            // case, a title and content longer than one character each bring up
                            // the notice dialog, and anything shorter goes straight to startInt.
                            if (isShowTran.equals("1")) {
                                if (isSame.equals("1")) {
                                    if (isShowTranType.equals("1")) {
                                        //可切换通道，选择支付方式
                                        showSelect_bill_Dialog();//公告
                                    } else {
                                        if (showTitle.length() > 1 && showCont.length() > 1) {
                                            showC2C_Dialog(showTitle, showCont);//公告1
                                        } else {
                                            startInt();//直接放行，无弹窗
                                        }
                                    }
                                } else {
                                    if (showTitle.length() > 1 && showCont.length() > 1) {
                                        showC2C_Dialog(showTitle, showCont);//公告1
                                    } else {
                                        startInt();//直接放行
                                    }
                                }

                            } else {
                                if (showTitle.length() > 1 && showCont.length() > 1) {
                                    showC2C_Dialog(showTitle, showCont);//公告1
                                } else {
                                    startInt();
                                }
                            }
                        }
                    }
                }

            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * 交易数据，传给扫脸界面
     */
    private Map<String, String> stringMap = new HashMap<>();

    private void startInt() {
        LogUtil.i(TAG, "startInt: 卡号支持，进行交易" + "\n" + "cardId = " + cardId);
        // Collects the current transaction fields, including isTran and isShowTranType as the
        // dialogs left them. content is stored twice, also under "chitchatTrand".
        stringMap.put("cardId", cardId);
        stringMap.put("content", content);
        stringMap.put("transAmt", transAmt);
        stringMap.put("CodeType", CodeType);
        stringMap.put("isTran", isTran);
        stringMap.put("MinTran", MinTran);
        stringMap.put("isShowTranType", isShowTranType);
        stringMap.put("isC2c", isC2c);

        stringMap.put("chitchatTrand", content);
        // Published before any verification, so the face screens and onActivityResult can read the
        // transaction through FaceBean.
        FaceBean.addMap(stringMap);//存入map
        //银行卡状态
        if (getUserState.getInstance(getActivity()).UserBankState()) {
            //扫脸状态
            String faceStatus = PreferencesUtils.getString(getActivity(), PreferencesUtils.FACESTATUS, "0");
            // faceStatus "0" (also the default) checks liveTest first. Any other value skips those
            // checks and goes straight to face verification when location allows.
            if (faceStatus.equals("0")) {
                //判断是否扫脸
                String liveTest = PreferencesUtils.getString(getActivity(), PreferencesUtils.LIVETEST);
                LogUtil.i("liveTest", liveTest);
                //活体检测 (1、通过,0、未通过,-1、本平台未认证过其他通道认证过,2活体信息认证中)
                if (liveTest.equals("1")) {
                    //验证通过
                    String passType = PreferencesUtils.getString(getActivity(), PreferencesUtils.PASSTYPE);//验证方式
                    LogUtil.i("passType", passType);
                    //0：交易密码，1：百度扫脸 2：策略切换
                    if (passType.equals("0")) {
                        operateDialog();
                    } else if (passType.equals("1")) {
                        //通过百度扫脸接口
                        try {
                            // When Utils.isLocation is false, face verification does not start and
                            // no message is shown.
                            if (Utils.isLocation(getActivity())) {
                                getBaiduFaceVerifyType();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (passType.equals("2")) {
                        //选择交易密码或人脸验证
                        showExpDialog(cardId, 0);
                    }

                } else if (liveTest.equals("-1")) {
                    AuthUtils.showExpDialog(getActivity(), 1);
                } else if (liveTest.equals("0")) {
                    //未通过验证
                    AuthUtils.showExpDialog(getActivity(), 0);
                } else if (liveTest.equals("2")) {
                    Utils.showToast("生物识别信息验证中");
                }
            } else {
                try {
                    if (Utils.isLocation(getActivity())) {
                        getBaiduFaceVerifyType();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Created on first use and shared by the face-start path and showExpDialog's permission
     * requests.
     */
    RxPermissions rxPermissions = null;
    /**
     * Request code for the face screen, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_BACK = 104;
    /**
     * key and key_cardId hold the same typed digits in parallel. Both showText variants append to
     * both and both nuberDel variants trim both. setKey() draws from key, setKey(String) draws
     * from key_cardId, and getVerifyPassword sends only key_cardId.
     */
    private String key = "";
    private String key_cardId = "";

    public void getBaiduFaceVerifyType() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getBaiduFaceVerifyType();
        // The request body is empty. The token passed to postToken is all this request carries
        // from this screen.
        JSONObject jsonObject = new JSONObject();

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "onResponse: " + response);
                Map<String, Object> map = parseJsonMap(response);

                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    // baiduTime is read as whole seconds and stored in milliseconds, for example
                    // "20" becomes 20000L. It must be an integer string, since Long.valueOf throws
                    // NumberFormatException otherwise.
                    if (map.containsKey("baiduTime") && map.get("baiduTime") != null) {
                        String baiduTime = map.get("baiduTime").toString();
                        // 换做自己的活体检测时间
                        FaceEnvironment.TIME_LIVENESS_MODULE = Long.valueOf(baiduTime) * 1000L;
                    }
                    // A success response must include FaceType, because toString on a missing
                    // value throws. It is passed on to the face screen.
                    final String FaceType = map.get("FaceType").toString();
                    //调用人脸识别
                    //存入数据
                    stringMap.put("cardId", cardId);
                    stringMap.put("content", content);
                    stringMap.put("transAmt", transAmt);
                    stringMap.put("CodeType", CodeType);
                    stringMap.put("isTran", isTran);
                    stringMap.put("MinTran", MinTran);
                    stringMap.put("isShowTranType", isShowTranType);
                    stringMap.put("isC2c", isC2c);

                    stringMap.put("chitchatTrand", content);
                    FaceBean.addMap(stringMap);//存入map

                    if (rxPermissions == null) {
                        rxPermissions = new RxPermissions(YlOnlineCodeActivityBank.this);
                    }
                    // Camera access is requested each time. A refusal opens the settings dialog of
                    // type 2, and the face screen is not started.
                    rxPermissions
                            .request(Manifest.permission.CAMERA)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    if (granted) {
                                        LogUtil.i("accept: 申请的权限全部允许");
                                        Intent intent;
                                        String faceStatus = PreferencesUtils.getString(getActivity(), PreferencesUtils.FACESTATUS, "0");
                                        if (faceStatus.equals("1")) {//新动作
                                            intent = new Intent(getActivity(), FaceLivenessExpActivity2.class);
                                        } else {
                                            //老动作
                                            intent = new Intent(getActivity(), FaceLivenessExpActivity2.class);
                                        }
                                        // The face screen gets FaceType and CodeType. It returns
                                        // through onActivityResult with REQUEST_CODE_BACK,
                                        // whatever its result code.
                                        intent.putExtra("FaceType", FaceType);
                                        intent.putExtra("CodeType", CodeType);
                                        startActivityForResult(intent, REQUEST_CODE_BACK);
                                    } else {
                                        //只要有一个权限被拒绝，就会执行
                                        LogUtil.i("accept: 只要有一个权限被拒绝，就会执行");
                                        AuthUtils.showToAppSettingDialog(getActivity(), 2);
                                    }
                                }
                            });
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BACK) {
            LogUtil.i(TAG, "onActivityResult: 得到返回的数据");
            // Rebuilds the fields from the map that startInt and the face screen share through
            // FaceBean. An empty or null map leaves every field unchanged. Missing keys fall back
            // to "" for transAmt and content and "0" for MinTran. cardId is not read from the map,
            // so the tapped card stays selected.
            map = FaceBean.getMap();
            if (map != null && map.size() > 0) {
                LogUtil.i(map.toString());
                CodeType = "100";
                transAmt = map.containsKey("transAmt") ? map.get("transAmt") : "";
                content = map.containsKey("content") ? map.get("content") : "";
                MinTran = map.containsKey("MinTran") ? map.get("MinTran") : "0";
                LogUtil.i(TAG, "onActivityResult:CodeType " + CodeType);
                LogUtil.i(TAG, "onActivityResult:cardId " + cardId);
                LogUtil.i(TAG, "onActivityResult:transAmt " + transAmt);
                LogUtil.i(TAG, "onActivityResult:content " + content);
                LogUtil.i(TAG, "onActivityResult:MinTran " + MinTran);
            }
        }

    }

    /**
     * 人脸识别失败，提示弹窗
     *
     * @param type 0:方式选择弹窗，1未通过验证弹窗
     */
    public void showExpDialog(final String cardId, final int type) {
        final Dialog dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View inflate = getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView txt_title = inflate.findViewById(R.id.txt_title);
        TextView bt_bind = inflate.findViewById(R.id.bt_bind);
        TextView bt_nobind = inflate.findViewById(R.id.bt_nobind);
        TextView txt_content = inflate.findViewById(R.id.txt_content);
        if (type == 0) {
            txt_title.setText("交易验证方式选择");
            bt_bind.setText("交易密码");
            bt_nobind.setText("人脸验证");
        } else {
            txt_title.setText("请进行生物识别验证");
            bt_bind.setText("退出交易");
            bt_nobind.setText("现在验证");
        }

        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0's first button opens the payment password pad. Type 1's first button
                // leaves the whole payment flow and drops FaceBean's data.
                if (type == 0) {
                    operateDialog();
                } else {
                    BaseApplication.getInstance().exitYlPay();
                    FaceBean.cleaMap();
                }
                dialog.dismiss();
            }

        });
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rxPermissions == null) {
                    rxPermissions = new RxPermissions(getActivity());
                }
                // Camera and storage are requested together, and granted is true only when both
                // are allowed.
                rxPermissions
                        .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    LogUtil.i("accept: 申请的权限全部允许");
                                    LogUtil.i("accept: 申请的权限全部允许");
                                    // For type 0, face verification starts through
                                    // getBaiduFaceVerifyType, and only when location is enabled.
                                    if (type == 0) {
                                        try {
                                            if (Utils.isLocation(getActivity())) {
                                                getBaiduFaceVerifyType();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Intent intent = new Intent(getActivity(), FaceDetectExpActivity.class);
                                        intent.putExtra("cardId", cardId);
                                        intent.putExtra("CodeType", CodeType);
                                        intent.putExtra("transAmt", transAmt);
                                        intent.putExtra("content", content);
                                        intent.putExtra("cardId", cardId);
                                        intent.putExtra("isTran", isTran);
                                        intent.putExtra("MinTran", MinTran);
                                        intent.putExtra("isShowTranType", isShowTranType);
                                    }

                                } else {
                                    //只要有一个权限被拒绝，就会执行
                                    rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.CAMERA)
                                            .subscribe(new Consumer<Permission>() {
                                                @Override
                                                public void accept(Permission permission) throws Exception {
                                                    if (permission.granted) {
                                                        // 用户已经同意该权限
                                                        LogUtil.i("accept: 用户已经同意该权限:" + permission.name);

                                                    } else if (permission.shouldShowRequestPermissionRationale) {
                                                        // 用户拒绝了该权限，没有选中『不再询问』
                                                        LogUtil.i("accept: 用户拒绝了该权限，没有选中『不再询问』:" + permission.name);

                                                    } else {
                                                        // 用户拒绝了该权限，并且选中『不再询问』
                                                        LogUtil.i("accept: 用户拒绝了该权限，并且选中『不再询问』:" + permission.name);
                                                        if (permission.name.equals(Manifest.permission.CAMERA)) {
                                                            AuthUtils.showToAppSettingDialog(getActivity(), 2);
                                                        } else {
                                                            AuthUtils.showToAppSettingDialog(getActivity(), 1);
                                                        }
                                                    }
                                                }
                                            });
                                }
                            }
                        });
            }
        });

        dialog.setContentView(inflate);
        dialog.show();
    }

    //验证完成，跳转交易界面
    public void HuifuFunctionValidation(String cardId) throws JSONException {

        // Builds the payment query. The card and this screen's fields are joined with identifiers
        // held as statics on HttpRequest and the coordinates stored in preferences, which default
        // to empty. In appmess, spaces are removed and double quotes become single quotes. The
        // values are joined as they are, and the whole string is encoded once below.
        String content1 = "cardIdPay=" + cardId + "&agentIdPay=" + HttpRequest.agentId + "&merIdPay=" + HttpRequest.merId + "&appipPay=" + HttpRequest.appip +
                "&versionIdPay=" + HttpRequest.versionName + "&commodityInfoPay=商品&locationPay=" + location + "&appTypePay=android" + "&content=" + content +
                "&isTran=" + isTran + "&MinTran=" + MinTran + "&chitchatTrand=" + content + "&isC2c=" + isC2c +
                "&mac=" + HttpRequest.mac + "&IMEI=" + HttpRequest.IMEI + "&lat=" + PreferencesUtils.getString(getActivity(), PreferencesUtils.LATITUDE, "") +
                "&lng=" + PreferencesUtils.getString(getActivity(), PreferencesUtils.LONGITUDE, "") +
                "&appmessPay=" + HttpRequest.appmess.replaceAll(" ", "").replaceAll("\"", "'");


        //跳转支付结果页面
        Intent intent = new Intent(getActivity(), YlPayResultActivity_new.class);
        // The result screen receives the whole encoded string as its single "content" extra.
        intent.putExtra("content", Utils.getUrlEncode(content1));
        startActivity(intent);


        // Clears the shared face data and finishes, so going back from the result screen does not
        // return to this card list.
        FaceBean.cleaMap();
        finish();

    }


    /**
     * 验证密码正确后删除卡片或付款
     *
     * @param cardId
     * @param kind   111：删除卡片，其他：付款
     * @throws JSONException
     */
    public void getVerifyPassword(final String cardId, final String kind) throws JSONException {

        // kind "111" deletes cardId after a successful check, and any other kind goes on to
        // payment. Callers clear key and key_cardId as soon as this returns, which is possible
        // because the hashed password goes into the JSON body here, before the request is sent.
        String url = UrlConstants.getVerifyPassword();
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        jsonObject.put("location", location);
        LogUtil.i("getVerifyPassword: ");
        // Only the six digits in key_cardId are passed through MD5Util.md5 and sent, next to the
        // merchant id and location.
        jsonObject.put("transPwd", MD5Util.md5(key_cardId));

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);

                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        try {
                            // The payment pad always passes "222", so it reaches
                            // HuifuFunctionValidation, and only while location is enabled.
                            if (kind.equals("111")) {
                                deleteCard(cardId);
                            } else {
                                if (Utils.isLocation(getActivity())) {
                                    HuifuFunctionValidation(cardId);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (map.get("respDesc") != null) {
                        //对不起密码错误
                        String respDesc = map.get("respDesc").toString();
                        Utils.showToast(getActivity(), respDesc);

                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                // Unlike the other requests, a network failure here finishes the screen without
                // sending the cancel request.
                finish();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    //把dp转换为px
    private int dp2px(int dp) {
        // Converts using the screen density. For example, 90 dp at density 3.0 gives 270 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    //获取listview，增加左滑删除功能
    private void getView_popup() {
        // The only place listview is assigned. initView must call this before attaching the
        // item-click listener.
        listview = (NoRollSwipeMenuListView) findViewById(R.id.list_msg);
        //滑动菜单设置
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item3 = new SwipeMenuItem(getApplicationContext()); //删除
                item3.setBackground(new ColorDrawable(Color.rgb(0xf9, 0x3f, 0x25)));
                // Width of the single swipe button, converted from 90 dp to pixels for the current
                // screen.
                item3.setWidth(dp2px(90));
                item3.setTitle("删除");
                item3.setTitleSize(18);
                item3.setBackground(R.drawable.bt_pay_bg_red);
                item3.setTitleColor(Color.WHITE);
                menu.addMenuItem(item3);
            }
        };
        // set creator
        listview.setMenuCreator(creator);
        // listener item click event
        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            //点击菜单里选项监听器
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu holds one item, so index 0 is always the delete button.
                switch (index) {
                    case 0:
                        // 删除卡片，需先验证交易密码
                        LogUtil.e("position****", position + "");
                        // Every row must carry isSettlmentCard, or toString throws. A value of "1"
                        // opens AuthUtils.showLoginOutDialog instead of deleting.
                        String isSettlmentCard = listmapcard.get(position).get("isSettlmentCard").toString();
                        if (isSettlmentCard.equals("1")) {
                            AuthUtils.showLoginOutDialog(getActivity());
                        } else {
                            // Other cards open the password pad bound to this row's cardId. Six
                            // digits then verify the password with kind "111" and delete the card.
                            operateDialog(listmapcard.get(position).get("cardId").toString());
                        }

                        break;
                }
            }
        });

        // Both swipe callbacks are left empty. Swiping a row does not change any state of this
        // screen.
        listview.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

    }

    //密码键盘相关的控件和变量
    private LinearLayout linedel;
    /**
     * Keypad views, rebound each time a password pad is built. showText and setKey draw on these
     * fields, so only the most recently built pad is updated.
     */
    private LinearLayout line1, line2, line3, line4, line5, line6, line7, line8, line9, line0;
    /**
     * The latest password pad. It is dismissed after six digits, by its back button, and in
     * onDestroy.
     */
    private Dialog dialog;
    private TextView t1, t2, t3, t4, t5, t6, mLin_addcard;

    /**
     * 输入密码的Dialog
     *
     * @param cardId 需要删除的卡号
     */
    private void operateDialog(final String cardId) {
        dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.input_paypwd3, null); // 获得布局信息
        LinearLayout line_inputpaypwd = (LinearLayout) inflate.findViewById(R.id.line_inputpaypwd);
        leftButton2 = (ImageButton) inflate.findViewById(R.id.leftButton);
        line1 = (LinearLayout) inflate.findViewById(R.id.line1);
        line2 = (LinearLayout) inflate.findViewById(R.id.line2);
        line3 = (LinearLayout) inflate.findViewById(R.id.line3);
        line4 = (LinearLayout) inflate.findViewById(R.id.line4);
        line5 = (LinearLayout) inflate.findViewById(R.id.line5);
        line6 = (LinearLayout) inflate.findViewById(R.id.line6);
        line7 = (LinearLayout) inflate.findViewById(R.id.line7);
        line8 = (LinearLayout) inflate.findViewById(R.id.line8);
        line9 = (LinearLayout) inflate.findViewById(R.id.line9);
        line0 = (LinearLayout) inflate.findViewById(R.id.line0);
        linedel = (LinearLayout) inflate.findViewById(R.id.linedel);
        TextView title_tips = (TextView) inflate.findViewById(R.id.title_tips);
        TextView mText_tixianmoney = (TextView) inflate.findViewById(R.id.tv_tixianmoney);
        // Shows the intent amount even when the pad is being used to delete a card.
        mText_tixianmoney.setText("交易金额" + transAmt + "元");
        // The forgotten-password link opens the change-password screen and then leaves this screen
        // and the whole payment flow.
        title_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ModifyPayPwdStep1Activity.class);
                startActivity(intent);
                finish();
                BaseApplication.getInstance().exitYlPay();
            }
        });
        leftButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Docks the pad at the bottom of the screen and stretches its content to the full screen
        // width.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line_inputpaypwd.getLayoutParams();
        // 宽度设为屏幕宽度
        params.width = Utils.getScreenWidth(getActivity());
        line_inputpaypwd.setLayoutParams(params);
        t1 = (TextView) inflate.findViewById(R.id.set_trade_passw_1);
        t2 = (TextView) inflate.findViewById(R.id.set_trade_passw_2);
        t3 = (TextView) inflate.findViewById(R.id.set_trade_passw_3);
        t4 = (TextView) inflate.findViewById(R.id.set_trade_passw_4);
        t5 = (TextView) inflate.findViewById(R.id.set_trade_passw_5);
        t6 = (TextView) inflate.findViewById(R.id.set_trade_passw_6);
        line0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(cardId, "0");
            }
        });
        line1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(cardId, "1");
            }
        });
        line2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(cardId, "2");
            }
        });
        line3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(cardId, "3");
            }
        });
        line4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(cardId, "4");
            }
        });
        line5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(cardId, "5");
            }
        });
        line6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(cardId, "6");
            }
        });
        line7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(cardId, "7");
            }
        });
        line8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(cardId, "8");
            }
        });
        line8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(cardId, "8");
            }
        });
        line9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(cardId, "9");
            }
        });
        linedel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nuberDel(cardId);
            }
        });
        // 设置dialog取消时不能关闭
        dialog.setCancelable(false);
        // 设置dialog布局
        dialog.setContentView(inflate);
        dialog.show();
    }

    /**
     * Pad for paying. Its digits go to the one-argument showText, which verifies with the field
     * cardId and kind "222".
     */
    private void operateDialog() {
        dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.input_paypwd3, null); // 获得布局信息
        LinearLayout line_inputpaypwd = (LinearLayout) inflate.findViewById(R.id.line_inputpaypwd);
        leftButton2 = (ImageButton) inflate.findViewById(R.id.leftButton);
        line1 = (LinearLayout) inflate.findViewById(R.id.line1);
        line2 = (LinearLayout) inflate.findViewById(R.id.line2);
        line3 = (LinearLayout) inflate.findViewById(R.id.line3);
        line4 = (LinearLayout) inflate.findViewById(R.id.line4);
        line5 = (LinearLayout) inflate.findViewById(R.id.line5);
        line6 = (LinearLayout) inflate.findViewById(R.id.line6);
        line7 = (LinearLayout) inflate.findViewById(R.id.line7);
        line8 = (LinearLayout) inflate.findViewById(R.id.line8);
        line9 = (LinearLayout) inflate.findViewById(R.id.line9);
        line0 = (LinearLayout) inflate.findViewById(R.id.line0);
        linedel = (LinearLayout) inflate.findViewById(R.id.linedel);
        TextView title_tips = (TextView) inflate.findViewById(R.id.title_tips);
        TextView mText_tixianmoney = (TextView) inflate.findViewById(R.id.tv_tixianmoney);
        mText_tixianmoney.setText("交易金额" + transAmt + "元");
        title_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ModifyPayPwdStep1Activity.class);
                startActivity(intent);
                finish();
                BaseApplication.getInstance().exitYlPay();
            }
        });
        leftButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line_inputpaypwd.getLayoutParams();
        // 宽度设为屏幕宽度
        params.width = Utils.getScreenWidth(getActivity());
        line_inputpaypwd.setLayoutParams(params);
        t1 = (TextView) inflate.findViewById(R.id.set_trade_passw_1);
        t2 = (TextView) inflate.findViewById(R.id.set_trade_passw_2);
        t3 = (TextView) inflate.findViewById(R.id.set_trade_passw_3);
        t4 = (TextView) inflate.findViewById(R.id.set_trade_passw_4);
        t5 = (TextView) inflate.findViewById(R.id.set_trade_passw_5);
        t6 = (TextView) inflate.findViewById(R.id.set_trade_passw_6);
        line0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("0");
            }
        });
        line1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("1");
            }
        });
        line2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("2");
            }
        });
        line3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("3");
            }
        });
        line4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("4");
            }
        });
        line5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("5");
            }
        });
        line6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("6");
            }
        });
        line7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("7");
            }
        });
        line8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("8");
            }
        });
        line8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("8");
            }
        });
        line9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("9");
            }
        });
        linedel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nuberDel();
            }
        });
        // 设置dialog取消时不能关闭
        dialog.setCancelable(false);
        // 设置dialog布局
        dialog.setContentView(inflate);
        dialog.show();
    }

    //点击键盘事件
    public void showText(String number) {
        // Appends the digit to both buffers. For example, after "12345" a sixth press makes
        // "123456" and starts verification.
        key = key + number;//存贮输入密码
        key_cardId = key_cardId + number;//存贮输入密码
        setKey();
        if (key.length() == 6) {
            //输入密码完毕,进行验证密码
            try {
                //验证密码
                getVerifyPassword(cardId, "222");
                key = "";
                key_cardId = "";
            } catch (JSONException e) {
                e.printStackTrace();
                key = "";
                key_cardId = "";
            }
            dialog.dismiss();
        }
    }

    //点击键盘事件
    public void showText(String cardId, String number) {
        key = key + number;//存贮输入密码
        key_cardId = key_cardId + number;//存贮输入密码
        // Redraws from key_cardId, the buffer that getVerifyPassword later hashes and sends.
        setKey(cardId);
        if (key.length() == 6) {
            //输入密码完毕,进行验证密码
            try {
                //验证密码
                getVerifyPassword(cardId, "111");
                key = "";
                key_cardId = "";
            } catch (JSONException e) {
                e.printStackTrace();
                key = "";
                key_cardId = "";
            }
            dialog.dismiss();
        }
    }

    //退格删除事件
    private void nuberDel() {
        // Does nothing when key is empty. Otherwise it removes the last digit from each non-empty
        // buffer and redraws.
        if (!key.equals("")) {
            key = key.substring(0, key.length() - 1);
            if (!key_cardId.equals("")) {
                key_cardId = key_cardId.substring(0, key_cardId.length() - 1);
            }
            setKey();
        }
    }

    //退格删除事件
    private void nuberDel(String cardId) {
        // Same as the one-argument version, but it checks key_cardId first and redraws with
        // setKey(String).
        if (!key_cardId.equals("")) {
            key_cardId = key_cardId.substring(0, key_cardId.length() - 1);
            if (!key.equals("")) {
                key = key.substring(0, key.length() - 1);
            }
            setKey(cardId);
        }
    }

    //按已输入位数显示*
    void setKey() {
        // Blanks all six boxes, then stars one box per digit. For example, key "123" stars t1 to
        // t3. More than six digits never occur, because showText verifies at the sixth.
        char[] charArray = key.toCharArray();
        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");
        for (int i = 0; i < charArray.length; i++) {
            if (i == 0) {
                t1.setText("*");
            } else if (i == 1) {
                t2.setText("*");
            } else if (i == 2) {
                t3.setText("*");
            } else if (i == 3) {
                t4.setText("*");
            } else if (i == 4) {
                t5.setText("*");
            } else if (i == 5) {
                t6.setText("*");
            }
        }
    }

    //按已输入位数显示*
    void setKey(String cardId) {
        // Same drawing as setKey(), but counts the digits held in key_cardId.
        char[] charArray = key_cardId.toCharArray();
        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");
        for (int i = 0; i < charArray.length; i++) {
            if (i == 0) {
                t1.setText("*");
            } else if (i == 1) {
                t2.setText("*");
            } else if (i == 2) {
                t3.setText("*");
            } else if (i == 3) {
                t4.setText("*");
            } else if (i == 4) {
                t5.setText("*");
            } else if (i == 5) {
                t6.setText("*");
            }
        }
    }

    /**
     * C2c 选择支付方式弹窗
     */
    public void showSelect_bill_Dialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View inflate = getLayoutInflater().inflate(R.layout.select_bill_dialog, null);
        final RelativeLayout mRela_jx, mRela_pt;
        // A one-element array so the anonymous click listener can change the counter. An odd count
        // means the box is checked.
        final int[] count = {0};
        final ImageView mImage_jx, mImage_pt;
        Button button;
        ImageView iv_check, mImage_wenhao;
        final TextView mText_content;

        mRela_jx = inflate.findViewById(R.id.mRela_jx);
        mRela_pt = inflate.findViewById(R.id.mRela_pt);
        mImage_jx = inflate.findViewById(R.id.mImage_jx);
        mImage_pt = inflate.findViewById(R.id.mImage_pt);
        button = inflate.findViewById(R.id.mBut_but);
        iv_check = inflate.findViewById(R.id.iv_check);
        mImage_wenhao = inflate.findViewById(R.id.mImage_wenhao);
        mText_content = inflate.findViewById(R.id.mText_content);

        mImage_wenhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent3 = new Intent(getActivity(), XYKtActivity_new.class);
                intent3.putExtra("content", new UrlConstants_html(getActivity()).getUrl_SettingSelect_bill_info_law());
                startActivity(intent3);
                dialog.dismiss();
            }
        });

        // Confirming calls startInt, which copies the isTran and isShowTranType chosen here into
        // the transaction map. Closing the dialog any other way starts nothing.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //已经确认，可以跳转扫脸
                startInt();
                dialog.dismiss();
            }
        });

        // The first highlight follows the response. For example, isTran "0" highlights the second
        // option and hides the first option's detail text. Integer.valueOf needs a numeric isTran
        // and throws otherwise.
        if (Integer.valueOf(isTran) == 1) {
            mRela_jx.setBackgroundResource(R.drawable.drawable_sx_bj_bai2);
            mRela_pt.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
            mImage_jx.setVisibility(View.VISIBLE);
            mText_content.setVisibility(View.VISIBLE);
            mImage_pt.setVisibility(View.INVISIBLE);
            isTran = "1";
        } else {
            mRela_jx.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
            mRela_pt.setBackgroundResource(R.drawable.drawable_sx_bj_bai2);
            mImage_jx.setVisibility(View.INVISIBLE);
            mText_content.setVisibility(View.INVISIBLE);
            mImage_pt.setVisibility(View.VISIBLE);
            isTran = "0";
        }

        // Each option re-applies the same highlight as the initial setup and sets isTran, "1" for
        // the first option and "0" for the second.
        mRela_jx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRela_jx.setBackgroundResource(R.drawable.drawable_sx_bj_bai2);
                mRela_pt.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mImage_jx.setVisibility(View.VISIBLE);
                mText_content.setVisibility(View.VISIBLE);
                mImage_pt.setVisibility(View.INVISIBLE);
                isTran = "1";
            }
        });

        mRela_pt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRela_jx.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mRela_pt.setBackgroundResource(R.drawable.drawable_sx_bj_bai2);
                mImage_jx.setVisibility(View.INVISIBLE);
                mText_content.setVisibility(View.INVISIBLE);
                mImage_pt.setVisibility(View.VISIBLE);
                isTran = "0";
            }
        });

        iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count[0]++;
                // The first click (count 1) checks the box and sets isShowTranType to "0". The
                // next click unchecks it and restores "1".
                if (count[0] % 2 == 1) {
                    iv_check.setImageResource(R.drawable.icon_checkbox_checked);
                    isShowTranType = "0";
                } else {
                    iv_check.setImageResource(R.drawable.icon_checkbox);
                    isShowTranType = "1";
                }
            }
        });

        dialog.setContentView(inflate);
        dialog.show();
    }

    /**
     * C2C交易提示弹窗
     *
     * @param showTitle
     * @param showCont
     */
    public void showC2C_Dialog(String showTitle, String showCont) {
        final Dialog dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View inflate = getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView txt_title = inflate.findViewById(R.id.txt_title);
        //ShowCont
        TextView txt_title2 = inflate.findViewById(R.id.txt_title2);
        // The second text line is hidden in the shared layout unless shown here. It carries the
        // server's showCont.
        txt_title2.setVisibility(View.VISIBLE);
        txt_title.setText(showTitle);
        txt_title2.setText(showCont);
        TextView bt_bind = inflate.findViewById(R.id.bt_bind);
        bt_bind.setText("确定");
        // Dismisses the dialog before startInt, so whichever dialog startInt opens next is not
        // stacked under this one.
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //已经确认，可以跳转扫脸
                dialog.dismiss();
                startInt();
            }
        });
        TextView bt_nobind = inflate.findViewById(R.id.bt_nobind);
        bt_nobind.setText("取消");
        // Only closes the notice. The card list stays, so the user can tap a card again.
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消，关闭该弹窗
                dialog.dismiss();
            }
        });

        dialog.setContentView(inflate);
        dialog.show();
    }


    /**
     * 图片验证提示弹窗
     */
    public void showMandatory_Photos_Dialog(String mandatory) {
        final Dialog dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View inflate = getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView txt_title = inflate.findViewById(R.id.txt_title);
        TextView bt_bind = inflate.findViewById(R.id.bt_bind);
        TextView bt_nobind = inflate.findViewById(R.id.bt_nobind);
        // mandatory "1" makes the second button cancel the order. Any other value lets it continue
        // the transaction through startInt.
        if (mandatory.equals("1")) {
            txt_title.setText("当日小额优惠体验结束，如需继续使用请补充身份证、结算卡信息等图片！");
            bt_nobind.setText("退出交易");
            bt_bind.setText("立即补充");
        } else {
            txt_title.setText("小额优惠需补充身份证、结算卡等图片方可继续交易！是否立即补充");
            bt_nobind.setText("体验交易");
            bt_bind.setText("立即补充");
        }

        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first button opens the photo upload page and leaves this screen open, so the
                // user comes back to the card list.
                dialog.dismiss();
                //上传图片
                Intent intent3 = new Intent(getActivity(), XYKtActivity_new.class);
                intent3.putExtra("content", new UrlConstants_html(getActivity()).getUrl_mandatory_photos());
                startActivity(intent3);
            }
        });
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消，关闭该弹窗
                dialog.dismiss();
                if (mandatory.equals("1")) {//强制验证
                    try {
                        sendCancelCollection();//添加取消订单
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    startInt();
                }
            }
        });

        dialog.setContentView(inflate);
        dialog.show();
    }

    /**
     * 手续费提示
     */
    public void showFee_Dialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View inflate = getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView txt_title = inflate.findViewById(R.id.txt_title);
        //ShowCont
        TextView txt_title2 = inflate.findViewById(R.id.txt_title2);
        // Shows the second line for the two amounts: actuallyMoney, which the payer pays, and
        // transAmt, which the receiver should get.
        txt_title2.setVisibility(View.VISIBLE);
        TextView bt_bind = inflate.findViewById(R.id.bt_bind);
        TextView bt_nobind = inflate.findViewById(R.id.bt_nobind);

        txt_title.setText("本次交易手续费将由您承担。");
        txt_title2.setText("需要支付金额：" + actuallyMoney + "元" + "\n" + "预计收款方到账金额：" + transAmt + "元");
        bt_nobind.setText("放弃交易");
        bt_bind.setText("确定");
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //已经确认，可以跳转扫脸
                dialog.dismiss();
                startInt();
            }
        });
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消，关闭该弹窗
                dialog.dismiss();
                try {
                    // Giving up cancels the order on the server, and its callback ends the whole
                    // payment flow.
                    sendCancelCollection();//添加取消订单
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.setContentView(inflate);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the password pad is dismissed here. The other dialogs are local to their methods
        // and are not tracked.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    //取消订单

    public void sendCancelCollection() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getCancelCollection();
        JSONObject jsonObject = new JSONObject();
        // Identifies the order to cancel by the intent's content value.
        jsonObject.put("codeInformation", content);


        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);

                // Any response with a respCode, whatever its value, finishes this screen and the
                // payment flow. A response without respCode leaves the screen open.
                if (map.get("respCode") != null) {
                    finish();
                    BaseApplication.getInstance().exitYlPay();//销毁
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                // A network failure still ends the flow, so quitting never leaves the user stuck
                // on this screen.
                finish();
                BaseApplication.getInstance().exitYlPay();
            }
        }.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));

    }

    @Override
    public Activity getActivity() {
        // Returns this activity, so every getActivity() call in this class uses it as context and
        // dialog owner.
        return this;
    }
}
