/*
 * Shows one product's details and lets the user place an order for it. A merchant (myMerkbType
 * "1") can adjust the unit price and raise a receive order, while any other user raises a pay
 * order. initLayout reads the product and friend extras; initView then builds the views, wires the
 * price, quantity and submit listeners, and starts the recommendation request. That request also
 * fills isTran and isShowTranType, which decide whether submitting first opens the transfer-mode
 * dialog, and both are sent with every order. Price and quantity edits keep the total in
 * mText_orderAmt in step through multiplyAmt, and sendCreatekbTran posts the shown price, quantity
 * and total, then routes to a payment screen or a prompt based on the response code.
 */
package com.project.purse.activity.merkb;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.MyGuideView;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.activity.friend.FriendSelectActivity;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.activity.sk.yl.YlOnlineCodeActivityBank;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.DecimalDigitsInputFilter;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;
import com.project.purse.util.url.getUserState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */

public class AllgoodsContentActivity extends BaseActivity {

    /**
     * Product data from the launching intent. After a merchant confirms a new price, goodAmt holds
     * that confirmed unit price and is the reference the price watcher compares against.
     */
    private String merkbId="",goodName="",goodlogo="",goodAmt="",goodDescribe="",goodNorms="",goodType="",goodMsg="",goodId="";//获取数据
    /**
     * Only the value "1" takes the merchant paths (price editor, receive orders, friend picker);
     * every other value is treated as a buyer.
     */
    private String myMerkbType = "";    //用户身份

    private MyGuideView mGrid_goods;
    private goods_ListAdapter goodsAdapter;
    private EditText mEdit_Quantity,mEdit_amt_up;
    private ImageView mImage_minus,mImage_plus,mImage_button_confirm_pay,mImage_up_amt;
    /**
     * Request code for the friend picker, matched in onActivityResult.
     */
    public  static int FRIEND_SELECT_CODE = 102;
    private String friendId = "";
    private String friendName = "";
    /**
     * mText_Amt shows the confirmed unit price and mText_orderAmt shows price times quantity. Both
     * are read back as strings when totals are recomputed and when orders are built.
     */
    private TextView mText_Amt,mText_orderAmt;
    private LinearLayout mLin_amt_up,mLin_googs;
    /**
     * The price watcher sets this to 1 when the edited text equals goodAmt and to 2 otherwise.
     * Opening the editor resets it to 0, and the price button reads it to decide between
     * cancelling and confirming.
     */
    private int upType=0;//0表示修改 1表示取消修改 2表示确认修改
    /**
     * Order number from a successful create-order response. It is passed to the next screen as the
     * "content" extra.
     */
    private String chitchatTrand = "";//返回数据订单号

    /**
     * Both stay "" until the recommendation response fills them, and both go into every
     * create-order request. isShowTranType "1" makes submit open the transfer-mode dialog before
     * ordering.
     */
    private String isTran = "", isShowTranType = "";//处理逻辑需要的值
    /**
     * The dialog works on these copies so that closing it without confirming leaves isTran and
     * isShowTranType untouched.
     */
    private String isTranNew = "", isShowTranTypeNew = "";//复制出来两个用来记录修改逻辑中的变量 如果确认修改后再将对原来的进行赋值


    @Override
    public void initLayout() {
        setContentView(R.layout.activity_all_goods_content);
        // getStringExtra returns null for an absent extra, which replaces the "" initializers.
        // Only myMerkbType, goodNorms and goodMsg get defaults below, so the other fields may be
        // null.
        friendId = getIntent().getStringExtra("friendId");
        friendName = getIntent().getStringExtra("friendName");
        goodId = getIntent().getStringExtra("goodId");
        merkbId = getIntent().getStringExtra("merkbId");
        goodName = getIntent().getStringExtra("goodName");
        goodlogo = getIntent().getStringExtra("goodlogo");
        goodAmt = getIntent().getStringExtra("goodAmt");
        goodDescribe = getIntent().getStringExtra("goodDescribe");
        goodNorms = getIntent().getStringExtra("goodNorms");
        goodType = getIntent().getStringExtra("goodType");
        goodMsg = getIntent().getStringExtra("goodMsg");
        myMerkbType = getIntent().getStringExtra("myMerkbType");//用户身份
        // The default lets the later equals calls run on a real string; a missing extra means
        // buyer.
        myMerkbType = myMerkbType == null ? "0" : myMerkbType;
        goodNorms = goodNorms == null ? "" : goodNorms;
        // The null case and the empty case both fall back to the same prompt, so goodMsg is never
        // empty after these two lines.
        goodMsg = goodMsg == null ? "您的商品被举报涉嫌违规，请重新修改后提交上架。" : goodMsg;
        goodMsg = goodMsg.length() == 0 ? "您的商品被举报涉嫌违规，请重新修改后提交上架。" : goodMsg;
        LogUtil.i("initLayout: merkbId"+merkbId+",goodName:"+goodName+",goodlogo:"+goodlogo+",goodAmt:"+goodAmt+",goodDescribe:"+goodDescribe+",goodNorms:"+goodNorms+",myMerkbType:"+myMerkbType+",friendName:"+friendName+",friendId:"+friendId+",goodType:"+goodType+",goodMsg:"+goodMsg+",goodId:"+goodId);
    }

