/*
 * Maps each color theme to four style resource ids and a dark flag, and resolves the current theme
 * from the stored color theme preference. getCurrentTheme gets DARK when nothing is stored. Any
 * stored string that is not exactly a constant name makes valueOf throw IllegalArgumentException.
 */
package app.util;

import android.content.Context;

import net.garvotec.android.apps.soundoff.R;

public final class ThemeUtils {
    public enum ColorTheme {
        DARK(
                R.style.AppTheme, R.style.AppTheme_NoActionBar,
                R.style.AppTheme_PreferencesActivity, R.style.AppTheme_PreferencesActivity_Wallpaper, true
        ),
        LIGHT(R.style.AppTheme_Light, R.style.AppTheme_Light_NoActionBar,
                R.style.AppTheme_Light_PreferencesActivity, R.style.AppTheme_Light_PreferencesActivity_Wallpaper, false),
        COLOR1(R.style.AppTheme_Color1, R.style.AppTheme_Color1_NoActionBar,
                R.style.AppTheme_Color1_PreferencesActivity, R.style.AppTheme_Color1_PreferencesActivity_Wallpaper, false),
        COLOR2(R.style.AppTheme_Color2, R.style.AppTheme_Color2_NoActionBar,
                R.style.AppTheme_Color2_PreferencesActivity, R.style.AppTheme_Color2_PreferencesActivity_Wallpaper, false),
        COLOR3(R.style.AppTheme_Color3, R.style.AppTheme_Color3_NoActionBar,
                R.style.AppTheme_Color3_PreferencesActivity, R.style.AppTheme_Color3_PreferencesActivity_Wallpaper, false);

        /**
         * Read through the static getStyle, while the other ids are public fields.
         */
        private final int style;
        public final boolean isDark;
        /**
         * Unlike style and wallpaperStyle, this field and preferencesStyle are not final. Any
         * assignment changes the single shared enum constant for the whole process.
         */
        public int noActionBarStyle;
        public int preferencesStyle;
        public final int wallpaperStyle;

        ColorTheme(int style, int noActionBarStyle, int preferencesStyle, int wallpaperStyle, boolean isDark) {
            this.style = style;
            this.noActionBarStyle = noActionBarStyle;
            this.preferencesStyle = preferencesStyle;
            this.wallpaperStyle = wallpaperStyle;
            this.isDark = isDark;
        }

        /**
         * Takes the theme as an argument, so a null theme throws NullPointerException.
         */
        public static int getStyle(ColorTheme colorTheme) {
            return colorTheme.style;
        }
    }

    public static ColorTheme getCurrentTheme(Context context) {
        // if theme is not defined in settings it returns default value
        return ColorTheme.valueOf(
                PreferenceDefaults.getPreferenceValue(
                        context, context.getString(R.string.preferences_key_color_theme)));
    }
}
