/*
 * Shows an optional repeating toast and, after a delay, reboots or shuts down the device,
 * according to intent extras. onCreate reads the extras, starts the toast loop, and posts the
 * power action on mHandler after mDelay milliseconds. Shutdown also disables the status bar first.
 * Unless "blockKeyboard" is true, the activity finishes right away, yet the posted power action
 * stays queued because onPause removes only the toast callback. While it stays on screen, every
 * key and touch is consumed.
 */
package com.motorola.pgmsystem;

import android.app.Activity;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Power;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.Toast;

import java.io.IOException;

public class PowerActivity extends Activity {
    private StatusBarManager mStatusBar;
    private boolean mIsReboot;
    private boolean mIsShutdown;
    private int mDelay;
    private Handler mHandler = new Handler();
    private String mErrorMessage;
    private String mReason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent myIntent = getIntent();
        boolean blockKeyboard = myIntent.getBooleanExtra("blockKeyboard", false);
        mIsReboot = myIntent.getBooleanExtra("reboot", false);
        mIsShutdown = myIntent.getBooleanExtra("shutdown", false);
        // Defaults to 2500 ms; example: a toast shows at 0 ms and a reboot follows at 2500 ms,
        // before the next toast would be due at 3000 ms.
        mDelay = myIntent.getIntExtra("delay", 2500);
        mErrorMessage = myIntent.getStringExtra("message");
        mReason = myIntent.getStringExtra("reason");
        // Power.reboot receives "unknown" when the intent gives no reason.
        if (mReason == null) { mReason = "unknown"; }
        mStatusBar = (StatusBarManager)getSystemService(Context.STATUS_BAR_SERVICE);
        // Called directly so the first toast appears at once; with no message, nothing is shown
        // and nothing is scheduled.
        mToastRunnable.run();
        if (mIsReboot) {
            mHandler.postDelayed(new Runnable() { public void run() {
                try {
                    // Any IOException is caught, and finish() is still called.
                    Power.reboot(mReason);
                } catch (IOException e) {
                }
                finish(); } }, mDelay);
        } else if (mIsShutdown) {
            // The status bar is disabled when the shutdown is scheduled, not when it runs, so it
            // stays disabled during the whole delay.
            disableStatusBar();
            mHandler.postDelayed(new Runnable() { public void run() {
                Power.shutdown();
                finish(); } }, mDelay);
        }
        if (!blockKeyboard) {
            finish();
        }
    }

    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mToastRunnable);
    }

    private Runnable mToastRunnable = new Runnable() {
        public void run() {
            if (mErrorMessage != null) {
                Toast.makeText(PowerActivity.this, mErrorMessage, Toast.LENGTH_SHORT).show();
                // Reposts itself every 3000 ms for as long as a message exists, until onPause
                // removes it.
                mHandler.postDelayed(this, 3000);
            }
        }
    };

    void disableStatusBar() {
        mStatusBar.disable(StatusBarManager.DISABLE_EXPAND | StatusBarManager.DISABLE_NOTIFICATION_ICONS
                | StatusBarManager.DISABLE_NOTIFICATION_ALERTS);
    }

    /**
     * Returning false shows no options menu, and the handlers below return true so every key and
     * touch is consumed, including keys such as Back.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return true;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
