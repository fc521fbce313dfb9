/*
 * Shows a share menu whose entries open a promotion poster screen, a document screen or a news
 * list, or fetch a promotion link from the server and pass it, with a QR bitmap, to the share
 * utility. Each time the screen resumes it reads two preference flags, so a change made elsewhere
 * shows on the next resume. The poster and link entries run only when the user authorization check
 * returns true. The link path saves the returned code and share text in the "code" preferences
 * before sharing.
 */
package com.project.purse.activity.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.activity.home.mess.NewsListActivity;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UmengShareUtils;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;
import com.project.purse.util.url.getUserState;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton leftButton;
    private LinearLayout mLin_fxewm, mLin_wak, mLin_fxweb, mLin_newlist,mLin_mssm;
    private ImageView mIma_red;
    private UmengShareUtils umengShareUtils;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_share);
    }

    private static int QR_WIDTH = 200;
    private static int QR_HEIGHT = 200;

    @Override
    public void initView() {
        mLin_fxewm = (LinearLayout) findViewById(R.id.mLin_fxewm);
        mLin_wak = (LinearLayout) findViewById(R.id.mLin_wak);
        mLin_fxweb = (LinearLayout) findViewById(R.id.mLin_fxweb);
        mLin_newlist = (LinearLayout) findViewById(R.id.mLin_newlist);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        mIma_red = (ImageView) findViewById(R.id.mIma_red);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLin_fxewm.setOnClickListener(this);
        mLin_wak.setOnClickListener(this);
        mLin_fxweb.setOnClickListener(this);
        mLin_newlist.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        //推广开关
        if (PreferencesUtils.getString(getActivity(), PreferencesUtils.SHARESTATUS,"0").equals("1")) {
            mLin_fxewm.setVisibility(View.VISIBLE);
            mLin_fxweb.setVisibility(View.VISIBLE);
        } else {
            mLin_fxewm.setVisibility(View.GONE);
            mLin_fxweb.setVisibility(View.GONE);
        }

        //活动资讯的小红点
        if (PreferencesUtils.getString(getActivity(), PreferencesUtils.CONSULTSTATUS,"0").equals("1")) {
            mIma_red.setVisibility(View.VISIBLE);
        }else{
            mIma_red.setVisibility(View.GONE);
        }
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mLin_fxewm:
                // When the authorization check returns false, this method does nothing for the
                // click.
                if (setAuth()) {
                    Intent intent1 = new Intent(getActivity(), ShareTgActivity2.class);
                    startActivity(intent1);
                }
                break;
            case R.id.mLin_wak:
                Intent intent2 = new Intent(getActivity(), DocumentActivity.class);
                startActivity(intent2);
                break;
            case R.id.mLin_fxweb:
                if (setAuth()) {
                    try {
                        sendAgentRequest();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.mLin_newlist:
                startActivity(new Intent(getActivity(), NewsListActivity.class));
                break;

        }
    }

    /**
     * Only reads the user's authorization state from the getUserState instance; nothing is changed
     * here.
     */
    private boolean setAuth() {
        return getUserState.getInstance(getActivity()).UserAuthState();
    }

    //调接口，获取url添加到二维码
    public void sendAgentRequest() throws JSONException {
        // The dialog stays up until one of the two callbacks below dismisses it.
        progressDialog.show();
        String url = UrlConstants.searchRebateMerInfo();
        // 请求参数json
        final JSONObject object = new JSONObject();

        // 请求数据
        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map map = parseJsonMap(response);
                LogUtil.i("数据请求", "onResponse: " + map.toString());
                // Sharing happens only for respCode "000" with a non-null tgCodeNo; any other
                // response just closes the dialog.
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    if (map.containsKey("tgCodeNo") && map.get("tgCodeNo") != null) {
                        // Share content and title fall back to "" when the response lacks them or
                        // holds null.
                        String httpname = "";
                        if (map.containsKey("Sharecontent") && map.get("Sharecontent") != null) {
                            httpname = map.get("Sharecontent").toString();
                        }
                        String Sharetitle ="";
                        if (map.containsKey("Sharetitle") && map.get("Sharetitle") != null) {
                            Sharetitle = map.get("Sharetitle").toString();
                        }
                        SharedPreferences sharedPreferences = getSharedPreferences("code", Context.MODE_PRIVATE); // 私有数据
                        SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
                        // Each commit writes synchronously to the private "code" file, so the
                        // values are stored before sharing starts.
                        editor.putString("url", "" + map.get("tgCodeNo").toString()).commit();
                        editor.putString("Sharecontent", "" + httpname).commit();
                        // A null bitmap reaches the share utility when the code is empty or
                        // encoding fails.
                        Bitmap bitmap = createQRImage(map.get("tgCodeNo").toString());
                        umengShareUtils = new UmengShareUtils(getActivity(), httpname, map.get("tgCodeNo").toString(), Sharetitle, bitmap, 1);
                        umengShareUtils.share();
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        httpRequest.postToken(url, object, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }




    //将文字转换成二维码
    public static Bitmap createQRImage(String url) {
        try {
            //判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
            //二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    // Pixels are stored row by row with stride QR_WIDTH: x=5, y=2 gives index
                    // 2*200+5 = 405. Dark modules become opaque black, all others opaque white.
                    if (matrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // The stride passed here must match the row-major layout built above, or the rows
            // would shear.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            return bitmap;
        } catch (WriterException e) {
            // On an encoding error the trace is printed and control falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

}
