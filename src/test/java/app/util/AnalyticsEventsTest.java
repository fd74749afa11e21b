/*
 * Runs AnalyticsEvents.logEvent through a live MainActivity and reads what the measurement library
 * logs under its tag. A valid event name must be logged, and invalid ones must turn into error
 * events.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;
import java.util.stream.Collectors;

import net.garvotec.android.apps.soundoff.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {

    private static List<String> measurementLogs() {
        // Any level other than INFO is shown as W, so the expected list only tells info apart from
        // the rest.
        return ShadowLog.getLogsForTag("AppMeasurement").stream()
                .map(log -> (log.type == Log.INFO ? "I " : "W ") + log.msg).collect(Collectors.toList());
    }

    @Test
    public void validNamesAreLoggedAndInvalidOnesBecomeErrorEvents() {
        // setup drives the activity through create, start and resume, which gives a live context
        // for analytics.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AnalyticsEvents.logEvent(activity, "plan_saved");
        // The space makes the name invalid; it reports code 2 with the name and its length, 10.
        AnalyticsEvents.logEvent(activity, "plan saved");
        String longName = "a_name_that_runs_past_the_forty_characters_allowed";
        // The 50-character name is over the 40-character limit; it reports code 3 with the first
        // 40 characters, an ellipsis and the full length.
        AnalyticsEvents.logEvent(activity, longName);
        // An empty name reports code 1 with length 0.
        AnalyticsEvents.logEvent(activity, "");
        assertEquals(List.of(
                "I Event: origin=app, name=plan_saved, params=Bundle[{}]",
                "W Error event: code=2, _ev=plan saved, length=10",
                "W Error event: code=3, _ev=" + longName.substring(0, 40) + "..., length=" + longName.length(),
                "W Error event: code=1, _ev=, length=0"), measurementLogs());
    }
}
