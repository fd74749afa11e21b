/*
 * Wraps the four NotificationManager interruption filter constants, available from API level 23,
 * in an enum whose value field carries the platform int.
 */
package app.schedule;

import android.annotation.TargetApi;
import android.app.NotificationManager;

@TargetApi(23)
public enum InterruptionFilter {
    INTERRUPTION_FILTER_ALL(NotificationManager.INTERRUPTION_FILTER_ALL),
    INTERRUPTION_FILTER_PRIORITY(NotificationManager.INTERRUPTION_FILTER_PRIORITY),
    INTERRUPTION_FILTER_ALARMS(NotificationManager.INTERRUPTION_FILTER_ALARMS),
    INTERRUPTION_FILTER_NONE(NotificationManager.INTERRUPTION_FILTER_NONE);

    public int value;

    InterruptionFilter(int value) {
        this.value = value;
    }
}
