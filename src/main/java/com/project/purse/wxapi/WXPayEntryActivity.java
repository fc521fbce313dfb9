/*
 * Receives WeChat payment results and confirms them with the server. initView creates the API from
 * the app id resource and hands it the launching intent, and onNewIntent repeats that for a reused
 * instance. In onResp, code 0 starts sendGetOrder, while -1 and -2 show a toast and finish.
 * sendGetOrder posts the merchant id with the saved token, then maps the server's trade_state to a
 * result-page URL and opens XYKtActivity.
 */
package com.project.purse.wxapi;

import android.content.Intent;

import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{

	private IWXAPI api;

	@Override
	public void initLayout() {
		setContentView(R.layout.pay_result);
	}

	@Override
	public void initView() {
		// onNewIntent uses this field, so it relies on initView having run first.
		api = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.WXAppId));

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent makes later getIntent calls return it rather than the one that
		// first launched the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.d("resp.errCode = "+resp.errCode);
		LogUtil.d("resp.getType() = "+resp.getType());
		LogUtil.d("ConstantsAPI.COMMAND_PAY_BY_WX = 5");
		LogUtil.i(getString(R.string.pay_result_callback_msg, String.valueOf(resp.errCode)));
		
		// Only codes 0, -1 and -2 are handled; any other code is just logged and the activity
		// stays open.
		if (resp.errCode == 0) {
			LogUtil.i("支付成功");
			try {
				// A client-side success is not final: the order state is fetched from the server
				// before a result page opens.
				sendGetOrder();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (resp.errCode == -1) {
			LogUtil.i("支付错误");
			Utils.showToast("支付错误");
			finish();
		} else if (resp.errCode == -2) {
			LogUtil.i("用户取消");
			Utils.showToast("用户取消");
			finish();
		}
		
	}

	//发送查询订单方法
	public void sendGetOrder() throws JSONException{
		progressDialog.show();

		String url = UrlConstants.getGetOrder();
		
		JSONObject json = new JSONObject();
		
		// The merchant id comes from saved preferences, and postToken sends the saved token with
		// it.
		json.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
		
		new HttpRequest(getApplicationContext()) {
			@Override
			public void onResponse(String s) {
				progressDialog.dismiss();
				
				Map<String, Object> result = parseJsonMap(s);
				LogUtil.i(result.toString());
				// A missing respCode is treated as a failed request and goes to the last branch.
				if(result.get("respCode") != null){
					if (result.get("respCode").toString().equals("000")) {
						//判断收款结果
						String trade_state = result.containsKey("trade_state") ? result.get("trade_state").toString() : "";
						
						LogUtil.i("trade_state:"+trade_state);
						
						Intent intent =new Intent(getActivity(),XYKtActivity.class);
						intent.putExtra("text", "查询结果");

						// Each known state shows a toast and builds a payResult2.html URL: type=0
						// for SUCCESS, otherwise type=1 with a reason. NOTPAY, for example, gives
						// ...type=1&reason=未支付&agentId= followed by HttpRequest.agentId. The
						// default case adds no "content" extra.
						switch (trade_state) {
						case "SUCCESS":
							Utils.showToast(getActivity(),"支付成功");
							intent.putExtra("content", 
									UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY+
									"html/ceshi/pay/payResult2.html?type=0&agentId="+
									HttpRequest.agentId);
							break;
						case "REFUND":
							Utils.showToast(getActivity(),"转入退款");
							intent.putExtra("content", 
									UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY+
									"html/ceshi/pay/payResult2.html?type=1&reason=转入退款&agentId="+
									HttpRequest.agentId);
							break;
						case "NOTPAY":
							Utils.showToast(getActivity(),"未支付");
							intent.putExtra("content", 
									UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY+
									"html/ceshi/pay/payResult2.html?type=1&reason=未支付&agentId="+
									HttpRequest.agentId);
							break;
						case "CLOSED":
							Utils.showToast(getActivity(),"已关闭");
							intent.putExtra("content", 
									UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY+
									"html/ceshi/pay/payResult2.html?type=1&reason=已关闭&agentId="+
									HttpRequest.agentId);
							break;
						case "REVOKED":
							Utils.showToast(getActivity(),"已撤销（刷卡支付）");
							intent.putExtra("content", 
									UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY+
									"html/ceshi/pay/payResult2.html?type=1&reason=已撤销（刷卡支付）&agentId="+
									HttpRequest.agentId);
							break;
						case "USERPAYING":
							Utils.showToast(getActivity(),"用户支付中");
							intent.putExtra("content", 
									UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY+
									"html/ceshi/pay/payResult2.html?type=1&reason=用户支付中&agentId="+
									HttpRequest.agentId);
							break;
						case "PAYERROR":
							Utils.showToast(getActivity(),"支付失败(其他原因，如银行返回失败)");
							intent.putExtra("content", 
									UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY+
									"html/ceshi/pay/payResult2.html?type=1&reason=支付失败(其他原因，如银行返回失败)&agentId="+
									HttpRequest.agentId);
							break;
						default:
							break;
						}

						
						// Starts XYKtActivity for every respCode of "000", including an unknown
						// state, in which case only the "text" extra is set.
						startActivity(intent);					

						finish();
					}else{
						LogUtil.d("PAY_GET", "返回错误"+result.get("respDesc").toString());
						Utils.showToast(getActivity(),"返回错误"+result.get("respDesc").toString());
						finish();
					}
				}else{
					LogUtil.d("PAY_GET", "服务器请求错误");
					finish();
					// When respDesc is absent, the toast text is empty.
					Utils.showToast(getActivity(),result.containsKey("respDesc") ? result.get("respDesc").toString() : "");
				}
			}

			@Override
			public void onErrorResponse() {
				// A network failure dismisses the progress dialog, shows the generic error string
				// and closes the activity.
				progressDialog.dismiss();
				Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
				finish();
			}
		}.postToken(url, json, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
	}
}
