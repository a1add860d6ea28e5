/*
 * Robolectric checks of two date tools, both reading the resultText view after their pickers
 * change. The converter turns a picked Gregorian day into the regional calendar's date text. The
 * calculator gives either a year-month-day difference or a duration in several units, chosen by
 * EXTRA_TYPE.
 */
package com.talmelio.v2.basecal.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.resources.ViewIds;

/** The utility grid's date converter and date calculators, opened as FeatureLauncher opens them. */
@RunWith(RobolectricTestRunner.class)
public class DateToolsTest {

    private static String result(android.app.Activity activity) {
        return ((TextView) activity.findViewById(ViewIds.resultText)).getText().toString();
    }

    @Test
    public void converterShowsTheRegionalDateOfThePickedDay() throws Exception {
        // DatePicker months are zero-based, so month 3 picks 14 April 2025.
        BDConverterActivity converter = Robolectric.buildActivity(BDConverterActivity.class).setup().get();
        ((DatePicker) converter.findViewById(ViewIds.fromDatePicker)).updateDate(2025, 3, 14);
        // The converter's result arrives asynchronously. Polling the looper for up to five seconds
        // waits for the regional year to appear before the whole text is compared.
        long end = System.currentTimeMillis() + 5000;
        while (!result(converter).contains("১৪৩২") && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("সোমবার, বৈশাখ ০১ তারিখ ১৪৩২", result(converter));
    }

    @Test
    public void calculatorGivesTheDifferenceOrTheDurationByType() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DateCalculatorActivity.class);
        // Type 0: from 20 January to 5 March 2024 is 1 month (to 20 February) plus 14 days,
        // because February 2024 has 29 days.
        DateCalculatorActivity difference = Robolectric.buildActivity(DateCalculatorActivity.class,
                intent.putExtra(DateCalculatorActivity.EXTRA_TYPE, 0)).setup().get();
        ((DatePicker) difference.findViewById(ViewIds.fromDatePicker)).updateDate(2024, 0, 20);
        ((DatePicker) difference.findViewById(ViewIds.toDatePicker)).updateDate(2024, 2, 5);
        assertEquals("0 বছর 1 মাস 14 দিন", result(difference));

        // Type 1: from 25 December 2024 to 4 January 2025 is 10 days, which is 1 week 3 days, 240
        // hours, 14400 minutes and 864000 seconds. Copying the intent leaves the first one's extra
        // untouched.
        DateCalculatorActivity duration = Robolectric.buildActivity(DateCalculatorActivity.class,
                new Intent(intent).putExtra(DateCalculatorActivity.EXTRA_TYPE, 1)).setup().get();
        ((DatePicker) duration.findViewById(ViewIds.fromDatePicker)).updateDate(2024, 11, 25);
        ((DatePicker) duration.findViewById(ViewIds.toDatePicker)).updateDate(2025, 0, 4);
        assertEquals("10 দিন\n1 সপ্তাহ 3 দিন\n240 ঘণ্টা\n14400 মিনিট\n864000 সেকেন্ড", result(duration));
    }
}
