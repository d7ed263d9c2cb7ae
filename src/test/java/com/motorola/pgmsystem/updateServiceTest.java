/*
 * Starts updateService with the intent that the ims retry alarm carries, which is built through
 * ApnControlTest's helpers, and checks the returned start mode and the feature it requests.
 */
package com.motorola.pgmsystem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class updateServiceTest {

    private static int start(Intent intent) {
        // Runs create() and then calls onStartCommand directly with flags 0 and startId 1,
        // returning the start mode.
        return Robolectric.buildService(updateService.class, intent).create().get().onStartCommand(intent, 0, 1);
    }

    @Test
    public void retryAlarmStartsImsFeatureSticky() {
        ApnControl activity = ApnControlTest.launch(null);
        ApnControlTest.click(activity, "ims");
        ApnControlTest.click(activity, "period_checkbox");
        Intent alarmIntent = shadowOf(ApnControlTest.alarms(activity).get(0).operation).getSavedIntent();
        // Clearing the log drops the activity's own lines. The service's lines are read under the
        // tag PGM.APNCTL, where the feature request is the second line.
        ShadowLog.clear();

        assertEquals(Service.START_STICKY, start(alarmIntent));
        assertEquals("startUsingNetworkFeature feature:enableIMS",
                ShadowLog.getLogsForTag("PGM.APNCTL").get(1).msg);
    }

    @Test
    public void startWithoutTypeIsNotSticky() {
        // An intent without a type extra returns START_NOT_STICKY.
        assertEquals(Service.START_NOT_STICKY, start(new Intent()));
    }
}
