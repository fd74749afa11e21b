/*
 * Stand-in for the analytics service (Firebase / Play measurement is not served here): only the
 * members that the app calls. It hands every call on to the AppMeasurement stand-in.
 */
package com.google.firebase.analytics;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

/**
 * getInstance builds a new instance on every call, unlike Firebase, which returns one shared
 * instance.
 */
public final class FirebaseAnalytics {
    public final AppMeasurement appMeasurement;

    private FirebaseAnalytics(AppMeasurement appMeasurement) {
        this.appMeasurement = appMeasurement;
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics(AppMeasurement.getInstance(context));
    }
}
