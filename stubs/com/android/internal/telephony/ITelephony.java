/*
 * Declarations of the members of the device framework's ITelephony that this app calls, so that it
 * compiles. The device holds the real interface; Robolectric loads android-all's own, so these never run.
 */
package com.android.internal.telephony;

import android.os.IBinder;
import android.os.RemoteException;

public interface ITelephony {
    int enableApnType(String type) throws RemoteException;

    int disableApnType(String type) throws RemoteException;

    abstract class Stub {
        public static ITelephony asInterface(IBinder obj) {
            throw new UnsupportedOperationException("device framework only");
        }
    }
}
