/*
 * Works out the span between two picked dates. onCreate reads the type, titles the toolbar, starts
 * both pickers on today and shows the first result. Any change on either picker calls showResult,
 * which rebuilds both dates and asks LanvomexFormatter for a difference (type 0) or a duration
 * (any other type).
 */
package com.talmelio.v2.basecal.activity;

import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Calendar;
import java.util.GregorianCalendar;

import app.hijri2.LanvomexFormatter;
import app.resources.AttrIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.widget.data.DateDifference;
import app.widget.data.Duration;

/**
 * The span between two dates: type 0 in years, months and days, type 1 in days, weeks, hours,
 * minutes and seconds (extra com.talmelio.calc.date.type).
 */
public class DateCalculatorActivity extends BaseCalActivity {
    public static final String EXTRA_TYPE = "com.talmelio.calc.date.type";

    private DatePicker fromPicker;
    private DatePicker toPicker;
    private TextView resultText;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(AttrIds.enter_anim, AttrIds.exit_anim);
        setTheme(getThemeColor());
        setContentView(LayoutIds.activityDateCalculator);
        // A missing extra gives 0. Any other value, not only 1, gives the duration form and its
        // title.
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(type == 0 ? ResourceIds.dateCalculatorType0Title : ResourceIds.dateCalculatorType1Title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromPicker = findViewById(ViewIds.fromDatePicker);
        toPicker = findViewById(ViewIds.toDatePicker);
        resultText = findViewById(ViewIds.resultText);
        Calendar today = Calendar.getInstance();
        // One listener serves both pickers. It ignores its arguments and reads both pickers again,
        // so the result always pairs their current values.
        DatePicker.OnDateChangedListener listener = (view, year, month, day) -> showResult();
        fromPicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), listener);
        toPicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), listener);
        // Both pickers start on today, so the first result is the span from today to today.
        showResult();
    }

    private void showResult() {
        // Each calendar is at midnight of its picked day in the device zone; the pickers'
        // zero-based months match GregorianCalendar's.
        Calendar from = new GregorianCalendar(fromPicker.getYear(), fromPicker.getMonth(), fromPicker.getDayOfMonth());
        Calendar to = new GregorianCalendar(toPicker.getYear(), toPicker.getMonth(), toPicker.getDayOfMonth());
        LanvomexFormatter formatter = LanvomexFormatter.getInstance();
        if (type == 0) {
            DateDifference difference = formatter.dateDifference(from, to);
            // The values fill dateDifferenceText's placeholders in the order years, months, days,
            // so the string must take them in that order.
            resultText.setText(getString(ResourceIds.dateDifferenceText, difference.getYears(),
                    difference.getMonths(), difference.getDays()));
        } else {
            Duration duration = formatter.durationBetween(from, to);
            // Six arguments in the order days, weeks, remaining days, hours, minutes, seconds;
            // durationText's placeholders must match that count and order.
            resultText.setText(getString(ResourceIds.durationText, duration.getDays(), duration.getWeeks(),
                    duration.getRemainingDays(), duration.getHours(), duration.getMinutes(), duration.getSeconds()));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onStartupComplete() {
    }

    @Override
    protected void onDataRefreshed() {
    }

    @Override
    public void onThemeSelected(int themeId) {
    }
}
