/*
 * Stand-in for Play services measurement (not served here): only the members that the app calls.
 * Its runtime validates event names and writes events to Logcat.
 */
package com.google.android.gms.measurement;

import android.content.Context;

import measurement.MeasurementRuntime;

/**
 * getInstance makes a new instance each call; Play services shares one.
 */
public final class AppMeasurement {
    public final MeasurementRuntime runtime;

    private AppMeasurement(MeasurementRuntime runtime) {
        this.runtime = runtime;
    }

    public static AppMeasurement getInstance(Context context) {
        return new AppMeasurement(new MeasurementRuntime());
    }
}
