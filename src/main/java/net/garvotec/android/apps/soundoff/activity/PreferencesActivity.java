/*
 * Hosts PreferencesFragment as the whole content view, styled with the current theme's
 * preferencesStyle instead of its main style.
 */
package net.garvotec.android.apps.soundoff.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.util.ThemeUtils;

import net.garvotec.android.apps.soundoff.fragment.PreferencesFragment;

/**
 * The settings screen: it shows PreferencesFragment in the chosen theme's preferences style.
 */
public class PreferencesActivity extends BaseActivity {

    @Override
    protected final String getActivityName() {
        return "Preferences activity";
    }

    @Override
    protected int getThemeStyle(ThemeUtils.ColorTheme theme) {
        return theme.preferencesStyle;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores its fragment, and
        // replacing it again would build a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PreferencesFragment())
                    .commit();
        }
    }

    /**
     * Explicit intent, used by the main screen's settings button.
     */
    public static Intent createIntent(final Context context) {
        return new Intent(context, PreferencesActivity.class);
    }
}
