/*
 * Builds a preference screen that turns mobile data features (fota, cbs, ims) and the default
 * internet APN on or off, and can keep re-requesting one target connection on a repeating alarm.
 * onCreate takes the target from the launching intent's "type" extra, defaulting to "ims", and
 * binds the target checkbox and the retry checkbox. Checkbox clicks in onPreferenceTreeClick go to
 * startFeature or enableDefaultApn, then start or cancel the alarm. The list preference changes
 * the interval through onPreferenceChange. Each alarm firing starts updateService with the target
 * type, and the options menu resets the APN states.
 */
package com.motorola.pgmsystem;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.internal.telephony.ITelephony;

public class ApnControl extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    /**
     * Assigned in onCreate from the "apn_list" group; because it is static, it holds the group of
     * the most recently created instance.
     */
    public static PreferenceGroup apnList;
    private CheckBoxPreference retry_checkbox;
    private CheckBoxPreference tgt_checkbox;
    private AlarmManager mAlarmManager;
    /**
     * Rebuilt by constructPendingIntent every time setAlarm runs, so each cancel call acts on the
     * intent the last setAlarm built.
     */
    private PendingIntent pending;
    /**
     * Measured in seconds and replaced by onPreferenceChange; setAlarm multiplies it by 1000 both
     * for the first delay and for the repeat period.
     */
    private int update_interval = 10; //default is 10 seconds
    /**
     * Holds both the key of the checkbox whose state gates the alarm and the "type" extra sent to
     * updateService.
     */
    private String mTarget = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.main);

        mAlarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        apnList = (PreferenceGroup)findPreference("apn_list");
        retry_checkbox = (CheckBoxPreference) findPreference("period_checkbox");

        Intent intent = this.getIntent();
        if (intent != null) {
            mTarget = intent.getStringExtra("type");
            if (mTarget == null) {
                mTarget = "ims"; // use default
            }
        }
        // The target checkbox is looked up by the same string as the intent's type, so that type
        // must match a checkbox key such as "ims".
        tgt_checkbox = (CheckBoxPreference) findPreference(mTarget);
        retry_checkbox.setSummary("select peroidically connect to " + mTarget + " pdn");

        ListPreference listPref = (ListPreference) findPreference("list_pref");
        listPref.setOnPreferenceChangeListener(this);
    }

    /**
     * FLAG_CANCEL_CURRENT cancels any existing pending intent for this service with request code 0
     * before creating the new one, so the extra always carries the given type.
     */
    public void constructPendingIntent(String type) {
        Intent intent = new Intent(this, updateService.class);
        intent.putExtra("type", type);
        pending = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * The checkbox has already toggled when this runs, so isChecked() reads the new state; the
     * method always returns true, which marks the click as handled.
     */
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        if (preference instanceof CheckBoxPreference) {
            CheckBoxPreference pref = (CheckBoxPreference) preference;

            // get the key from the preference object
            String key = preference.getKey();
            // These three keys map through getFeatureFromKey to a feature string, so a new feature
            // key must be added in both places.
            if (key.equals("fota") ||
                    key.equals("cbs") ||
                    key.equals("ims")) {
                String feature = getFeatureFromKey(key);
                startFeature(pref.isChecked(), feature);
            } else if (key.equals("internet")) {
                enableDefaultApn(pref.isChecked());
            } else if (key.equals("period_checkbox")) {
                // Retrying starts only while both the retry box and the target box are checked;
                // cancelling first leaves a single repeating alarm pending.
                if (pref.isChecked() && tgt_checkbox.isChecked()) {
                    Log.v("PGM.APNCTRL", "starting retry timer every " + update_interval + " second(s)");
                    mAlarmManager.cancel(pending);
                    setAlarm();
                } else {
                    mAlarmManager.cancel(pending);
                }
            }
            //if target is on, then start alarm, else if target is off, stop alarm
            if (key.equals(mTarget)) {
                if (tgt_checkbox.isChecked() && retry_checkbox.isChecked()) {
                    setAlarm();
                } else {
                    mAlarmManager.cancel(pending);
                }
            }
        }
        return true;
    }

    /*
     * return the corresponding feature string of the key
     */
    public String getFeatureFromKey(String key) {
        // Returns null for a null key or an unmapped key such as "internet", and startFeature then
        // does nothing.
        String feature = null;
        if (key == null) {
            return feature;
        } else if (key.equals("fota")) {
            feature = "enableFOTA";
        } else if (key.equals("ims")) {
            feature = "enableIMS";
        } else if (key.equals("cbs")) {
            feature = "enableCBS";
        }
        return feature;
    }

    /**
     * The new value arrives as the list entry's string and is parsed as whole seconds, so a
     * non-numeric entry throws NumberFormatException; when retrying is off, the new interval is
     * only stored and is used by the next setAlarm.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        //retrieve the new interval and use it to reschedule the alarm
        //if it is on
        update_interval = Integer.parseInt(newValue.toString());
        if (retry_checkbox != null && tgt_checkbox != null
                    && retry_checkbox.isChecked() && tgt_checkbox.isChecked()) {
            mAlarmManager.cancel(pending);
            setAlarm();
        }
        return true;
    }

    private void setAlarm() {
        constructPendingIntent(mTarget);
        // Example: with an interval of 10, the first firing comes 10000 ms after now and repeats
        // every 10000 ms; ELAPSED_REALTIME alarms do not wake a sleeping device.
        long firstTime = SystemClock.elapsedRealtime();
        // first run after one interval
        firstTime += 1000 * update_interval;

        // schedule repeat here
        mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                firstTime, update_interval * 1000, pending);
    }

    /*
     * start or stop a feature by passing a feature string
     */
    private void startFeature(boolean enabled, String feature) {
        // Every feature is requested on TYPE_MOBILE; a null feature or a missing connectivity
        // service makes this a no-op.
        ConnectivityManager conn = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null && feature != null) {
            if (enabled) {
                Log.v("PGM.APNCTRL", "startUsingNetworkFeature feature:" + feature);
                conn.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, feature);
            } else {
                Log.v("PGM.APNCTRL", "stopUsingNetworkFeature feature:" + feature);
                conn.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, feature);
            }
        }
    }

    private void enableDefaultApn(boolean enabled) {
        // The telephony binder is fetched by its "phone" service name; a RemoteException is only
        // logged, so the checkbox may show a state the phone did not take.
        ITelephony phone = ITelephony.Stub.asInterface(ServiceManager.getService("phone"));
        if (phone != null) {
            try {
                if (enabled) {
                    Log.v("PGM.APNCTRL", "enabling default APN");
                    phone.enableApnType("default");
                } else {
                    Log.v("PGM.APNCTRL", "disabling default APN");
                    phone.disableApnType("default");
                }
            } catch (RemoteException e) {
                Log.e("PGM.APNCTRL", "Internet PDN activated remote exception");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // onOptionsItemSelected does not check which item was chosen, so any selection runs the
        // reset.
        menu.add("Init APN states");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //disable default PDN, and enable data dependency for the mobile network types
        enableDefaultApn(false);
        ConnectivityManager conn = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            conn.setDataDependency(ConnectivityManager.TYPE_MOBILE, true);
            conn.setDataDependency(ConnectivityManager.TYPE_MOBILE_FOTA, true);
            conn.setDataDependency(ConnectivityManager.TYPE_MOBILE_IMS, true);
            conn.setDataDependency(ConnectivityManager.TYPE_MOBILE_CBS, true);
        }
        return true;
    }
}
