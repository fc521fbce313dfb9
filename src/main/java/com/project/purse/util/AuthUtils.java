/*
 * Builds and shows the app's modal prompts. These cover permission and settings hints,
 * login-verification prompts, and notices for real-name checks, card binding, credit, shop,
 * payment password and coupons, plus plain message boxes. Each dialog method creates a new Dialog
 * with the flashbuyDialog theme, inflates one of a few shared layouts, fills in titles and button
 * labels, attaches click listeners and then calls setContentView and show. The listeners decide
 * where control goes next: they dismiss the dialog and may start another Activity (often the
 * in-app web page with a URL from UrlConstants_html), finish the caller, open a system settings
 * screen, end the process, post an EventBus event or write a flag through PreferencesUtils. The
 * class keeps no state of its own, so anything carried between calls lives in preferences. The
 * coupon dialog uses the last two helpers to decode its background image and size it to the screen
 * width.
 */
package com.project.purse.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevia.view.util.FriendEvent;
import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.cancelAuthEvent;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.activity.friend.SearFrinendActivity;
import com.project.purse.activity.home.fk.FkResultActivity;
import com.project.purse.activity.home.sk.Sk_CodeActivity;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.activity.login.VerifyPhoneActivity;
import com.project.purse.activity.selfcenter.card.AddJsk_Step1Activity;
import com.project.purse.activity.selfcenter.next.CustomerActivity;
import com.project.purse.activity.selfcenter.next.PreferentialActivity;
import com.project.purse.activity.selfcenter.sett.paypwd.AddPayPwdActivity;
import com.project.purse.activity.selfcenter.smrz.exp.FaceDetectExpActivity;
import com.project.purse.activity.selfcenter.smrz.exp.FaceLivenessExpActivity_auth;
import com.project.purse.activity.selfcenter.smrz.exp.FaceLivenessExpActivity_login;
import com.project.purse.activity.selfcenter.smrz.exp.FaceLivenessExpActivity_auth;
import com.project.purse.activity.selfcenter.smrz.shiming.AuthFailActivity;
import com.project.purse.https.LogUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;

import java.io.InputStream;

/**
 * Declares no fields, so each call builds an independent dialog whose listeners capture only that
 * call's arguments and views; nothing from one dialog leaks into the next.
 */
public class AuthUtils {

