package net.garvotec.android.apps.soundoff.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

import app.util.PreferenceDefaults;

/**
 * Base preference fragment that defaults to XML resources while updating summaries
 * for Lists and SwitchPreferences. for which only Checked and Unchecked strings can be
 * specified in existing Android standard.
 */

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Hook run right after super.onCreate in onCreate(Bundle); by default it does nothing.
     */
    protected void onInitPreferences() {

    }

    // initialize preferences
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInitPreferences();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        final Preference preference = findPreference(key);
        if (preference instanceof ListPreference) {
            final ListPreference listPreference = (ListPreference) preference;
            final int i = listPreference.findIndexOfValue(PreferenceDefaults.getPreferenceValue(getContext(), key));
            // Only a non-negative result is used as an index into the entries; otherwise the summary is left
            // as it is.
            if (i >= 0) {
                listPreference.setSummary(listPreference.getEntries()[i]);
            }
        }
        if (preference instanceof SwitchPreferenceCompat) {
            final SwitchPreferenceCompat switchPreference = (SwitchPreferenceCompat) preference;
            Context context = getContext();
            // The default is unboxed to boolean, so a switch key without a Boolean default throws
            // here.
            switchPreference.setChecked(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(key,
                    (boolean) PreferenceDefaults.getDefaultValue(context, key)));
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means changes are only handled between those two
        // calls.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}
