/*
 * Checks the settings screen under Robolectric in US English. It covers which list preferences
 * appear and their default summaries, and whether a new choice updates its summary and can be read
 * back through PreferenceDefaults. It also checks that the default first day is written once
 * without overwriting a stored one, and that the chosen color theme applies to screens started
 * afterwards. Each test starts PreferencesActivity through start, which keeps the fragment so list
 * can look up preferences by their key strings.
 */
package net.garvotec.android.apps.soundoff.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceManager;

import app.util.PreferenceDefaults;

import net.garvotec.android.apps.soundoff.R;
import net.garvotec.android.apps.soundoff.activity.PreferencesActivity;
import net.garvotec.android.apps.soundoff.activity.ScheduleConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class PreferencesFragmentTest {
    /**
     * Set by start, so list always reads from the screen started last.
     */
    private PreferencesFragment fragment;

    private PreferencesActivity start() {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // The fragment is found in the activity's content container.
        fragment = (PreferencesFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        return activity;
    }

    private ListPreference list(int key) {
        return (ListPreference) fragment.findPreference(fragment.getString(key));
    }

    private static String stored(int key) {
        // Reads the raw stored string, which is null when nothing was written, so a value shown
        // only as a default isn't mistaken for a stored one.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(RuntimeEnvironment.getApplication().getString(key), null);
    }

    private static int themeOf(Activity activity) {
        // getThemeResId isn't public, so it is called by reflection to see which theme the
        // activity applied.
        return ReflectionHelpers.callInstanceMethod(activity, "getThemeResId");
    }

    @Test
    public void showsTheListsOfThisAndroidWithTheirChoices() {
        PreferencesActivity activity = start();
        assertEquals(R.style.AppTheme_PreferencesActivity, themeOf(activity));
        assertEquals("Alarms only", list(R.string.preferences_key_sound_mode_when_inside_silent_period_m_plus).getSummary());
        assertEquals("All notifications", list(R.string.preferences_key_sound_mode_when_outside_silent_period_m_plus).getSummary());
        // Only the m_plus sound-mode lists exist on this SDK level; the other two keys find no
        // preference.
        assertNull(list(R.string.preferences_key_sound_mode_when_inside_silent_period));
        assertNull(list(R.string.preferences_key_sound_mode_when_outside_silent_period));
        // Sunday is the expected first day under the en-US qualifier.
        assertEquals("Sunday", list(R.string.preferences_key_first_day_of_week).getSummary());
        assertEquals("Dark", list(R.string.preferences_key_color_theme).getSummary());
    }

    @Test
    public void aNewChoiceUpdatesItsSummaryAndReachesItsReader() {
        start();
        ListPreference inside = list(R.string.preferences_key_sound_mode_when_inside_silent_period_m_plus);
        // setValue stores the choice through the preference, so both the summary and
        // PreferenceDefaults see it with no further step.
        inside.setValue("INTERRUPTION_FILTER_NONE");
        assertEquals("Total silence", inside.getSummary());
        assertEquals("INTERRUPTION_FILTER_NONE", PreferenceDefaults.getPreference(
                RuntimeEnvironment.getApplication(), R.string.preferences_key_sound_mode_when_inside_silent_period_m_plus));
    }

    @Test
    public void theDefaultFirstDayIsWrittenOnceAndAStoredOneKept() {
        start();
        // The first start writes the default SUNDAY, and the second start must keep the MONDAY set
        // between them.
        assertEquals("SUNDAY", stored(R.string.preferences_key_first_day_of_week));
        PreferenceDefaults.setPreference(RuntimeEnvironment.getApplication(), R.string.preferences_key_first_day_of_week, "MONDAY");
        start();
        assertEquals("MONDAY", stored(R.string.preferences_key_first_day_of_week));
        assertEquals("Monday", list(R.string.preferences_key_first_day_of_week).getSummary());
    }

    @Test
    public void aChosenThemeIsTheThemeOfTheNextScreen() {
        start();
        // LIGHT switches both the settings screen and the schedule editor to their light themes
        // the next time each starts.
        list(R.string.preferences_key_color_theme).setValue("LIGHT");
        assertEquals("Light", list(R.string.preferences_key_color_theme).getSummary());
        assertEquals(R.style.AppTheme_Light_PreferencesActivity, themeOf(start()));
        assertEquals(R.style.AppTheme_Light,
                themeOf(Robolectric.buildActivity(ScheduleConfigActivity.class).setup().get()));
    }
}
