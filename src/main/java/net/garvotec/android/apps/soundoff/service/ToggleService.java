/*
 * Changes the phone's sound state on a schedule and keeps alarms armed for the next change.
 * Intents handled on the IntentService worker thread choose one of three actions: pause, switch to
 * a scheduled state, or auto, which derives the state from the current time. Alarms fire
 * PendingIntents built by createIntent back into this service, so each successful scheduled switch
 * reloads the schedule and arms the next one. On M and above the sound is changed via
 * NotificationManager's interruption filter, and below that via AudioManager's ringer mode. Each
 * completed action stores the new mode in preferences and broadcasts it for ModeSwitchReceiver
 * subclasses; onCreate must fetch the system services before any intent is handled.
 */
package net.garvotec.android.apps.soundoff.service;

import app.schedule.ApplicationMode;
import app.schedule.InterruptionFilter;
import app.schedule.RingerMode;
import app.schedule.ScheduleStore;
import app.schedule.SoundState;
import app.schedule.WeekTimeline;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import app.logging.Timber;
import app.util.PreferenceDefaults;
import app.util.ScheduleUtils;

import java.util.Calendar;
import java.util.Date;

import net.garvotec.android.apps.soundoff.R;

/**
 * Service that toggles sound state and setups alarms.
 */

public class ToggleService extends IntentService {

