/*
 * Tests the tab host. Launching it starts the home page and shows a log-in notice from the
 * Intent's extras. Each tab click starts the page behind that tab, and the role preference decides
 * which Me page opens. Preference flags, checked on resume or when an EventBus event arrives,
 * switch the tab, mark the Friends label or ask for a permission. The home page also draws the
 * shared tab bar itself.
 */
package com.project.purse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.evtevia.view.util.PerEvent;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.PromptEvent;
import com.project.purse.activity.friend.FriendShopTestBase;
import com.project.purse.activity.friend.FriendListActivity;
import com.project.purse.activity.home.FuzhuActivity;
import com.project.purse.activity.merkb.MerkbActivity;
import com.project.purse.activity.selfcenter.SelfCenterActivity;
import com.project.purse.activity_merchants.selfcenter.SelfCenterActivity_merchants;
import com.project.purse.server.Account;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

/** The tab host: opens on home, switches pages, shows the log-in notices, takes the pages' hand-offs. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void opensOnHomeSwitchesTabsAndShowsNotices() {
        // Both extras end in "@", but the dialog shows the news text without it, so the notice
        // drops that trailing character before display.
        Intent intent = new Intent(app(), MainActivity.class).putExtra("news", "欢迎使用@").putExtra("title", "开户通知@");
        MainActivity main = launch(MainActivity.class, intent);
        started(FuzhuActivity.class);
        assertEquals("欢迎使用", ((TextView) dialogView(R.id.dailog_new_message)).getText().toString());
        click(main, R.id.tab_shop);
        started(MerkbActivity.class);
        click(main, R.id.tab_friend);
        started(FriendListActivity.class);
        click(main, R.id.tab_me);
        started(SelfCenterActivity.class);
        // Role type "1" is read on the next click, so the same Me tab now opens the merchants'
        // self-center instead of the personal one.
        PreferencesUtils.putString(app(), PreferencesUtils.ROLETYPE, "1");
        click(main, R.id.tab_me);
        started(SelfCenterActivity_merchants.class);
    }

    @Test
    public void takesThePagesHandOffs() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        started(FuzhuActivity.class);
        // FINPAY "1" is only looked at on resume, hence the pause and resume. The host reacts by
        // opening the Friends page and writing the flag back to "0", so it fires once.
        PreferencesUtils.putString(app(), PreferencesUtils.FINPAY, "1");
        c.pause().resume();
        started(FriendListActivity.class);
        assertEquals("0", PreferencesUtils.getString(app(), PreferencesUtils.FINPAY));
        PreferencesUtils.putString(app(), PreferencesUtils.FRINEDPROMPT, "1");
        // The PromptEvent makes the host reread FRINEDPROMPT. idle() lets the posted work run
        // before the label, which gains " •" for "1", is checked.
        EventBus.getDefault().post(new PromptEvent());
        idle();
        assertEquals("好友 •", ((TextView) c.get().findViewById(R.id.tab_friend)).getText().toString());
        // A PerEvent ends in a runtime request whose first permission is the camera.
        EventBus.getDefault().post(new PerEvent());
        idle();
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(c.get()).getLastRequestedPermission().requestedPermissions[0]);
        c.destroy();
    }

    @Test
    public void eachPageHasTheBarThatBringsMeThenShopToTheFront() {
        Account a = FriendShopTestBase.account("13911000171", "张三");
        // The prompt flag is set on the server account, so the " •" seen on the home page's bar
        // comes through log-in rather than a local preference.
        a.flags.put("frinedPrompt", "1");
        launch(MainActivity.class, FriendShopTestBase.logIn(a));
        FuzhuActivity home = follow(FuzhuActivity.class);
        assertTrue(home.findViewById(R.id.tab_home).isSelected());
        assertEquals("好友 •", ((TextView) home.findViewById(R.id.tab_friend)).getText().toString());
        click(home, R.id.tab_me);
        Intent me = started(SelfCenterActivity.class);
        // The Me page is started with REORDER_TO_FRONT, so an instance already in the task is
        // brought forward instead of a second copy.
        assertTrue((me.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        SelfCenterActivity page = launch(SelfCenterActivity.class, me);
        assertTrue(page.findViewById(R.id.tab_me).isSelected());
        click(page, R.id.tab_shop);
        started(MerkbActivity.class);
    }
}
