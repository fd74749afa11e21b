/*
 * Runs once per process before any screen or service starts, and installs LogTree so every Timber
 * call reaches android.util.Log.
 */
package net.garvotec.android.apps.soundoff;

import android.app.Application;
import android.util.Log;

import app.logging.Timber;

/**
 * Plants the one logging tree when the app starts, so Timber's lines reach Logcat.
 */
public class ScheduleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new LogTree());
    }

    /**
     * Writes each line to android.util.Log at its priority.
     */
    static final class LogTree extends Timber.Tree {
        /**
         * Every line shares this tag, so filtering Logcat by it shows the whole app's output.
         */
        private static final String TAG = "SoundSchedule";

        @Override
        protected void log(int priority, String message, Throwable t) {
            Log.println(priority, TAG, message);
        }
    }
}
