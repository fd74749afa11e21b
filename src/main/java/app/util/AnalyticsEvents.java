/*
 * Sends a named custom event with an empty parameter bundle through the measurement runtime
 * reached from the activity's components, after loading the analytics limits config. Every name
 * except "_iap" is validated first, and a rejected name is reported as an error event carrying the
 * error code, the truncated name and the original length instead of being logged.
 */
package app.util;

import components.ActivityComponents;
import measurement.AnalyticsLimits;
import measurement.ParamSanitizer;
import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;

import net.garvotec.android.apps.soundoff.activity.BaseActivity;

/**
 * Helper class to log custom analytics events.
 */
public final class AnalyticsEvents {
    public static void logEvent(BaseActivity activity, String eventName) {
        ActivityComponents components = activity.components;
        Bundle bundle = new Bundle();
        AppMeasurement measurement = components.firebaseAnalytics.appMeasurement;
        // Loaded before validation because the truncation length used for a rejected name comes
        // from it.
        AnalyticsLimits.ensureConfigLoaded();
        // events other than in-app purchases are validated first; an invalid name logs an error event instead
        if (!"_iap".equals(eventName)) {
            int errorCode = measurement.runtime.getUtils().validateEventName(eventName);
            if (errorCode != 0) {
                String truncatedName = ParamSanitizer.truncate(eventName, AnalyticsLimits.getMaxEventNameLength(), true);
                int length = eventName.length();
                measurement.runtime.getUtils().logErrorEvent(errorCode, "_ev", truncatedName, length);
                return;
            }
        }
        measurement.runtime.getEventLogger().logEvent("app", eventName, bundle);
    }
}
