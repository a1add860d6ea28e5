package com.talmelio.v2.basecal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.resources.ViewIds;
import app.settings.SettingsPrefs;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TermsActivityTest {

    @Test
    public void firstRunShowsTheTermsAndAcceptingReturnsOk() {
        ActivityController<TermsActivity> controller = Robolectric.buildActivity(TermsActivity.class).setup();
        TermsActivity terms = controller.get();
        View termsView = terms.findViewById(ViewIds.terms_view);
        assertEquals(View.VISIBLE, termsView.getVisibility());

        terms.findViewById(ViewIds.agree_button).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(SettingsPrefs.INSTANCE.isPrimaryFlagSet(terms));
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
    }

    @Test
    public void decliningFinishesCanceledAndAnAcceptedUserPassesStraightThrough() {
        TermsActivity declined = Robolectric.buildActivity(TermsActivity.class).setup().get();
        declined.findViewById(ViewIds.decline_button).performClick();
        assertTrue(declined.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(declined).getResultCode());

        SettingsPrefs.INSTANCE.setPrimaryFlag(declined, true);
        TermsActivity again = Robolectric.buildActivity(TermsActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }
}
