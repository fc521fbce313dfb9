// Stand-in for the face liveness SDK's camera screen (com.baidu.idl.face.platform.ui.FaceLivenessActivity).
// There is no camera or detection engine here: the screen shows the actions the config asks for and
// waits. A detection ends only when onLivenessCompletion(...) is called (by a test), never by itself.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.HashMap;
import java.util.List;

/**
 * The layout is built in code: a close icon, a tip line and an empty row for images, with a
 * dimming overlay that starts hidden. onResume, onPause and onLivenessCompletion only change the
 * tip text, the completion flag and the static status string. Only an OK status sets the flag; any
 * other status shows its message as the tip.
 */
public class FaceLivenessActivity extends Activity {
    // last detection status and message, as "STATUS message"
    public static String s = "";

    protected ImageView mCloseView;
    protected View mViewBg;
    protected LinearLayout mImageLayout;
    protected boolean mIsCompletion = false;
    private TextView mTipsView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        mCloseView = new ImageView(this);
        mCloseView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mCloseView.setContentDescription("关闭");
        content.addView(mCloseView, new LinearLayout.LayoutParams(pad * 3, pad * 3));
        mTipsView = new TextView(this);
        mTipsView.setTextColor(Color.BLACK);
        mTipsView.setTextSize(18);
        mTipsView.setGravity(Gravity.CENTER);
        mTipsView.setPadding(0, pad * 2, 0, pad * 2);
        content.addView(mTipsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mImageLayout = new LinearLayout(this);
        mImageLayout.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(mImageLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(content);

        mViewBg = new View(this);
        mViewBg.setBackgroundColor(0x99000000);
        mViewBg.setVisibility(View.GONE);
        root.addView(mViewBg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    // (Re)starts a detection; the tip is shown once the subclass has set its action list.
    @Override
    public void onResume() {
        super.onResume();
        mIsCompletion = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showTips("未检测到摄像头，等待活体检测结果\n" + actions());
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        showTips("活体检测已暂停");
    }

    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
        mHandler.removeCallbacksAndMessages(null);
        s = status + " " + message;
        mIsCompletion = status == FaceStatusNewEnum.OK;
        showTips(mIsCompletion ? "活体检测完成" : message);
    }

    private String actions() {
        List<LivenessTypeEnum> list = FaceSDKManager.getInstance().getFaceConfig().getLivenessTypeList();
        StringBuilder sb = new StringBuilder("动作：");
        for (LivenessTypeEnum type : list) {
            switch (type) {
                case Eye:
                    sb.append(" 眨眨眼");
                    break;
                case Mouth:
                    sb.append(" 张张嘴");
                    break;
                case HeadUp:
                    sb.append(" 缓慢抬头");
                    break;
                case HeadDown:
                    sb.append(" 缓慢低头");
                    break;
                case HeadLeft:
                    sb.append(" 向左转头");
                    break;
                case HeadRight:
                    sb.append(" 向右转头");
                    break;
            }
        }
        return sb.toString();
    }

    private void showTips(String tips) {
        if (mTipsView != null) {
            mTipsView.setText(tips);
        }
    }
}
