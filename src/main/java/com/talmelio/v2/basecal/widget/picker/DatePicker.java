/*
 * Wraps the platform DatePicker and an optional label in an AlertDialog built once from a
 * DatePickerBuilder. The constructor reads the context, range, start date, button labels and label
 * visibility. The two lambdas read builder.formatter and builder.listener each time they run, so
 * setter calls on the builder after build() still change the label text and who is told on
 * confirm.
 */
package com.talmelio.v2.basecal.widget.picker;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

/**
 * A dialog with the platform's date picker, within the builder's range, and above it a label of
 * the date being picked in the builder's format. The confirm button hands the date to the
 * listener.
 */
public class DatePicker {
    private final AlertDialog dialog;

    DatePicker(final DatePickerBuilder builder) {
        LinearLayout content = new LinearLayout(builder.context);
        content.setOrientation(LinearLayout.VERTICAL);
        final TextView label = new TextView(builder.context);
        label.setPadding(32, 32, 32, 0);
        final android.widget.DatePicker picker = new android.widget.DatePicker(builder.context);
        // A null bound leaves that side at the platform's default limit.
        if (builder.minDate != null) picker.setMinDate(builder.minDate.getTimeInMillis());
        if (builder.maxDate != null) picker.setMaxDate(builder.maxDate.getTimeInMillis());
        picker.init(builder.date.get(Calendar.YEAR), builder.date.get(Calendar.MONTH),
                builder.date.get(Calendar.DAY_OF_MONTH), (view, year, month, day) -> showLabel(builder, label, year, month, day));
        if (builder.showDateLabel) {
            // Fills the label once with the start date, because the change callback runs only on
            // later changes.
            showLabel(builder, label, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            content.addView(label);
        }
        content.addView(picker);
        dialog = new AlertDialog.Builder(builder.context)
                .setView(content)
                .setPositiveButton(builder.labels[0], (d, which) -> {
                    if (builder.listener != null) {
                        builder.listener.onDateSet(this, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                    }
                })
                .setNegativeButton(builder.labels[1], null)
                .create();
    }

    private static void showLabel(DatePickerBuilder builder, TextView label, int year, int month, int day) {
        if (builder.formatter == null) return;
        // Calendar.set changes only year, month and day, so the label's Calendar keeps the current
        // time of day; month stays zero-based, e.g. March is 2.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        label.setText(builder.formatter.format(calendar));
    }

    public void show() {
        dialog.show();
    }
}
