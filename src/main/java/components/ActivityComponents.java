/*
 * Holds the FirebaseAnalytics instance, obtained once per screen from its context and exposed as a
 * final field.
 */
package components;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The objects that a screen shares with the helpers it calls.
 */
public final class ActivityComponents {
    public final FirebaseAnalytics firebaseAnalytics;

    public ActivityComponents(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }
}
