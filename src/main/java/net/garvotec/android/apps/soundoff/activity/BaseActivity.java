/*
 * Subclasses supply a name and may pick another style for the current theme. onCreate applies that
 * style, then builds the shared components.
 */
package net.garvotec.android.apps.soundoff.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.util.ThemeUtils;

import components.ActivityComponents;

/**
 * Every screen of the app: it takes the chosen colour theme before its content is set.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public ActivityComponents components;

    protected abstract String getActivityName();

    /**
     * The style of the given theme that this screen shows.
     */
    protected int getThemeStyle(ThemeUtils.ColorTheme theme) {
        return ThemeUtils.ColorTheme.getStyle(theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate and before any layout is inflated, or the views
        // would be built with the previous theme.
        setTheme(getThemeStyle(ThemeUtils.getCurrentTheme(this)));
        super.onCreate(savedInstanceState);
        components = new ActivityComponents(this);
    }
}
