/*
 * Shows the preference screen from pref_defaults and keeps the summaries of user_id, data_url and
 * gps_frequency in line with their values. One shared static listener is attached to each of these
 * preferences. It is also called once at startup with the stored value, so each summary is filled
 * in before any edit. List preferences show the entry label rather than the stored value. Edits to
 * data_url are refused, and preference types other than list or text are refused too.
 */
package com.brariza.support.scanqr;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class activity_settings extends PreferenceActivity {

    /**
     * Returning true lets the new value be saved; returning false keeps the old one.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference instanceof ListPreference) {
                String stringValue = newValue.toString();
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list (since they have separate labels/values).
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue gives -1 when the value is not among the entry values, for
                // example the "" default used at startup, and the summary is then cleared.
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                if (prefIndex >= 0) {
                    preference.setSummary(listPreference.getEntries()[prefIndex]);
                } else {
                    preference.setSummary(null);
                }
            } else if (preference instanceof EditTextPreference) {
                String strKey = preference.getKey();
                EditTextPreference editPref = (EditTextPreference) preference;
                // This is the text before the change, so a refused data_url edit leaves the old
                // value showing.
                String strValue = editPref.getText();

                if(strKey.equals("user_id")) {
                    editPref.setSummary(newValue.toString());
                } else if(strKey.equals("data_url")) {
                    // Data server URL changes are rejected
                    editPref.setSummary(strValue);
                    return false;
                } else {
                    // Other Encountered Preference
                    editPref.setSummary(newValue.toString());
                }
            } else {
                // Other preference types are not handled
                return false;
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_defaults);
        bindPreferenceSummaryToValue(findPreference("user_id"));
        bindPreferenceSummaryToValue(findPreference("data_url"));
        bindPreferenceSummaryToValue(findPreference("gps_frequency"));
    }

    /**
     * The return value of the startup call is ignored, so data_url still gets its stored text as
     * its summary.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }

    private boolean chkUserId(String strValue) {

        return false;
    }
}
