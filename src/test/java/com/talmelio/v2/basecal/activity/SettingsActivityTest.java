/*
 * Drives the settings screen through Robolectric and checks what its preferences write to
 * SettingsPrefs and what the screen does on back. Each test builds a fresh activity with open(),
 * reaches a preference through find(), clicks it, and reads the stored result back from the shared
 * SettingsPrefs.INSTANCE with the activity as context. The subscriber test relies on the
 * preference list being built when the activity is created, so it opens a new activity after
 * saving the value that unlocks the option.
 */
package com.talmelio.v2.basecal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.settings.SettingsPrefs;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final SettingsPrefs prefs = SettingsPrefs.INSTANCE;

    /** CalendarActivity opens the screen with a plain intent. */
    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * The fragment is looked up in the platform fragment manager under android.R.id.content.
     * findPreference returns null when the screen did not add that key, and the subscriber test
     * depends on that.
     */
    private Preference find(SettingsActivity settings, String key) {
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)
                settings.getFragmentManager().findFragmentById(android.R.id.content);
        return fragment.findPreference(key);
    }

    @Test
    public void theDateSizeChosenIsTheOneTheMonthPagesRead() {
        SettingsActivity settings = open();
        // Clicking the preference shows a list dialog; tapping row 0 of the latest dialog stores
        // index 0.
        find(settings, "pref_ayanamsa").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(0);
        // CalendarAdapter draws the cells large (style 1.17) for index 0.
        assertEquals(0, prefs.getAyanamsaIndex(settings));
    }

    @Test
    public void fifteenVersionTapsTurnHintsOnAndThirtyTurnThemOff() {
        SettingsActivity settings = open();
        Preference version = find(settings, "pref_version");
        // Fifteen taps change nothing. The sixteenth turns hints on, shows a toast and marks the
        // version summary as development.
        for (int i = 0; i < 15; i++) version.performClick();
        assertFalse(prefs.isShowHintsEnabled(settings));
        version.performClick();
        assertTrue(prefs.isShowHintsEnabled(settings));
        assertEquals("Developer mode activated.", ShadowToast.getTextOfLatestToast());
        assertEquals("1.0 - development", version.getSummary().toString());
        // Fifteen more taps, 31 in all, turn hints off again and reset the stored tap counter to
        // 0.
        for (int i = 16; i < 31; i++) version.performClick();
        assertFalse(prefs.isShowHintsEnabled(settings));
        assertEquals("Developer mode deactivated.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getIntPref(settings, "pref_developer_taps"));
    }

    @Test
    public void onlyAPaidUserGetsTheSubscriberOptions() {
        // Without the saved value the option is absent. After 6 is saved under that key, a newly
        // opened screen adds the option as a checkbox.
        assertNull(find(open(), "pref_compact_view"));
        prefs.saveInt(open(), "DnRqkxLK", 6);
        assertTrue(find(open(), "pref_compact_view") instanceof CheckBoxPreference);
    }

    @Test
    public void backRestartsTheAppInANewTaskAndALightThemeTurnsNightModeOff() {
        // The default theme is light: night mode is set off, whatever a dark visit left.
        SettingsActivity settings = open();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        // Back finishes the screen and starts StarterActivity. Masking the flags checks that all
        // three are set while ignoring any others.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(StarterActivity.class.getName(), next.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        assertEquals(flags, next.getFlags() & flags);
    }
}
