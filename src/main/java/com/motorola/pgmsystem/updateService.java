/*
 * Restarts a data connection each time ApnControl's repeating alarm fires. For type "ims" it
 * requests the "enableIMS" mobile feature, and for "internet" it enables the default APN through
 * the telephony binder. It keeps no state between starts.
 */
package com.motorola.pgmsystem;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

public class updateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing type returns START_NOT_STICKY; any non-null type, even one it
        // does not handle, makes the service sticky.
        int ret = START_NOT_STICKY;
        final String EXTRA_TYPE = "type";
        if (null != intent) {

            Log.i("PGM.APNCTL", "Received start id " + startId + ": " + intent);
            String type = intent.getStringExtra(EXTRA_TYPE);
            if (type != null) {
                if (type.equals("ims")) {
                    ConnectivityManager conn = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (conn != null) {
                        Log.v("PGM.APNCTL", "startUsingNetworkFeature feature:enableIMS");
                        conn.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableIMS");
                    }
                } else if (type.equals("internet")) {
                    ITelephony phone = ITelephony.Stub.asInterface(ServiceManager.getService("phone"));
                    if (phone != null) {
                        try {
                                Log.v("PGM.APNCTL", "Internet PDN activated");
                                phone.enableApnType("default");
                        } catch (RemoteException e) {
                            Log.e("PGM.APNCTL", "Internet PDN activated remote exception");
                        }
                    }
                }
                ret = START_STICKY;
            }
        }
        return ret;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start the service, never bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
    }
}
