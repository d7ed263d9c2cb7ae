/*
 * Launches PowerActivity with intent extras and advances the main looper's fake clock to check
 * when toasts, reboot and shutdown happen, and that input is swallowed. Reboot and shutdown are
 * observed through the lines the Power stub logs under the tag Power, so the assertions check
 * which call was made and with what argument.
 */
package com.motorola.pgmsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.StatusBarManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatusBarManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PowerActivityTest {

    private static PowerActivity launch(Intent intent) {
        return Robolectric.buildActivity(PowerActivity.class, intent).setup().get();
    }

    private static void waitMs(long ms) {
        // idleFor moves the looper's clock forward and runs every task that falls due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String powerLog() {
        // Takes the first Power line; the call fails on an empty log, so the tests call it only
        // after the expected action is due.
        return ShadowLog.getLogsForTag("Power").get(0).msg;
    }

    @Test
    public void rebootToastsEveryThreeSecondsThenRebootsWithReasonAfterDelay() {
        PowerActivity activity = launch(new Intent().putExtra("reboot", true).putExtra("blockKeyboard", true)
                .putExtra("message", "Rebooting").putExtra("reason", "recovery").putExtra("delay", 5000));
        // The message toast appears at launch and again at 3000 ms, giving two toasts. The reboot
        // with the given reason waits for the full 5000 ms delay, reached after a further 2000 ms.
        assertEquals("Rebooting", ShadowToast.getTextOfLatestToast());
        waitMs(3000);
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowLog.getLogsForTag("Power").isEmpty());
        waitMs(2000);
        assertEquals("reboot recovery", powerLog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rebootWithoutReasonOrDelayRebootsForUnknownAfterDefaultDelay() {
        // Without blockKeyboard the activity is already finishing at launch, yet the posted reboot
        // still fires. Nothing is logged at 2400 ms, and at 2500 ms the reboot runs with the
        // reason unknown.
        assertTrue(launch(new Intent().putExtra("reboot", true)).isFinishing());
        waitMs(2400);
        assertTrue(ShadowLog.getLogsForTag("Power").isEmpty());
        waitMs(100);
        assertEquals("reboot unknown", powerLog());
    }

    @Test
    public void shutdownDisablesStatusBarThenShutsDown() {
        PowerActivity activity = launch(new Intent().putExtra("shutdown", true));
        // Shutdown first disables status bar expansion, notification icons and notification
        // alerts, then shuts down after 2500 ms.
        assertEquals(StatusBarManager.DISABLE_EXPAND | StatusBarManager.DISABLE_NOTIFICATION_ICONS
                | StatusBarManager.DISABLE_NOTIFICATION_ALERTS,
                ((ShadowStatusBarManager) Shadow.extract(activity.getSystemService("statusbar"))).getDisableFlags());
        waitMs(2500);
        assertEquals("shutdown", powerLog());
    }

    @Test
    public void blockKeyboardSwallowsKeysAndTouches() {
        PowerActivity activity = launch(new Intent().putExtra("blockKeyboard", true));
        // Both the down and up events of BACK report as consumed, and the activity is not
        // finishing, so back does not close it while keys are blocked.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        long now = SystemClock.uptimeMillis();
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertFalse(activity.isFinishing());
    }
}
