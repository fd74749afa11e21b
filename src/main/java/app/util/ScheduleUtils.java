/*
 * Small static helpers for the plan: where its file lives, the week's parity, the first weekday
 * preference, day lookup, minute arithmetic, and the notification policy access check needed
 * before the ringer is changed.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.util.Calendar;

import net.garvotec.android.apps.soundoff.R;

/**
 * Helpers shared by the weekly plan screen, its calendar and the service.
 */
public final class ScheduleUtils {

    /**
     * The plan file that the weekly plan screen writes and the service reads.
     */
    public static File getScheduleFile(Context context) {
        return new File(context.getFilesDir(), "schedule.json");
    }

    /**
     * Odd by the calendar's week of year, as WeekTimeline counts it.
     */
    public static boolean isOddWeek() {
        // WEEK_OF_YEAR follows the default Calendar's locale rules; week 3 counts as odd and week
        // 4 as even.
        return Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) % 2 == 1;
    }

    public static boolean isMondayFirst(Context context) {
        // Only the exact stored string MONDAY gives true; any other value, or none, gives false.
        return "MONDAY".equals(PreferenceDefaults.getPreference(context, R.string.preferences_key_first_day_of_week));
    }

    /**
     * Linear scan; an empty array gives false.
     */
    public static boolean containsDay(int day, int[] days) {
        for (int d : days) {
            if (d == day) {
                return true;
            }
        }
        return false;
    }

    /**
     * Minutes since midnight; e.g. 8 h 30 gives 510.
     */
    public static int toMinutes(int hours, int minutes) {
        return hours * 60 + minutes;
    }

    /**
     * Before M the ringer mode needs no special access.
     */
    public static boolean hasWriteNotificationDndPermission(Context context) {
        // From M on, the user must grant notification policy access in the system settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .isNotificationPolicyAccessGranted();
    }

    /**
     * NEW_TASK, as the service's notification starts it outside any activity.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static Intent notificationPolicySettingsIntent() {
        return new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
