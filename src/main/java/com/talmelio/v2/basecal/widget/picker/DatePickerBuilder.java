/*
 * Holds the settings as a fluent builder: each setter stores one value and returns the builder,
 * and the DatePicker constructor reads the package-private fields directly. Unset values stay null
 * or false, except date, which starts at the moment the builder was made. context and labels must
 * be set before build().
 */
package com.talmelio.v2.basecal.widget.picker;

import android.content.Context;

import java.util.Calendar;

/**
 * Collects the settings of a date picker dialog; build() makes the dialog. Months are zero-based.
 */
public class DatePickerBuilder {
    Context context;
    PickerListeners.OnDatePickedListener listener;
    PickerListeners.DateLabelFormatter formatter;
    boolean showDateLabel;
    /** labels[0] the confirm button, labels[1] the cancel button. */
    String[] labels;
    final Calendar date = Calendar.getInstance();
    Calendar maxDate;
    Calendar minDate;

    public DatePickerBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public DatePickerBuilder setOnDatePickedListener(PickerListeners.OnDatePickedListener listener) {
        this.listener = listener;
        return this;
    }

    public DatePickerBuilder setDateFormatter(PickerListeners.DateLabelFormatter formatter) {
        this.formatter = formatter;
        return this;
    }

    public DatePickerBuilder setShowDateLabel(boolean showDateLabel) {
        this.showDateLabel = showDateLabel;
        return this;
    }

    public DatePickerBuilder setLabels(String[] labels) {
        this.labels = labels;
        return this;
    }

    public DatePickerBuilder setDate(int year, int month, int day) {
        date.set(year, month, day);
        return this;
    }

    public DatePickerBuilder setMaxDate(int year, int month, int day) {
        // Each call makes a fresh Calendar, so the bound keeps the time of day at which the setter
        // ran; setDate likewise replaces only the year, month and day of date.
        maxDate = Calendar.getInstance();
        maxDate.set(year, month, day);
        return this;
    }

    public DatePickerBuilder setMinDate(int year, int month, int day) {
        minDate = Calendar.getInstance();
        minDate.set(year, month, day);
        return this;
    }

    public DatePicker build() {
        // Each call makes a new dialog from the settings held at that moment.
        return new DatePicker(this);
    }
}
