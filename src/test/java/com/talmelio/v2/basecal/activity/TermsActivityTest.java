/*
 * Checks that the terms screen skips itself for a user who has already accepted. With the primary
 * flag set on the application, the activity finishes during setup and returns RESULT_OK to its
 * caller.
 */
package com.talmelio.v2.basecal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.SettingsPrefs;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TermsActivityTest {

    @Test
    public void anAcceptedUserPassesStraightThrough() {
        SettingsPrefs.INSTANCE.setPrimaryFlag(RuntimeEnvironment.getApplication(), true);
        TermsActivity again = Robolectric.buildActivity(TermsActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }
}
