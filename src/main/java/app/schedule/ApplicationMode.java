/*
 * Lists the app's overall states, each tying an icon drawable and a label string to a flag that is
 * true for every mode except PAUSED. PAUSED is the only mode that shows the play icon.
 */
package app.schedule;

import net.garvotec.android.apps.soundoff.R;

public enum ApplicationMode {

    PAUSED(R.drawable.ic_play_arrow_black_24dp, R.string.application_mode_paused, false),
    SOUND_ON(R.drawable.ic_pause_black_24dp, R.string.application_mode_sound_on, true),
    SOUND_OFF(R.drawable.ic_pause_black_24dp, R.string.application_mode_sound_off, true),
    MISSING_PERMISSION(R.drawable.ic_security_black_24dp, R.string.application_mode_missing_permission, true);

    public final int iconRes;
    public int labelRes;
    public boolean active;

    ApplicationMode(int iconRes, int labelRes, boolean active) {
        this.iconRes = iconRes;
        this.labelRes = labelRes;
        this.active = active;
    }

}
