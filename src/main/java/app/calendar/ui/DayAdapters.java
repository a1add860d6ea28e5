/*
 * Builds four wheel adapters of localized day numbers, for months of 28, 29, 30 and 31 days, and
 * hands out the one that fits a Calendar's month. The constructor creates them once and they are
 * shared. getAdapterFor returns the same instance each time and sets its selected index, so every
 * wheel using that instance sees the change.
 */
package app.calendar.ui;

import android.content.Context;

import app.ui.NumberLocalizer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DayAdapters {

    private ArrayWheelAdapter day28Adapter;
    private ArrayWheelAdapter day29Adapter;
    private ArrayWheelAdapter day30Adapter;
    private ArrayWheelAdapter day31Adapter;

    public DayAdapters(int dayBackgroundColor, Context ctx) {
        createAdapters(dayBackgroundColor, ctx);
    }

    private void createAdapters(int dayBackgroundColor, Context ctx) {

        List<String> dayList = new ArrayList<>();

        // One growing list of labels 1..31 is copied out at 28, 29, 30 and 31. toArray with an
        // empty array returns a new array each time, so each adapter keeps only the labels up to
        // its own count.
        String[] nDaysInMonth = {};
        for (int i = 1; i < 32; i++) {
            dayList.add(NumberLocalizer.toLocalizedDigits(i, ctx));
            if (i == 28) {
                day28Adapter = new ArrayWheelAdapter(ctx, dayList.toArray(nDaysInMonth), dayBackgroundColor);
            }
            if (i == 29) {
                day29Adapter = new ArrayWheelAdapter(ctx, dayList.toArray(nDaysInMonth), dayBackgroundColor);
            }
            if (i == 30) {
                day30Adapter = new ArrayWheelAdapter(ctx, dayList.toArray(nDaysInMonth), dayBackgroundColor);
            }
            if (i == 31) {
                day31Adapter = new ArrayWheelAdapter(ctx, dayList.toArray(nDaysInMonth), dayBackgroundColor);
            }
        }
    }
    public ArrayWheelAdapter getAdapterFor(Calendar cal) {
        ArrayWheelAdapter adapter;
        // getActualMaximum gives the length of cal's month, e.g. 29 for a leap-year February. Any
        // value other than 28, 29 or 30 takes the 31-day adapter.
        switch (cal.getActualMaximum(Calendar.DATE)) {
            case 28:
                adapter = getDay28Adapter();
                break;
            case 29:
                adapter = getDay29Adapter();
                break;
            case 30:
                adapter = getDay30Adapter();
                break;
            default:
                adapter = getDay31Adapter();
                break;
        }
        adapter.setSelectedIndex(cal.get(Calendar.DATE)-1);
        return adapter;
    }

    public ArrayWheelAdapter getDay28Adapter() {
        return day28Adapter;
    }

    public ArrayWheelAdapter getDay29Adapter() {
        return day29Adapter;
    }

    public ArrayWheelAdapter getDay30Adapter() {
        return day30Adapter;
    }

    public ArrayWheelAdapter getDay31Adapter() {
        return day31Adapter;
    }

}
