/*
 * An Android payment screen where a payer enters an amount on a custom number pad, and optionally
 * a note, for a scanned collection code, then submits it to the server. initLayout reads the code
 * and limits from the starting Intent, and initView wires the views, hides the system keyboard and
 * routes pad taps through onItemClickListener into the amount field. The confirm button checks the
 * amount against limits chosen by MinTran, then sendAddMoneyCollection. Its reply leads to another
 * screen or to sendSXYOrder, then possibly showFee_Dialog, then startSXY, which drives the
 * WalletPay SDK. Back, cancel, abandon and failure paths call sendCancelCollection, which closes
 * the screen.
 */
package com.project.purse.activity.home.sk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ehking.sdk.wepay.interfaces.WalletPay;
import com.evtevia.view.RoundImageView;
import com.evtevia.view.util.LimitInputTextWatcher;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.CleanableEditText;
import com.evtevia.view.view.VirtualKeyboardView;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.sk.yl.YlOnlineCodeActivityBank;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SK_PaymentAmtActivity extends BaseActivity {


    private CleanableEditText mEditText_sk_payment_amt;
    private CleanableEditText mEditText_sk_payment_remarks;
    private TextView tv_title,mText_Name,mText_remarks;
    private View mView;
    private VirtualKeyboardView virtualKeyboardView;
    private GridView gridView;
    private ImageButton leftButton;
    private Button bt_Determine;
    private ArrayList<Map<String, String>> valueList;
    /**
     * Filled from Intent extras in initLayout. MinTran "1" selects MinTranAmtmin as the minimum
     * and 1000 as the maximum; any other value selects sameMin and 50000. content is the code sent
     * with every server request.
     */
    private String realName ="",content ="",iconPath ="",sameMin ="",MinTran ="",feeType="",MinTranAmtmin="";
    private Animation enterAnim;
    private Animation exitAnim;
    private RoundImageView iv_head;

    /**
     * Handles taps on the virtual keyboard's grid, using valueList (set at the end of initView) to
     * map a position to its key text. Position 11 deletes, position 9 is appended only under its
     * own rule, and all other positions below 11 append their text. Every branch that changes the
     * field moves the caret to the end so the next key appends.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String amt;
            // Covers positions 0 to 8 and 10. An empty field never takes "0" as its first
            // character, so an amount cannot begin with zero.
            if( position < 11 && position != 9 )
            {   String s = mEditText_sk_payment_amt.getText().toString().trim();
                String name = valueList.get(position).get("name");
                LogUtil.i("name"+name);
                LogUtil.i( "amount"+s);
                if( s.length() == 0 && name.equals( "0" ) )
                {
                    amt = s;
                }
                else
                    { amt = s + name;
                    }

                // Once the amount has a decimal part, at most two digits may follow it. For
                // example, "12.3" plus "4" gives "12.34" and is kept; "12.34" plus "5" would give
                // a three-digit fraction, so the field stays "12.34".
                if( amt.contains( "." ))
                {
                    String[] strs2 = amt.split( "\\." );
                    LogUtil.i( "strs2.length"+strs2.length );
                    LogUtil.i( "strs2[0]"+strs2[ 0 ] );
                    LogUtil.i( "strs2[1]"+strs2[ 1 ] );
                    LogUtil.i( "strs2[1].length()"+strs2[ 1 ].length());

                    if( strs2[ 1 ].length() <= 2 )
                    {
                        s = s + name;
                    }
                }
                else
                    { if( s.length() == 0 && name.equals( "0" ) )
                        {

                        }

                        else
                            {
                            s = s + name;
                            }
                    }
                mEditText_sk_payment_amt.setText( s );

                Editable ea = mEditText_sk_payment_amt.getText();
                mEditText_sk_payment_amt.setSelection( ea.length() );
            }

		    else
            {
                // The key at position 9 is added only to a non-empty amount that has no "." yet,
                // so it can appear once and never first.
                if( position == 9 )
                {
                    String s = mEditText_sk_payment_amt.getText().toString().trim();

                    if(s.length() > 0 && !s.contains( "." ))
                    {
                        String name = valueList.get(position).get("name");
                        s = s + name;

                        mEditText_sk_payment_amt.setText( s );

                        Editable ea = mEditText_sk_payment_amt.getText();
                        mEditText_sk_payment_amt.setSelection( ea.length() );
                    }

                }
			    if( position == 11 )
			    {
				    String s = mEditText_sk_payment_amt.getText().toString().trim();
                // Backspace removes the last character; an empty field is left unchanged.
                if( s.length() > 0)
                {
                    s =  s.substring( 0, s.length()-1 );

                    mEditText_sk_payment_amt.setText( s );

                    Editable ea = mEditText_sk_payment_amt.getText();
                    mEditText_sk_payment_amt.setSelection( ea.length() );
			    }
		    }
		}

	}
    };
    /**
     * Total the payer must pay, taken from the pre-order reply in sendSXYOrder and shown in
     * showFee_Dialog.
     */
    private String actuallyMoney = "";
    /**
     * Shared wallet SDK instance, initialised and evoked in startSXY and destroyed in onDestroy.
     */
    private WalletPay walletPay = WalletPay.Companion.getInstance();
    /**
     * Set to true once the wallet SDK has been evoked; after that, the confirm button only shows a
     * "paying" toast, so a second order is not submitted.
     */
    private boolean sxy = false;
	/**
	 * 初始化布局
	 */
	@Override
	public void initLayout() {
		setContentView(R.layout.activity_payment_amt);

        // Registers this screen with the application object; the cancel and error paths later call
        // exitYlPay on that same object after finishing.
        BaseApplication.getInstance().addYlActivity(this);
        realName = getIntent().getStringExtra("realName");
        content = getIntent().getStringExtra("content");
        iconPath = getIntent().getStringExtra("iconPath");
        sameMin = getIntent().getStringExtra("sameMin");
        MinTran = getIntent().getStringExtra("MinTran");
        feeType = getIntent().getStringExtra("feeType");
        MinTranAmtmin = getIntent().getStringExtra("MinTranAmtmin");
        LogUtil.i(TAG,"initLayout:   realName:"+realName+"   content:"+content+"   sameMin:"+sameMin
                +"   iconPath:"+iconPath+"   MinTranAmtmin:"+MinTranAmtmin+"   MinTran:"+MinTran+"   feeType:"+feeType);

	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initView() {
        initAnim();
        iv_head = (RoundImageView) findViewById(R.id.iv_head);
        bt_Determine = (Button) findViewById(R.id.bt_Determine);
        mText_remarks = (TextView) findViewById(R.id.mText_remarks);
        mView = findViewById(R.id.mView);
		tv_title = (TextView) findViewById(R.id.tv_title);
        mText_Name = (TextView) findViewById(R.id.mText_Name);
		tv_title.setText("付款");

		leftButton = (ImageButton) findViewById(R.id.leftButton);
		mEditText_sk_payment_amt = (CleanableEditText) findViewById(R.id.mEditText_sk_payment_amt);

		mEditText_sk_payment_remarks = (CleanableEditText) findViewById(R.id.mEditText_sk_payment_remarks);
        mEditText_sk_payment_remarks.addTextChangedListener(new LimitInputTextWatcher(mEditText_sk_payment_remarks));
		mText_Name.setText(realName);

        /*加载用户头像*/
        if (iconPath!=null&&iconPath.length()>1){
            // The avatar is loaded from the server's image path only when iconPath has more than
            // one character; otherwise the app icon is shown.
            Utils.ImageLoadView(UrlConstants.SERVER_IP + "/getImage/" + iconPath, iv_head);
        }else {
            iv_head.setImageResource(R.drawable.ic_launcher);
        }

        // Only the background changes here. The button stays clickable in both cases, and the
        // limits differ in the click handler.
        if (MinTran.equals( "1" )){
            bt_Determine.setBackgroundResource( R.drawable.drawable_sx_bj_hui2 );
        }else {
             bt_Determine.setBackgroundResource(R.drawable.button_selector_blue);
        }

        /**
         * 点击事件
         */
        bt_Determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Input checks run in order: empty, below minimum, above maximum. For example,
                // with MinTran "1", MinTranAmtmin "10" and input "5", the minimum toast is shown;
                // "1200" gives the 1000-limit toast. The empty check comes first, so
                // sendAddMoneyCollection always receives a non-empty amount.
                if (sxy) {
                    Utils.showToast("支付中");
                } else if (MinTran.equals("1")) {
                    if (mEditText_sk_payment_amt.getText().toString().trim().equals("")) {
                        Utils.showToast("请输入金额！");
                    } else if (Float.valueOf(mEditText_sk_payment_amt.getText().toString().trim()) < Float.valueOf(MinTranAmtmin)) {
                        Utils.showToast("最小金额为" + MinTranAmtmin + "元");
                    } else if (Float.valueOf(mEditText_sk_payment_amt.getText().toString().trim()) > 1000) {
                        Utils.showToast("超过最大限额1000元");
                    } else {
                        try {
                            sendAddMoneyCollection();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (mEditText_sk_payment_amt.getText().toString().trim().equals("")) {
                        Utils.showToast("请输入金额！");
                    } else if (Float.valueOf(mEditText_sk_payment_amt.getText().toString().trim()) < Float.valueOf(sameMin)) {
                        Utils.showToast("最小金额为" + sameMin + "元");
                    } else if (Float.valueOf(mEditText_sk_payment_amt.getText().toString().trim()) > 50000) {
                        Utils.showToast("超过最大限额50000元");
                    } else {
                        try {
                            sendAddMoneyCollection();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        /**
         * 取消当前操作
         */
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    sendCancelCollection();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         * 点击事件设置备注信息
         */
        mText_remarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the screen into note mode: hides the prompt text and the number pad,
                // and shows the note field and its underline.
                mText_remarks.setVisibility(View.GONE);//文字提示
                virtualKeyboardView.setFocusable(false);
                virtualKeyboardView.setVisibility(View.GONE);
                mEditText_sk_payment_remarks.setVisibility(View.VISIBLE);//输入框
                mView.setVisibility(View.VISIBLE);//下划线
            }
        });

                // 版本小与3.0使用的软键盘
                if (Build.VERSION.SDK_INT <= 10) {
                    mEditText_sk_payment_amt.setInputType(InputType.TYPE_NULL);
                } else {//版本大于3.0使用的软键盘
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


                    try {  //通过反射关闭系统软键盘
                        Class<EditText> cls = EditText.class;
                        Method setSoftInputShownOnFocus;
                        setSoftInputShownOnFocus = cls.getMethod(
                                "setShowSoftInputOnFocus", boolean.class);
                        setSoftInputShownOnFocus.setAccessible(true);
                        setSoftInputShownOnFocus.invoke( mEditText_sk_payment_amt, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The note prompt's click listener above uses virtualKeyboardView. That is fine
                // because the listener runs only after this assignment has happened.
                virtualKeyboardView = (VirtualKeyboardView)findViewById(R.id.virtualKeyboardView);
                // The pad's own back control slides it out and hides it without touching the
                // entered amount.
                virtualKeyboardView.getLayoutBack().setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        virtualKeyboardView.startAnimation(exitAnim);
                        virtualKeyboardView.setVisibility(View.GONE);
                    }
                });
          //输入框点击事件
                mEditText_sk_payment_amt.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        virtualKeyboardView.setFocusable(true);
                        virtualKeyboardView.setFocusableInTouchMode(true);
                        virtualKeyboardView.startAnimation(enterAnim);
                        virtualKeyboardView.setVisibility(View.VISIBLE);
                    }
                });
                gridView = virtualKeyboardView.getGridView();
                gridView.setOnItemClickListener(onItemClickListener);

                // When the note field gets focus, the number pad is hidden so the system keyboard
                // can be used for text.
                mEditText_sk_payment_remarks.setOnFocusChangeListener( new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange (View v, boolean hasFocus)
                    {
                        if( hasFocus ) {

                           virtualKeyboardView.setFocusable(false);
                           virtualKeyboardView.setFocusableInTouchMode(false);
                           virtualKeyboardView.startAnimation(exitAnim);
                           virtualKeyboardView.setVisibility(View.GONE);
                        }
                    }
                });
                // The system keyboard is suppressed again and the pad is shown whenever focus
                // changes on the amount field. hasFocus is not checked here.
                mEditText_sk_payment_amt.setOnFocusChangeListener( new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange (View v, boolean hasFocus)
                    {
                        if (Build.VERSION.SDK_INT <= 10) {
                            mEditText_sk_payment_amt.setInputType(InputType.TYPE_NULL);
                        } else {//版本大于3.0使用的软键盘
                            getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            try {  //通过反射关闭系统软键盘
                                Class<EditText> cls = EditText.class;
                                Method setSoftInputShownOnFocus;
                                setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                                setSoftInputShownOnFocus.setAccessible(true);
                                setSoftInputShownOnFocus.invoke( mEditText_sk_payment_amt, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        virtualKeyboardView.setFocusable(true);
                        virtualKeyboardView.setFocusableInTouchMode(true);
                        virtualKeyboardView.startAnimation(enterAnim);
                        virtualKeyboardView.setVisibility(View.VISIBLE);
                        hideInputKeyboard(mEditText_sk_payment_amt);
                    }

                });
                // onItemClickListener reads key texts from this list, so it must be set before the
                // first pad tap.
                valueList = virtualKeyboardView.getValueList();
            }

    private void initAnim() {

        enterAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        exitAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back cancels the collection on the server first; the key is consumed, so the
            // activity closes only once the response arrives.
            case KeyEvent.KEYCODE_BACK:
                try {
                    sendCancelCollection();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 取消之前的操作
     */
    public void sendCancelCollection() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getCancelCollection();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("codeInformation",content);
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> stringObjectMap = parseJsonMap(response);
                LogUtil.i(""+stringObjectMap.toString());
                if (stringObjectMap.get("respCode")!=null){
                    finish();
                    BaseApplication.getInstance().exitYlPay();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                finish();
                BaseApplication.getInstance().exitYlPay();
            }
        }.postToken(url,jsonObject, PreferencesUtils.getString(getActivity(),PreferencesUtils.TOKEN));
    }

    /**
     * 二维码收款
     */
    public void sendAddMoneyCollection() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getAddMoneyCollection();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("codeInformation",content);
        String money = mEditText_sk_payment_amt.getText().toString().trim();
        if (money.substring(money.length()-1,money.length()).equals(".")){
            money+="00";
        }
        jsonObject.put("reason",mEditText_sk_payment_remarks.getText().toString().trim());
        jsonObject.put("money",money);
        jsonObject.put("MinTran",MinTran);
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> stringObjectMap = parseJsonMap(response);
                if (stringObjectMap.get("respCode")!=null){
                    // With respCode "000", type "1" opens UserInfoActivity using the reason and
                    // amount echoed by the server, with shouxinyi defaulting to "0", and closes
                    // this screen. Otherwise, shouxinyi "1" goes to the wallet pre-order. Any
                    // other case opens the bank code screen with the locally padded amount and
                    // keeps this screen open underneath.
                    if (stringObjectMap.get("respCode").toString().equals("000")){
                        if (stringObjectMap.containsKey("type")&&stringObjectMap.get("type").toString().equals("1")){
                            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                            intent.putExtra("content",content);
                            intent.putExtra("commodityInfo",stringObjectMap.containsKey("reason") ? stringObjectMap.get("reason").toString() : "");
                            intent.putExtra("transAmt",stringObjectMap.containsKey("money") ? stringObjectMap.get("money").toString() : "");
                            intent.putExtra("MinTran",MinTran);
                            intent.putExtra("feeType",feeType);
                            intent.putExtra("shouxinyi",stringObjectMap.containsKey("shouxinyi") ? stringObjectMap.get("shouxinyi").toString() : "0");
                            startActivity(intent);
                            finish();
                        }else{
                            if (stringObjectMap.containsKey("shouxinyi") && stringObjectMap.get("shouxinyi").equals("1") ) {

                                try {
                                    sendSXYOrder();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                Intent intent = new Intent(getActivity(), YlOnlineCodeActivityBank.class);
                                intent.putExtra("content", content);
                                intent.putExtra("MinTran", MinTran);
                                intent.putExtra("feeType", feeType);
                                intent.putExtra("isC2c", "0");
                                intent.putExtra("CodeType", "100");
                                intent.putExtra("commodityInfo", mEditText_sk_payment_remarks.getText().toString().trim());
                                String money = mEditText_sk_payment_amt.getText().toString().trim();
                                if (money.substring(money.length() - 1, money.length()).equals(".")) {
                                    money += "00";
                                }
                                intent.putExtra("transAmt", money);
                                startActivity(intent);

                            }
                        }
                    }else if (stringObjectMap.get("respCode").toString().equals("0022") || stringObjectMap.get("respCode").toString().equals("0019") || stringObjectMap.get("respCode").toString().equals("0021")){
                        showPermissionsDialog(getActivity(),stringObjectMap.get("respDesc").toString(),"关闭");
                    }else if (stringObjectMap.get("respCode").toString().equals("0023")){
                        showPermissionsDialog(getActivity(),stringObjectMap.get("respDesc").toString(),"确认");
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                finish();
                BaseApplication.getInstance().exitYlPay();
			}
		}.postToken(url,jsonObject, PreferencesUtils.getString(getActivity(),PreferencesUtils.TOKEN));
    }

    /*提示框*/
    public void showPermissionsDialog(Activity activity, String str,String exit) {
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        dialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view1 = inflater.inflate(R.layout.custom_dailog_04, null);
        TextView message = (TextView) view1.findViewById(R.id.message);
        Button determine = (Button)view1.findViewById(R.id.determine);
        Button cancel = (Button)view1.findViewById(R.id.cancel);
        cancel.setVisibility(View.GONE);
        determine.setText(exit);
        message.setText(str);
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()//监听物理返回键
        {
            @Override
            public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event) {
                switch (keyCode){
                    case KeyEvent.KEYCODE_BACK:
                        dialog.dismiss();
                        break;
                }
                return false;
            }
        });
        dialog.setContentView(view1);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the wallet SDK instance that startSXY initialised with this activity.
        walletPay.destroy();
    }


    /**
     * Requests a wallet pre-order for content. On "000", the five payment fields are read from the
     * reply. If actuallyMoney is present, the payer must first confirm the fee in showFee_Dialog;
     * otherwise payment starts at once. Any other respCode falls back to the bank code screen,
     * with the raw amount (not padded with "00") and without MinTran or feeType. A network error
     * only shows a toast and leaves the screen open.
     */
    public void sendSXYOrder() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getSXYpreOrder();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("content", content);
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                Map<String, Object> stringObjectMap = parseJsonMap(response);
                LogUtil.i("onResponse: " + stringObjectMap.toString());

                if (stringObjectMap.containsKey("respCode") && stringObjectMap.get("respCode").equals("000")) {

                    // 获取接口所需参数
                    String paymentToken = stringObjectMap.get("paymentToken").toString();
                    String walletId = stringObjectMap.get("walletId").toString();
                    String userId = stringObjectMap.get("userId").toString();
                    String code  = stringObjectMap.get("code").toString();
                    String orderNumber = stringObjectMap.get("orderNumber").toString();
                    if (stringObjectMap.containsKey("actuallyMoney")) {
                        actuallyMoney = stringObjectMap.containsKey("actuallyMoney") ? stringObjectMap.get("actuallyMoney").toString() : "1";
                        showFee_Dialog(userId,walletId,paymentToken,code,orderNumber);
                    }else{
                        startSXY(userId,walletId,paymentToken,code,orderNumber);
                    }


                }else {
                    Intent intent = new Intent(getActivity(), YlOnlineCodeActivityBank.class);
                    intent.putExtra("content", content);
                    intent.putExtra("CodeType", "100");
                    intent.putExtra("commodityInfo", mEditText_sk_payment_remarks.getText().toString().trim());
                    intent.putExtra("transAmt", mEditText_sk_payment_amt.getText().toString().trim());
                    intent.putExtra("isC2c", "0");
                    startActivity(intent);
                }
            }
            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast("请求失败，请稍后重试！");
            }
        }.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * The three SDK steps must run in this order: init with the activity, register the callback,
     * then evoke, so the result of evoke reaches the callback. The progress dialog shown here is
     * not dismissed in this method.
     */
    private void startSXY(String userId,String walletId, String paymentToken,String code,String orderNumber){
        /* 第一步 初始化SDK */
        progressDialog.show();
        walletPay.init(getActivity());


        /* 第二步 订阅callback事件 */
        walletPay.setWalletPayCallback(new WalletPay.WalletPayCallback() {
            @Override
            public void callback(String source, String status, String errorMessage) {
                LogUtil.i("首信易：callback: source=" + source);
                LogUtil.i("首信易：callback: status=" + status);
                LogUtil.i("首信易：callback: errorMessage=" + errorMessage);

                // "PROCESS" is treated as submitted. The result is then checked in a web screen
                // whose URL adds the order number as a query parameter, and this screen closes.
                if (status != null && status.equals("PROCESS")) {

                        Intent intent = new Intent(getActivity(), XYKtActivity.class);
                        intent.putExtra("content", UrlConstants.getSXYOrder()+"?orderNumber=" + orderNumber);
                        intent.putExtra("text", "支付结果查询");
                        startActivity(intent);
                        finish();

                } else {

                    // The error text after the first "|" is shown. For example, "A|B" shows
                    // "支付失败：B". A message without "|" splits into one element, so s1[1] throws,
                    // and the catch shows the generic failure toast. Messages that are null or one
                    // character long show no toast. In every non-PROCESS case, the collection is
                    // then cancelled.
                    if (errorMessage != null && errorMessage.length() > 1) {
                        String[] s1 = errorMessage.split("\\|");
                        try {
                            if (s1.length > 0) {
                                Utils.showToast("支付失败：" + s1[1]);
                            } else {
                                Utils.showToast("支付失败");
                            }
                        } catch (Exception e) {
                            Utils.showToast("支付失败");
                        }
                    }
                    try {
                        sendCancelCollection();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        /* 第三步 调用sdk方法 */
        walletPay.evoke(userId, walletId, paymentToken,code);

        walletPay.setDebug(false);

        // Set after evoke so the confirm button stops starting new orders while the SDK flow is
        // open.
        sxy = true;
    }

    /**
     * Asks the payer to accept the fee before paying. The dialog shows actuallyMoney as the amount
     * to pay and the entered amount as what the payee receives, padded the same way, so "100." is
     * shown as "100.00". Confirming dismisses the dialog and calls startSXY with the pre-order
     * values. Abandoning dismisses it and cancels the collection, which closes the screen once the
     * server replies.
     */
    public void showFee_Dialog(String userId,String walletId, String paymentToken,String code,String orderNumber) {

        final Dialog fee_dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View dialogView = getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView txt_title = (TextView) dialogView.findViewById(R.id.txt_title);
        TextView txt_title2 = (TextView) dialogView.findViewById(R.id.txt_title2);
        txt_title2.setVisibility(View.VISIBLE);
        TextView bt_determine = (TextView) dialogView.findViewById(R.id.bt_bind);
        TextView bt_cancel = (TextView) dialogView.findViewById(R.id.bt_nobind);

        String money = mEditText_sk_payment_amt.getText().toString().trim();
        if (money.substring(money.length()-1,money.length()).equals(".")){
            money+="00";
        }
        txt_title.setText("本次交易手续费将由您承担。");
        txt_title2.setText("需要支付金额：" + actuallyMoney +"元\n预计收款方到账金额："+money+"元");
        bt_cancel.setText("放弃交易");
        bt_determine.setText("确定");
        bt_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fee_dialog.dismiss();
                startSXY(userId,walletId,paymentToken,code,orderNumber);
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fee_dialog.dismiss();
                try {
                    sendCancelCollection();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        fee_dialog.setContentView(dialogView);
        fee_dialog.show();
    }
}
