/*
 * Tests the fingerprint log-in prompt, with Robolectric's shadow FingerprintManager playing the
 * sensor. Each test sets whether hardware exists and how many fingers are enrolled, launches the
 * Activity and reads the toast it shows. The toasts tell whether scanning started, failed,
 * succeeded, found no finger or found no sensor, and the dialog's showing state tells whether the
 * prompt is still up.
 */
package com.project.purse.activity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.project.purse.AppTestBase;
import com.project.purse.R;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

/** The fingerprint prompt, with Robolectric's fingerprint manager as the sensor. */
public class FPloginActivityTest extends AppTestBase {

    /**
     * Sets the shadow of the app's fingerprint service, which the Activity reads when it starts or
     * retries scanning.
     */
    private static ShadowFingerprintManager sensor(boolean hardware, int fingers) {
        ShadowFingerprintManager s = Shadow.extract(app().getSystemService(Context.FINGERPRINT_SERVICE));
        s.setIsHardwareDetected(hardware);
        s.setDefaultFingerprints(fingers);
        return s;
    }

    private static String toastAfter() {
        // Advances the main looper's clock by 300 ms so delayed posts run before the latest toast
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return toast();
    }

    @Test
    public void anEnrolledFingerIsRecognisedAndAStrangerRefused() {
        ShadowFingerprintManager s = sensor(true, 1);
        FPloginActivity fp = launch(FPloginActivity.class);
        assertEquals("请验证指纹", ((android.widget.TextView) dialogView(R.id.txt_title)).getText().toString());
        assertEquals(fp.getString(R.string.fingerprint_recognition_tip), toastAfter());
        // A failed match toasts and closes the dialog. Clicking the fingerprint icon opens it
        // again and restarts scanning.
        s.authenticationFails();
        assertEquals(fp.getString(R.string.fingerprint_recognition_failed), toastAfter());
        assertFalse(dialog().isShowing());
        click(fp, R.id.mImag_sk_resp);
        assertTrue(dialog().isShowing());
        s.authenticationSucceeds();
        assertEquals("验证成功，可以开始登录", toastAfter());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void withoutAFingerTheSettingsOpenAndWithoutASensorItSaysSo() {
        // Hardware present but zero fingers: after the toast, the Activity opens the system
        // security settings so a finger can be enrolled.
        sensor(true, 0);
        FPloginActivity fp = launch(FPloginActivity.class);
        assertEquals(fp.getString(R.string.fingerprint_recognition_not_enrolled), toastAfter());
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        // Hardware is removed only now, so the retry from the icon, not the launch, takes the
        // no-sensor path and leaves no dialog.
        sensor(false, 0);
        click(fp, R.id.mImag_sk_resp);
        assertEquals(fp.getString(R.string.fingerprint_recognition_not_support), toastAfter());
        assertFalse(dialog().isShowing());
    }
}
