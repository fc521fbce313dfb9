/*
 * Shows the notes for a new version and hands the download url to the system. AppMessActivity
 * supplies both as the content and url extras, which are read in initLayout. The button opens the
 * url with an ACTION_VIEW intent, so a browser or other handler does the download. A separate path
 * downloads the package itself on a background thread behind a horizontal progress dialog, then
 * asks the installer to open the file.
 */
package com.project.purse.activity.selfcenter.sett;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtevia.view.util.DownLoadManager;
import com.project.purse.BaseActivity;
import com.project.purse.R;

import java.io.File;

public class CheckVersionUpdateActivity extends BaseActivity {

    private TextView tv_content, tv_title;
    private Button bt_reg3_next;
    private ImageButton leftButton;
    private ProgressDialog pro;
    private String content = "";
    private String url = "";

    @Override
    public void initLayout() {
        setContentView(R.layout.check_hasversion);
        // getExtras() is null if the activity starts without extras, which would throw here.
        content = getIntent().getExtras().getString("content");
        url = getIntent().getExtras().getString("url");
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        bt_reg3_next = (Button) findViewById(R.id.bt_reg3_next);
        tv_content.setText(content);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        tv_title.setText("版本更新");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_reg3_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both branches build the same ACTION_VIEW intent, so every url is handled the
                // same way.
                if (url.contains("downloads-a.example") || url.contains("downloads-b.example")) {

                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }
        });
    }

    private void downLoadApk(String url) {
        pro = new ProgressDialog(getActivity());
        pro.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pro.setMessage("正在下载");
        // The system alert window type lets the dialog show above other windows.
        pro.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        pro.show();
        new Thread() {
            public void run() {
                try {
                    File file = DownLoadManager.getFileFromServer(url, pro);
                    pro.dismiss(); // 结束掉进度条对话框
                    // After the download, the dialog closes and the thread waits one second before
                    // launching the installer. The finally block closes it again and clears the
                    // field whether or not the download succeeded.
                    sleep(1000);
                    installApk(file);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (pro != null) {
                        pro.dismiss();
                        pro = null;
                    }
                }
            }
        }.start();
    }

    // 安装apk
    protected void installApk(File file) {
        Intent intent = new Intent();
        // NEW_TASK is set, and the package-archive MIME type routes the file to the system
        // installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