    /**
     * Shows a single-button hint naming the permission or system switch to turn on; type picks
     * both the text and the screen the button opens. Type 4 leads to location source settings,
     * type 5 to NFC settings, and types 0 to 3, 6 or any other value to
     * PermissionUtils.toAppSetting.
     */
    public static void showToAppSettingDialog(final Activity mContext, int type) {
        final Dialog dialog = new Dialog(mContext, R.style.flashbuyDialog);
        // Inflating with a null parent drops the root element's layout attributes from the XML;
        // the dialog window supplies its own once setContentView runs.
        View view = LayoutInflater.from(mContext).inflate(R.layout.new_prompt_dialog, null);

        // Made non-cancelable first so the back key and outside taps cannot close the hint; the
        // type 4 branch below turns cancel back on, so the order of these two calls matters.
        dialog.setCancelable(false);

        // Starts empty, so a type outside 0 to 6 shows a blank title while the button still leads
        // to the app settings path.
        String sh = "";
        if (type == 0) {
            sh = "点击“设置”，打开电话/手机信息权限";
        } else if (type == 1) {
            sh = "点击“设置”，打开“存储”权限";
        } else if (type == 2) {
            sh = "请点击“设置”，打开“相机”权限";
        } else if (type == 3) {
            sh = "请点击“设置”，打开“定位”权限";
        } else if (type == 4) {
            // Only the location-service hint can be closed without pressing the button, e.g. by
            // back; that closes it without opening any settings screen.
            dialog.setCancelable(true);
            sh = "点击“设置”，打开手机“位置服务”";
        } else if (type == 5) {
            sh = "点击“设置”，打开手机“NFC”";
        } else if (type == 6) {
            sh = "点击“设置”，打开拨打电话权限";
        }

        TextView tv_title = (TextView) view.findViewById(R.id.txt_title);
        tv_title.setText(sh);
        TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
        bt_bind.setText("设置");
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first in every branch, so after returning from settings the hint is
                // gone; if the permission is still off, the caller has to show it again.
                dialog.dismiss();
                // Type is re-read at click time; e.g. type 2 (camera text) skips both checks and
                // falls to the else branch.
                if (type == 4) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mContext.startActivity(intent);
                } else if (type == 5) {
                    mContext.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                } else {
                    PermissionUtils.toAppSetting(mContext);
                }
            }
        });
        View mView = view.findViewById(R.id.mView);
        TextView bt_cancel = (TextView) view.findViewById(R.id.bt_nobind);
        // The second button and mView are hidden together, leaving 设置 as the only control; the
        // same pair is hidden in the other single-button uses of this layout.
        bt_cancel.setVisibility(View.GONE);
        mView.setVisibility(View.GONE);

        dialog.setContentView(view);
        // show returns at once and does not block; the caller keeps running and the listeners fire
        // later, on user taps.
        dialog.show();
    }


    /**
     * Shows a non-cancelable title and message whose only button finishes the calling Activity and
     * then starts login through BaseActivity.startLogin; backupType 0 relabels that button 知道了,
     * any other value keeps the layout's text.
     */
    @SuppressLint("ShowToast")
    public static void showDialogUpdate(final Activity context, SharedPreferences settings, String title,
                                        String mes, final int backupType) {

        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View inflate = LayoutInflater.from(context).inflate(R.layout.custom_dailog_02_new, null);
        TextView dailog_new_title = (TextView) inflate.findViewById(R.id.dailog_new_title);
        TextView dailog_new_message = (TextView) inflate.findViewById(R.id.dailog_new_message);
        Button dailog_new_determine = (Button) inflate.findViewById(R.id.dailog_new_determine);

        // Title and message go in as given; TextView.setText treats null as empty text.
        dailog_new_title.setText(title);
        dailog_new_message.setText(mes);
        if (backupType == 0) {
            dailog_new_determine.setText("知道了");
        }
        dailog_new_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // finish only schedules the Activity to close, so startLogin on the next line
                // still runs, using this same Activity as its context.
                context.finish();
                BaseActivity.startLogin(context);
            }
        });

        dialog.setContentView(inflate);
        dialog.show();
    }

    /**
     * Shows a non-cancelable title and message whose single button only dismisses; with cancel
     * disabled, that button is the user's only way to close it.
     */
    public static void showDialogSafety2(final Context context, String title, String msg) {
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dailog_02_new, null);
        TextView tv_title = (TextView) view.findViewById(R.id.dailog_new_title);
        TextView tv_mes = (TextView) view.findViewById(R.id.dailog_new_message);
        tv_title.setText(title);
        tv_mes.setText(msg);

        View dailog_new_determine = view.findViewById(R.id.dailog_new_determine);
        dailog_new_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Builds the same non-cancelable message box as showDialogSafety2, with identical layout,
     * views and listener.
     */
    public static void showDialogSafety(final Context context, String title, String msg) {
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dailog_02_new, null);
        TextView tv_title = (TextView) view.findViewById(R.id.dailog_new_title);
        TextView tv_mes = (TextView) view.findViewById(R.id.dailog_new_message);
        tv_title.setText(title);
        tv_mes.setText(msg);

        View dailog_new_determine = view.findViewById(R.id.dailog_new_determine);
        dailog_new_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    //实名未认证去认证
    public static void showSmrzDialog(Activity context, String mes1) {
        // Asks whether to continue to real-name verification, with mes1 as the body. Confirm opens
        // the web page at the auth URL and then calls the application's exitSmrz; cancel only
        // dismisses. Cancel stays enabled, so back also closes it without any action.
        final Activity ctx = context;
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.new_prompt_dialog, null);
        TextView tv_title = (TextView) view.findViewById(R.id.txt_title);
        TextView tv_mes1 = (TextView) view.findViewById(R.id.txt_content);
        TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
        TextView bt_nobind = (TextView) view.findViewById(R.id.bt_nobind);

        // The body line must be switched on before it is filled; dialogs built from this layout
        // that leave it alone show only the title.
        tv_mes1.setVisibility(View.VISIBLE);

        tv_mes1.setText(mes1);
        tv_title.setText("友情提醒");

        bt_nobind.setText("取消");
        bt_bind.setText("确认继续");

        bt_bind.setOnClickListener(new View.OnClickListener() {// 去认证
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(ctx, XYKtActivity_new.class);
                // The URL travels under the "content" extra, the key that every XYKtActivity_new
                // launch in this class uses.
                intent.putExtra("content", new UrlConstants_html(ctx).getUrl_auth());
                ctx.startActivity(intent);
                // exitSmrz runs after startActivity has been requested and before this dialog is
                // dismissed.
                BaseApplication.getInstance().exitSmrz();
                dialog.dismiss();
            }
        });
        bt_nobind.setOnClickListener(new View.OnClickListener() {// 取消
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    //未绑定结算卡
    public static void showBindcardDialog(final Activity context) {
        // Offers to bind a settlement card through the native flow: 现在绑定 opens
        // AddJsk_Step1Activity and 稍后绑定 only dismisses; the caller stays open either way.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = context.getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView tv_title = (TextView) view.findViewById(R.id.txt_title);

        tv_title.setText("您未绑定结算卡");

        TextView tv_bind = (TextView) view.findViewById(R.id.bt_bind);
        tv_bind.setText("现在绑定");
        tv_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, AddJsk_Step1Activity.class);
                context.startActivity(intent);
            }
        });
        TextView bt_nobind = (TextView) view.findViewById(R.id.bt_nobind);
        bt_nobind.setText("稍后绑定");
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    //手续费说明
    public static void showWenhaoDialog(final Activity activity, String title, String s) {

        // Shows an explanation with s in txt_title2 and one 确定 button. title must not be null
        // because equals is called on it. Only the exact title 手续费说明 left-aligns the text; any
        // other title keeps the layout's gravity.
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.new_prompt_dialog, null);
        TextView tv_title = (TextView) view.findViewById(R.id.txt_title);
        TextView tv_mes = (TextView) view.findViewById(R.id.txt_title2);
        View mView = view.findViewById(R.id.mView);

        tv_title.setText(title);
        tv_mes.setText(s);
        tv_mes.setVisibility(View.VISIBLE);
        mView.setVisibility(View.GONE);
        // A bare number passed to setTextSize is read in sp, so the 14 here scales with the user's
        // font-size setting.
        tv_title.setTextSize(14);
        if (title.equals("手续费说明")) {
            tv_mes.setGravity(Gravity.LEFT);
        }
        TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
        bt_bind.setText("确定");
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView bt_nobind = (TextView) view.findViewById(R.id.bt_nobind);
        // With bt_nobind and mView both gone, the confirm button is the only control.
        bt_nobind.setVisibility(View.GONE);

        dialog.setContentView(view);
        dialog.show();
    }

    //手续费说明
    public static void showWenhaoDialog(final Activity activity, String title, String title2, String s) {

        // Same single-button explanation with three text levels: title, title2 and a smaller body
        // in txt_content. For 手续费说明 it is title2, not the body, that is left-aligned.
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.new_prompt_dialog, null);
        TextView tv_title = (TextView) view.findViewById(R.id.txt_title);
        TextView tv_title2 = (TextView) view.findViewById(R.id.txt_title2);
        TextView tv_mes = (TextView) view.findViewById(R.id.txt_content);
        View mView = view.findViewById(R.id.mView);

        tv_title.setText(title);
        tv_title2.setText(title2);
        tv_mes.setText(s);
        tv_title2.setVisibility(View.VISIBLE);
        tv_mes.setVisibility(View.VISIBLE);
        mView.setVisibility(View.GONE);
        tv_title.setTextSize(14);
        // The body drops to 10 sp and takes the themeText color, making it smaller than the 14 sp
        // title above it.
        tv_mes.setTextSize(10);
        tv_mes.setTextColor(activity.getResources().getColor(R.color.themeText));
        if (title.equals("手续费说明")) {
            tv_title2.setGravity(Gravity.LEFT);
        }
        TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
        bt_bind.setText("确定");
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView bt_nobind = (TextView) view.findViewById(R.id.bt_nobind);
        bt_nobind.setVisibility(View.GONE);

        dialog.setContentView(view);
        dialog.show();
    }

    //银联绑卡提示
    public static void showDialogFk(final Activity context, String title, String msg, final String mUrl) {
        // Non-cancelable bank-card binding prompt with two buttons. Confirm opens FkResultActivity
        // with mUrl as "content" and a fixed page name. Cancel dismisses and then calls the
        // application's exitFK.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dailog_02_new, null);
        Button dailog_new_determine = (Button) view.findViewById(R.id.dailog_new_determine);
        TextView dailog_new_title = (TextView) view.findViewById(R.id.dailog_new_title);
        TextView dailog_new_message = (TextView) view.findViewById(R.id.dailog_new_message);
        dailog_new_message.setText(msg);
        dailog_new_title.setText(title);
        dailog_new_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FkResultActivity.class);
                intent.putExtra("content", mUrl);
                intent.putExtra("name", "银联绑卡");
                // Started through startActivityForResult on the passed Activity, so that
                // Activity's onActivityResult receives the outcome under request code 102; the
                // dialog is dismissed right after.
                context.startActivityForResult(intent, 102);
                dialog.dismiss();
            }
        });
        Button dailog_new_cancel = (Button) view.findViewById(R.id.dailog_new_cancel);
        // The cancel button and the split line are switched on together here, the same pair shown
        // in the other two-button uses of custom_dailog_02_new.
        dailog_new_cancel.setVisibility(View.VISIBLE);
        View dailog_new_splitline = view.findViewById(R.id.dailog_new_splitline);
        dailog_new_splitline.setVisibility(View.VISIBLE);
        dailog_new_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BaseApplication.getInstance().exitFK();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }


    //绑定结算卡
    public static void showBindcardDialog(final Activity context, int type) {
        // Variant that binds the card through the in-app web page instead of AddJsk_Step1Activity.
        // 现在绑定 builds the bank URL with the stored real name; 稍后绑定 only dismisses.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.new_prompt_dialog,
                null);
        TextView tv_title = (TextView) view.findViewById(R.id
                .txt_title);
        tv_title.setText("您的商户未绑卡");
        TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
        bt_bind.setText("现在绑定");
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, XYKtActivity_new.class);
                // The real name is read at click time, not when the dialog is built. If getString
                // returns null, Java concatenation passes "&realName=null" to UrlConstants_html.
                String username = PreferencesUtils.getString(context,
                        PreferencesUtils.REALNAME);// 当前用户的真实姓名
                intent.putExtra("content", new UrlConstants_html(context, "&realName=" + username).getUrl_bank());
                context.startActivity(intent);
            }
        });
        TextView bt_nobind = (TextView) view.findViewById(R.id.bt_nobind);
        bt_nobind.setText("稍后绑定");

        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }


    //网络异常
    public static void showIsNetLinkDialog(final Activity context, int type) {
        // Network error dialog with a close icon and two buttons. The icon and 关闭页面 both finish
        // the calling Activity. 设置网络 opens system settings and leaves the Activity running.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = context.getLayoutInflater().inflate(R.layout.bindcardno_dialog_merchants, null);
        // Only outside taps are blocked; the back key still cancels, which dismisses the dialog
        // without finishing the Activity.
        dialog.setCanceledOnTouchOutside(false);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        TextView txt_content = (TextView) view.findViewById(R.id.txt_content);
        ImageView mIma_deletes = (ImageView) view.findViewById(R.id.mIma_deletes);
        View v1 = view.findViewById(R.id.view1);
        View v2 = view.findViewById(R.id.view2);

        // type 1 keeps the connection-failure text; any other value, e.g. 0 or 2, switches to the
        // bad-address text.
        String s = "当前网络连接异常，无法继续请求。\n请检查网络设置或关闭后重新登录！";
        if (type != 1) {
            s = "当前网络请求地址异常，无法继续请求。\n请检查网络设置或关闭当前页面！";
        }
        txt_content.setVisibility(View.VISIBLE);
        // view1 and view2 are shown whenever the content line is, here and in showMerTypeDialog.
        v1.setVisibility(View.VISIBLE);
        v2.setVisibility(View.VISIBLE);
        txt_content.setText(s);
        txt_title.setText("友情提示");
        // bindcardno_dialog_merchants holds Button views under bt_bind and bt_nobind, unlike
        // new_prompt_dialog, whose views under the same ids are cast to TextView.
        Button bt_bind = (Button) view.findViewById(R.id.bt_bind);
        bt_bind.setText("关闭页面");
        bt_bind.setBackgroundResource(R.drawable.bt_pay_bg_jb_lr);
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.finish();
            }
        });

        Button bt_nobind = (Button) view.findViewById(R.id.bt_nobind);
        bt_nobind.setText("设置网络");
        bt_nobind.setBackgroundResource(R.drawable.bt_pay_bg_jb_lr);
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                // Settings.ACTION_SETTINGS opens the top-level system settings, not a network
                // sub-screen; the user picks the connection page from there.
                intent.setAction(Settings.ACTION_SETTINGS);
                context.startActivity(intent);
            }
        });
        mIma_deletes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.finish();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }


    //认证
    public static void showAuth(final Activity context, String s) {
        // Shows message s with two choices: 绑定结算卡 or 返回首页. Both buttons dismiss first, and 返回首页
        // also finishes the calling Activity.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.new_prompt_dialog, null);
        TextView tv_title = (TextView) view.findViewById(R.id.txt_title);
        TextView tv_mes1 = (TextView) view.findViewById(R.id.txt_content);
        TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
        TextView bt_nobind = (TextView) view.findViewById(R.id.bt_nobind);

        tv_title.setText("友情提示");
        tv_mes1.setVisibility(View.VISIBLE);
        tv_mes1.setText(s);
        bt_bind.setText("绑定结算卡");
        bt_nobind.setText("返回首页");
        bt_bind.setOnClickListener(new View.OnClickListener() {// 绑定结算卡
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // settlementStatus = 0 未绑定结算卡
                String settlementStatus = PreferencesUtils.getString(
                        context,
                        PreferencesUtils.SETTLEMENTSTATUS);
                LogUtil.i("UserBankState", "settlementStatus: " + settlementStatus);
                // A stored settlementStatus of "0" opens the first card-binding step and finishes
                // the caller, so backing out of binding does not return here. Any other value only
                // shows a toast and leaves the caller open. equals is called on the stored value,
                // so it must not be null.
                if (settlementStatus.equals("0")) {
                    Intent intent = new Intent(context, AddJsk_Step1Activity.class);
                    context.startActivity(intent);
                    context.finish();
                } else {
                    Utils.showToast(context, "结算卡已设置");
                }
            }
        });
        bt_nobind.setOnClickListener(new View.OnClickListener() {// 返回首页
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.finish();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    //人脸审核失败
    public static void showAuthErr(final Activity activity, final String type, String errorMessage, final int backupType) {
        // Face-check failure dialog driven by two switches: type picks the labels and what confirm
        // does, and backupType decides whether capture returns a result and whether 返回 finishes
        // the caller. type must not be null. Example: type "2", backupType 1 and FACESTATUS "0"
        // give 继续/返回; confirm starts capture with CodeType "200" through plain startActivity, and
        // 返回 only dismisses.
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.new_prompt_dialog, null);
        TextView tv_title = (TextView) view.findViewById(R.id.txt_title);
        TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
        TextView bt_nobind = (TextView) view.findViewById(R.id.bt_nobind);

        // A null or empty errorMessage falls back to the fixed title 人脸审核失败！.
        if (errorMessage != null && errorMessage.length() > 0) {
            tv_title.setText(errorMessage);
        } else {
            tv_title.setText("人脸审核失败！");
        }

        // Labels by type: "0" shows 重试/返回, "1" shows 上传照片/次日重试, and any other value shows 继续/返回.
        if (type.equals("0")) {
            bt_bind.setText("重试");
            bt_nobind.setText("返回");
        } else if (type.equals("1")) {
            bt_bind.setText("上传照片");
            bt_nobind.setText("次日重试");
        } else {
            bt_bind.setText("继续");
            bt_nobind.setText("返回");
        }

        bt_bind.setOnClickListener(new View.OnClickListener() {// 重试
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // type "1" sends the user to the web page for uploading an ID-holding photo and
                // finishes the caller; no face capture starts on this path.
                if (type.equals("1")) {
                    Intent intent = new Intent(activity, XYKtActivity_new.class);
                    intent.putExtra("content", new UrlConstants_html(activity).getUrl_idPicture_Holding());
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    // A stored FACESTATUS of "1" selects FaceLivenessExpActivity_auth; any other
                    // value, including the "0" default, uses FaceLivenessExpActivity_auth.
                    String CURRENTPAYTIMES = PreferencesUtils.getString(
                            activity, PreferencesUtils.FACESTATUS, "0");
                    // With FACESTATUS "1", capture starts for a result under request code 200 and
                    // carries no CodeType extra.
                    if (CURRENTPAYTIMES.equals("1")) {
                        Intent intent = new Intent(activity,
                                FaceLivenessExpActivity_auth.class);
                        activity.startActivityForResult(intent, 200);
                    } else {
                        // With backupType 0, capture reports back under request code 200 with
                        // CodeType "100". Any other backupType starts it with CodeType "200", and
                        // no result reaches the caller.
                        if (backupType == 0) {
                            Intent intent2 = new Intent(activity, FaceLivenessExpActivity_auth.class)
                                    .putExtra("CodeType", "100");
                            activity.startActivityForResult(intent2, 200);
                        } else {
                            Intent intent = new Intent(activity, FaceLivenessExpActivity_auth.class)
                                    .putExtra("CodeType", "200");
                            activity.startActivity(intent);
                        }
                    }
                }
            }
        });
        bt_nobind.setOnClickListener(new View.OnClickListener() {// 返回
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (type.equals("0")) {
                    // Only type "0" posts cancelAuthEvent on the default EventBus, so subscribers
                    // hear about leaving the retry dialog; other types post nothing.
                    EventBus.getDefault().post(new cancelAuthEvent());
                }
                // backupType 0 finishes the caller whatever the type; e.g. type "1" with
                // backupType 0 finishes without posting the event.
                if (backupType == 0) {
                    activity.finish();
                }
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }


    //权限
    public static void showPermissionsDialog(final Activity activity, final int type, String content) {
        // Permission prompt whose 现在开启 button opens this app's system details page. With type 0,
        // cancel only dismisses. With any other type, cancel finishes the caller and ends the
        // process with System.exit(0).
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_dailog_04, null);
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(content);
        Button determine = (Button) view.findViewById(R.id.determine);
        determine.setText("现在开启");
        determine.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // The action string matches Settings.ACTION_APPLICATION_DETAILS_SETTINGS, which
                // needs a "package:" URI to select which app's page opens; here the package name
                // is fixed.
                Uri uri = Uri.parse("package:com.project.purse");
                Intent localIntent = new Intent(
                        "android.settings.APPLICATION_DETAILS_SETTINGS", uri);
                activity.startActivity(localIntent);
                dialog.dismiss();
            }
        });

        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    dialog.dismiss();
                } else {
                    // For a non-zero type, declining leaves no way to keep using the app: the
                    // caller is finished and the whole process ends.
                    activity.finish();
                    System.exit(0);
                    PreferencesUtils.clear(activity);
                }
            }
        });

        // The key listener handles back the same way for every type, so even with type 0 pressing
        // back finishes the caller and ends the process.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        activity.finish();
                        System.exit(0);
                        PreferencesUtils.clear(activity);
                        break;
                }
                return false;
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }


    //定位服务
    public static void showPermissionsDialog(final Activity activity, String content, String btntxt) {
        // Location-service prompt with a fixed title and caller-supplied body and button text. The
        // button opens location source settings, while cancel or the back key finishes the caller
        // and ends the process.
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_dailog_04, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView message = (TextView) view.findViewById(R.id.message);
        TextView message2 = (TextView) view.findViewById(R.id.message2);

        title.setText("定位服务未开启");
        message.setText(content);

        Button determine = (Button) view.findViewById(R.id.determine);
        determine.setText(btntxt);
        determine.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });

        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                System.exit(0);
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        activity.finish();
                        System.exit(0);
                        break;
                }
                return false;
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    //换设备登录认证
    public static void showReplaceDialog(final Activity activity, final String et_username,
                                         final String et_password, final String FaceType) {
        // Shown on login from a new device. An empty FaceType routes to SMS verification; any
        // other value routes to face-liveness login, with FaceType passed along. FaceType must not
        // be null. The only button is 立即验证, and back can still close the dialog with no action.
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.new_prompt_dialog, null);
        TextView tv_title = (TextView) view.findViewById(R.id.txt_title);
        TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
        bt_bind.setText("立即验证");
        if (FaceType.equals("")) {
            tv_title.setText("您当前换设备登录，需进行短信验证！");
        } else {
            tv_title.setText("您当前换设备登录，需进行人脸验证！");
        }
        View mView = view.findViewById(R.id.mView);
        mView.setVisibility(View.GONE);
        View bt_nobind = view.findViewById(R.id.bt_nobind);
        bt_nobind.setVisibility(View.GONE);
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent;
                if (FaceType.equals("")) {
                    intent = new Intent(activity,
                            VerifyPhoneActivity.class);
                } else {
                    intent = new Intent(activity,
                            FaceLivenessExpActivity_login.class);
                    intent.putExtra("FaceType", FaceType);
                }
                // Both targets get the same three extras: the user name, loginFaceType fixed to
                // "1", and loginPwd as the MD5Util digest of the entered password rather than its
                // raw text.
                intent.putExtra("loginName", et_username);
                intent.putExtra("loginFaceType", "1");
                intent.putExtra("loginPwd", MD5Util.md5(et_password));
                activity.startActivity(intent);
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    //商户类型提示
    public static void showMerTypeDialog(final Activity activity, String status, final String url,
                                         final String urls, String cause, int backupType) {
        // Merchant-type notice: status becomes the title, and url and urls are button labels, not
        // addresses; the pages opened come from UrlConstants_html. The visible button opens the
        // license page, and the close icon only dismisses.
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.bindcardno_dialog_merchants, null);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        TextView txt_content = (TextView) view.findViewById(R.id.txt_content);
        ImageView mIma_deletes = (ImageView) view.findViewById(R.id.mIma_deletes);
        View v1 = view.findViewById(R.id.view1);
        View v2 = view.findViewById(R.id.view2);

        // cause "1" keeps the content line hidden. Any other value is shown with 点击下方按钮重新开通 on the
        // line after it, e.g. a cause X reads X, newline, then that text. cause must not be null.
        if (cause.equals("1")) {
            txt_content.setVisibility(View.GONE);
        } else {
            txt_content.setVisibility(View.VISIBLE);
            v1.setVisibility(View.VISIBLE);
            v2.setVisibility(View.VISIBLE);
            txt_content.setText(cause + "\n" + "点击下方按钮重新开通");
        }
        txt_title.setText(status);
        Button bt_bind = (Button) view.findViewById(R.id.bt_bind);
        bt_bind.setText(url);
        bt_bind.setBackgroundResource(R.drawable.bt_pay_bg_jb_lr);
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(activity,
                        XYKtActivity_new.class);
                // Whatever label url supplied, this button always opens the license page.
                intent.putExtra("content", new UrlConstants_html(activity).getUrl_license());
                activity.startActivity(intent);
            }
        });
        final Button bt_nobind = (Button) view.findViewById(R.id.bt_nobind);
        bt_nobind.setText(urls);
        bt_nobind.setVisibility(View.GONE);
        bt_nobind.setBackgroundResource(R.drawable.bt_pay_bg_jb_lr);
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(activity,
                        XYKtActivity_new.class);
                intent.putExtra("content", new UrlConstants_html(activity).getUrl_fastlicense());
                activity.startActivity(intent);
            }
        });
        mIma_deletes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    //认证dialog
    public static void showAuthDialog(final Activity activity) {
        // Real-name prompt. 现在认证 opens the auth web page and calls exitSmrz before dismissing, the
        // same sequence as showSmrzDialog; 稍后认证 only dismisses.
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView tv_title = (TextView) view.findViewById(R.id.txt_title);
        tv_title.setText("您未实名认证，请先认证！");
        TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
        bt_bind.setText("现在认证");
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, XYKtActivity_new.class);
                intent.putExtra("content", new UrlConstants_html(activity).getUrl_auth());
                activity.startActivity(intent);
                BaseApplication.getInstance().exitSmrz();
                dialog.dismiss();
            }
        });
        TextView bt_nobind = (TextView) view.findViewById(R.id.bt_nobind);
        bt_nobind.setText("稍后认证");
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    //会员等级提示
    public static void showMemberDialog(final Activity activity) {
        // Membership prompt. 详情 opens the member page built with the extra parameter "&type=1". 取消
        // records memberShow and moves on to Sk_CodeActivity.
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);

        // Opens the private "self" preferences file directly; only the cancel listener below
        // writes to it.
        final SharedPreferences sp = activity.getSharedPreferences("self", Activity.MODE_PRIVATE);

        TextView tv_title = (TextView) view.findViewById(R.id.txt_title);
        TextView tv_title2 = (TextView) view.findViewById(R.id.txt_title2);

        tv_title.setText("友情提示");
        tv_title2.setVisibility(View.VISIBLE);
        tv_title2.setText("开通会员可享受更低费率以及更多积分优惠，了解更多请点击“详情”前往");

        TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
        bt_bind.setText("详情");

        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, XYKtActivity_new.class).putExtra("content",
                        new UrlConstants_html(activity, "&type=1").getUrl_member()));
                dialog.dismiss();
            }
        });
        TextView bt_nobind = (TextView) view.findViewById(R.id.bt_nobind);
        bt_nobind.setText("取消");
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so memberShow is stored as "1" before
                // Sk_CodeActivity starts. Only this button sets the flag; 详情 and the back key
                // leave it as it was.
                sp.edit().putString("memberShow", "1").commit();
                Intent intent = new Intent(activity,
                        Sk_CodeActivity.class);
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    //认证失败dialog
    public static void showAuthErrorDialog(final Activity activity) {
        // Real-name failure dialog. 查看原因 opens AuthFailActivity and 重新提交 reopens the auth web
        // page; unlike showAuthDialog, resubmitting here does not call exitSmrz.
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView tv_title = (TextView) view.findViewById(R.id.txt_title);
        tv_title.setText("实名认证失败");
        TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
        bt_bind.setText("查看原因");
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(activity, AuthFailActivity.class);
                activity.startActivity(intent);
            }
        });
        TextView bt_nobind = (TextView) view.findViewById(R.id.bt_nobind);
        bt_nobind.setText("重新提交");
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent =new Intent(activity, XYKtActivity_new.class).putExtra("content", new UrlConstants_html(activity).getUrl_auth());
                activity.startActivity(intent);
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }


    //认证失败dialog
    public static void showsecurityStatusDialog(final Activity activity,String securityStatus) {
        // Offers the same two actions and targets as showAuthErrorDialog, under the title 认证失败.
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView tv_title = (TextView) view.findViewById(R.id.txt_title);
        tv_title.setText("认证失败");
        TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
        bt_bind.setText("查看原因");
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(activity, AuthFailActivity.class);
                activity.startActivity(intent);
            }
        });
        TextView bt_nobind = (TextView) view.findViewById(R.id.bt_nobind);
        bt_nobind.setText("重新提交");
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent =new Intent(activity, XYKtActivity_new.class).putExtra("content", new UrlConstants_html(activity).getUrl_auth());
                activity.startActivity(intent);
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    //商户生物识别
    public static void showExpDialog(final Activity activity, int setpswtype) {
        // Biometric check prompt. setpswtype 0 shows the retry wording and any other value the
        // first-time wording. Both lead to FaceDetectExpActivity with CodeType "200", started
        // without a result.
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView tv_title = (TextView) view.findViewById(R.id.txt_title);
        TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
        TextView bt_nobind = (TextView) view.findViewById(R.id.bt_nobind);

        if (setpswtype == 0) {
            tv_title.setText("生物识别验证失败");
            bt_bind.setText("重新验证");
            bt_nobind.setText("稍后验证");
        } else {
            tv_title.setText("请进行生物识别验证");
            bt_bind.setText("现在验证");
            bt_nobind.setText("稍后验证");
        }

        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(activity, FaceDetectExpActivity.class);
                intent.putExtra("CodeType", "200");
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }


    //开通信用额度
    public static void showXinYongDialog2(final Activity context) {
        // Credit activation prompt. 现在开通 opens the credit rating page directly, while
        // showXinYongDialog checks CREDITRATINGTYPE first.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = context.getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView tv_title = (TextView) view.findViewById(R.id.txt_title);
        TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
        TextView bt_nobind = (TextView) view.findViewById(R.id.bt_nobind);

        tv_title.setText("您未开通宝贝信用，请先去开通");
        bt_bind.setText("现在开通");
        bt_nobind.setText("稍后开通");
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, XYKtActivity_new.class);
                // The URL is built at click time from a fresh UrlConstants_html, as in the other
                // web launches here.
                String url = new UrlConstants_html(context).getUrl_creditRating();
                intent.putExtra("content", url);
                context.startActivity(intent);
            }
        });
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    //开通店铺
    public static void showMerkbDialog(final Activity context) {
        // Shop activation prompt. 现在开通 loads the licensekb page in the web activity and 稍后开通 only
        // dismisses.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = context.getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView tv_title = (TextView) view.findViewById(R.id.txt_title);
        TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
        TextView bt_nobind = (TextView) view.findViewById(R.id.bt_nobind);

        tv_title.setText("您未开通店铺");
        bt_bind.setText("现在开通");
        bt_nobind.setText("稍后开通");
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context,
                        XYKtActivity_new.class);
                intent.putExtra("content", new UrlConstants_html(context).getUrl_licensekb());
                context.startActivity(intent);
            }
        });
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    //添加好友提示
    public static void showFriendDialog(final Activity context) {
        // Empty friend-list prompt. 现在添加 opens SearFrinendActivity and the caller stays
        // underneath.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = context.getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView tv_title = (TextView) view.findViewById(R.id.txt_title);
        TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
        TextView bt_nobind = (TextView) view.findViewById(R.id.bt_nobind);

        tv_title.setText("您没有好友，请先添加");
        bt_bind.setText("现在添加");
        bt_nobind.setText("稍后添加");
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.startActivity(new Intent(context, SearFrinendActivity.class));
            }
        });
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    //开通信用
    public static void showXinYongDialog(final Activity context, int type) {
        // Credit prompt shown before using the shop QR code. Only outside taps are blocked, so
        // back still dismisses without finishing anything.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        dialog.setCanceledOnTouchOutside(false);
        View view = context.getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView tv_title = (TextView) view.findViewById(R.id.txt_title);
        tv_title.setText("使用店铺二维码前，请先开通宝贝信用");
        TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
        bt_bind.setText("现在开通");
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, XYKtActivity_new.class);
                // CREDITRATINGTYPE is read at click time. "1" loads the creditRatingShow page and
                // any other value the creditRating page; equals is called on the stored value, so
                // it must not be null.
                String creditratingtype = PreferencesUtils.getString(context, PreferencesUtils.CREDITRATINGTYPE);
                if (creditratingtype.equals("1")) {
                    String url = new UrlConstants_html(context).getUrl_creditRatingShow();
                    intent.putExtra("content", url);
                } else {
                    String url = new UrlConstants_html(context).getUrl_creditRating();
                    intent.putExtra("content", url);
                }
                context.startActivity(intent);
            }
        });
        TextView bt_nobind = (TextView) view.findViewById(R.id.bt_nobind);
        bt_nobind.setText("稍后开通");
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 稍后开通 closes the caller only for type 1; e.g. with type 0 the caller stays on
                // screen.
                if (type == 1) {
                    context.finish();
                }
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }


    //设置支付密码dialog
    public static void showPayPwdDialog(Activity context) {
        // Payment-password prompt. 现在设置 opens AddPayPwdActivity and keeps the caller, so backing
        // out of password setup returns to it.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = context.getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView tv_title = (TextView) view.findViewById(R.id.txt_title);
        tv_title.setText("您未设置支付密码");
        TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
        bt_bind.setText("现在设置");
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, AddPayPwdActivity.class);
                context.startActivity(intent);
            }
        });
        TextView bt_nobind = (TextView) view.findViewById(R.id.bt_nobind);
        bt_nobind.setText("稍后设置");
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    //设置支付密码dialog
    public static void showPayPwdDialog(Activity context, int type) {
        // Same prompt, except that 现在设置 also finishes the caller, so backing out of
        // AddPayPwdActivity does not return to it.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = context.getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView tv_title = (TextView) view.findViewById(R.id.txt_title);
        tv_title.setText("您未设置支付密码");
        TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
        bt_bind.setText("现在设置");
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, AddPayPwdActivity.class);
                context.startActivity(intent);
                context.finish();
            }
        });
        TextView bt_nobind = (TextView) view.findViewById(R.id.bt_nobind);
        bt_nobind.setText("稍后设置");
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    //借款授权
    public static void showDialogLoan(final Activity context, String message) {
        // Non-cancelable loan authorization request. 允许 calls XYKtActivity.SetLoanType with this
        // Activity and then dismisses; 不允许 finishes the caller.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dailog_02_new, null);
        Button determine = (Button) view.findViewById(R.id.dailog_new_determine);
        TextView title = (TextView) view.findViewById(R.id.dailog_new_title);
        TextView message_new = (TextView) view.findViewById(R.id.dailog_new_message);
        message_new.setText(message);

        title.setText("安全提示");
        determine.setText("允许");
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A JSONException from SetLoanType is only printed, and the dismissal below runs
                // either way.
                try {
                    XYKtActivity.SetLoanType(context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        Button bt_cancel = (Button) view.findViewById(R.id.dailog_new_cancel);
        bt_cancel.setVisibility(View.VISIBLE);
        bt_cancel.setText("不允许");
        View splitline = view.findViewById(R.id.dailog_new_splitline);
        splitline.setVisibility(View.VISIBLE);

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish comes before dismiss in the same click handler, so the dialog still
                // closes.
                context.finish();
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    //联系客服
    public static void showDialogSuggest(final Activity context, String s) {

        // Non-cancelable notice with s as the message. 联系客服 opens CustomerActivity and then
        // dismisses; cancel only dismisses. Neither finishes the caller.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dailog_02_new, null);
        Button determine = (Button) view.findViewById(R.id.dailog_new_determine);
        TextView title = (TextView) view.findViewById(R.id.dailog_new_title);
        TextView message = (TextView) view.findViewById(R.id.dailog_new_message);
        message.setText(s);

        title.setText("提示");
        determine.setText("联系客服");
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, CustomerActivity.class));
                dialog.dismiss();
            }
        });
        Button bt_cancel = (Button) view.findViewById(R.id.dailog_new_cancel);
        bt_cancel.setVisibility(View.VISIBLE);
        View splitline = view.findViewById(R.id.dailog_new_splitline);
        splitline.setVisibility(View.VISIBLE);

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    //返回数据异常
    public static void showDialogRespDesc(final Activity context, int backupType, String title, String message) {
        // Error-response box whose only button finishes the caller. It is non-cancelable, so
        // closing it always ends the calling screen.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dailog_02_new, null);
        TextView dailog_new_title = (TextView) view.findViewById(R.id.dailog_new_title);
        TextView dailog_new_message = (TextView) view.findViewById(R.id.dailog_new_message);
        dailog_new_title.setText(title);
        dailog_new_message.setText(message);
        View dailog_New_submit = view.findViewById(R.id.dailog_new_determine);
        dailog_New_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    //返回数据异常
    public static void showDialogRespDesc(final Activity context, String title,
                                          String message) {
        // Same layout and texts as the overload above, but the button only dismisses and the
        // caller stays open.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View inflate = LayoutInflater.from(context).inflate(R.layout.custom_dailog_02_new, null);
        TextView dailog_new_title = (TextView) inflate.findViewById(R.id.dailog_new_title);
        TextView dailog_new_message = (TextView) inflate.findViewById(R.id.dailog_new_message);
        dailog_new_title.setText(title);
        dailog_new_message.setText(message);
        View dailog_New_submit = inflate.findViewById(R.id.dailog_new_determine);
        dailog_New_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(inflate);
        dialog.show();
    }


    //公告提示
    @SuppressLint("NewApi")
    public static void showDialogNotice_new(final Activity context, String title,
                                            String content) {
        // Non-cancelable announcement with a single button; every close by the user goes through
        // that button's listener.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View inflate = LayoutInflater.from(context).inflate(R.layout.custom_dailog_02_new, null);
        TextView dailog_new_title = (TextView) inflate.findViewById(R.id.dailog_new_title);
        TextView dailog_new_message = (TextView) inflate.findViewById(R.id.dailog_new_message);
        dailog_new_title.setText(title);
        dailog_new_message.setText(content);
        View dailog_New_submit = inflate.findViewById(R.id.dailog_new_determine);
        dailog_New_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // CONTENTFLG is stored as "1" through PreferencesUtils after the dismissal, so
                // each close marks the announcement as seen.
                PreferencesUtils.putString(context, PreferencesUtils.CONTENTFLG, "1");
            }
        });
        dialog.setContentView(inflate);
        dialog.show();
    }

    //宝店提示
    @SuppressLint("NewApi")
    public static void showDialogBabyShop_new(final Activity context, String title,
                                              String content) {
        // Shop offer with swapped button roles: the determine button is relabeled 取消 and only
        // dismisses, while the cancel button becomes 立即开通. Cancel stays enabled, so back closes
        // the dialog without writing anything.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View inflate = LayoutInflater.from(context).inflate(R.layout.custom_dailog_02_new, null);
        Button dailog_New_submit = (Button) inflate.findViewById(R.id.dailog_new_determine);
        TextView dailog_new_title = (TextView) inflate.findViewById(R.id.dailog_new_title);
        TextView dailog_new_message = (TextView) inflate.findViewById(R.id.dailog_new_message);
        dailog_new_message.setText(content);
        dailog_new_title.setText(title);

        dailog_New_submit.setText("取消");
        dailog_New_submit.setOnClickListener(new View.OnClickListener() {// 取消按钮
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button dailog_New_cancel = (Button) inflate.findViewById(R.id.dailog_new_cancel);
        dailog_New_cancel.setVisibility(View.VISIBLE);
        dailog_New_cancel.setText("立即开通");
        View dailog_new_splitline = inflate.findViewById(R.id.dailog_new_splitline);
        dailog_new_splitline.setVisibility(View.VISIBLE);

        dailog_New_cancel.setOnClickListener(new View.OnClickListener() {// 开通宝店
            @Override
            public void onClick(View v) {
                // FINPAY is stored as "1" before FriendEvent is posted on the default EventBus, so
                // the write comes before any subscriber handles the event.
                PreferencesUtils.putString(context, PreferencesUtils.FINPAY, "1");
                EventBus.getDefault().post(new FriendEvent());
                dialog.dismiss();
            }
        });

        dialog.setContentView(inflate);
        dialog.show();
    }

    //优惠券信息提示框
    @SuppressLint("NewApi")
    public static void showDialogCoupon(final Activity context, final String couponname,
                                        final String couponValue) {
        // Coupon popup. couponname selects one of five background images by exact match and also
        // controls how couponValue is laid out. Tapping the image opens PreferentialActivity with
        // type "0", and the close icon only dismisses.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View inflate = LayoutInflater.from(context).inflate(R.layout.custom_dailog_coupon, null);
        ImageView mIma_bg = (ImageView) inflate.findViewById(R.id.mIma_bg);
        TextView message = (TextView) inflate.findViewById(R.id.message);
        ImageView mIma_quxiao = (ImageView) inflate.findViewById(R.id.mIma_quxiao);

        // A name matching none of the five leaves the layout's own image in mIma_bg; couponname
        // must not be null.
        if (couponname.equals("恭喜注册成功")) {
            mIma_bg.setImageBitmap(readBitMap(context, R.drawable.img_coupon_1));
        } else if (couponname.equals("邀请好友成功")) {
            mIma_bg.setImageBitmap(readBitMap(context, R.drawable.img_coupon_2));
        } else if (couponname.equals("获得邀请奖励")) {
            mIma_bg.setImageBitmap(readBitMap(context, R.drawable.img_coupon_3));
        } else if (couponname.equals("获得推荐升级奖励")) {
            mIma_bg.setImageBitmap(readBitMap(context, R.drawable.img_coupon_4));
        } else if (couponname.equals("红包过期提醒")) {
            mIma_bg.setImageBitmap(readBitMap(context, R.drawable.img_coupon_5));
        }
        // 调整控件大小
        fitToScreenWidth(context, mIma_bg, 112, 125);

        String Str;
        // The expiry reminder shows couponValue unchanged at 18 sp. Any other name splits it after
        // the third character and adds a trailing newline, e.g. "abcdef" becomes "abc\ndef\n". A
        // value shorter than three characters makes substring throw
        // StringIndexOutOfBoundsException.
        if (couponname.equals("红包过期提醒")) {
            message.setTextSize(18);
            Str = couponValue;
        } else {
            Str = couponValue.substring(0, 3) + "\n" + couponValue.substring(3, couponValue.length()) + "\n";
        }

        message.setText(Str);

        mIma_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The whole background image acts as the button, and it dismisses only after the coupon
        // list has been started.
        mIma_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, PreferentialActivity.class);
                intent.putExtra("type", "0");
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.setContentView(inflate);
        dialog.show();
    }

    //结算卡不可删除提示
    public static void showLoginOutDialog(final Activity activity) {
        // Non-cancelable notice with fixed text saying the settlement card cannot be deleted; its
        // only button dismisses it.
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_dailog_02_new, null);
        TextView dailog_new_title = (TextView) view.findViewById(R.id.dailog_new_title);
        TextView dailog_new_message = (TextView) view.findViewById(R.id.dailog_new_message);

        dailog_new_title.setText("提示");
        dailog_new_message.setText("结算卡不可删除");
        View dailog_new_determine = view.findViewById(R.id.dailog_new_determine);
        dailog_new_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    //账号注销中提示
    public static void showCancelLoginDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_dailog_02_new, null);
        TextView dailog_new_title = (TextView) view.findViewById(R.id.dailog_new_title);
        TextView dailog_new_message = (TextView) view.findViewById(R.id.dailog_new_message);

        dailog_new_title.setText("提示");
        // The support number is appended at the end of the fixed message from the app_phone string
        // resource, so changing that resource changes the text.
        dailog_new_message.setText("当前账号正在申请注销，如需帮助请联系客服。客服电话："
                + activity.getResources().getString(R.string.app_phone));
        View dailog_new_determine = view.findViewById(R.id.dailog_new_determine);
        dailog_new_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    //调整控件大小
    public static void fitToScreenWidth(Activity activity, View mIma_bg, int w, int h) {
        // Sets the view's width to the screen width and derives its height from w and h using int
        // arithmetic. The view must already carry RelativeLayout.LayoutParams, or the cast throws
        // ClassCastException. Example with w 112, h 125 and a 1080-wide screen: 125 - 1080 is
        // negative, so the height is 1080 / 125 * 112 = 8 * 112 = 896.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mIma_bg
                .getLayoutParams();
        rl.width = Utils.getScreenWidth(activity); // 调整控件宽度
        // 调整控件高度
        if ((h - Utils.getScreenWidth(activity)) > 0) {
            // Taken only when the screen is narrower than h; e.g. on a 100-wide screen, 125 / 100
            // is 1 and the height becomes 112.
            rl.height = h / Utils.getScreenWidth(activity) * w;
        } else {
            rl.height = Utils.getScreenWidth(activity) / h * w;
        }
        // setLayoutParams makes the view request a new layout; changing the fields of rl alone
        // would not trigger one.
        mIma_bg.setLayoutParams(rl);
    }

    //图片优化
    @SuppressLint("NewApi")
    public static Bitmap readBitMap(Activity activity, int resId) {
        // Decodes the resource straight from its raw stream as RGB_565, which uses two bytes per
        // pixel instead of four for ARGB_8888. That halves the bitmap's memory but drops any alpha
        // channel.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // inPurgeable and inInputShareable only affect decoding on platform versions before API
        // 21; newer versions ignore them.
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is;
        is = activity.getResources().openRawResource(resId);
        // decodeStream returns null when the data cannot be decoded, and that null is handed
        // straight to setImageBitmap in the coupon dialog.
        return BitmapFactory.decodeStream(is, null, opt);
    }
}
