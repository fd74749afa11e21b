package net.garvotec.android.apps.soundoff.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.i_2;

import net.garvotec.android.apps.soundoff.R;

import app.util.PreferenceDefaults;

/**
 * Main preferences fragment.
 */

public class PreferencesFragment extends BasePreferenceFragment {

    /**
     * Pairs a category with a condition. A preference whose rule holds gets its summary refreshed;
     * otherwise it does not stay in the category.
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
    private void applyPreference(SharedPreferences preferences, String soundModeWhenInsideSilentPeriod, CategoryRule rule) {
        // Applicable keys go through the base summary refresh. The others are handed to the
        // category's c call instead and get no refresh.
        if (rule.isApplicable()) {
            super.onSharedPreferenceChanged(preferences, soundModeWhenInsideSilentPeriod);
        } else {
            rule.category.c(a(soundModeWhenInsideSilentPeriod));
        }
    }

    // initialize preferences.
    @Override
    protected final void onInitPreferences() {
        super.onInitPreferences();

        Context context = g();
        // Only keys listed here get a default written on first start. Add a key when its
        // preference would otherwise have no stored value.
        int preferencesToInit[] = new int[]{R.string.preferences_key_first_day_of_week};

        for (int i = 0; i < preferencesToInit.length; i++) {
            String key = context.getString(preferencesToInit[i]);
            // A value already stored is never overwritten, so a user's choice survives every
            // start.
            if (!i_2.a(context.getApplicationContext()).contains(key)) {
                // Defaults must be Float, Boolean or String. Any other type, an Integer for
                // example, ends in an AssertionError, and a null default throws
                // NullPointerException at getClass.
                Object defaultValue = PreferenceDefaults.getDefaultValue(context, key);
                if (defaultValue instanceof Float) {
                    Float f = (Float) defaultValue;
                    i_2.a(context.getApplicationContext()).edit().
                            putFloat(context.getString(preferencesToInit[i]), f).apply();
                } else if (defaultValue instanceof Boolean) {
                    Boolean b = (Boolean) defaultValue;
                    i_2.a(context.getApplicationContext()).edit().
                            putBoolean(context.getString(preferencesToInit[i]), b).apply();
                } else if (defaultValue instanceof String) {
                    // String defaults are written through PreferenceDefaults by resource id rather
                    // than through a direct put.
                    PreferenceDefaults.setPreference(context, preferencesToInit[i], (String) defaultValue);
                } else {
                    throw new AssertionError("Unexpected default type: " + defaultValue.getClass());
                }
            }
        }
    }

    @Override
    public final void b() {
        // This must run after super.onCreate has set this.a, otherwise it throws RuntimeException.
        if (this.a == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        } else {
            PreferenceScreen screen = this.a.a(d, R.xml.preferences, this.a.b);
            i_2 manager = this.a;
            boolean changed;
            // The screen is replaced only by a different one. The old one gets l() first, and
            // changed records the swap.
            if (screen != manager.b) {
                if (manager.b != null) {
                    manager.b.l();
                }
                manager.b = screen;
                changed = true;
            } else {
                changed = false;
            }
            // bind the new screen once the fragment is ready
            if (changed && screen != null) {
                b = true;
                // Message 1 is posted at most once: no duplicate while one is pending, and none
                // while c is false.
                if (c && !e.hasMessages(1)) {
                    e.obtainMessage(1).sendToTarget();
                }
            }
        }

        SharedPreferences preferences = i_2.a(g().getApplicationContext());

        // The handler is called directly so stored values show in summaries at once; no change
        // event fires for values that are already there.
        onSharedPreferenceChanged(preferences, a(R.string.preferences_key_first_day_of_week));


        PreferenceCategory soundSettings = (PreferenceCategory) a(a(R.string.activity_preferences_pref_category_sound_settings));

        // The two rules share the sound settings category and are exact complements, so of each
        // below-M and M-plus key pair exactly one stays.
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
        applyPreference(preferences, a(R.string.preferences_key_sound_mode_when_inside_silent_period), forAndroidsBelowM);
        applyPreference(preferences, a(R.string.preferences_key_sound_mode_when_inside_silent_period_m_plus), forAndroidMAndAbove);
        applyPreference(preferences, a(R.string.preferences_key_sound_mode_when_outside_silent_period), forAndroidsBelowM);
        applyPreference(preferences, a(R.string.preferences_key_sound_mode_when_outside_silent_period_m_plus), forAndroidMAndAbove);

        onSharedPreferenceChanged(preferences, a(R.string.preferences_key_color_theme));
    }

}
