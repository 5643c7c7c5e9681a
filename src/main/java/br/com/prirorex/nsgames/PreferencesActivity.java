package br.com.prirorex.nsgames;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Preferences screen over the default SharedPreferences, with the keys that Preferencias reads.
 * Turning the notifications on or off starts or cancels the alarm.
 */
public class PreferencesActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        findPreference("showNotifications").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ((Boolean) newValue)
                    NotificationHelper.startAlarm(PreferencesActivity.this);
                else
                    NotificationHelper.cancelAlarm(PreferencesActivity.this);
                return true;
            }
        });
    }

}