    @Override
    public void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText("商品详情");
        ImageView mImage_Photo=findViewById(R.id.mImage_Photo);
        mText_Amt=(TextView)findViewById(R.id.mText_Amt);
        mText_Amt.setText(goodAmt);
        // goodlogo may be null when the extra was absent, so it is checked before loading.
        if (goodlogo!=null&&goodlogo.length()>0){
            Utils.ImageLoadView(goodlogo,mImage_Photo);
        }else{
            mImage_Photo.setImageResource(R.drawable.img_default_avatar);
        }
        mEdit_Quantity=(EditText)findViewById(R.id.mEdit_Quantity);//改变数量
        mImage_minus=(ImageView)findViewById(R.id.mImage_minus);
        mImage_plus=(ImageView)findViewById(R.id.mImage_plus);
        ((TextView)findViewById(R.id.mText_Name)).setText(goodName);
        ((TextView)findViewById(R.id.mText_Describe)).setText(goodDescribe);
        mText_orderAmt=(TextView)findViewById(R.id.mText_orderAmt);//用户最重要金额计算,默认是1件商品的商品金额
        mText_orderAmt.setText(goodAmt);
        TextView mText_goodNorms=(TextView)findViewById(R.id.mText_goodNorms);
        TextView mText_goodMsg=(TextView)findViewById(R.id.mText_goodMsg);
        // goodNorms cannot be null here because of the default in initLayout.
        if (goodNorms.equals("")){
            mText_goodNorms.setText("数量");
        }else{
            mText_goodNorms.setText("数量/"+goodNorms);
        }

        mGrid_goods= (MyGuideView)findViewById(R.id.mGrid_goods);
        // Bound first to the empty list held in goodListMapdatas. The recommendation response
        // builds and sets a new adapter.
        goodsAdapter=new goods_ListAdapter(getActivity(),goodListMapdatas,"1","1",merkbId,myMerkbType,friendName,friendId,"1");
        mGrid_goods.setAdapter(goodsAdapter);

        mImage_button_confirm_pay=(ImageView)findViewById(R.id.mImage_button_confirm_pay);//页面按钮
        mLin_amt_up=(LinearLayout)findViewById(R.id.mLin_amt_up);
        mEdit_amt_up=(EditText)findViewById(R.id.mEdit_amt_up);
        LinearLayout mLin_up_amt=(LinearLayout) findViewById(R.id.mLin_up_amt);


