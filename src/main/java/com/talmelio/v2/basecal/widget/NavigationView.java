/*
 * Holds state for a month and year picker pair in two modes, primary and secondary. Each mode has
 * its own month-name array resource, year-label array and current selection. Callers fill these
 * through the setters, call bindPickers once the children exist, then call refreshPickers to load
 * the active mode into the pickers. Selections are picker positions; the year picker shows
 * yearLabels[value].
 */
package com.talmelio.v2.basecal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import app.resources.ViewIds;

public class NavigationView extends LinearLayout {

	private NumberPicker monthPicker;
	private NumberPicker yearPicker;
	private int primaryMonthRes;
	private int secondaryMonthRes;
	private int currentPrimaryMonth;
	private int currentPrimaryYear;
	private int currentSecondaryMonth;
	private int currentSecondaryYear;
	private boolean regionalEnglishNav;
	private String[] primaryYears;
	private String[] secondaryYears;
	/**
	 * Set only by bindPickers; supplying pickers through the setters leaves it false, so
	 * refreshPickers stays a no-op.
	 */
	private boolean pickersBound;

	public NavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindPickers() {
		monthPicker = findViewById(ViewIds.monthPicker);
		yearPicker = findViewById(ViewIds.yearPicker);
		pickersBound = true;
	}

	public boolean isRegionalEnglishNav() {
		return regionalEnglishNav;
	}

	/**
	 * Does nothing before bindPickers; the regional flag chooses the secondary data, otherwise the
	 * primary data is used.
	 */
	public void refreshPickers() {
		if (!pickersBound) return;

		if (isRegionalEnglishNav()) {
			monthPicker.setDisplayedValues(getResources().getStringArray(secondaryMonthRes));
			// Labels are cleared before the range changes so the old array never has to cover a
			// new range. The max is set to the new array's last index before the labels go in,
			// since NumberPicker requires labels no shorter than the range.
			yearPicker.setDisplayedValues(null);
			yearPicker.setMaxValue(secondaryYears.length - 1);
			yearPicker.setDisplayedValues(secondaryYears);
			// The year is set before the month; both values are picker positions, not calendar
			// numbers.
			yearPicker.setValue(currentSecondaryYear);
			monthPicker.setValue(currentSecondaryMonth);
		} else {
			monthPicker.setDisplayedValues(getResources().getStringArray(primaryMonthRes));
			yearPicker.setDisplayedValues(null);
			yearPicker.setMaxValue(primaryYears.length - 1);
			yearPicker.setDisplayedValues(primaryYears);
			yearPicker.setValue(currentPrimaryYear);
			monthPicker.setValue(currentPrimaryMonth);
		}
	}

	public int getCurrentPrimaryMonth() {
		return currentPrimaryMonth;
	}

	public int getCurrentPrimaryYear() {
		return currentPrimaryYear;
	}

	public int getCurrentSecondaryMonth() {
		return currentSecondaryMonth;
	}

	public int getCurrentSecondaryYear() {
		return currentSecondaryYear;
	}

	public NumberPicker getMonthPicker() {
		return monthPicker;
	}

	public int getPrimaryMonthRes() {
		return primaryMonthRes;
	}

	public String[] getPrimaryYears() {
		return primaryYears;
	}

	public int getSecondaryMonthRes() {
		return secondaryMonthRes;
	}

	public String[] getSecondaryYears() {
		return secondaryYears;
	}

	public NumberPicker getYearPicker() {
		return yearPicker;
	}

	public void setCurrentPrimaryMonth(int currentMonth) {
		this.currentPrimaryMonth=currentMonth;
	}

	public void setCurrentPrimaryYear(int currentYear) {
		this.currentPrimaryYear=currentYear;
	}

	public void setCurrentSecondaryMonth(int currentMonth) {
		this.currentSecondaryMonth=currentMonth;

	}

	public void setCurrentSecondaryYear(int currentYear) {
		this.currentSecondaryYear = currentYear;
	}

	public void setMonthPicker(NumberPicker monthPicker) {
		this.monthPicker = monthPicker;
	}
	
	public void setPrimaryMonthRes(int monthRes) {
		this.primaryMonthRes=monthRes;
	}

	public void setPrimaryYears(String[] years) {
		this.primaryYears=years;
	}

	public void setRegionalEnglishNav(boolean regionalEnglish) {
		this.regionalEnglishNav=regionalEnglish;
	}

	/**
	 * Despite the parameter's name, this takes a month-name array resource id.
	 */
	public void setSecondaryMonthRes(int year) {
		this.secondaryMonthRes=year;
	}

	public void setSecondaryYears(String[] years) {
		this.secondaryYears=years;
	}

	public void setYearPicker(NumberPicker yearPicker) {
		this.yearPicker=yearPicker;
	}

}
