package net.garvotec.android.apps.soundoff.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.preference.i_2;

import com.takisoft.fix.support.v7.preference.b_2;

import app.util.PreferenceDefaults;

/**
 * Base preference fragment that defaults to XML resources while updating summaries
 * for Lists and SwitchPreferences. for which only Checked and Unchecked strings can be
 * specified in existing Android standard.
 */

public abstract class BasePreferenceFragment extends b_2 implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Hook run right after super.a in a(Bundle); by default it does nothing.
     */
    protected void onInitPreferences() {

    }

    // initialize preferences
    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        onInitPreferences();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        final Preference preference = a((CharSequence) key);
        if (preference instanceof ListPreference) {
            final ListPreference listPreference = (ListPreference) preference;
            final int i = listPreference.b(PreferenceDefaults.getPreferenceValue(g(), key));
            // Only a non-negative result is used as an index into g; otherwise the summary is left
            // as it is.
            if (i >= 0) {
                listPreference.a(listPreference.g[i]);
            }
        }
        if (preference instanceof SwitchPreferenceCompat) {
            final SwitchPreferenceCompat switchPreference = (SwitchPreferenceCompat) preference;
            Context context = g();
            // The default is unboxed to boolean, so a switch key without a Boolean default throws
            // here.
            switchPreference.e(i_2.a(context.getApplicationContext()).getBoolean(key,
                    (boolean) PreferenceDefaults.getDefaultValue(context, key)));
        }
    }

    @Override
    public final void p() {
        super.p();
        // Registering in p and unregistering in q means changes are only handled between those two
        // calls.
        a.b.i().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void q() {
        super.q();
        a.b.i().unregisterOnSharedPreferenceChangeListener(this);
    }
}
