/*
 * Draws seven weekday labels, Sunday first, each over a faint underline, and underlines today's
 * column in white. init marks the current weekday; setupWith keeps a mark only when the shown
 * month is the current month. One sample label sets the font size so that it fits a column.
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

import app.hijri2.LanvomexFormatter;
import app.resources.ArrayRes;
import app.resources.ResourceIds;
import app.settings.SettingsPrefs;
import app.ui.DensityUtils;

import app.font.FontProvider;

import java.util.Calendar;
import java.util.Locale;

public class HomeWeekBar extends View {

	private String[] weekdayLabels;
	private String measureLabel;
	private RectF rect = new RectF();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int todayIndex = -1;
	private Rect textBounds = new Rect();
	private float padding = 0;

	public HomeWeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	private void init(Context context) {
		paint.setColor(Color.WHITE);
		paint.setTypeface(FontProvider.getInstance().getTypeface(context));
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		weekdayLabels = context.getResources().getStringArray(ArrayRes.weekdayNames);
		// The sample comes from the resource array before the English override, so sizing is the
		// same either way.
		measureLabel = weekdayLabels[1];
		SettingsPrefs settingsPrefs = SettingsPrefs.instance;
		boolean isEnabled = settingsPrefs.isEnabledForResource(context, ResourceIds.englishDigitsPref);
		if (isEnabled) {
			weekdayLabels = new String[] { "S", "M", "T", "W", "T", "F", "S" };
		}
		// With zero padding the columns span the full width; a non-zero value would inset both
		// sides equally.
		padding = DensityUtils.dpToPx(context.getResources(),0);
		todayIndex = cal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellWidth = (getWidth() - (padding * 2)) / 7f;
		paint.setTextSize(getHeight() / 1.618f);
		paint.getTextBounds(measureLabel, 0, measureLabel.length(), textBounds);
		paint.setTypeface(FontProvider.getInstance().getTypeface(getContext()));
		float textSize = textBounds.height();
		// Shrinks by 1 px from the measured height until the sample fits both a column's width and
		// the view's height.
		while (textBounds.width() > cellWidth || textBounds.height() > getHeight()) {
			textSize -= 1;
			paint.setTextSize(textSize);
			paint.getTextBounds(measureLabel, 0, measureLabel.length(), textBounds);
		}
		float freeSpace = getHeight() - textBounds.height();
		// The baseline sits freeSpace/1.5 above the bottom, which leaves room for the 3 px
		// underline.
		float yOffset = freeSpace < 0 ? 0 : freeSpace / 1.5f;
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		int index = 0;
		for (String label : weekdayLabels) {
			float centerX = padding + index * cellWidth + cellWidth / 2f;
			paint.setColor(Color.WHITE);

			canvas.drawText(label, centerX, getHeight() - yOffset, paint);
			paint.setColor(0x42FFFFFF);

			// The faint underline is as wide as the sample label and 3 px tall along the bottom
			// edge.
			canvas.drawRect(centerX - (textBounds.width() / 2f), getHeight() - 3, centerX + (textBounds.width() / 2f), getHeight(), paint);

			index++;
		}
		if (todayIndex >= 0) {
			// Drawn after the loop so the white bar covers today's faint one.
			float todayX = padding + todayIndex * cellWidth + cellWidth / 2f;
			paint.setColor(Color.WHITE);
			canvas.drawRect(todayX - (textBounds.width() / 2f), getHeight() - 3, todayX + (textBounds.width() / 2f), getHeight(), paint);
		}
	}

	public void setupWith(Calendar displayCal) {
		// Reset first so a month other than the current one shows no marked weekday.
		todayIndex = -1;
		Calendar today = Calendar.getInstance(Locale.ENGLISH);
		if (LanvomexFormatter.getInstance().isSameMonth(displayCal, today)) {
			todayIndex = today.get(Calendar.DAY_OF_WEEK) - 1;
			postInvalidate();
		}

	}

}