    /**
     * Public, non-final static, set once by the static block: the notification policy permission
     * name on M and above, the literal "n/a" below.
     */
    public static String POLICY_PERMISSION;
    private AlarmManager alarmManager;
    /**
     * Assigned only on M and above, and read only in branches guarded by the same API check.
     */
    private NotificationManager notificationManager;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            POLICY_PERMISSION = "android.permission.ACCESS_NOTIFICATION_POLICY";
        } else {
            POLICY_PERMISSION = "n/a";
        }
    }

    /**
     * Default constructor.
     */
    public ToggleService() {
        super(ToggleService.class.getSimpleName());
    }

    // gets a pending intent
    private PendingIntent getPendingIntent(final SoundState soundState) {
        // Both states share the action, class and request code 0, and PendingIntent matching
        // ignores extras, so both resolve to one PendingIntent. FLAG_UPDATE_CURRENT replaces the
        // target extra, and AlarmManager.set with it replaces any earlier alarm.
        return PendingIntent.getService(ToggleService.this, 0,
                createIntent(ToggleService.this, soundState == SoundState.SOUND_ON ? ToggleAction.SCHEDULED_SOUND_ON :
                        ToggleAction.SCHEDULED_SOUND_OFF), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * AUTO and PAUSED get their own actions; both scheduled values share one action and carry
     * their enum name as an extra, which onHandleIntent reads back with valueOf.
     */
    public static Intent createIntent(final Context context, final ToggleAction toggleEngineState) {
        Intent intent = new Intent(context, ToggleService.class);
        switch (toggleEngineState) {

            case AUTO:
                intent.setAction("net.example.android.apps.soundoff.actions.SWITCH_TO_AUTO");
                break;
            case PAUSED:
                intent.setAction("net.example.android.apps.soundoff.actions.PAUSE");
                break;
            case SCHEDULED_SOUND_ON:
            case SCHEDULED_SOUND_OFF:
                intent.setAction("net.example.android.apps.soundoff.actions.SWITCH_TO_STATE");
                intent.putExtra("net.example.android.apps.soundoff.extra.TARGET_MODE", toggleEngineState.name());
                break;
            default:
                throw new AssertionError("Unexpected engine state: " + toggleEngineState);
        }
        return intent;
    }

    // cancel all alarms
    private void cancelAlarms() {
        Timber.d("Cancelling all alarms");
        // cancel existing
        alarmManager.cancel(getPendingIntent(SoundState.SOUND_ON));
        // Cancels by the same PendingIntent identity that updateAlarms sets.
        alarmManager.cancel(getPendingIntent(SoundState.SOUND_OFF));
    }

    private void broadcastMode(final ApplicationMode mode) {
        Timber.d("Broadcasting new mode %s", mode);
        // The mode is stored before the broadcast, so the preference holds it even when no
        // receiver is registered.
        PreferenceDefaults.setPreference(this, R.string.preferences_key_current_mode, mode.name());
        Intent intent = new Intent();
        intent.setAction("net.example.android.apps.soundoff.actions.MODE_SWITCHED");
        intent.putExtra("net.example.android.apps.soundoff.extra.MODE_SWITCHED", mode.name());
        sendBroadcast(intent);
    }

    // update alarms
    private void updateAlarms(final ScheduleStore scheduleStore) {

        // A null store or no upcoming change leaves modeChange null, and the else branch cancels
        // alarms.
        WeekTimeline.ModeChange modeChange = null;
        if (scheduleStore != null) {
            // now
            Calendar calendar = Calendar.getInstance();
            // The next change is found from the current day index and minute of day.
            modeChange = scheduleStore.nextModeChange(ScheduleStore.dayIndex(calendar), ScheduleStore.minuteOfDay(calendar));
        }
        if (modeChange != null) {
            SoundState status = modeChange.mode;
            PendingIntent pendingIntent = getPendingIntent(status);
            long modeChangeTimeInMillis = modeChange.timeMillis;
            Timber.i("updateAlarms: alarm for %s scheduled to %s.", status, new Date(modeChangeTimeInMillis));
            // RTC_WAKEUP fires at the wall-clock time even if the device is asleep.
            alarmManager.set(AlarmManager.RTC_WAKEUP, modeChangeTimeInMillis, pendingIntent);
        } else {
            cancelAlarms();
        }
    }

    // switch sound directly
    private boolean switchSound(final boolean on) {
        Timber.i("switchSound: %b", on);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Without policy access, a notification is posted whose tap opens the policy settings,
            // and false is returned. Callers then skip the broadcast and alarm (scheduled switch)
            // or report PAUSED (auto).
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                        ScheduleUtils.notificationPolicySettingsIntent(), 0);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setContentTitle(getString(R.string.notification_missing_permission_title))
                        .setContentText(getString(R.string.notification_missing_permission_text))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.notification_missing_permission_text)));
                builder.setSmallIcon(R.drawable.ic_error_black_24dp);
                builder.setContentIntent(pendingIntent);
                // Tapping the notification both opens the settings and dismisses it.
                builder.setAutoCancel(true);

                notificationManager.notify(R.id.request_permisson_notification, builder.build());

                // no permission
                return false;
            }

            InterruptionFilter interruptionFilter;
            // on means outside the silent period and off means inside; the stored preference
            // string must be an exact InterruptionFilter constant name.
            if (on) {
                interruptionFilter = InterruptionFilter.
                        valueOf(PreferenceDefaults.getPreference(this, R.string.preferences_key_sound_mode_when_outside_silent_period_m_plus));
            } else {
                interruptionFilter = InterruptionFilter.
                        valueOf(PreferenceDefaults.getPreference(this, R.string.preferences_key_sound_mode_when_inside_silent_period_m_plus));
            }
            notificationManager.setInterruptionFilter(interruptionFilter.value);
        } else {
            // Below M the ringer mode is set instead, using the pre-M keys with the same
            // inside/outside mapping.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            RingerMode ringerMode = null;
            if (on) {
                ringerMode = RingerMode.
                        valueOf(PreferenceDefaults.getPreference(this, R.string.preferences_key_sound_mode_when_outside_silent_period));
            } else {
                ringerMode = RingerMode.
                        valueOf(PreferenceDefaults.getPreference(this, R.string.preferences_key_sound_mode_when_inside_silent_period));
            }
            audioManager.setRingerMode(ringerMode.value);
        }

        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    @Override
    protected void onHandleIntent(final Intent workIntent) {

        String action = workIntent.getAction();
        Timber.i("Handling action: %s", action);
        switch (action) {
            case "net.example.android.apps.soundoff.actions.PAUSE": {
                // Pause changes no sound state; it cancels pending alarms and reports PAUSED.
                cancelAlarms();
                broadcastMode(ApplicationMode.PAUSED);
            }
            break;
            case "net.example.android.apps.soundoff.actions.SWITCH_TO_STATE": {
                ScheduleStore scheduleStore = null;
                // Reads the enum name that createIntent stored for the scheduled actions.
                ToggleAction target = ToggleAction.valueOf(workIntent.getStringExtra("net.example.android.apps.soundoff.extra.TARGET_MODE"));
                switch (target) {
                    case SCHEDULED_SOUND_ON:
                        // The alarm chain continues only on success: switch, report, reload the
                        // schedule, arm the next change. If the switch fails, nothing is broadcast
                        // and no new alarm is set.
                        if (switchSound(true)) {
                            broadcastMode(ApplicationMode.SOUND_ON);
                            scheduleStore = ScheduleStore.load(this);
                            updateAlarms(scheduleStore);
                        }
                        break;
                    case SCHEDULED_SOUND_OFF:
                        if (switchSound(false)) {
                            broadcastMode(ApplicationMode.SOUND_OFF);
                            scheduleStore = ScheduleStore.load(this);
                            updateAlarms(scheduleStore);
                        }
                        break;
                }
            }
            break;
            case "net.example.android.apps.soundoff.actions.SWITCH_TO_AUTO": {
                // try to find a schedule
                ApplicationMode mode;
                // The schedule may load as null; that case and an empty schedule fall through to
                // SOUND_ON.
                ScheduleStore scheduleStore = ScheduleStore.load(this);

                SoundState soundStatus = SoundState.SOUND_ON;
                // An empty or unreadable schedule means sound on, with no slot lookup.
                if (scheduleStore != null && !scheduleStore.schedules.isEmpty()) {
                    // there is a defined schedule, look up the current slot in it.
                    Calendar calendar = Calendar.getInstance();
                    int dayIndex = ScheduleStore.dayIndex(calendar);
                    int minuteOfDay = ScheduleStore.minuteOfDay(calendar);
                    WeekTimeline timeline = new WeekTimeline(scheduleStore.schedules);
                    // The slot index depends on the parity of the current week. A non-null slot
                    // at that index means sound off.
                    int slot = WeekTimeline.slotIndex(dayIndex, minuteOfDay, ScheduleUtils.isOddWeek());
                    // A filled slot marks a silent period, so the current moment gets sound off.
                    if (timeline.slots[slot] != null) {
                        soundStatus = SoundState.SOUND_OFF;
                    }
                }

                Timber.d("updateToCurrentMode: %s", soundStatus);
                // If switchSound fails (missing permission), the mode becomes PAUSED instead of
                // the computed state.
                switch (soundStatus) {
                    case SOUND_ON:
                        if (switchSound(true)) {
                            mode = ApplicationMode.SOUND_ON;
                        } else {
                            mode = ApplicationMode.PAUSED;
                            break;
                        }
                        break;
                    case SOUND_OFF:
                        if (switchSound(false)) {
                            mode = ApplicationMode.SOUND_OFF;
                        } else {
                            mode = ApplicationMode.PAUSED;
                            break;
                        }
                        break;
                    default:
                        throw new AssertionError("Unexpected sound status");
                }
                // PAUSED passes null so updateAlarms cancels alarms; otherwise the next scheduled
                // change is armed before the mode is broadcast.
                updateAlarms(mode == ApplicationMode.PAUSED ? null : scheduleStore);
                broadcastMode(mode);

            }

        }
    }

    /**
     * The requests createIntent can encode; the two scheduled values are also the targets that
     * alarms fire.
     */
    public enum ToggleAction {
        AUTO, PAUSED, SCHEDULED_SOUND_ON, SCHEDULED_SOUND_OFF
    }


}
