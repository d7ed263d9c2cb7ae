/*
 * Handles "com.motorola.pgmsystem.command" broadcasts whose "source" extra is "from_program_menu",
 * reading a "command" extra and dispatching it to a toggle. The toggles enable or disable two
 * fixed components in other packages through PackageManager, or add or remove a row by name in the
 * secure settings provider. Commands it does not recognise are ignored.
 */
package com.motorola.pgmsystem;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class CommandReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both the action and the source must match; any other broadcast, or one with a missing
        // source or command, does nothing.
        if (intent != null && "com.motorola.pgmsystem.command".equals(intent.getAction())) {
            if (intent.getStringExtra("source") != null && intent.getStringExtra("source").equals("from_program_menu")) {
                String command = intent.getStringExtra("command");
                if (command != null) {
                    handleCommands(context, command);
                }
            }
        }

    }

    /**
     * Matching is exact and case-sensitive; the data stall commands pass the opposite flag, so
     * "data_stall_on" removes the override and "data_stall_off" installs it.
     */
    private void handleCommands(Context context, String command) {
        if (command.equals("ims_on")) {
            updateImsApp(context, true);
        } else if (command.equals("ims_off")) {
            updateImsApp(context, false);
        } else if (command.equals("simui_on")) {
            updateSimApp(context, true);
        } else if (command.equals("simui_off")) {
            updateSimApp(context, false);
        } else if (command.equals("dns_override_on")) {
            updateDnsOverride(context, true);
        } else if (command.equals("dns_override_off")) {
            updateDnsOverride(context, false);
        } else if (command.equals("data_stall_on")) {
            updateDataStall(context, false);
        } else if (command.equals("data_stall_off")) {
            updateDataStall(context, true);
        }
    }

    // comp must be one defined in AndroidManifest.xml for each app
    void updateImsApp(Context context, boolean enabled) {
        PackageManager pm = context.getPackageManager();
        ComponentName comp = new ComponentName("com.motorola.android.server.ims",
                 "com.motorola.android.server.ims.IMSCServer");
        // Enabling restores COMPONENT_ENABLED_STATE_DEFAULT, the state the manifest declares,
        // rather than forcing it on; disabling passes flags 0 instead of DONT_KILL_APP, which lets
        // the package manager kill that app's process.
        if (enabled) {
            pm.setComponentEnabledSetting(comp, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
        } else {
            pm.setComponentEnabledSetting(comp, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        }
    }

    void updateSimApp(Context context, boolean enabled) {
        PackageManager pm = context.getPackageManager();
        ComponentName comp = new ComponentName("com.motorola.motosimuihelper",
                "com.motorola.motosimuihelper.PhoneBroadcastReceiver");
        if (enabled) {
            pm.setComponentEnabledSetting(comp, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
        } else {
            // Unlike the IMS toggle, both directions here pass DONT_KILL_APP, so the helper's
            // process is left running.
            pm.setComponentEnabledSetting(comp, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    void updateDnsOverride(Context context, boolean enabled) {
        String key = "default_dns_server";
        ContentResolver cr = context.getContentResolver();
        // Settings rows are written as name/value pairs; a delete that matches no name removes
        // nothing.
        Uri uri = Uri.parse("content://settings/secure");
        if (cr != null) {
            ContentValues pair = new ContentValues();
            if (enabled) {
                pair.put("name", key);
                pair.put("value", "0.0.0.0");
                cr.insert(uri, pair);
            } else {
                cr.delete(uri, "name='" + key +"'", null);
            }
        }
    }

    /*
     * disabling data stall detection raises the trigger packet count,
     * enabling it removes the override
     */
    void updateDataStall(Context context, boolean disable) {
        String key = "pdp_watchdog_trigger_packet_count";
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse("content://settings/secure");
        if (cr != null) {
            ContentValues pair = new ContentValues();
            if (disable) {
                pair.put("name", key);
                // The value is written as the string "100000", and the delete in the else branch
                // matches the same key.
                pair.put("value", "100000");
                cr.insert(uri, pair);
            } else {
                cr.delete(uri, "name='" + key +"'", null);
            }
        }
    }
}
