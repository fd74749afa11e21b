/*
 * Names the state a ModeChange switches to: SOUND_OFF when entering occupied timeline slots,
 * SOUND_ON when leaving them.
 */
package app.schedule;

public enum SoundState {
    SOUND_ON, SOUND_OFF
}
