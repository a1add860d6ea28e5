/*
 * Draws a fixed title on the right and three stacked month-year labels on the left: previous above
 * the view, current inside it, next below it. setSlideOffset shifts all three by a fraction of the
 * view height, so a vertical swipe can scroll between them. updateMonth rebuilds the labels for a
 * new month and resets the shift. With the English-digits setting on, labels use English month
 * names and plain years; otherwise they use local names and localized year digits.
 */
package com.talmelio.v2.basecal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.ui.DensityUtils;
import app.resources.ArrayRes;
import app.resources.ResourceIds;
import app.settings.SettingsPrefs;
import app.ui.NumberLocalizer;

import app.font.FontProvider;

import java.util.Calendar;
import java.util.Locale;

public class HomeTitleBar extends View {

	/**
	 * measureText is a fixed sample used only to size the font, so the size does not change from
	 * month to month.
	 */
	private String currentMonthLabel = "", nextMonthLabel = "", previousMonthLabel = "", measureText = "", titleText;
	private RectF rect = new RectF();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect textBounds = new Rect();
	private float padding = 0;
	private float slideOffset;
	private boolean showTitle = true;

	public HomeTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLabels(context);

	}

	private String formatMonthYearEnglish(Context context, Calendar cal) {
		String[] monthNames = context.getResources().getStringArray(ArrayRes.monthNamesEnglish);
		// The array is indexed by the zero-based MONTH value, so it needs at least twelve entries.
		return monthNames[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR);
	}

	private String formatMonthYearLocal(Context context, Calendar cal) {
		String[] monthNames = context.getResources().getStringArray(ArrayRes.monthNamesLocal);
		return monthNames[cal.get(Calendar.MONTH)] + " " + NumberLocalizer.toLocalizedDigits(cal.get(Calendar.YEAR), context);
	}

	private void initLabels(Context context) {
		titleText = context.getString(ResourceIds.homeTitle);
		paint.setColor(Color.WHITE);
		paint.setTypeface(FontProvider.getInstance().getTypeface(context));
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		SettingsPrefs settingsPrefs = SettingsPrefs.instance;
		boolean isEnabled = settingsPrefs.isEnabledForResource(context, ResourceIds.englishDigitsPref);
		if (isEnabled) {
			currentMonthLabel = formatMonthYearEnglish(context, cal);
			// Stepping +1 then -2 lets one calendar yield the next and previous labels, leaving it
			// one month before where it started.
			cal.add(Calendar.MONTH, 1);
			nextMonthLabel = formatMonthYearEnglish(context, cal);
			cal.add(Calendar.MONTH, -2);
			previousMonthLabel = formatMonthYearEnglish(context, cal);
		} else {
			currentMonthLabel = formatMonthYearLocal(context, cal);
			cal.add(Calendar.MONTH, 1);
			nextMonthLabel = formatMonthYearLocal(context, cal);
			cal.add(Calendar.MONTH, -2);
			previousMonthLabel = formatMonthYearLocal(context, cal);
		}
		measureText = "ABCDEFGHIJKLMNOPR";
		padding = DensityUtils.dpToPx(context.getResources(),16);
	}

	public void setSlideOffset(float offset) {
		this.slideOffset = offset;
		postInvalidate();
	}

	/**
	 * Changes the passed calendar: after the call it sits one month before the displayed month.
	 */
	public void updateMonth(Calendar displayCal) {
		Context context = getContext();
		SettingsPrefs settingsPrefs = SettingsPrefs.instance;
		boolean isEnabled = settingsPrefs.isEnabledForResource(context, ResourceIds.englishDigitsPref);
		if (isEnabled) {
			currentMonthLabel = formatMonthYearEnglish(context, displayCal);
			displayCal.add(Calendar.MONTH, 1);
			nextMonthLabel = formatMonthYearEnglish(context, displayCal);
			displayCal.add(Calendar.MONTH, -2);
			previousMonthLabel = formatMonthYearEnglish(context, displayCal);
		} else {
			currentMonthLabel = formatMonthYearLocal(context, displayCal);
			displayCal.add(Calendar.MONTH, 1);
			nextMonthLabel = formatMonthYearLocal(context, displayCal);
			displayCal.add(Calendar.MONTH, -2);
			previousMonthLabel = formatMonthYearLocal(context, displayCal);
		}
		slideOffset = 0f;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.WHITE);

		// The size starts at 0.9 of the height over the golden ratio, then drops by 1 px until the
		// sample spans no more than half the width (1.5 thirds).
		float textSize = getHeight() * 0.9f / 1.618f;
		float slideWidth = (getWidth() / 3f) * 1.5f ;

		paint.setTextSize(textSize);
		paint.getTextBounds(measureText, 0, measureText.length(), textBounds);
		paint.setTypeface(FontProvider.getInstance().getTypeface(getContext()));

		while (textBounds.width() > slideWidth) {
			textSize -= 1;
			paint.setTextSize(textSize);
			paint.getTextBounds(measureText, 0, measureText.length(), textBounds);
		}
		paint.setTextSize(textSize);

		// textBounds now holds the title's bounds, so the vertical centring below uses the title's
		// height for every label.
		paint.getTextBounds(titleText, 0, titleText.length(), textBounds);
		float titleWidth = textBounds.width();

		float freeSpace = getHeight() - textBounds.height();
		float yOffset = freeSpace < 0 ? 0 : freeSpace / 2f;

		canvas.drawText(titleText, getWidth() - titleWidth - padding, getHeight() - yOffset, paint);
		paint.setTextSize(textSize);
		// An offset of 1 moves the previous label to the current label's spot, and -1 brings the
		// next label up into it.
		float yShift = getHeight() * slideOffset;
		canvas.drawText(currentMonthLabel, padding, getHeight() - yOffset + yShift, paint);
		canvas.drawText(nextMonthLabel, padding, getHeight() + getHeight() - yOffset + yShift, paint);
		canvas.drawText(previousMonthLabel, padding, -yOffset + yShift, paint);

	}
}
