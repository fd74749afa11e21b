/*
 * Wraps the three AudioManager ringer constants in an enum exposing each platform int as value.
 */
package app.schedule;

import android.media.AudioManager;

public enum RingerMode {

    NORMAL(AudioManager.RINGER_MODE_NORMAL),
    VIBRATE(AudioManager.RINGER_MODE_VIBRATE),
    SILENT(AudioManager.RINGER_MODE_SILENT);

    public int value;

    RingerMode(int value) {
        this.value = value;
    }

}
