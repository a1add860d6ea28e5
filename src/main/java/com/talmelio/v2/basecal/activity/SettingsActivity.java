/*
 * Hosts the settings screen with the saved theme and the app-wide night mode applied before any
 * content is added. onCreate sets night mode from the stored theme, calls applyTheme, replaces the
 * content view with SettingsFragment and sets a font-styled title. Back and Up both go through
 * returnToStarter, which starts StarterActivity as the only activity in its task. The fragment
 * picks its preference resource from a stored int, saves the app version to preferences and shows
 * it as a summary, and taps on that summary are counted to switch the development hints flag.
 */
package com.talmelio.v2.basecal.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;

import app.resources.AttrIds;
import app.resources.ResourceIds;
import app.resources.StyleIds;
import app.settings.SettingsPrefs;
import app.ui.ThemeColors;

import app.font.FontProvider;

public class SettingsActivity extends AppCompatActivity {
    /**
     * True when the stored theme is a dark one; set and read only in onCreate.
     */
    private boolean darkMode;

    /**
     * Looks up the saved theme id, falling back to the id ThemeColors gives for the themeNameKey
     * string, then applies the id themeDarkId returns for it.
     */
    private void applyTheme() {
        ThemeColors themeUtilInstance = ThemeColors.getInstance();
        String themeNameKey = getString(ResourceIds.themeNameKey);
        int defaultThemeId = themeUtilInstance.defaultThemeId(themeNameKey);
        SettingsPrefs themePrefs = SettingsPrefs.instance;
        int savedTheme = themePrefs.getThemeResId(this,
                "com.talmelio.cal.theme.current.03", defaultThemeId);
        int darkThemeId = themeUtilInstance.themeDarkId(this, savedTheme);
        setTheme(darkThemeId);
    }

    private void returnToStarter() {
        finish();
        Intent starterIntent = new Intent(this, StarterActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the current task, so StarterActivity becomes
        // its only activity and Back from there does not return here.
        int backStackFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        starterIntent.setFlags(backStackFlags);
        startActivity(starterIntent);
        overridePendingTransition(AttrIds.enter_anim, AttrIds.exit_anim);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so leaving settings always restarts StarterActivity
        // instead of popping back.
        returnToStarter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeColors themeUtilInstance = ThemeColors.getInstance();
        // setDefaultNightMode applies to the whole app, so a light theme switches it back off.
        darkMode = themeUtilInstance.isDarkTheme(this, "com.talmelio.cal.theme.current.03");
        if (darkMode) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        // Runs after night mode is set and before the fragment is added, so the preference views
        // inflate with the resolved theme.
        applyTheme();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        SettingsFragment settingsFragment = new SettingsFragment();
        // android.R.id.content is replaced, so this activity sets no layout of its own and the
        // fragment fills its content area.
        getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
        FontProvider fontUtil = FontProvider.getInstance();
        Typeface typeface = fontUtil.getTypeface(this);
        String titleText = getString(ResourceIds.titleText);
        CharSequence styledTitle = fontUtil.applyFont(titleText, typeface);
        actionBar.setTitle(styledTitle);
        overridePendingTransition(AttrIds.enter_anim, AttrIds.exit_anim);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            int prefResId;

            // Returns the secondary preference resource only when isDeveloperUnlocked finds the
            // stored int equal to 6.
            if (isDeveloperUnlocked()) {
                prefResId = StyleIds.styleIdSecondary;
            } else {
                prefResId = StyleIds.styleIdPrimary;
            }
            addPreferencesFromResource(prefResId);

            try {
                PackageManager pm = getActivity().getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
                String versionName = packageInfo.versionName;
                SettingsPrefs preferenceUtils = SettingsPrefs.instance;
                // The version name is stored before the preference is looked up, so the saved
                // value matches the installed package.
                preferenceUtils.saveStringNow(getActivity(),
                                           getString(ResourceIds.versionKey), versionName);

                Preference versionPreference = findPreference(getString(ResourceIds.versionKey));
                // The version preference may be missing from the chosen resource, and then no tap
                // handling is attached.
                if (versionPreference != null) {

                    if (preferenceUtils.isShowHintsEnabled(getActivity())){
                        versionPreference.setSummary(versionName + " - (Development)");
                    } else versionPreference.setSummary(versionName);

                    // Tapping the version toggles developer mode: on at 15 taps, off and reset at 30
                    versionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            SettingsPrefs preferenceUtils=SettingsPrefs.instance;
                            // Traced by the stored count: 0 to 14 only increment; 15 to 29 turn
                            // hints on and increment, with a toast when 15 is read (the 16th tap);
                            // 30 or more reset to 0 and turn hints off, with a toast when exactly
                            // 30 is read.
                            int clickCount = preferenceUtils.getIntPrefOrDefault(
                                    getActivity(), getString(ResourceIds.developerTapKey), 0);
                            if (clickCount < 15) {
                                preferenceUtils.saveInt(getActivity(),
                                                        getString(ResourceIds.developerTapKey), clickCount + 1);
                            } else if (clickCount >= 30) {
                                preferenceUtils.saveInt(getActivity(),
                                                        getString(ResourceIds.developerTapKey), 0);
                                preferenceUtils.setShowHints(getActivity(), false);
                                if (clickCount == 30){
                                    Toast.makeText(getActivity(), "Developer mode deactivated.", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                preferenceUtils.setShowHints(getActivity(), true);
                                preferenceUtils.saveInt(getActivity(),
                                                        getString(ResourceIds.developerTapKey), clickCount + 1);
                                if (clickCount == 15) {
                                    Toast.makeText(getActivity(), ResourceIds.developerEnabledMsg,
                                                   Toast.LENGTH_SHORT).show();
                                }
                            }

                            String summary;
                            if (preferenceUtils.isShowHintsEnabled(getActivity())) {
                                summary = versionName + " - development";
                            } else {
                                summary = versionName;
                            }

                            versionPreference.setSummary(summary);
                            // Returning false leaves the click unhandled, so the preference's
                            // default click handling still runs.
                            return false;
                        }
                    });
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        public boolean isDeveloperUnlocked() {
            SettingsPrefs preferenceUtils = SettingsPrefs.instance;
            // Returns true only when the int stored under this key is exactly 6.
            int prefValue = preferenceUtils.getIntPref(
                    getActivity(), "DnRqkxLK");
            boolean isDev = (prefValue == 6);
            return isDev;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        }
    }
}
