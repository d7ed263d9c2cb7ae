/*
 * Drives the ApnControl preference screen under Robolectric and checks what it does: the retry
 * checkbox summary for each launch type, the feature start and stop lines it logs under
 * PGM.APNCTRL, the repeating alarm that starts updateService, and the options menu. Each test
 * launches a fresh activity, and clicks toggle checkbox state, so the order of clicks within a
 * test decides the outcome. For example, a second click on the same box turns it off again. The
 * static helpers launch, click and alarms are package-visible because updateServiceTest reuses
 * them to obtain the alarm's intent.
 */
package com.motorola.pgmsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApnControlTest {

    /**
     * Builds the activity with a MAIN intent and adds the type extra only when it is non-null, so
     * launch(null) checks the default target, which the tests below show to be ims. setup() runs
     * the activity through create, start and resume, so the preference screen exists before any
     * click.
     */
    static ApnControl launch(String type) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (type != null) intent.putExtra("type", type);
        return Robolectric.buildActivity(ApnControl.class, intent).setup().get();
    }

    static void click(ApnControl activity, String key) {
        // performClick goes through the preference's own click handling, so a checkbox toggles and
        // its listeners fire as they would on a user tap.
        PreferenceScreen screen = activity.getPreferenceScreen();
        screen.findPreference(key).performClick(screen);
    }

    static List<ScheduledAlarm> alarms(ApnControl activity) {
        // Reads the shadow alarm manager's list of pending alarms. A cancelled alarm drops out of
        // this list, which is how the tests below see a retry stop.
        return shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /**
     * Opens the list preference's dialog and picks an entry by index. Idling the main looper first
     * lets the dialog show before getLatestAlertDialog fetches it. Idling again lets the choice's
     * callbacks run. Index 1 gives a 30000 ms interval, as the interval tests below assert.
     */
    private static void chooseInterval(ApnControl activity, int index) {
        click(activity, "list_pref");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void retrySummaryNamesTheTarget() {
        // The summary names ims when no type extra is given and fota when the type is fota; the
        // spelling is matched exactly as the activity writes it.
        assertEquals("select peroidically connect to ims pdn",
                launch(null).findPreference("period_checkbox").getSummary());
        assertEquals("select peroidically connect to fota pdn",
                launch("fota").findPreference("period_checkbox").getSummary());
    }

    @Test
    public void featureCheckboxesStartAndStopTheirFeature() {
        ApnControl activity = launch(null);
        click(activity, "ims");
        click(activity, "fota");
        click(activity, "cbs");
        click(activity, "cbs");
        // The expected messages follow the click order. The second cbs click unchecks that box, so
        // it logs a stop rather than a second start.
        List<String> lines = ShadowLog.getLogsForTag("PGM.APNCTRL").stream().map(l -> l.msg).toList();
        assertEquals(List.of("startUsingNetworkFeature feature:enableIMS",
                "startUsingNetworkFeature feature:enableFOTA",
                "startUsingNetworkFeature feature:enableCBS",
                "stopUsingNetworkFeature feature:enableCBS"), lines);
    }

    @Test
    public void retryWithTargetOnSchedulesUpdateServiceEveryInterval() {
        ApnControl activity = launch(null);
        click(activity, "ims");
        click(activity, "period_checkbox");
        // With ims on and retry checked, one alarm is scheduled. It uses ELAPSED_REALTIME with a
        // 10000 ms default interval, and its intent targets updateService with the type extra ims.
        ScheduledAlarm alarm = alarms(activity).get(0);
        assertEquals(1, alarms(activity).size());
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(10000, alarm.getIntervalMs());
        Intent started = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(updateService.class.getName(), started.getComponent().getClassName());
        assertEquals("ims", started.getStringExtra("type"));

        // Unchecking the target cancels the alarm. Checking it again reschedules the alarm,
        // because retry is still checked. Unchecking retry then cancels it for good.
        click(activity, "ims");
        assertTrue(alarms(activity).isEmpty());
        click(activity, "ims");
        assertEquals(1, alarms(activity).size());
        click(activity, "period_checkbox");
        assertTrue(alarms(activity).isEmpty());
    }

    @Test
    public void retryNeedsTheTargetOn() {
        // The activity is launched for fota, but only ims is checked, so the retry target is off
        // and no alarm is set.
        ApnControl activity = launch("fota");
        click(activity, "ims");
        click(activity, "period_checkbox");
        assertTrue(alarms(activity).isEmpty());
    }

    @Test
    public void intervalChangeReschedulesARunningRetry() {
        ApnControl activity = launch(null);
        click(activity, "ims");
        click(activity, "period_checkbox");
        // Changing the interval while a retry runs replaces the alarm rather than adding one:
        // there is still one alarm, now every 30000 ms.
        chooseInterval(activity, 1);
        assertEquals(1, alarms(activity).size());
        assertEquals(30000, alarms(activity).get(0).getIntervalMs());
    }

    @Test
    public void intervalChangeWithRetryOffSetsNoAlarm() {
        ApnControl activity = launch(null);
        // With retry unchecked, an interval change only stores the choice and schedules nothing.
        chooseInterval(activity, 1);
        assertTrue(alarms(activity).isEmpty());
    }

    @Test
    public void menuOffersInitApnStates() {
        ApnControl activity = launch(null);
        assertEquals("Init APN states", shadowOf(activity).getOptionsMenu().getItem(0).getTitle());
    }
}
