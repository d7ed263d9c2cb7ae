/*
 * Stand-in for the device's power control (android.os.Power), which SDK 35 lacks.
 * It only logs what it was asked: no device is powered off.
 */
package android.os;

import android.util.Log;

import java.io.IOException;

public class Power {
    private static final String TAG = "Power";

    public static void shutdown() {
        Log.i(TAG, "shutdown");
    }

    public static void reboot(String reason) throws IOException {
        Log.i(TAG, "reboot " + reason);
    }
}
