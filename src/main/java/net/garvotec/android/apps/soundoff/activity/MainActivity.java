/*
 * Shows the current ApplicationMode, read from the stored preference on resume and then taken from
 * ModeSwitchReceiver broadcasts while the screen is visible. The mode button opens the
 * notification policy settings when permission is missing; otherwise it sends ToggleService the
 * PAUSED or AUTO action, depending on whether the mode is active. The rate prompt depends on
 * InstallTracker's first launch time, which the rate and never answers reset.
 */
package net.garvotec.android.apps.soundoff.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.schedule.ApplicationMode;
import app.util.InstallTracker;
import app.util.PreferenceDefaults;
import app.util.ScheduleUtils;

import net.garvotec.android.apps.soundoff.R;
import net.garvotec.android.apps.soundoff.fragment.RateDialogFragment;
import net.garvotec.android.apps.soundoff.service.ModeSwitchReceiver;
import net.garvotec.android.apps.soundoff.service.ToggleService;

/**
 * The launcher screen: shows and switches the mode, opens the weekly plan and the settings, and
 * asks for a rating once the app has been installed for 60 days.
 */
public class MainActivity extends BaseActivity implements RateDialogFragment.RateDialogListener {

    /**
     * 60 days in milliseconds, the span that InstallTracker is built around.
     */
    private static final long RATE_PROMPT_DELAY = 5184000000L;

    private TextView modeLabel;
    private ImageButton modeButton;
    /**
     * Last shown mode. The click handler reads it, and onResume sets it before the user can click.
     */
    private ApplicationMode mode;

    /**
     * Receives the service's mode changes while this screen is in the foreground: onResume
     * registers it and onPause removes it.
     */
    private final ModeSwitchReceiver modeSwitchReceiver = new ModeSwitchReceiver() {
        @Override
        public void onModeSwitched(final ApplicationMode applicationMode) {
            showMode(applicationMode);
        }
    };

    @Override
    protected final String getActivityName() {
        return "Main activity";
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        modeLabel = findViewById(R.id.mode_label);
        modeButton = findViewById(R.id.mode_button);
        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // An active mode sends PAUSED and an inactive one sends AUTO; MISSING_PERMISSION
                // starts no service at all.
                if (mode == ApplicationMode.MISSING_PERMISSION) {
                    startActivity(ScheduleUtils.notificationPolicySettingsIntent());
                } else {
                    startService(ToggleService.createIntent(MainActivity.this, mode.active
                            ? ToggleService.ToggleAction.PAUSED : ToggleService.ToggleAction.AUTO));
                }
            }
        });
        findViewById(R.id.open_schedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startActivity(ScheduleConfigActivity.createIntent(MainActivity.this));
            }
        });
        findViewById(R.id.open_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startActivity(PreferencesActivity.createIntent(MainActivity.this));
            }
        });
        // Checked on every create. E.g. a first launch 61 days ago is past the 60 day span and
        // shows the prompt, while 59 days ago does not.
        if (InstallTracker.getFirstLaunchTime(this) + RATE_PROMPT_DELAY <= System.currentTimeMillis()) {
            RateDialogFragment.show(getSupportFragmentManager());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The mode may have changed while the screen was away; the receiver follows it from here.
        showMode(ApplicationMode.valueOf(
                PreferenceDefaults.getPreference(this, R.string.preferences_key_current_mode)));
        // Pairs with the unregister in onPause; unregistering a receiver that was never registered
        // throws, so the two calls must stay matched.
        registerReceiver(modeSwitchReceiver, ModeSwitchReceiver.MODE_SWITCHED_FILTER);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(modeSwitchReceiver);
        super.onPause();
    }

    /**
     * Label, icon and content description all come from the mode. The description copies the label
     * so accessibility services read out the mode name.
     */
    private void showMode(final ApplicationMode applicationMode) {
        mode = applicationMode;
        modeLabel.setText(mode.labelRes);
        modeButton.setImageResource(mode.iconRes);
        modeButton.setContentDescription(modeLabel.getText());
    }

    @Override
    public void onRateClicked() {
        // After this reset the tests read Long.MAX_VALUE minus RATE_PROMPT_DELAY, so the sum in
        // onCreate equals Long.MAX_VALUE and the prompt no longer shows.
        InstallTracker.resetFirstLaunchTime(this);
        // Opens the app's store page through a market scheme URI built from the package name.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    /**
     * Same reset as rating, without leaving the app.
     */
    @Override
    public void onNeverClicked() {
        InstallTracker.resetFirstLaunchTime(this);
    }

    @Override
    public void onLaterClicked() {
        // The first launch time stays, so the next start asks again.
    }
}
