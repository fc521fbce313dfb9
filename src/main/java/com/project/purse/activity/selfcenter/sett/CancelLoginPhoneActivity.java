/*
 * Starts an account deletion. It shows the masked login phone, a link to the deletion notice, and
 * a button that asks the server which check the deletion needs. A 000 reply stores verifyType and
 * FaceType in fields. It then goes straight to face liveness (verifyType 1) or SMS verification,
 * or first shows a non-cancelable balance warning when isShowType is 1. That dialog's confirm
 * button later reads the same stored fields to pick the route, which works because only the reply
 * opens the dialog.
 */
package com.project.purse.activity.selfcenter.sett;

import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.selfcenter.smrz.exp.FaceLivenessExpActivity_update;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 注销登录账号
 *
 */
public class CancelLoginPhoneActivity extends BaseActivity {

    /**
     * Set from each 000 reply, defaulting to 0 when absent. The value 1 selects face liveness, and
     * any other value selects the SMS route.
     */
    String verifyType =  "";
    /**
     * Passed unchanged to the face liveness screen, and empty when the reply omits it.
     */
    String FaceType =  "";
    Dialog dialogs;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_cancel_login_phone);
    }

    @Override
    public void initView() {
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.tv_title)).setText("注销登录账号");

        findViewById(R.id.bt_update_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCancelLoginPhoneType();
            }
        });
        //注销须知
        findViewById(R.id.mText_cancel_xingqing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), XYKtActivity.class);
                intent.putExtra("content",UrlConstants_html.getUrl_static_infoCancel());
                intent.putExtra("text","注销账号须知");
                startActivity(intent);
            }
        });
        TextView mText_phone = (TextView)findViewById(R.id.mText_phone);
        String loginPhone = PreferencesUtils.getString(getActivity(),PreferencesUtils.PHONE);
        // Keeps the first three and last four characters, so 12345678901 becomes 123****8901. The
        // stored phone needs at least four characters or substring throws.
        String temphone =loginPhone.substring(0, 3) + "****" + loginPhone.substring(loginPhone.length() - 4);
        mText_phone.setText("当前账号:"+temphone);
    }


    public void sendCancelLoginPhoneType() {
        progressDialog.show();
        final String url = UrlConstants.getQueryCancelLoginPhoneType();
        JSONObject params = new JSONObject();
        HttpRequest request = new HttpRequest(this.getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(result);
                LogUtil.i("onResponse: "+map.toString());
                if (map.get("respCode") != null) {
                    String causeCode = Objects.requireNonNull(map.get("respCode")).toString();
                    if (causeCode.equals("000")) {
                        // Each optional key falls back to a default when missing: verifyType 0
                        // (SMS), FaceType empty, and isShowType 0 (no dialog).
                        verifyType =  (map.containsKey("verifyType") ? Objects.requireNonNull(map.get("verifyType")).toString() : "0");
                        FaceType =  (map.containsKey("FaceType") ? Objects.requireNonNull(map.get("FaceType")).toString() : "");
                        //可以跳转
                        String isShowType =  (map.containsKey("isShowType") ? Objects.requireNonNull(map.get("isShowType")).toString() : "0");
                        // Example: verifyType 1 with isShowType 0 opens face liveness at once. The
                        // same reply with isShowType 1 opens the balance dialog and waits for the
                        // user.
                        if(isShowType.equals("1")){
                            showCancelDialog();
                        }else{
                            if(verifyType.equals("1")){//跳转face
                                Intent intent = new Intent(getActivity(), FaceLivenessExpActivity_update.class);
                                intent.putExtra("FaceType", FaceType);
                                intent.putExtra("CodeType","Cancel");//注销
                                startActivity(intent);
                            }else{
                                Intent intent = new Intent(getActivity(), UpdateLoginPhoneSmsActivity.class);
                                intent.putExtra("CodeType","Cancel");//注销
                                // The direct SMS route marks type 0 in addition to CodeType
                                // Cancel.
                                intent.putExtra("type","0");//短信注销
                                startActivity(intent);
                            }
                        }

                    } else {
                        // Any respCode other than 000 shows the server's respDesc, or a generic
                        // deletion-failed text, in a dialog, and the user stays on this screen.
                        String causeDesc = map.containsKey("respDesc") ? Objects.requireNonNull(map.get("respDesc")).toString() : "注销失败";
                        AuthUtils.showDialogRespDesc(getActivity(), 1, "提示",
                                (causeDesc));
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
            }
        };
        // An error reply only closes the progress dialog. A reply lacking respCode also closes it
        // and does nothing more.
        request.postToken(url, params, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    public void showCancelDialog() {

        dialogs = new Dialog(getActivity(),
                R.style.flashbuyDialog);
        // The dialog is not cancelable, so back or an outside tap cannot close it. The user must
        // exit or confirm.
        dialogs.setCancelable(false);

        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View v = mInflater.inflate(R.layout.custom_dailog_tengxun, null);

        TextView mText_dailog_message = (TextView) v
                .findViewById(R.id.mText_dailog_message);
        TextView mText_dailog_title = (TextView) v
                .findViewById(R.id.mText_dailog_title);
        mText_dailog_title.setText("账号存在余额提醒");
        TextView mText_dailog_determine = (TextView) v.findViewById(R.id.mText_dailog_determine);
        TextView mText_dailog_cancel = (TextView) v.findViewById(R.id.mText_dailog_cancel);

        mText_dailog_message.setText(getClickableHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;您的账号存在余额，您可阅读<a href='"+UrlConstants_html.getUrl_static_infoCancel_privacy()+"'>“自愿放弃余额协议”</a>了解详情，如您同意，请点击“确认注销”继续完成注销申请。"));
        // Without LinkMovementMethod the TextView would not pass taps to the clickable span built
        // by getClickableHtml.
        mText_dailog_message.setMovementMethod(LinkMovementMethod.getInstance());
        mText_dailog_determine.setText("退出");
        // The determine view is labelled exit, and it closes both the dialog and this screen.
        mText_dailog_determine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                dialogs.dismiss();
            }
        });
        mText_dailog_cancel.setText("确认注销");
        // The cancel view is labelled confirm deletion, and it continues with the route chosen
        // from the stored verifyType.
        mText_dailog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                if(verifyType.equals("1")){//跳转face
                    Intent intent = new Intent(getActivity(), FaceLivenessExpActivity_update.class);
                    intent.putExtra("FaceType", FaceType);
                    intent.putExtra("CodeType","Cancel");//注销
                    startActivity(intent);
                }else{
                    // This route passes only CodeType, without the type extra the direct route
                    // adds.
                    Intent intent = new Intent(getActivity(), UpdateLoginPhoneSmsActivity.class);
                    intent.putExtra("CodeType","Cancel");//注销
                    startActivity(intent);
                }

            }
        });

        dialogs.setContentView(v);
        if (dialogs != null) {
            dialogs.show();
        }
    }

    /**
     * Html.fromHtml turns the markup into styled text, and each anchor becomes a URLSpan. Copying
     * the text into a SpannableStringBuilder makes it editable, so each URLSpan found can get a
     * clickable span over the same range.
     */
    private CharSequence getClickableHtml(String html) {
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(
                spannedHtml);
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(),
                URLSpan.class);
        for (final URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
                                  final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        // Copying the original span's start, end and flags makes the new span cover exactly the
        // link text with the same boundary behavior.
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new InterceptUrlSpan(urlSpan.getURL()) {
            // Opens the link's url in the in-app web screen with an empty title, then closes the
            // dialog. This activity stays open beneath it.
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), XYKtActivity.class);
                intent.putExtra("content", urlSpan.getURL());
                intent.putExtra("text", "");
                startActivity(intent);
                dialogs.dismiss();
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    /**
     * Only styles a link, using the theme text color with no underline. Its own onClick is empty,
     * so tap behavior comes from the override in setLinkClickable.
     */
    private class InterceptUrlSpan extends ClickableSpan {
        private String url;

        InterceptUrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(CancelLoginPhoneActivity.this.getResources().getColor(R.color.themeText));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {

        }
    }


}
