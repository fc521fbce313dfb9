/*
 * Starts the app by hand for a look at its first screen. It starts the stub server and points both
 * the wallet's client and the card tools' HttpClient2 at it. It then picks a LAUNCHER Activity
 * from the package manager and builds it through Robolectric's full setup. The window is laid out
 * at a fixed 1080×1920, its visible texts are printed depth first, and it is drawn into a PNG
 * under target/.
 */
package com.project.purse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bp.nfc.a.HttpClient2;
import com.project.purse.server.CardToolEndpoints;
import com.project.purse.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the stub server, then launches the manifest's LAUNCHER Activity under Robolectric as Android
 * would (Application first), prints the visible texts of its screen and writes a PNG of it.
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dport=8080] [-Dlauncher=com.bp.nfc.CardLoginActivity]
 * -Dlauncher names another LAUNCHER entry of the manifest (the card tools' own programs); the wallet's is the default.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Without -Dport, 0 is passed to StubServer.start; the real port is read back from
        // server.port() afterwards.
        StubServer server = StubServer.start(Integer.getInteger("port", 0));
        AppTestBase.pointAt(server);
        AppTestBase.mountStorage();
        // The card tools' client keeps its own static base URL, so it needs its own redirect in
        // addition to pointAt.
        HttpClient2.SERVER_URL = "http://127.0.0.1:" + server.port() + CardToolEndpoints.PATH;
        System.out.println("server: " + server.baseUrl());
        String wanted = System.getProperty("launcher", "");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(BuildConfigPackage.NAME);
        ResolveInfo info = null;
        for (ResolveInfo r : AppTestBase.app().getPackageManager().queryIntentActivities(launcher, 0)) {
            // With no -Dlauncher, only classes inside the wallet package qualify. With one, the
            // fully qualified class name must match exactly.
            boolean chosen = wanted.isEmpty() ? r.activityInfo.name.startsWith(BuildConfigPackage.NAME + ".")
                    : r.activityInfo.name.equals(wanted); // by default the wallet's own launcher, not the card tools'
            // The first match in the package manager's order is kept; later matches are ignored.
            if (info == null && chosen) {
                info = r;
            }
        }
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launcher.setClassName(BuildConfigPackage.NAME, cls.getName())).setup().get();
        AppTestBase.idle();
        System.out.println("screen: " + cls.getName());
        View root = activity.getWindow().getDecorView();
        // The decor view has no real window to size it, so measure and layout are forced to the
        // bitmap's size; without them draw() would paint zero-sized views.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a Maven run writes into the module's
        // target folder.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/start.png");
        server.stop();
    }

    /**
     * Walks the tree depth first, in child order. An invisible view hides its whole subtree, since
     * the method returns before recursing. A non-empty text wins over the hint, and a hint is
     * printed in brackets so it reads apart from real text.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (t != null && t.length() > 0) {
                System.out.println("  " + t);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  [" + hint + "]");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * Holds the application package used both to filter LAUNCHER entries and to address the chosen
     * class.
     */
    private static class BuildConfigPackage {
        static final String NAME = "com.project.purse";
    }
}
