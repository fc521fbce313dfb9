/*
 * Hosts the four-tab home screen. initView wires the four tab labels to showTab, registers with
 * EventBus, shows any notices passed in the launch intent, and opens the home tab. onResume
 * switches to the friend tab once when the FINPAY preference is "1". EventBus events trigger
 * runtime requests for camera or location permission.
 */
package com.project.purse;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.evtevia.view.util.PerEvent;
import com.evtevia.view.util.PerEventLo;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.util.AuthUtils;

import de.greenrobot.event.EventBus;

/** The tab host: each tab page runs as its own Activity with the tab bar (TabBar) at its bottom; the host opens home. */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private TextView tab_home, tab_shop, tab_friend, tab_me;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initView() {
        tab_home = (TextView) findViewById(R.id.tab_home);
        tab_shop = (TextView) findViewById(R.id.tab_shop);
        tab_friend = (TextView) findViewById(R.id.tab_friend);
        tab_me = (TextView) findViewById(R.id.tab_me);
        tab_home.setOnClickListener(this);
        tab_shop.setOnClickListener(this);
        tab_friend.setOnClickListener(this);
        tab_me.setOnClickListener(this);
        EventBus.getDefault().register(this);
        String news = getIntent().getStringExtra("news");
        String title = getIntent().getStringExtra("title");
        // news and title are "@"-separated lists matched by index. For example, news "a@b@c" with
        // title "x@y" shows c with an empty title, then b with y, then a with x.
        if (news != null && title != null && !news.isEmpty()) {
            String[] n = news.split("@"), t = title.split("@");
            for (int i = n.length - 1; i >= 0; i--) {
                AuthUtils.showDialogNotice_new(this, i < t.length ? t[i] : "", n[i]);
            }
        }
        showTab(R.id.tab_home);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ("1".equals(PreferencesUtils.getString(this, PreferencesUtils.FINPAY, "0"))) {
            // The flag is reset before switching, so the friend tab opens only on the first resume
            // after it was set.
            PreferencesUtils.putString(this, PreferencesUtils.FINPAY, "0");
            showTab(R.id.tab_friend);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        showTab(v.getId());
    }

    /**
     * Exactly one label is marked selected. Any other id deselects all four and is still passed to
     * TabBar.show.
     */
    private void showTab(int id) {
        tab_home.setSelected(id == R.id.tab_home);
        tab_shop.setSelected(id == R.id.tab_shop);
        tab_friend.setSelected(id == R.id.tab_friend);
        tab_me.setSelected(id == R.id.tab_me);
        TabBar.show(this, id);
    }

    /**
     * EventBus delivers onEventMainThread handlers on the main thread. Request code 1 marks the
     * camera request and 2 the location request.
     */
    public void onEventMainThread(PerEvent event) {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
    }

    public void onEventMainThread(PerEventLo event) {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
    }
}
