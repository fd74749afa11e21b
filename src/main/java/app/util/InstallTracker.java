package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper class that saves the time when the application was launched for the first time.
 */
public final class InstallTracker {
    private static final String FIRST_LAUNCH_TIME_KEY = "hjdsfhkhdsx";


    // adds time when the first time when application was launched into preferences
    @SuppressLint("CommitPrefEdits")
    public static long getFirstLaunchTime(Context context) {
        SharedPreferences preferences = getPreferences(context);

        // Zero or negative means nothing is stored yet. The first call stamps the current time,
        // and later calls return that stored value.
        long firstLaunchTime = preferences.getLong(FIRST_LAUNCH_TIME_KEY, 0);
        if (firstLaunchTime <= 0L) {
            firstLaunchTime = System.currentTimeMillis();
            saveFirstLaunchTime(preferences, firstLaunchTime);
        }

        return firstLaunchTime;
    }

    private static void saveFirstLaunchTime(SharedPreferences preferences, long firstLaunchTime) {
        preferences.edit().putLong(FIRST_LAUNCH_TIME_KEY, firstLaunchTime).apply();
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("FiSta", Context.MODE_PRIVATE);
    }

    /**
     * Fakes different first time launch by saving really high number into shared preferences
     * @see #getFirstLaunchTime(Context).
     * @return really high number
     */
    public static long resetFirstLaunchTime(Context context) {
        // Stays positive, so getFirstLaunchTime returns it rather than restamping. Adding
        // 5184000000 to it gives exactly Long.MAX_VALUE, so sums up to that amount do not
        // overflow.
        saveFirstLaunchTime(getPreferences(context), Long.MAX_VALUE - 5184000000L);
        return Long.MAX_VALUE - 5184000000L;
    }
}
