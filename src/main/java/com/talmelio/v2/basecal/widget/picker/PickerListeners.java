/*
 * Holds the two callback interfaces that DatePicker uses; the private constructor keeps it from
 * being instantiated.
 */
package com.talmelio.v2.basecal.widget.picker;

import java.util.Calendar;

/**
 * The callbacks of the date picker.
 */
public final class PickerListeners {

    private PickerListeners() {
    }

    /**
     * Told the date picked; month is zero-based as in Calendar.MONTH.
     */
    public interface OnDatePickedListener {
        /**
         * Called only from the confirm button, with the DatePicker whose dialog was shown.
         */
        void onDateSet(DatePicker picker, int year, int month, int day);
    }

    /**
     * Gives the text of the label that shows the date being picked.
     */
    public interface DateLabelFormatter {
        /**
         * Called on each change of the picked date, and once at build time when the label is
         * shown.
         */
        String format(Calendar calendar);
    }
}