        mLin_googs=(LinearLayout)findViewById(R.id.mLin_googs);//推荐商品
        mImage_up_amt=(ImageView) findViewById(R.id.mImage_up_amt);
        // LengthFilter caps the text at 8 characters with the point included, for example
        // "99999.99".
        mEdit_amt_up.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2),new InputFilter.LengthFilter(8)});//商品单价调节属性 控制小数点后两位 控制长度

        //如果是商家身份
        mText_goodMsg.setVisibility(View.GONE);//首先不显示
        // Only "1" gets the price editor and the create-order image. For goodType "3" or "0" the
        // _no image is shown, and the submit handler returns early for those types.
        if (myMerkbType.equals("1")){
            mLin_up_amt.setVisibility(View.VISIBLE);//显示商品价格修改按钮
            mImage_button_confirm_pay.setImageResource(R.drawable.img_goods_button_createorder);
            //如果用户上架审核中
            if (goodType!=null&&goodType.equals("3")){
                mImage_button_confirm_pay.setImageResource(R.drawable.img_goods_button_createorder_no);
                mText_goodMsg.setVisibility(View.VISIBLE);//显示
                mText_goodMsg.setText("商品上架审核中");
            }else if (goodType!=null&&goodType.equals("0")) {//如果是被平台下架
                mImage_button_confirm_pay.setImageResource(R.drawable.img_goods_button_createorder_no);
                if (goodMsg.length()>0){//显示
                    mText_goodMsg.setVisibility(View.VISIBLE);
                    mText_goodMsg.setText(goodMsg);
                }
            }
        }else {
            mLin_up_amt.setVisibility(View.GONE);//不显示商品价格修改按钮
            mImage_button_confirm_pay.setImageResource(R.drawable.img_goods_button_createorder_pay);
        }

        // Toggles the price editor. From display mode it opens the editor; while editing, upType
        // decides whether the tap cancels or validates and confirms. Submit, plus and minus are
        // unclickable while the editor is open.
        mLin_up_amt.setOnClickListener(new View.OnClickListener() {//商品价格
            @Override
            public void onClick(View v) {
                if (mText_Amt.getVisibility()==View.VISIBLE){//如果是显示状态
                    // setText fires the price watcher synchronously, which sets upType and
                    // recomputes the total from this price. The upType=0 below then overrides the
                    // watcher's value, marking the editor as freshly opened.
                    mEdit_amt_up.setText(mText_Amt.getText().toString());
                    mLin_amt_up.setVisibility(View.VISIBLE);//可编辑
                    mText_Amt.setVisibility(View.GONE);
                    mImage_up_amt.setImageResource(R.drawable.img_all_content_ce);//取消修改
                    mImage_plus.setClickable(false);//加减运算号不能点
                    mImage_minus.setClickable(false);
                    mImage_button_confirm_pay.setClickable(false);//底部点击不能,必须先提交修改，之后方可点击
                    upType=0;
                }else{//如果是修改状态,点击是取消修改,或者是确认修改
                    // upType 0 (nothing typed since opening) and upType 1 (text equal to goodAmt)
                    // both close the editor and restore the confirmed price label.
                    if (upType<=1){//如果是没点击编辑或者编辑后点击的取消编辑，都还原,upType=0或者1
                        mText_Amt.setText(goodAmt);
                        mLin_amt_up.setVisibility(View.GONE);//不可编辑
                        mText_Amt.setVisibility(View.VISIBLE);
                        mImage_up_amt.setImageResource(R.drawable.img_all_content_up);//笔的按钮
                        mImage_plus.setClickable(true);
                        mImage_minus.setClickable(true);
                        mImage_button_confirm_pay.setClickable(true);//底部点击功能
                    }else if (upType==2){//确认修改
                        if (mEdit_amt_up.getText().toString().trim().equals("")){
                            Utils.showToast("请输入商品单价");
                        }else{
                            double amt=0;
                            // A parse failure on non-empty text leaves amt at 0, so the minimum
                            // check below rejects it with the 100-yuan message.
                            try{
                                amt=Double.parseDouble(mEdit_amt_up.getText().toString().trim());
                            }catch (Exception e){
                                if (mEdit_amt_up.getText().toString().trim().equals("")){
                                    Utils.showToast("单价输入错误");
                                    return;
                                }
                            }
                            // The accepted range is 100 to 100000 inclusive: 99.99 is rejected,
                            // while 100 and 100000 pass.
                            if (amt<100){
                                Utils.showToast("最低金额100元，请重新修改！");
                            }else if (amt>100000){
                                Utils.showToast("最高金额10万元，请重新修改！");
                            }else{
                                // Uses the double-to-string form, so 150 becomes "150.0". The
                                // watcher compares strings exactly, so reopening the editor with
                                // "150.0" counts as unchanged and gives upType 1.
                                goodAmt=amt+"";
                                mText_Amt.setText(goodAmt);
                                mLin_amt_up.setVisibility(View.GONE);//不可编辑
                                mText_Amt.setVisibility(View.VISIBLE);
                                mImage_up_amt.setImageResource(R.drawable.img_all_content_up);//笔的按钮
                                mImage_plus.setClickable(true);
                                mImage_minus.setClickable(true);
                                mImage_button_confirm_pay.setClickable(true);//底部点击功能
                            }
                        }
                    }
                }
            }
        });

        // onTextChanged runs for typing and for every setText on this field, including the one
        // made when the editor opens.
        mEdit_amt_up.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value=s.toString();//修改价格后的变量
                LogUtil.i("onTextChanged: "+value);
                int len=s.toString().length();//修改价格后的长度
                //如果和原先的价格不同，则取消按钮变为确认按钮，反之依旧
                if (mEdit_amt_up.getText().toString().equals(goodAmt)){
                    mImage_up_amt.setImageResource(R.drawable.img_all_content_ce);
                    upType=1;
                }else{
                    mImage_up_amt.setImageResource(R.drawable.img_all_content_com);
                    upType=2;
                }
                //如果是第一个输入的数字，则为0 或者"."，则改为1
                if (len==1&&(value.equals("0")||value.equals("."))){
                    mEdit_amt_up.setText("1");
                }else{
                    if (value.length()>0){ //最新的输入后的总价格
                        // Double.parseDouble accepts trailing-point text such as "12." as 12.0, so
                        // mid-typing input does not throw here.
                        double amt0=Double.parseDouble(mEdit_amt_up.getText().toString());
                        // Over the limit the text stays and the total is not refreshed. The
                        // confirm step rejects the same value again.
                        if (amt0>100000.00){
                            Utils.showToast("单价超过10万元，请重新修改");
                        }else{
                            // Total is price times quantity in decimal arithmetic. For example, 150
                            // × 3 gives "450.0". This uses the edited price before it is
                            // confirmed.
                            String amt1=multiplyAmt(mEdit_amt_up.getText().toString(),mEdit_Quantity.getText().toString());//总金额*数量
                            mText_orderAmt.setText(amt1);
                        }
                    }else{//如果控件内容为空，则总金额保持不变
                        // Setting the label to its own text leaves the previous total shown while
                        // the field is empty.
                        mText_orderAmt.setText(mText_orderAmt.getText().toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //提交按钮点击事件
        mImage_button_confirm_pay.setOnClickListener(new View.OnClickListener() {
            // Submit flow: blocked goods return at once, then the quantity is checked, then
            // merchants raise a receive order or pick a friend, and buyers raise a pay order.
            @Override
            public void onClick(View v) {
                //如果是商品被平台下架或者审核商品,直接返回
                if (goodType!=null&&(goodType.equals("3")||goodType.equals("0"))){
                    return;
                }else {
                    if (mEdit_Quantity.getText().toString().trim().equals("")){
                        Utils.showToast(getActivity(),"请输入数量！");
                        return;
                    }
                    // Quantity must be 1 to 99. An out-of-range value resets the field to "1", and
                    // that setText makes the quantity watcher recompute the total for one item.
                    int number = Integer.parseInt(mEdit_Quantity.getText().toString());
                    if (number <= 0){
                        Utils.showToast("请输入数量！");
                        mEdit_Quantity.setText("1");
                        return;
                    }else if (number > 99){
                        Utils.showToast("数量超限，请重新输入！");
                        mEdit_Quantity.setText("1");
                        mEdit_Quantity.findFocus();
                        return;
                    }
                    //如果是商家身份
                    if(myMerkbType.equals("1")){
                        // A merchant with a friend already known orders immediately, going through
                        // the transfer-mode dialog when isShowTranType is "1". Without a friend,
                        // the picker opens only if UserFriend() returns true, and the result
                        // arrives in onActivityResult.
                        if (friendId!=null&&friendName!=null&&friendId.length()!=0&&friendName.length()!=0){
                            //生成订单，然后前往电子收款界面
                            if(isShowTranType.equals("1")){
                                showSelect_bill_Dialog();
                            }else {
                                try {
                                    sendCreatekbTran("receive");
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        }else{
                            if (getUserState.getInstance(getActivity()).UserFriend()) {
                                Intent intent=new Intent(getActivity(), FriendSelectActivity.class);
                                intent.putExtra("merkbId",merkbId);
                                intent.putExtra("goodId",goodId);
                                // The goodAmt and orderAmt extras both carry the order total, not
                                // the unit price.
                                intent.putExtra("goodAmt",mText_orderAmt.getText().toString());
                                intent.putExtra("goodQuantity",mEdit_Quantity.getText().toString().trim());
                                intent.putExtra("orderAmt",""+mText_orderAmt.getText().toString());
                                intent.putExtra("myMerkbType","1");
                                startActivityForResult(intent,FRIEND_SELECT_CODE);
                            }
                        }
                    }else{
                        //如果友好关系已经建立，直接付款，否则需要邀请
                        if(friendId!=null&&!friendId.equals("")&&friendName!=null&&!friendName.equals("")){
                            // A buyer can pay only a known friend. A successful pay order leaves
                            // for a payment screen and closes this one.
                            try {
                                sendCreatekbTran("pay");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            Utils.showToast("您和"+friendName+"不是好友，请先添加好友");
                        }
                    }
                }
            }
        });
        //减号点击事件
        mImage_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parseInt reads the field directly; the quantity watcher refills an empty field
                // with "1" before any tap.
                int number=Integer.parseInt(mEdit_Quantity.getText().toString());
                // At quantity 1 the count stays, and the total is reset to the unit price text.
                if (number==1){
                    Utils.showToast("不能再少了");
                    mImage_minus.setImageResource(R.drawable.img_goods_minus1);
                    mText_orderAmt.setText(mText_Amt.getText().toString());
                }else{
                    mImage_minus.setImageResource(R.drawable.img_goods_minus);
                    // setText fires the quantity watcher, which already recomputes the total; the
                    // next two lines produce the same value. Example: price 150 and quantity 3
                    // becomes 2, with total "300.0".
                    number-=1;
                    mEdit_Quantity.setText(number+"");
                    String amt=multiplyAmt(mText_Amt.getText().toString(),number+"");
                    mText_orderAmt.setText(amt);
                }
            }
        });
        //加号点击事件
        mImage_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int number=Integer.parseInt(mEdit_Quantity.getText().toString());
                // Caps at 99, the same limit the submit check enforces.
                if (number==99){//数量限定
                    Utils.showToast("不能再加了");
                }else{
                    number+=1;
                    mEdit_Quantity.setText(number+"");
                    // The total is computed from the confirmed price label. For example, 150 × 4
                    // gives "600.0".
                    String amt=multiplyAmt(mText_Amt.getText().toString(),number+"");
                    mText_orderAmt.setText(amt);
                    mImage_minus.setImageResource(R.drawable.img_goods_minus);
                }
            }
        });

        //点击输入框输入数字的内容变化监听
        mEdit_Quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Typed text and programmatic setText both arrive here. The setText calls inside
                // re-enter this method with the new text.
                String value=sequence.toString();
                int len=sequence.toString().length();
                // A lone "0" becomes "1", and the re-entered call then prices one item.
                if (len==1&&value.equals("0")){//当长度为1是第一个字符为“0”，则变为1
                    mEdit_Quantity.setText("1");
                }else{
                    if (value.length()>0){//总数大于0，则增加不会减了
                        int number=Integer.parseInt(mEdit_Quantity.getText().toString());
                        mImage_minus.setImageResource(R.drawable.img_goods_minus);
                        //当数大于99,提示不能再加
                        if (number>99){
                            Utils.showToast("不能再加了");
                        }else{
                            //未超过99则更新金额
                            String amt=multiplyAmt(mText_Amt.getText().toString(),number+"");
                            mText_orderAmt.setText(amt);
                        }
                    }else{ //输入框为空时重置为1
                        // Clearing the field restores "1" and the one-item total. The minus icon
                        // switches to the image used when the count is 1.
                        mImage_minus.setImageResource(R.drawable.img_goods_minus1);
                        mEdit_Quantity.setText("1");
                        mText_orderAmt.setText(mText_Amt.getText().toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //返回键
        findViewById(R.id.mLin_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //获取推荐商品并显示
        try {
            // Besides the list, this response supplies isTran and isShowTranType, which the submit
            // path and the transfer-mode dialog read.
            sendGetGoodsRecommend();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //单价*数量，按十进制计算，结果格式与double拼接一致
    private String multiplyAmt(String price, String quantity){
        // Multiplies exactly in BigDecimal, then converts through double, so the text looks like a
        // concatenated double: "150.5" × "3" gives "451.5" and "150" × "2" gives "300.0". The
        // largest total, 100000 × 99 = 9900000, stays below 10^7, where Double.toString switches
        // to exponent form. Empty or non-numeric input throws NumberFormatException.
        return new BigDecimal(price.trim()).multiply(new BigDecimal(quantity.trim())).doubleValue()+"";
    }

    //生成订单接口
    public void sendCreatekbTran(final String orderType1) throws JSONException{
        progressDialog.show();
        String url_new= UrlConstants.getCreatekbTran();
        JSONObject req_json=new JSONObject();
        req_json.put("isShowTranType",isShowTranType);
        req_json.put("isTran",isTran);
        req_json.put("merkbId",merkbId);
        req_json.put("friendId",friendId);
        req_json.put("goodId",goodId);
        // The request carries the confirmed unit price label, the trimmed quantity and the total
        // label, exactly as currently displayed.
        req_json.put("goodAmt",mText_Amt.getText().toString());
        req_json.put("goodQuantity",mEdit_Quantity.getText().toString().trim());
        req_json.put("orderAmt",mText_orderAmt.getText().toString());
        req_json.put("orderType",orderType1);
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                LogUtil.i(TAG, "result: " + result);
                progressDialog.dismiss();
                Map<String,Object> map= parseJsonMap(result);
                // Without a respCode, the progress dialog is dismissed and nothing else happens.
                if (map.get("respCode")!=null){
                    if (Objects.requireNonNull(map.get("respCode")).toString().equals("000")){
                        chitchatTrand=Objects.requireNonNull(map.get("chitchatTrand")).toString();
                        if (orderType1.equals("pay")){//如果订单类型是付款,跳转到C2C界面或者二维码界面
                            // A missing type, or any type other than "1", goes to the code payment
                            // screen; "1" goes to the C2C info screen. Both receive chitchatTrand
                            // as content and the total as transAmt, and both close this screen.
                            if (!map.containsKey("type") || !Objects.requireNonNull(map.get("type")).toString().equals("1")){
                                Intent intent= new Intent(getActivity(),YlOnlineCodeActivityBank.class).putExtra("content",chitchatTrand).putExtra("transAmt",""+mText_orderAmt.getText().toString()).putExtra("MinTran","0")
                                        .putExtra("feeType","0").putExtra("CodeType","100").putExtra("isC2c","1");
                                startActivity(intent);
                                finish();//关闭此界面
                            }else{
                                Intent intent = new Intent(getActivity(), UserInfoC2CActivity.class).putExtra("content", chitchatTrand).putExtra("transAmt", "" + mText_orderAmt.getText().toString());
                                startActivity(intent);
                                finish();
                            }
                        }else{
                            showDialog_receive();
                        }
                    }else if (Objects.requireNonNull(map.get("respCode")).toString().equals("0020")){
                        // Passing an int selects the overload with the 去开通 button. Its cancel
                        // button and the back key also finish this screen.
                        showPermissionsDialog(getActivity(),Objects.requireNonNull(map.get("respDesc")).toString(),"取消",0);
                    }else if (Objects.requireNonNull(map.get("respCode")).toString().equals("0022")||Objects.requireNonNull(map.get("respCode")).toString().equals("0019")||Objects.requireNonNull(map.get("respCode")).toString().equals("0021")){
                        // These codes show the server message with a single 取消 button, and the
                        // screen stays open.
                        showPermissionsDialog(getActivity(),Objects.requireNonNull(map.get("respDesc")).toString(),"取消");
                    }else if (Objects.requireNonNull(map.get("respCode")).toString().equals("0023")){
                        showPermissionsDialog(getActivity(),Objects.requireNonNull(map.get("respDesc")).toString(),"确认");
                    }else {
                        // Any other code shows respDesc and closes the screen.
                        Utils.showToast(Objects.requireNonNull(map.get("respDesc")).toString());
                        finish();
                    }

                }
            }

            @Override
            public void onErrorResponse() {
                // A network failure only clears the progress dialog and shows a toast, so the user
                // can submit again.
                progressDialog.dismiss();
                Utils.showToast(getActivity(),getResources().getString(R.string.error_prompt));
            }
        }.postToken(url_new,req_json, PreferencesUtils.getString(getActivity(),PreferencesUtils.TOKEN));
    }


    /**
     * 订单已生成、等待对方付款的Dialog
     */
    public void showDialog_receive(){
        // Not cancelable, so the only way out is tapping mImage_wenhao, which finishes this screen
        // as well as dismissing the dialog.
        final Dialog dialogs=new Dialog(getActivity(),R.style.flashbuyDialog);
        dialogs.setCancelable(false);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dailog_receive, null);
        ImageView mImage_wenhao = view.findViewById(R.id.mImage_wenhao);
        TextView mText_trand_con_Amt = view.findViewById(R.id.mText_trand_con_Amt);
        TextView mText_trand_con_cont = view.findViewById(R.id.mText_trand_con_cont);
        // Shows the same total text that was sent as orderAmt.
        mText_trand_con_Amt.setText(mText_orderAmt.getText().toString().trim());
        mText_trand_con_cont.setText("订单已生成，等待"+friendName+"的付款");
        mImage_wenhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialogs.dismiss();
            }
        });
        dialogs.setContentView(view);
        dialogs.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //接收到好友选择界面返回的数据
        if(requestCode==FRIEND_SELECT_CODE&&data!=null){
            LogUtil.i(TAG, "onActivityResult: 得到返回的数据");
            friendName = data.getStringExtra("friendName");
            friendId = data.getStringExtra("friendId");
            String type = data.getStringExtra("type");
            type = type == null ? "0" : type;
            LogUtil.i("type = ",type);
            LogUtil.i("friendId = ",friendId != null && !friendId.equals("") ? friendId : "");
            LogUtil.i("friendName = "
                    ,friendName != null && !friendName.equals("") ? friendName : "");
            // Only type "1" raises an order, using the same dialog-or-direct choice as the
            // merchant submit path. Any other type just keeps the newly chosen friend.
            if (type.equals("1")){//生成订单

                //生成订单，然后前往电子收款界面
                if(isShowTranType.equals("1")){
                    showSelect_bill_Dialog();
                }else {
                    try {
                        sendCreatekbTran("receive");
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 只有一个按钮的提示框
     */
    public void showPermissionsDialog(final Activity activity, final String content,String conts){
        // The single-button prompt only dismisses itself. It ignores outside touches, and the
        // screen stays open.
        final Dialog dialogs=new Dialog(activity,R.style.flashbuyDialog);
        dialogs.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.new_prompt_dialog,null);
        ((TextView)view.findViewById(R.id.txt_title)).setText(content);
        TextView mBut_Cancel = view.findViewById(R.id.bt_nobind);
        ((TextView)view.findViewById(R.id.bt_bind)).setVisibility(View.GONE);
        mBut_Cancel.setText(conts);
        mBut_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });
        dialogs.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK==keyCode){
                    dialogs.dismiss();
                }
                // Returning false leaves the back key unconsumed, so the dialog's default key
                // handling still runs after the dismiss.
                return false;
            }
        });
        dialogs.setContentView(view);
        dialogs.show();
    }

    /**
     * 带“去开通”按钮的提示框，点击后跳转到信用评级页面
     */
    public void showPermissionsDialog(final Activity activity, final String content,String conts ,int code){
        // Cancel, the back key and 去开通 all finish the passed activity. 去开通 then opens a web page
        // whose URL depends on whether the CREDITRATINGTYPE preference is "1".
        final Dialog dialogs=new Dialog(activity,R.style.flashbuyDialog);
        dialogs.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.new_prompt_dialog,null);
        ((TextView)view.findViewById(R.id.txt_title)).setText(content);
        TextView mBut_Cancel = view.findViewById(R.id.bt_nobind);
        TextView mBut_bind = view.findViewById(R.id.bt_bind);
        mBut_bind.setVisibility(View.VISIBLE);
        mBut_Cancel.setText(conts);
        mBut_bind.setText("去开通");
        //设置字体色
        mBut_Cancel.setTextColor(getResources().getColor(R.color.custom_dialog_button));
        mBut_bind.setTextColor(getResources().getColor(R.color.themeback));
        mBut_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                activity.finish();
            }
        });
        mBut_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                activity.finish();
                Intent intent = new Intent(getActivity(), XYKtActivity_new.class);
                // The preference "1" selects the rating-show page; any other value selects the
                // rating page.
                if (PreferencesUtils.getString(getActivity(),PreferencesUtils.CREDITRATINGTYPE).equals("1")){
                    intent.putExtra("content",new UrlConstants_html(getActivity()).getUrl_creditRatingShow());
                }else{
                    intent.putExtra("content",new UrlConstants_html(getActivity()).getUrl_creditRating());
                }
                startActivity(intent);
            }
        });
        dialogs.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK==keyCode){
                    dialogs.dismiss();
                    activity.finish();
                }
                return false;
            }
        });
        dialogs.setContentView(view);
        dialogs.show();
    }

    /**
     * Field initializers run at construction, so this list exists before initView binds the first
     * adapter to it. The recommendation response replaces it with the server's goodList.
     */
    private List<Map<String,Object>> goodListMapdatas=new ArrayList<>();
    /**
     * 获取商品推荐
     * @throws JSONException
     */
    public void sendGetGoodsRecommend() throws JSONException {
        // Posts merkbId and goodId with the stored token. On "000" it stores the transfer flags
        // and shows the recommendation section if goodList is non-empty; any other code or a
        // network error hides that section.
        progressDialog.show();
        String url_new= UrlConstants.getGetGoodsRecommend();
        JSONObject req_json=new JSONObject();
        req_json.put("merkbId",merkbId);
        req_json.put("goodId",goodId);
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                LogUtil.i(TAG, "result: " + result);
                progressDialog.dismiss();
                Map<String,Object> map= parseJsonMap(result);
                //请求成功
                if (map.get("respCode")!=null&&Objects.requireNonNull(map.get("respCode")).toString().equals("000")) {
                    //获取数据
                    isTran = map.containsKey("isTran") ? Objects.requireNonNull(map.get("isTran")).toString() : "1";
                    // A missing isTran or isShowTranType key defaults to "1", which makes the
                    // submit path open the transfer-mode dialog. A failed request leaves both at
                    // "", so submit orders directly.
                    isShowTranType = map.containsKey("isShowTranType") ? Objects.requireNonNull(map.get("isShowTranType")).toString() : "1";
                    LogUtil.i("isTran = " + isTran);
                    LogUtil.i("isShowTranType = " + isShowTranType);
                    // goodList is cast without a type check. A missing key yields null, which the
                    // check below treats like an empty list.
                    goodListMapdatas=(List<Map<String,Object>>)map.get("goodList");
                    //是有数据
                    if (goodListMapdatas!=null&&goodListMapdatas.size()>0){
                        LogUtil.i(TAG, "onResponse，goodList: " + goodListMapdatas.toString());
                        // Builds a new adapter with the friend values current at response time
                        // instead of refilling the first one.
                        goodsAdapter=new goods_ListAdapter(getActivity(),goodListMapdatas,"1","1",merkbId,myMerkbType,friendName,friendId,"1");
                        mLin_googs.setVisibility(View.VISIBLE);
                        mGrid_goods.setAdapter(goodsAdapter);
                    }else{
                        mLin_googs.setVisibility(View.GONE);
                    }
                }else {
                    mLin_googs.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse() {
                mLin_googs.setVisibility(View.GONE);//隐藏推荐列表
                progressDialog.dismiss();
                //网络发生异常的时候
                Utils.showToast(getActivity(),getResources().getString(R.string.error_prompt));
            }
        }.postToken(url_new,req_json, PreferencesUtils.getString(getActivity(),PreferencesUtils.TOKEN));
    }

    /**
     * 选择支付方式Dialog
     */
    public void showSelect_bill_Dialog(){
        // Edits isTranNew and isShowTranTypeNew and copies them back only from the confirm button,
        // which then raises a receive order. Closing with either corner control changes nothing
        // and raises no order.
        Dialog dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View view = this.getLayoutInflater().inflate(R.layout.select_type_dialog, null);
        // A one-element array because anonymous listeners cannot assign a local variable. Its
        // parity tracks the checkbox: even means "0" and odd means "1".
        final int[] count = {0};    //定义一个计量单位计算点击的次数 从而判断当前显示的是哪种模式下的布局

        dialog.setCanceledOnTouchOutside(false);

        LinearLayout mLin_left = view.findViewById(R.id.mLin_left);//关闭控件
        LinearLayout mLin_right = view.findViewById(R.id.mLin_right);//问号 提示关闭控件
        isTranNew = isTran;
        isShowTranTypeNew = isShowTranType;
        ImageView img_check_c2c_D = view.findViewById(R.id.img_check_c2c_D);
        ImageView img_check_c2c_T = view.findViewById(R.id.img_check_c2c_T);
        Button mBut_but = view.findViewById(R.id.mBut_but);;
        ImageView iv_check = view.findViewById(R.id.iv_check);

        //关闭和提示
        mLin_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),XYKtActivity_new.class).putExtra("content",new UrlConstants_html(getActivity()).getUrl_SettingSelect_type_info_law()));
                dialog.dismiss();
            }
        });
        mLin_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //确定按钮点击事件
        mBut_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with the checkbox untouched (count 0) confirm stores "0" in
                // isShowTranType, so later submits skip this dialog. After one tap (count 1) it
                // stores "1", and the dialog shows again next time.
                if(count[0] %2==1){
                    isShowTranTypeNew = "1";
                }else{
                    isShowTranTypeNew = "0";
                }
                LogUtil.i("showSelect_bill_Dialog:isTran " + isTran);
                LogUtil.i("showSelect_bill_Dialog:isShowTranType " + isShowTranType);
                LogUtil.i("showSelect_bill_Dialog:isTranNew " + isTranNew);
                LogUtil.i("showSelect_bill_Dialog:isShowTranTypeNew " + isShowTranTypeNew);
                // These copies run before sendCreatekbTran, so the request carries the choices
                // made in the dialog.
                isShowTranType = isShowTranTypeNew;
                isTran = isTranNew;
                try {
                    sendCreatekbTran("receive");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        // isTran must be integer text here, or parseInt throws. A value of 1 marks the T option
        // and anything else marks D, and isTranNew is normalized to "1" or "0".
        if(Integer.parseInt(isTranNew) == 1){
            img_check_c2c_D.setImageResource(R.drawable.icon_check);
            img_check_c2c_T.setImageResource(R.drawable.icon_checked);
            isTranNew= "1";
        }else{
            img_check_c2c_D.setImageResource(R.drawable.icon_checked);
            img_check_c2c_T.setImageResource(R.drawable.icon_check);
            isTranNew = "0";
        }
        // Starts at "0" to match the untouched checkbox, where count is 0.
        isShowTranTypeNew = "0";

        //转账方式选择
        img_check_c2c_D.setOnClickListener(new View.OnClickListener() {
            // D sets isTranNew to "0" and T sets it to "1". The choice reaches isTran only when
            // confirmed.
            @Override
            public void onClick(View v) {
                img_check_c2c_D.setImageResource(R.drawable.icon_checked);
                img_check_c2c_T.setImageResource(R.drawable.icon_check);
                isTranNew = "0";
            }
        });
        //转账方式选择
        img_check_c2c_T.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_check_c2c_D.setImageResource(R.drawable.icon_check);
                img_check_c2c_T.setImageResource(R.drawable.icon_checked);
                isTranNew = "1";
            }
        });
        //勾选框点击事件
        iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Odd counts show icon_checkbox and set "1"; even counts show
                // icon_checkbox_checked and set "0".
                count[0] ++;
                if(count[0] %2==1){
                    iv_check.setImageResource(R.drawable.icon_checkbox);
                    isShowTranTypeNew = "1";
                }else{
                    iv_check.setImageResource(R.drawable.icon_checkbox_checked);
                    isShowTranTypeNew = "0";
                }
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }
}
