/*
 * Shows the regional date of a picked day. onCreate starts the picker on today and shows today's
 * result at once, and every date change calls convert. convert asks WidgetDataHelper for that
 * day's data and writes the weekday and full date into resultText when its listener is called.
 */
package com.talmelio.v2.basecal.activity;

import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Calendar;
import java.util.GregorianCalendar;

import app.resources.AttrIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.widget.data.WidgetData;
import app.widget.data.WidgetDataHelper;
import app.widget.data.WidgetDataListener;

/**
 * The regional (Bengali) date of an English date the user picks.
 */
public class BDConverterActivity extends BaseCalActivity {
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(AttrIds.enter_anim, AttrIds.exit_anim);
        // setTheme must come before setContentView, or the inflated views keep the previous theme.
        setTheme(getThemeColor());
        setContentView(LayoutIds.activityBdConverter);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(ResourceIds.bdConverterTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        resultText = findViewById(ViewIds.resultText);
        DatePicker picker = findViewById(ViewIds.fromDatePicker);
        Calendar today = Calendar.getInstance();
        // The picker's month is zero-based, as GregorianCalendar's constructor expects, so it
        // passes through unchanged; the new calendar is at midnight of the picked day.
        picker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH),
                (view, year, month, day) -> convert(new GregorianCalendar(year, month, day)));
        // The listener fires only on a change, so today's result is shown here once at start.
        convert(today);
    }

    private void convert(Calendar date) {
        WidgetDataHelper.INSTANCE.buildPackage(this, date, new WidgetDataListener() {
            @Override
            public void onDataLoaded(WidgetData data) {
                // resultText is read inside the listener, so it must be found before the first
                // convert.
                resultText.setText(data.getLongWeekday() + ", " + data.formatFullDate(BDConverterActivity.this));
            }
        });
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
