/*
 * Hosts the settings screen. onCreate sets up the toolbar and adds SettingFragment, which loads
 * the preference XML and attaches two change listeners. Toggling "reminder" starts or stops
 * ReminderService at once. Choosing "custom" under "resources" opens the gallery picker; the
 * picked image's URI comes back through onActivityResult, which stores it under CUSTOM_IMAGE_PATH.
 * Both listeners return true, so the new value is saved whether or not an image is then picked.
 */
package com.eltetor.zhitian;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.eltetor.zhitian.service.ReminderService;
import com.eltetor.zhitian.util.PreferencesLoader;

/**
 * Settings on the default shared preferences, under the keys the other screens read: "auto_night",
 * "icons", "resources" (with the custom image's address in PreferencesLoader.CUSTOM_IMAGE_PATH),
 * "yiyan", "yiyan_list", and "reminder", which starts or stops ReminderService.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("设置");
        toolbar.setTitleTextColor(Color.WHITE);

        // On recreation the fragment manager restores the existing fragment itself, so adding
        // another here would stack a second copy over it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.setting_content, new SettingFragment())
                    .commit();
        }
    }

    public static class SettingFragment extends PreferenceFragment {

        /**
         * Request code that ties the gallery pick to its result in onActivityResult; results
         * carrying any other code are ignored there.
         */
        private static final int PICK_IMAGE = 520;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            findPreference("reminder").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Intent intent = new Intent(getActivity(), ReminderService.class);
                    // The "reminder" preference yields a Boolean. Calling startService on a
                    // service that is already running only delivers another start command; it
                    // doesn't create a second instance.
                    if ((Boolean) newValue) {
                        getActivity().startService(intent);
                    } else {
                        getActivity().stopService(intent);
                    }
                    return true;
                }
            });

            findPreference("resources").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Only the "custom" choice needs an image, so every other choice is stored
                    // without opening the picker.
                    if ("custom".equals(newValue)) {
                        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pick, PICK_IMAGE);
                    }
                    return true;
                }
            });
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // A cancelled pick, or a result with no data, leaves the stored path as it was;
            // otherwise the URI is kept in its string form.
            if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                PreferencesLoader.putData(getActivity(), PreferencesLoader.CUSTOM_IMAGE_PATH, data.getData().toString());
            }
        }
    }
}
