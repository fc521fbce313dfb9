/*
 * Base for Robolectric app tests. One StubServer on a free loopback port is shared by every test
 * in the JVM, and before each test the app's static URLs are pointed at it, static caches are
 * cleared and external storage is mounted. The helpers act as a user: launch builds and idles an
 * activity, type and click fill and tap views once they could really be seen, and started and
 * follow pick up the screens the app opens. The app's requests run on background threads, so
 * waitFor polls the main looper until a condition holds or 30 s pass, and settle uses it to wait
 * until Volley's set of unfinished requests is empty. Web screens are checked by fetching and
 * posting their pages over HTTP directly.
 */
package com.project.purse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.activity.login.LoginActivity;
import com.project.purse.server.StubServer;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Runs the app under Robolectric against the stub server on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so the server outlives each test and card numbers or accounts made earlier still
     * exist.
     */
    protected static StubServer server;

    @Before
    public void pointAppAtServer() throws ReflectiveOperationException {
        // HttpRequest keeps its Volley queue in a static: a request left in flight by an earlier test would hold
        // back later ones to the same URL, so each test starts with a queue of its own
        java.lang.reflect.Field queue = com.project.purse.http.HttpRequest.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        // FileProvider caches its roots, which lie in each test's own temporary folders
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        if (server == null) {
            // Port 0 lets the system pick a free port, which pointAt then reads back.
            server = StubServer.start(0);
        }
        pointAt(server);
        mountStorage();
    }

    /** The host as a phone: external storage mounted, so Config.getPath is this test's own folder. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public static void pointAt(StubServer server) {
        String host = "http://127.0.0.1:" + server.port();
        UrlConstants.SERVER_IP = server.baseUrl();
        UrlConstants.SERVER_WEB_IP = host + "/flypay2/flypay/html";
        UrlConstants_html.SERVER_WEB_IP_STATIC = host + "/static/";
        UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY = host + "/flypay/";
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's background requests finish until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Each wait has its own 30-second deadline.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Running queued main-looper work first makes replies posted to the main thread
            // handled before the check; the 20 ms sleep gives background threads time.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The latest toast shows what the app last told the user when the wait ran out.
        fail("timed out waiting for " + what + " (last toast: " + toast() + ")");
    }

    /** Waits until every request the app sent has been answered and its answer handled. */
    protected static void settle() {
        waitFor("the app's requests", () -> {
            try {
                // Volley's private set of unfinished requests is read through reflection and
                // locked while read, because its threads change it.
                java.lang.reflect.Field f = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
                f.setAccessible(true);
                java.util.Set<?> current = (java.util.Set<?>) f.get(com.project.purse.http.RequestManager.getRequestQueue());
                synchronized (current) {
                    return current.isEmpty();
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Logs in through the real screen as an account the server has (password abc12345). */
    public static LoginActivity signIn(String phone) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, "abc12345");
        click(login, R.id.bt_login);
        // Waits for MainActivity to be started, then for the phone number saved to preferences,
        // which marks the profile reply as handled.
        started(MainActivity.class);
        waitFor("the profile", () -> phone.equals(PreferencesUtils.getString(app(), PreferencesUtils.PHONE)));
        return login;
    }

    /** The page the screen's web view (XYKtActivity and kin) loaded, as the browser gets it from the server. */
    protected static String page(Activity a) throws IOException {
        return read((HttpURLConnection) new URL(url(a)).openConnection());
    }

    /** Posts the first form of that page as the browser would: its hidden fields and the fields the user typed into
     *  its inputs (name, value pairs). Returns the answer page. */
    protected static String submit(Activity a, String... typed) throws IOException {
        // Matches only the exact markup the stub writes, method before action; without DOTALL the
        // dot does not cross newlines, so a form spread over lines is not found.
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\">(.*?)</form>").matcher(page(a));
        assertTrue("a form", form.find());
        StringBuilder body = new StringBuilder();
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\">").matcher(form.group(2));
        while (hidden.find()) body.append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8"));
        for (int i = 0; i < typed.length; i += 2) {
            // A typed name must be a plain input of the form, so a renamed field fails here
            // instead of being posted unseen.
            assertTrue("input " + typed[i], form.group(2).contains("<input name=\"" + typed[i] + "\">"));
            body.append('&').append(typed[i]).append('=').append(URLEncoder.encode(typed[i + 1], "UTF-8"));
        }
        // Resolving the action against the page URL handles relative actions.
        HttpURLConnection c = (HttpURLConnection) new URL(new URL(url(a)), form.group(1)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return read(c);
    }

    /** The URL the screen's web view loaded. */
    protected static String url(Activity a) {
        return shadowOf((WebView) ((ViewGroup) a.findViewById(R.id.mWebContainer)).getChildAt(0)).getLastLoadedUrl();
    }

    private static String read(HttpURLConnection c) throws IOException {
        // Statuses of 400 and above are read from the error stream, so the error page comes back
        // as text instead of an exception.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app(), cls));
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Waits for the next Activity of the class (or a subclass of it) the app starts, and returns its intent. */
    protected static Intent started(Class<?> cls) {
        final Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " to start", () -> {
            Intent i;
            // Drains the started-activity queue; intents for other classes are used up and
            // dropped.
            while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && is(i.getComponent().getClassName(), cls)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static boolean is(String className, Class<?> cls) {
        try {
            // isAssignableFrom lets a subclass match; a class not on the test classpath counts as
            // no match.
            return cls.isAssignableFrom(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Fails if the app started one of its own screens; requests to Android (permissions and the like) do not count. */
    protected static void assertNoScreenStarted() {
        Intent i;
        while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
            // The argument is non-null only for intents aimed at the app's own package, so only
            // those fail.
            assertNull("started " + i, i.getComponent() != null && app().getPackageName().equals(i.getComponent().getPackageName()) ? i : null);
        }
    }

    /** Opens the Activity the app started, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Class<T> cls) {
        return launch(cls, started(cls));
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("view " + a.getResources().getResourceEntryName(id), v);
        tap(v);
        idle();
    }

    /**
     * Taps the view as a user can: it and its ancestors are shown, and once its window (an Activity's or a
     * Dialog's decor view; a list row not in a list is laid out on its own, 1080 px wide) is laid out at a phone's
     * size, 1080 x 1920, it is not 0 px wide or high.
     */
    public static void tap(View v) {
        assertTappable(v);
        v.performClick();
    }

    /** Taps the list's row at the position as a user can: the list and the row its adapter makes pass tap's check. */
    public static void tapItem(android.widget.AdapterView<?> list, int position) {
        assertTappable(list);
        // The row is built fresh by the adapter and checked on its own, as it is not inside the
        // list.
        View row = list.getAdapter().getView(position, null, list);
        assertTappable(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The list's data rows, without its header and footer views. */
    public static int dataRows(android.widget.ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void assertTappable(View v) {
        String name = v.getId() == View.NO_ID ? v.toString() : app().getResources().getResourceEntryName(v.getId());
        // Walks up to the root; any ancestor that is not VISIBLE fails.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            assertEquals(name + " is not shown", View.VISIBLE, p.getVisibility());
        }
        View root = v.getRootView();
        // An attached view's window is measured at exactly 1080 x 1920; a detached row gets an
        // unspecified height so it takes its own.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), v.isAttachedToWindow()
                ? View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY) : View.MeasureSpec.UNSPECIFIED);
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        // A 0 px side means a user could not touch it.
        assertTrue(name + " is " + v.getWidth() + " x " + v.getHeight() + " px", v.getWidth() > 0 && v.getHeight() > 0);
    }

    /** Asserts of each view that it is shown (it and its ancestors visible), or for shown false that it is not. */
    protected static void assertShown(Activity a, boolean shown, int... ids) {
        for (int id : ids) assertEquals(a.getResources().getResourceEntryName(id), shown, a.findViewById(id).isShown());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String waitForToast(String text) {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
        return toast();
    }

    protected static android.app.Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a showing dialog that holds the view, and returns that view. */
    protected static View dialogView(int id) {
        final View[] found = new View[1];
        waitFor("a dialog with " + app().getResources().getResourceEntryName(id), () -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                // If several showing dialogs hold the view, the last one found wins.
                if (d.isShowing() && d.findViewById(id) != null) {
                    found[0] = d.findViewById(id);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
