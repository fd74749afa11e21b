/*
 * Turns mode-switch broadcasts, whose action and extra match those ToggleService.broadcastMode
 * sends, into ApplicationMode values for a subclass's onModeSwitched. Without the
 * notification-policy permission, MISSING_PERMISSION is reported instead of the broadcast mode.
 */
package net.garvotec.android.apps.soundoff.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.schedule.ApplicationMode;
import app.util.ScheduleUtils;

/**
 * Receiver suitable for registration with intent filter {@link #MODE_SWITCHED_FILTER}.
 */

public abstract class ModeSwitchReceiver extends BroadcastReceiver {

    /**
     * One shared filter instance; the static block adds its single action when the class loads.
     */
    public static final IntentFilter MODE_SWITCHED_FILTER = new IntentFilter();

    static {
        MODE_SWITCHED_FILTER.addAction("net.example.android.apps.soundoff.actions.MODE_SWITCHED");
    }

    public abstract void onModeSwitched(ApplicationMode applicationMode);

    // notifies abstract method about switched mode using supplied mode.
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String mode = intent.getStringExtra("net.example.android.apps.soundoff.extra.MODE_SWITCHED");

        // A broadcast without the mode extra throws AssertionError instead of passing a null mode.
        if (mode == null) {
            throw new AssertionError("net.example.android.apps.soundoff.extra.MODE_SWITCHED is missing or null");
        }
        // valueOf requires the extra to be an exact ApplicationMode constant name.
        onModeSwitched(ScheduleUtils.hasWriteNotificationDndPermission(context) ?
                ApplicationMode.valueOf(mode) : ApplicationMode.MISSING_PERMISSION);
    }
}
