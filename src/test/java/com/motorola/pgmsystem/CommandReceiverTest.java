package com.motorola.pgmsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContentResolver.DeleteStatement;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;

@RunWith(RobolectricTestRunner.class)
public class CommandReceiverTest {
    private static final ComponentName IMS = new ComponentName("com.motorola.android.server.ims",
            "com.motorola.android.server.ims.IMSCServer");
    private static final ComponentName SIMUI = new ComponentName("com.motorola.motosimuihelper",
            "com.motorola.motosimuihelper.PhoneBroadcastReceiver");

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Records every insert and delete in call order, which lets the tests index statements by
     * position.
     */
    private final ShadowContentResolver resolver = shadowOf(context.getContentResolver());

    private void send(String action, String source, String command) {
        context.sendBroadcast(new Intent(action).putExtra("source", source).putExtra("command", command));
        // sendBroadcast delivers on the main looper, so idling it runs the receiver before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void command(String command) {
        send("com.motorola.pgmsystem.command", "from_program_menu", command);
    }

    private int state(ComponentName component) {
        // Returns COMPONENT_ENABLED_STATE_DEFAULT for a component that was never set, so the _on
        // commands are checked as a reset to default, not as an explicit enable.
        return context.getPackageManager().getComponentEnabledSetting(component);
    }

    @Test
    public void componentCommandsDisableAndEnableTheirComponent() {
        command("ims_off");
        command("simui_off");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(IMS));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(SIMUI));
        command("ims_on");
        command("simui_on");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(IMS));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(SIMUI));
    }

    @Test
    public void settingCommandsInsertAndDeleteSecureSettings() {
        command("dns_override_on");
        command("data_stall_off");
        command("dns_override_off");
        command("data_stall_on");
        InsertStatement dns = resolver.getInsertStatements().get(0);
        InsertStatement stall = resolver.getInsertStatements().get(1);
        assertEquals("content://settings/secure", dns.getUri().toString());
        assertEquals("default_dns_server", dns.getContentValues().getAsString("name"));
        assertEquals("0.0.0.0", dns.getContentValues().getAsString("value"));
        assertEquals("pdp_watchdog_trigger_packet_count", stall.getContentValues().getAsString("name"));
        assertEquals("100000", stall.getContentValues().getAsString("value"));
        // Deletes arrive in command order, dns_override_off and then data_stall_on, each with a
        // literal name='…' where clause on the same secure settings URI.
        DeleteStatement dnsDelete = resolver.getDeleteStatements().get(0);
        assertEquals("content://settings/secure", dnsDelete.getUri().toString());
        assertEquals("name='default_dns_server'", dnsDelete.getWhere());
        assertEquals("name='pdp_watchdog_trigger_packet_count'", resolver.getDeleteStatements().get(1).getWhere());
    }

    @Test
    public void otherActionSourceOrCommandChangesNothing() {
        // A wrong action, a wrong source and an unknown command each change nothing. getStatements
        // covers both inserts and deletes, so the emptiness check rules out any settings write.
        send("com.motorola.pgmsystem.other", "from_program_menu", "ims_off");
        send("com.motorola.pgmsystem.command", "elsewhere", "dns_override_on");
        command("reboot");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(IMS));
        assertTrue(resolver.getStatements().isEmpty());
    }
}
