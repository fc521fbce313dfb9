/*
 * Drives the four-tab bottom bar that the tab pages share. attach() gives every tab button one
 * click listener and marks the tab whose page class matches the hosting activity. It also fills
 * the friend and me badges from stored preference flags. A tab click finds its page class through
 * page() and brings that page forward with show(). The bar stays registered on the default
 * EventBus until release(), and each PromptEvent posted there re-reads both badge flags.
 */
package com.project.purse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.PromptEvent;
import com.project.purse.activity.friend.FriendListActivity;
import com.project.purse.activity.home.FuzhuActivity;
import com.project.purse.activity.merkb.MerkbActivity;
import com.project.purse.activity.selfcenter.SelfCenterActivity;
import com.project.purse.activity_merchants.selfcenter.SelfCenterActivity_merchants;

import de.greenrobot.event.EventBus;

/** The tab bar (layout tab_bar) of MainActivity and the tab pages: marks the page's tab, opens a tab's page, shows the badges. */
public class TabBar implements View.OnClickListener {
    private static final int[] TABS = {R.id.tab_home, R.id.tab_shop, R.id.tab_friend, R.id.tab_me};
    private final Activity activity;

    private TabBar(Activity activity) {
        this.activity = activity;
    }

    /** Wires the bar of the activity's content, if it has one; release() it when the activity is destroyed. */
    static TabBar attach(Activity activity) {
        // Pages without the bar layout get null, so callers must check for null before calling
        // release().
        if (activity.findViewById(R.id.tab_home) == null) {
            return null;
        }
        TabBar bar = new TabBar(activity);
        for (int id : TABS) {
            activity.findViewById(id).setOnClickListener(bar);
            // A tab is selected only when the running activity is that tab's page; for example, on
            // MerkbActivity only tab_shop is marked.
            activity.findViewById(id).setSelected(page(activity, id) == activity.getClass());
        }
        // Fills the badges once before registering, because no event may arrive until later;
        // passing null works because the handler never reads its argument.
        bar.onEventMainThread(null);
        EventBus.getDefault().register(bar);
        return bar;
    }

    void release() {
        EventBus.getDefault().unregister(this);
    }

    /** The page of a tab: me is the merchant centre for ROLETYPE 1. */
    static Class<?> page(Context context, int id) {
        if (id == R.id.tab_shop) {
            return MerkbActivity.class;
        } else if (id == R.id.tab_friend) {
            return FriendListActivity.class;
        } else if (id == R.id.tab_me) {
            return "1".equals(PreferencesUtils.getString(context, PreferencesUtils.ROLETYPE, "0"))
                    ? SelfCenterActivity_merchants.class : SelfCenterActivity.class;
        }
        return FuzhuActivity.class;
    }

    /** Brings the tab's page to the front, starting it the first time. */
    static void show(Activity from, int id) {
        // REORDER_TO_FRONT moves an existing instance of the page to the front of the task instead
        // of stacking a second copy.
        from.startActivity(new Intent(from, page(from, id)).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    @Override
    public void onClick(View v) {
        show(activity, v.getId());
    }

    public void onEventMainThread(PromptEvent event) {
        ((TextView) activity.findViewById(R.id.tab_friend)).setText("1".equals(PreferencesUtils.getString(activity, PreferencesUtils.FRINEDPROMPT, "0")) ? "好友 •" : "好友");
        ((TextView) activity.findViewById(R.id.tab_me)).setText("1".equals(PreferencesUtils.getString(activity, PreferencesUtils.WITHDRSECURITIESPROMPT, "0")) ? "我的 •" : "我的");
    }
}
