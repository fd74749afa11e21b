/*
 * Builds the main settings screen from XML, seeds a stored default for the first-day-of-week key
 * if none exists, and refreshes summaries through the base class's change handler. The sound
 * settings category holds two variants of each sound-mode setting, one for API level M and above
 * and one for below; CategoryRule objects decide which variant stays and which is removed from the
 * category. onInitPreferences is invoked by the base onCreate after super.onCreate.
 */
package net.garvotec.android.apps.soundoff.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceManager;

import net.garvotec.android.apps.soundoff.R;

import app.util.PreferenceDefaults;

/**
 * Main preferences fragment.
 */

public class PreferencesFragment extends BasePreferenceFragment {

    /**
     * Pairs a category with a yes/no test; the anonymous subclasses in onCreatePreferences test
     * the running API level.
     */
    private abstract static class CategoryRule {
        final PreferenceCategory category;

        public CategoryRule(PreferenceCategory category) {

            this.category = category;
        }

        /**
         * Is applicable.
         *
         * @return true when the preference stays in the category
         */
        public abstract boolean isApplicable();
    }

    // .. apply rule to preference.
    private void applyPreference(SharedPreferences preferences, String key, CategoryRule rule) {
        // Applicable keys go through the base summary refresh. The others are handed to the
        // category's removePreference instead and get no refresh.
        if (rule.isApplicable()) {
            // Kept preferences get their list summary or switch state refreshed from stored
            // values.
            super.onSharedPreferenceChanged(preferences, key);
        } else {
            rule.category.removePreference(findPreference(key));
        }
    }

    // initialize preferences.
    @Override
    protected final void onInitPreferences() {
        super.onInitPreferences();

        Context context = getContext();
        // String resource ids of keys that need a stored default; it currently holds one key.
        int preferencesToInit[] = new int[]{R.string.preferences_key_first_day_of_week};

        for (int i = 0; i < preferencesToInit.length; i++) {
            String key = context.getString(preferencesToInit[i]);
            // Only keys with no stored value are seeded, so a value the user already chose is
            // never overwritten.
            if (!PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).contains(key)) {
                Object defaultValue = PreferenceDefaults.getDefaultValue(context, key);
                // Float and Boolean defaults are written directly; String defaults go through
                // PreferenceDefaults.setPreference by resource id; any other type throws
                // AssertionError.
                if (defaultValue instanceof Float) {
                    PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().
                            putFloat(context.getString(preferencesToInit[i]), (Float) defaultValue).apply();
                } else if (defaultValue instanceof Boolean) {
                    PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().
                            putBoolean(context.getString(preferencesToInit[i]), (Boolean) defaultValue).apply();
                } else if (defaultValue instanceof String) {
                    PreferenceDefaults.setPreference(context, preferencesToInit[i], (String) defaultValue);
                } else {
                    throw new AssertionError("Unexpected default type: " + defaultValue.getClass());
                }
            }
        }
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // This must run after super.onCreate has set the preference manager, otherwise it throws.
        addPreferencesFromResource(R.xml.preferences);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());

        // Refreshes the summary once at creation, since the change listener is only registered
        // from onStart.
        onSharedPreferenceChanged(preferences, getString(R.string.preferences_key_first_day_of_week));


        // The category is looked up using a string resource as its preference key.
        PreferenceCategory soundSettings = (PreferenceCategory) findPreference(getString(R.string.activity_preferences_pref_category_sound_settings));

        // The two rules are complementary, so each sound-mode setting keeps exactly one variant.
        // For example, on API 23 (M) the _m_plus keys stay and the plain keys are removed; on API
        // 22 the reverse happens.
        CategoryRule forAndroidMAndAbove = new CategoryRule(soundSettings) {
            @Override
            public boolean isApplicable() {
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            }
        };

        CategoryRule forAndroidsBelowM = new CategoryRule(soundSettings) {
            @Override
            public boolean isApplicable() {
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
            }
        };

        // sound mode preferences
        applyPreference(preferences, getString(R.string.preferences_key_sound_mode_when_inside_silent_period), forAndroidsBelowM);
        // Each sound-mode setting appears as an inside/outside pair: the plain key takes the
        // below-M rule and the _m_plus key the M-and-above rule.
        applyPreference(preferences, getString(R.string.preferences_key_sound_mode_when_inside_silent_period_m_plus), forAndroidMAndAbove);
        applyPreference(preferences, getString(R.string.preferences_key_sound_mode_when_outside_silent_period), forAndroidsBelowM);
        applyPreference(preferences, getString(R.string.preferences_key_sound_mode_when_outside_silent_period_m_plus), forAndroidMAndAbove);

        // The color theme is not API-dependent, so it only gets a summary refresh.
        onSharedPreferenceChanged(preferences, getString(R.string.preferences_key_color_theme));
    }

}
