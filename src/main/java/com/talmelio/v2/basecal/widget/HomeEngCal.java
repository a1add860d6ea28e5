/*
 * Draws a Sunday-first month grid of seven columns by six rows for one Gregorian month. It shades
 * weekend columns, highlights today, and puts a small dot under each day whose bit is set in a
 * stored long mask. init fills the state for the current month and setUpWith replaces it for any
 * month. onDraw and hitTestDay read the same offset, month length and cell geometry, so they must
 * stay in step. A tap runs through onTouchEvent and plays a ripple via pressAnimator; only when
 * that ripple ends does onDayClicked pass year, zero-based month and day to the listener.
 */
package com.talmelio.v2.basecal.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.core.FirebaseHelper;
import app.hijri2.LanvomexFormatter;
import app.resources.BoolRes;
import app.resources.ResourceIds;
import app.settings.SettingsPrefs;
import app.ui.NumberLocalizer;
import app.ui.ThemeColors;

import app.config.AppConfig;
import app.font.FontProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HomeEngCal extends View {

	public interface DateClickListener {
		void onDateClick(Context ctx, int year, int month, int date);
	}

	private DateClickListener dateClickListener;
	private RectF cellRect = new RectF();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect textBounds = new Rect();
	private String headerLabel = "";
	private int themeColor;
	/**
	 * firstWeekdayOffset is the count of empty leading cells, DAY_OF_WEEK minus one, so Sunday
	 * gives 0 and Saturday 6; month is zero-based as Calendar returns it.
	 */
	private int daysInMonth = 0, todayDate = -1, firstWeekdayOffset = 0, month, year;
	private List<String> dayLabels = new ArrayList<>();
	private ValueAnimator pressAnimator = new ValueAnimator();
	private float pressRadius = 0;
	private float touchX = 0;
	private float touchY = 0;
	/**
	 * pressedIndex is a grid position (row times 7 plus column), not a day number; pressAlpha is
	 * the ripple opacity driven by the animator.
	 */
	private int pressedIndex = -1, pressAlpha = 100;
	private boolean animating = false, showRegionalText;
	/**
	 * When positive, this replaces the view height as the height split into six rows, for both
	 * drawing and hit testing.
	 */
	private float maxAvailableHeight;
	private String regionCode;
	/**
	 * Bit n set means day n+1 gets a dot; a value of 0 means no dots.
	 */
	private long flagBits;

	/**
	 * Set only when a down lands on a real day, so an up is acted on only after such a down.
	 */
	boolean tracking = false;

	public HomeEngCal(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Fill for a shaded weekend cell: in the "CALBD" region column 5 gets alpha 0x15, and every
	 * other shaded column gets 0x21.
	 */
	private int holidayColor(int column) {
		boolean calvertex = "CALBD".equalsIgnoreCase(regionCode);
		return calvertex && column == 5 ? 0x15FFFFFF : 0x21FFFFFF;
	}

	private int grayWithAlpha(int opacity) {
		int gray = 200;
		return Color.argb(opacity, gray, gray, gray);
	}

	// Checks whether the zero-based day index is set in the month's bit mask.
	private boolean hasFlag(int pos) {
		// For example, pos 4 gives 16, so day 5 is flagged when bit 4 of flagBits is set.
		long flag = (int) Math.pow(2, pos);
		return flag == (flagBits & flag);
	}

	private void init(Context context) {
		setClickable(true);
		paint.setColor(Color.WHITE);
		paint.setTypeface(FontProvider.getInstance().getTypeface(context));

		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		// This offset comes from today's weekday and stands until setUpWith supplies the displayed
		// month.
		firstWeekdayOffset = (cal.get(Calendar.DAY_OF_WEEK) - 1);
		daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);

		SettingsPrefs settingsPrefs = SettingsPrefs.instance;
		boolean isEnabled = settingsPrefs.isEnabledForResource(context, ResourceIds.englishDigitsPref);
		// The localized 33 is the sample two-digit label that onDraw fits into one cell, so every
		// day label fits at the same size.
		headerLabel = NumberLocalizer.toLocalizedDigits(33, context);

		// Labels for days 1 to 31 are built once; dayLabels.get(i) is the label for day i+1, and
		// shorter months use fewer.
		for (int day = 1; day < 32; day++) {
			String text = isEnabled ? String.valueOf(day) : NumberLocalizer.toLocalizedDigits(day, context);
			dayLabels.add(text);
		}

		showRegionalText = settingsPrefs.getBooleanPref(context, context.getString(ResourceIds.showRegionalTextPref));
		regionCode = getContext().getString(ResourceIds.regionCode);

		ThemeColors color = ThemeColors.getInstance();
		int theme = color.resolveThemeColor(context, "com.talmelio.cal.theme.current.03");
		themeColor = color.themeHexColor(context, theme);

		pressAnimator.setDuration(400);

		pressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Values are read by the names given in startPressAnimation; renaming either side
				// breaks these casts.
				pressRadius = (Float) animation.getAnimatedValue("RADIUS");
				pressAlpha = ((Integer) animation.getAnimatedValue("ALPHA")).intValue();
				HomeEngCal.this.postInvalidate();
			}

		});
		pressAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				animating = true;
				// The start sets a fixed alpha of 75 until the first update supplies the animated
				// value.
				pressAlpha = 75;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				animating = false;
				// Converts the grid position back to a zero-based day index; for example, position
				// 5 with offset 3 is index 2, which is day 3.
				onDayClicked(pressedIndex - firstWeekdayOffset);
			}

		});

		// The mask key pairs the date with a space name only when regional text applies, otherwise
		// with an empty name.
		String spaceName = shouldShowRegionalText(context) ? settingsPrefs.getCurrentPanjiSpaceName(context) : "";
		String dateKey = AppConfig.getInstance().getSyncKey(Calendar.getInstance(Locale.ENGLISH), spaceName);
		flagBits = settingsPrefs.getLongPref(context, dateKey);
	}

	private void startPressAnimation(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		getWidth();
		// The ripple grows from 0 to one cell width while its alpha fades from 100 to 0 over 400
		// ms.
		float radius = getWidth() / 7f;
		PropertyValuesHolder radiusHolder = PropertyValuesHolder.ofFloat("RADIUS", 0, radius);
		PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofInt("ALPHA", 100, 0);
		pressAnimator.setValues(radiusHolder, alphaHolder);
		pressAnimator.start();
	}

	/**
	 * Maps a touch to a cell and stores it in pressedIndex even on an empty cell, returning true
	 * only for a real day. For example, a 700x600 view has 100x100 cells, so a touch at (550,50)
	 * is row 0, column 5, position 5; with offset 3 that is day 3.
	 */
	private boolean hitTestDay(MotionEvent event) {
		float totalHeight = maxAvailableHeight > 0 ? maxAvailableHeight : getHeight();
		float cellHeight = totalHeight / 6f;
		float cellWidth = (float) getWidth() / 7f;

		int col = (int) (event.getX() / cellWidth);
		int row = (int) (event.getY() / cellHeight);
		int position = row * 7 + col;
		int dateIndex = position - firstWeekdayOffset;

		boolean valid = dateIndex >= 0 && dateIndex < daysInMonth;
		pressedIndex = position;
		return valid;
	}

	/**
	 * With Sunday in column 0, the "CALBD" region shades columns 5 and 6 (Friday and Saturday),
	 * and other regions shade only Sunday.
	 */
	private boolean isHolidayColumn(int column) {
		boolean calvertex = "CALBD".equalsIgnoreCase(regionCode);
		if (calvertex) {
			return (column == 5 || column == 6) ? true : false;
		} else {
			return column == 0 ? true : false;
		}
	}

	/**
	 * Regional text needs the boolean resource enabled and a region code other than "CALBD"; this
	 * comparison is case-sensitive, unlike the two checks above.
	 */
	private boolean shouldShowRegionalText(Context context) {
		return context.getResources().getBoolean(BoolRes.spaceNameEnabled) && !"CALBD".equals(context.getString(ResourceIds.regionCode));

	}

	/**
	 * A null listener skips everything; any exception from the lookup, parse, logging or listener
	 * call ends the method with no callback.
	 */
	private void onDayClicked(int i) {
		if (dateClickListener != null) {
			int date;
			try {
				final String value = dayLabels.get(i);
				date = Integer.parseInt(value);
				FirebaseHelper.INSTANCE.logEvent(getContext(), "HOME_CAL_CLICK", new Bundle());
				dateClickListener.onDateClick(getContext(), year, month, date);
			} catch (Exception e) {
				return;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float totalHeight = maxAvailableHeight > 0 ? maxAvailableHeight : getHeight();
		float cellHeight = totalHeight / 6f;
		float cellWidth = (float) getWidth() / 7f;

		// Starts at cell height over the golden ratio, then the loop below shrinks the size by 1
		// px until the sample label fits one cell in both width and height.
		paint.setTextSize(cellHeight / 1.618f);
		paint.setTypeface(FontProvider.getInstance().getTypeface(getContext()));

		paint.getTextBounds(headerLabel, 0, headerLabel.length(), textBounds);
		float textSize = textBounds.height();

		while (textBounds.width() > cellWidth || textBounds.height() > cellHeight) {
			textSize -= 1;
			paint.setTextSize(textSize);
			paint.getTextBounds(headerLabel, 0, headerLabel.length(), textBounds);
		}

		paint.setTextSize(textSize);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);

		final float halfTextWidth = textBounds.width() / 2f;
		textBounds.height();
		paint.setTypeface(FontProvider.getInstance().getTypeface(getContext()));

		// gridIndex walks every cell but dayIndex advances only at or after the offset, so leading
		// cells stay blank; the loop ends after daysInMonth days are drawn.
		for (int dayIndex = 0, gridIndex = 0; dayIndex < daysInMonth; gridIndex++) {
			if (gridIndex < firstWeekdayOffset) continue;

			String label = dayLabels.get(dayIndex);
			int column = gridIndex % 7;
			int row = gridIndex / 7;
			float cellRadius = cellWidth / 6f;
			float cx = column * cellWidth + cellWidth / 2f;
			float cy = row * cellHeight + cellHeight / 2f;

			// A square as wide as the sample label, centred on the cell, shared by the press,
			// today, weekend and regional shapes.
			cellRect.set(cx - halfTextWidth, cy - halfTextWidth, cx + halfTextWidth, cy + halfTextWidth);

			if (animating && gridIndex == pressedIndex) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(grayWithAlpha(pressAlpha));
				canvas.drawRoundRect(cellRect, cellRadius, cellRadius, paint);
				paint.setColor(Color.WHITE);
			}

			// From here dayIndex is the 1-based day number, matching todayDate, while hasFlag gets
			// the zero-based dayIndex - 1.
			dayIndex++;
			boolean isToday = dayIndex == todayDate;
			if (isToday) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xC8FFFFFF);
				canvas.drawRoundRect(cellRect, cellRadius, cellRadius, paint);
				paint.setColor(Color.WHITE);
			}

			if (isHolidayColumn(column)) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(holidayColor(column));
				canvas.drawRoundRect(cellRect, cellRadius, cellRadius, paint);
				paint.setColor(Color.WHITE);
			}

			// Marks the Saturday cells in grid rows 1 and 3.
			if (showRegionalText && column == 6 && (row == 1 || row == 3)) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0x15FFFFFF);
				canvas.drawRoundRect(cellRect, cellRadius, cellRadius, paint);
				paint.setColor(Color.WHITE);
			}

			// The baseline sits a quarter of the text height below the cell centre, so
			// centre-aligned digits look vertically centred.
			float baseY = cy - textBounds.height() / 4f + textBounds.height() / 2f;
			paint.setColor(isToday ? themeColor : Color.WHITE);
			canvas.drawText(label, cx, baseY, paint);

			if (hasFlag(dayIndex - 1)) {
				// The dot sits halfway between the baseline and the square's bottom, as a pill a
				// quarter of that gap tall and half the label wide; cellRect is overwritten here
				// but reset on the next pass.
				float dotYOffset = (cellRect.bottom - baseY) / 2f;
				float dotY = baseY + dotYOffset;
				float arcRadius = (cellRect.bottom - baseY) / 8f;
				cellRect.set(cx - halfTextWidth / 4f, dotY - arcRadius, cx + halfTextWidth / 4f, dotY + arcRadius);
				paint.setColor(isToday ? themeColor : 0x75FFFFFF);
				canvas.drawRoundRect(cellRect, arcRadius, arcRadius, paint);
			}
		}

		// The ripple is drawn last, over the days, centred on the touch point rather than the
		// cell.
		if (animating && pressedIndex >= 0) {
			int column = pressedIndex % 7;
			int row = pressedIndex / 7;
			paint.setColor(grayWithAlpha(pressAlpha));
			canvas.drawCircle(touchX, touchY, pressRadius, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are dropped while a ripple runs, so a second tap can neither restart it nor
		// change pressedIndex.
		if (animating) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!animating) {
				if (hitTestDay(event)) {
					tracking = true;
					pressedIndex = -1;
				}
			}
		}

		// The up may land on any real day, not only the one pressed; hitTestDay sets pressedIndex
		// from the up position, and the event is consumed.
		if (tracking && event.getAction() == MotionEvent.ACTION_UP) {
			if (hitTestDay(event)) {
				tracking = false;
				startPressAnimation(event);
				return true;
			}
		}

		return super.onTouchEvent(event);
	}

	public void setDateClickListener(DateClickListener listener) {
		dateClickListener = listener;
	}

	public void setMaxAvailableHeight(float height) {
		maxAvailableHeight = height;
	}

	/**
	 * Call before drawing a new month. The offset is the weekday of the given calendar's own date,
	 * so the grid lines up only when that calendar is on the month's first day. todayDate is set
	 * only for the current month, and a missing mask reads as 0, so no dots show.
	 */
	public void setUpWith(Calendar calToDisplay) {
		Calendar now = Calendar.getInstance(Locale.ENGLISH);
		todayDate = (LanvomexFormatter.getInstance().isSameMonth(now, calToDisplay)) ? now.get(Calendar.DAY_OF_MONTH) : -1;
		firstWeekdayOffset = calToDisplay.get(Calendar.DAY_OF_WEEK) - 1;
		daysInMonth = calToDisplay.getActualMaximum(Calendar.DAY_OF_MONTH);
		month = calToDisplay.get(Calendar.MONTH);
		year = calToDisplay.get(Calendar.YEAR);
		boolean showRegional = shouldShowRegionalText(getContext());
		String spaceName = showRegional ? SettingsPrefs.instance.getCurrentPanjiSpaceName(getContext()) : "";
		String dateKey = AppConfig.getInstance().getSyncKey(calToDisplay, spaceName);
		flagBits = SettingsPrefs.instance.getLongPrefOrDefault(getContext(), dateKey, 0L);
	}

}
