/*
 * Runs ToggleService's actions synchronously under Robolectric and checks the sound state, the
 * armed alarm, any notification and the mode it reports. Each test writes a plan with silentToday,
 * runs an action through run, then inspects the shadow NotificationManager, AudioManager and
 * AlarmManager. Before each test, policy access is granted and a receiver is registered that keeps
 * the last broadcast mode in reported. Alarms are followed by running the intent saved in the
 * armed PendingIntent, as if it had fired.
 */
package net.garvotec.android.apps.soundoff.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import app.schedule.ApplicationMode;
import app.schedule.Schedule;
import app.schedule.ScheduleStore;
import app.util.PreferenceDefaults;
import app.util.ScheduleUtils;

import com.google.gson.Gson;

import java.io.FileWriter;
import java.util.Calendar;

import net.garvotec.android.apps.soundoff.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ToggleServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    /**
     * Shadow of the app's AlarmManager, used to read what the service armed or cancelled.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
    /**
     * Last mode broadcast to the receiver registered in listen; null until one arrives.
     */
    private ApplicationMode reported;

    @Before
    public void listen() {
        // Granted for every test; the policy-access test revokes it first.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        app.registerReceiver(new ModeSwitchReceiver() {
            @Override
            public void onModeSwitched(ApplicationMode applicationMode) {
                reported = applicationMode;
            }
        }, ModeSwitchReceiver.MODE_SWITCHED_FILTER);
    }

    private void run(Intent intent) {
        // handleIntent runs the service's work on the test thread, and idling the main looper then
        // delivers the mode broadcast to the receiver.
        Robolectric.buildIntentService(ToggleService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void run(ToggleService.ToggleAction action) {
        run(ToggleService.createIntent(app, action));
    }

    private void silentToday() throws Exception {
        silentToday(true, true);
    }

    /**
     * Writes a plan that is silent all of today, in the given weeks.
     */
    private void silentToday(boolean odd, boolean even) throws Exception {
        // 0 to 1440 minutes on today's day index covers the whole day, so any moment today falls
        // inside it when both weeks are on.
        Schedule schedule = new Schedule(0, 24 * 60, new int[]{ScheduleStore.dayIndex(Calendar.getInstance())});
        schedule.setOddWeek(odd);
        schedule.setEvenWeek(even);
        ScheduleStore store = new ScheduleStore();
        // Written as Gson JSON to the file the service reads, replacing any earlier plan.
        store.saveSchedule(schedule);
        try (FileWriter out = new FileWriter(ScheduleUtils.getScheduleFile(app))) {
            out.write(new Gson().toJson(store));
        }
    }

    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        // Exactly one alarm must be armed, a wall-clock wakeup set in the future.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        return alarm;
    }

    private void assertMode(ApplicationMode mode) {
        assertEquals(mode, reported);
        // The broadcast mode and the stored current-mode preference must agree.
        assertEquals(mode.name(), PreferenceDefaults.getPreference(app, R.string.preferences_key_current_mode));
    }

    @Test
    public void autoInsideASilentPeriodSilencesAndArmsTheEnd() throws Exception {
        silentToday();
        run(ToggleService.ToggleAction.AUTO);
        // Inside a silent period the filter becomes alarms only, the default inside choice; the
        // one armed alarm carries SCHEDULED_SOUND_ON.
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALARMS, notifications.getCurrentInterruptionFilter());
        Intent fired = shadowOf(onlyAlarm().operation).getSavedIntent();
        assertEquals(ToggleService.ToggleAction.SCHEDULED_SOUND_ON.name(),
                fired.getStringExtra("net.example.android.apps.soundoff.extra.TARGET_MODE"));
        assertMode(ApplicationMode.SOUND_OFF);
    }

    @Test
    public void autoCountsOddAndEvenWeeks() throws Exception {
        boolean odd = ScheduleUtils.isOddWeek();
        // silentToday(!odd, odd) enables only the week parity that isn't the current one, so AUTO
        // leaves sound on; swapping the flags makes today silent.
        silentToday(!odd, odd);
        run(ToggleService.ToggleAction.AUTO);
        assertMode(ApplicationMode.SOUND_ON);
        silentToday(odd, !odd);
        run(ToggleService.ToggleAction.AUTO);
        assertMode(ApplicationMode.SOUND_OFF);
    }

    @Test
    public void autoWithAnEmptyPlanTurnsSoundOnWithoutAlarm() {
        // No plan file is written in this test, so the plan is empty: all notifications, and no
        // alarm.
        run(ToggleService.ToggleAction.AUTO);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
        assertNull(alarms.peekNextScheduledAlarm());
        assertMode(ApplicationMode.SOUND_ON);
    }

    @Test
    public void autoWithAnUnreadablePlanTurnsSoundOnAndCancelsTheAlarm() throws Exception {
        silentToday();
        run(ToggleService.ToggleAction.AUTO);
        // After a run that armed an alarm, a truncated plan must turn sound on and cancel that
        // alarm.
        try (FileWriter out = new FileWriter(ScheduleUtils.getScheduleFile(app))) {
            out.write("{\"schedules\":[");
        }
        run(ToggleService.ToggleAction.AUTO);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
        assertNull(alarms.peekNextScheduledAlarm());
        assertMode(ApplicationMode.SOUND_ON);
    }

    @Test
    public void theAlarmSwitchesAndArmsTheNextOne() throws Exception {
        silentToday();
        run(ToggleService.ToggleAction.AUTO);
        // Runs the armed alarm's saved intent as if it had fired; afterwards exactly one new alarm
        // is armed.
        run(shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
        assertMode(ApplicationMode.SOUND_ON);
        onlyAlarm();
    }

    @Test
    public void pauseCancelsTheAlarm() throws Exception {
        silentToday();
        run(ToggleService.ToggleAction.AUTO);
        // PAUSED cancels the alarm that AUTO armed.
        run(ToggleService.ToggleAction.PAUSED);
        assertNull(alarms.peekNextScheduledAlarm());
        assertMode(ApplicationMode.PAUSED);
    }

    @Test
    public void withoutPolicyAccessItAsksForItAndPauses() throws Exception {
        // Without policy access the service leaves the filter at all, arms nothing and posts one
        // notification leading to the policy access settings; it stores PAUSED but broadcasts
        // MISSING_PERMISSION.
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        silentToday();
        run(ToggleService.ToggleAction.AUTO);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Intent settings = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, settings.getAction());
        assertEquals(ApplicationMode.PAUSED.name(), PreferenceDefaults.getPreference(app, R.string.preferences_key_current_mode));
        assertEquals(ApplicationMode.MISSING_PERMISSION, reported);

        // A scheduled action still arms no alarm while access is missing.
        run(ToggleService.ToggleAction.SCHEDULED_SOUND_OFF);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void bootStartsAuto() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The manifest must register BootCompletedReceiver for the boot broadcast, and calling it
        // directly must start the AUTO action.
        assertEquals(BootCompletedReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
        new BootCompletedReceiver().onReceive(app, boot);
        assertEquals(ToggleService.createIntent(app, ToggleService.ToggleAction.AUTO).getAction(),
                shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void beforeMTheRingerModeFollowsThePlan() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 22 so the pre-M path runs and the ringer mode follows the plan; it is
        // restored in finally so a failing assertion can't leave that level behind for later
        // tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            silentToday();
            run(ToggleService.ToggleAction.AUTO);
            AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
            assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
            run(shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
            assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
