/*
 * Reads and writes string preferences in the app's default shared preferences, keyed by string
 * resources. getPreferenceValue passes getDefaultValue's result as the fallback, and Java
 * evaluates that argument before the lookup. So every key read through it needs a case in
 * getDefaultValue; otherwise the read throws AssertionError even when a value is already stored.
 */
package app.util;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;

import app.schedule.ApplicationMode;
import app.schedule.InterruptionFilter;
import app.schedule.RingerMode;

import java.util.Locale;

import net.garvotec.android.apps.soundoff.R;

/**
 * Utility class responsible for giving default values for shared preferences.
 */
public final class PreferenceDefaults {
    /**
     * Compares prefKey against each key resource in turn. Every branch returns a String, which
     * getPreferenceValue relies on when it casts the result.
     */
    public static Object getDefaultValue(Context context, String prefKey) {
        if (prefKey.equals(context.getString(R.string.preferences_key_first_day_of_week))) {
            // return first day of week based on locale
            String country = Locale.getDefault().getCountry();
            // For example, a default locale country of US gives SUNDAY, while DE gives MONDAY.
            return (country.equals("US") || country.equals("CA") || country.equals("JP")) ? "SUNDAY" : "MONDAY";
        } else if (prefKey.equals(context.getString(R.string.preferences_key_current_mode))) {
            return ApplicationMode.PAUSED.name();
        } else if (prefKey.equals(context.getString(R.string.preferences_key_sound_mode_when_inside_silent_period_m_plus))) {
            return InterruptionFilter.INTERRUPTION_FILTER_ALARMS.name();
        } else if (prefKey.equals(context.getString(R.string.preferences_key_sound_mode_when_outside_silent_period_m_plus))) {
            return InterruptionFilter.INTERRUPTION_FILTER_ALL.name();
        } else if (prefKey.equals(context.getString(R.string.preferences_key_sound_mode_when_inside_silent_period))) {
            return RingerMode.SILENT.name();
        } else if (prefKey.equals(context.getString(R.string.preferences_key_sound_mode_when_outside_silent_period))) {
            return RingerMode.NORMAL.name();
        } else if (prefKey.equals(context.getString(R.string.preferences_key_color_theme))) {
            return ThemeUtils.ColorTheme.DARK.name();
        } else {
            throw new AssertionError("Defaults for " + prefKey + " are not defined yet.");
        }
    }

    /**
     * Resolves the resource id to its key string, then reads it with getDefaultValue as the
     * fallback.
     */
    public static String getPreference(Context context, int resourceId) {
        return getPreferenceValue(context, context.getString(resourceId));
    }

    /**
     * apply queues the write and returns without waiting for it to reach disk.
     */
    public static void setPreference(Context context, int resourceId, String value) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .edit()
                .putString(context.getString(resourceId), value)
                .apply();
    }

    public static String getPreferenceValue(Context context, String key) {
        return PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext())
                .getString(
                        key,
                        (String) getDefaultValue(context, key)
                );
    }
}
