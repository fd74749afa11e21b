package net.garvotec.android.apps.soundoff.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Automatically starts after the boot completed. Starts the {@link ToggleService} service in AUTO
 * mode so that correct mode can be computed on the service.
 */
public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // AUTO rather than a fixed state, so the service computes the current mode and re-arms
        // alarms after reboot.
        context.startService(ToggleService.createIntent(context,
                ToggleService.ToggleAction.AUTO));
    }
}
