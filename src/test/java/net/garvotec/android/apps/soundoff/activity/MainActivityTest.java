/*
 * Drives MainActivity through Robolectric as the launcher would, with notification policy access
 * granted before each test. Helpers start the screen and flush the main looper, read the label and
 * icon, click the mode button and return the service action it started, back-date the first launch
 * time, and find and answer the rate prompt. Tests cover the stored mode and navigation, logging,
 * the pause and resume cycle with the service's broadcast, the missing permission path, and the 60
 * day rate prompt with its three answers.
 */
package net.garvotec.android.apps.soundoff.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import app.logging.Timber;
import app.schedule.ApplicationMode;
import app.util.InstallTracker;
import app.util.PreferenceDefaults;

import net.garvotec.android.apps.soundoff.R;
import net.garvotec.android.apps.soundoff.service.ToggleService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as the launcher does. {@link #launcherStartsMainActivityShowingTheStoredMode} is
 * the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Milliseconds in a day; 60 of these make MainActivity's RATE_PROMPT_DELAY.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void grantPolicyAccess() {
        shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
    }

    private void start() {
        // Checks that the package's launch intent resolves to MainActivity before using it to
        // build the screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs posted work, such as showing the rate dialog, before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertShows(ApplicationMode mode) {
        assertEquals(activity.getString(mode.labelRes), ((TextView) activity.findViewById(R.id.mode_label)).getText());
        // The icon is compared by the resource id it was created from, because each load gives a
        // different drawable object.
        assertEquals(mode.iconRes, shadowOf(((ImageButton) activity.findViewById(R.id.mode_button)).getDrawable())
                .getCreatedFromResId());
    }

    private String clickModeButton() {
        activity.findViewById(R.id.mode_button).performClick();
        // The click's effect is read as the action of the next service the app started.
        return shadowOf(app).getNextStartedService().getAction();
    }

    private void installedDaysAgo(long days) {
        // The key is read from InstallTracker's static field, so the test writes the same entry
        // the app reads.
        String key = ReflectionHelpers.getStaticField(InstallTracker.class, "FIRST_LAUNCH_TIME_KEY");
        // commit rather than apply, so the value is stored before the activity reads it.
        InstallTracker.getPreferences(app).edit().putLong(key, System.currentTimeMillis() - days * DAY).commit();
    }

    private static AlertDialog ratePrompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts; a dismissed one reads as no prompt.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static void press(int button) {
        // Throws a NullPointerException when no prompt is showing, so each press also checks that
        // the prompt was there.
        ratePrompt().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ratePrompt());
    }

    @Test
    public void launcherStartsMainActivityShowingTheStoredMode() {
        // The stored mode name is read in onResume; after that, each of the two buttons starts its
        // own activity.
        PreferenceDefaults.setPreference(app, R.string.preferences_key_current_mode, ApplicationMode.SOUND_OFF.name());
        start();
        assertShows(ApplicationMode.SOUND_OFF);

        activity.findViewById(R.id.open_schedule).performClick();
        assertEquals(ScheduleConfigActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.open_settings).performClick();
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logLinesReachLogcat() {
        start();
        Timber.i("started %s", "up");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.INFO && "started up".equals(log.msg)));
    }

    @Test
    public void modeButtonPausesAndResumesAndFollowsTheService() {
        start();
        // With nothing stored the screen shows PAUSED, an inactive mode, so the click sends AUTO.
        assertShows(ApplicationMode.PAUSED);
        assertEquals(ToggleService.createIntent(app, ToggleService.ToggleAction.AUTO).getAction(), clickModeButton());

        // Running the service with AUTO makes the receiver show SOUND_ON once the looper idles;
        // that mode is active, so the next click sends PAUSED.
        Robolectric.buildIntentService(ToggleService.class,
                ToggleService.createIntent(app, ToggleService.ToggleAction.AUTO)).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(ApplicationMode.SOUND_ON);
        assertEquals(ToggleService.createIntent(app, ToggleService.ToggleAction.PAUSED).getAction(), clickModeButton());
    }

    @Test
    public void missingPermissionOpensTheAccessSettings() {
        start();
        // Access is revoked after start, so the service run is what reports MISSING_PERMISSION.
        shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(false);
        Robolectric.buildIntentService(ToggleService.class,
                ToggleService.createIntent(app, ToggleService.ToggleAction.PAUSED)).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(ApplicationMode.MISSING_PERMISSION);
        activity.findViewById(R.id.mode_button).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The click opens the settings and starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void ratePromptWaitsSixtyDays() {
        // 59 days is short of the 60 day span and 61 days is past it; each start builds a new
        // activity, which checks again.
        installedDaysAgo(59);
        start();
        assertNull(ratePrompt());
        installedDaysAgo(61);
        start();
        assertTrue(ratePrompt() != null);
    }

    @Test
    public void rateOpensTheStorePageAndStopsThePrompt() {
        installedDaysAgo(61);
        start();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
        // Rate stores Long.MAX_VALUE minus the 60 days, so first launch plus delay equals
        // Long.MAX_VALUE and never reaches the current time.
        assertEquals(Long.MAX_VALUE - 5184000000L, InstallTracker.getFirstLaunchTime(app));
    }

    @Test
    public void neverStopsThePromptAndLaterAsksAgain() {
        installedDaysAgo(61);
        start();
        // Neutral means later: the next start shows the prompt again, which the following press
        // needs. Negative means never: after it, no prompt comes.
        press(DialogInterface.BUTTON_NEUTRAL);
        start();
        press(DialogInterface.BUTTON_NEGATIVE);
        start();
        assertNull(ratePrompt());
    }
}
