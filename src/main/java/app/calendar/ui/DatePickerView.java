/*
 * Drives two linked sets of three scroll wheels for picking a date, plus a label showing the
 * chosen date. One set shows day, month name and year as computed by CalendarConverter; the other
 * shows Gregorian day, month and year. init must run first: it fills the wheels and builds both
 * scroll listeners. When either set stops scrolling, its listener detaches all listeners, clamps
 * the day to the month length, keeps the date within minDate and maxDate, and moves the other set
 * to match. It then reattaches the listeners 500 ms later. reset jumps both sets to the current
 * clock time the same way.
 */
package app.calendar.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.AppCompatTextView;

import com.talmelio.widgets.ext.WheelView;

import app.clock.CalendarClock;
import app.lanvomex.CalendarConverter;
import app.resources.ArrayRes;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.settings.SettingsPrefs;
import app.ui.NumberLocalizer;
import app.ui.ThemeColors;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatePickerView {

	private WheelView dayWheel;
	private WheelView monthWheel;
	private WheelView yearWheel;
	private WheelView dayOfMonthWheel;
	private WheelView monthNameWheel;
	private WheelView yearOffsetWheel;
	private View rootView;
	private app.wheel.WheelScrollListener monthYearListener;
	private app.wheel.WheelScrollListener dayListener;
	private AppCompatTextView dateLabel;
	/**
	 * init sets both bounds at midnight: minDate to APRIL 14 of startYear and maxDate to APRIL 13
	 * of endYear.
	 */
	private Calendar maxDate = Calendar.getInstance();
	private Calendar minDate = Calendar.getInstance();
	private Handler handler = new Handler();
	private Context context;
	private final boolean isRtl;
	private int minYearOffset;
	private int maxYearOffset;
	private int minDayOffset;
	private int maxDayOffset;
	public final int startYear;
	public final int endYear;
	/**
	 * Shared adapters, so the same instance can back both day wheels at once. Every getAdapterFor
	 * or createDayAdapter call moves that instance's selected index.
	 */
	DayAdapters dayAdapters;
	private int themeIndex;
	private final boolean lightTheme;
	
	public DatePickerView(View rootView, Context context, int startYear, int endYear, boolean lightTheme)
	{
		this.rootView = rootView;
		this.context = context;
		// isRtl is passed to every CalendarConverter call. It is true exactly when isShowWidget
		// returns true at construction.
		if (SettingsPrefs.instance.isShowWidget(context)){
			this.isRtl = true;
		} else {
			this.isRtl = false;
		}
		this.startYear = startYear;
		this.endYear = endYear;
		this.lightTheme = lightTheme;
	}
	
	/**
	 * Removing every listener before moving wheels in code keeps the programmatic moves from
	 * reaching either listener and bouncing between the two sets.
	 */
	private void stopWheels()
	{
		monthNameWheel.removeScrollListeners();
		dayOfMonthWheel.removeScrollListeners();
		yearOffsetWheel.removeScrollListeners();
		monthWheel.removeScrollListeners();
		dayWheel.removeScrollListeners();
		yearWheel.removeScrollListeners();
	}

	private void attachListeners() {
		monthNameWheel.addScrollListener(monthYearListener);
		dayOfMonthWheel.addScrollListener(monthYearListener);
		yearOffsetWheel.addScrollListener(monthYearListener);
		monthWheel.addScrollListener(dayListener);
		dayWheel.addScrollListener(dayListener);
		yearWheel.addScrollListener(dayListener);
	}

	/**
	 * Moves the CalendarConverter wheels to cal and rewrites the label. The day is 1-based and the
	 * month is a 0-based index into calendarMonths. The year item is the year minus minYearOffset,
	 * so with minYearOffset 100, year 103 selects item 3.
	 */
	private void updateMonthYear(Calendar cal, boolean emitEvents)
	{
		int day = CalendarConverter.getInstance().getDay(cal, isRtl);
		int month = CalendarConverter.getInstance().getMonth(cal, isRtl);
		int year = CalendarConverter.getInstance().getYear(cal);
		monthNameWheel.selectItem(month, emitEvents);
		dayOfMonthWheel.setViewAdapter(createDayAdapter(month, year, day));
		dayOfMonthWheel.selectItem(day-1, emitEvents);
		yearOffsetWheel.selectItem(year - minYearOffset, emitEvents);
		String monthCaption = context.getResources().getStringArray(ArrayRes.calendarMonths)[month];
		// DAY_OF_WEEK runs from 1 to 7, so subtracting one gives indexes 0 to 6 into weekdays.
		String dayCaption = context.getResources().getStringArray(ArrayRes.weekdays)[cal.get(Calendar.DAY_OF_WEEK)-1];
		dateLabel.setText(NumberLocalizer.toLocalizedDigits(day, context) + " " + monthCaption + " " + dayCaption + " " + NumberLocalizer.toLocalizedDigits(year, context));
	}
	
	/**
	 * Moves the Gregorian wheels to cal. The month index is used as is, the day wheel gets the
	 * adapter sized to cal's month with day-1 selected, and the year item is the year minus
	 * startYear.
	 */
	private void updateDayMonth(Calendar cal, boolean emitEvents) {
		monthWheel.selectItem(cal.get(Calendar.MONTH), emitEvents);
		dayWheel.setViewAdapter(dayAdapters.getAdapterFor(cal));
		dayWheel.selectItem(cal.get(Calendar.DATE)-1, emitEvents);
		yearWheel.selectItem(cal.get(Calendar.YEAR)-startYear, emitEvents);
		String monthCaption = context.getResources().getStringArray(ArrayRes.gregorianMonths)[cal.get(Calendar.MONTH)];
		String dayCaption = context.getResources().getStringArray(ArrayRes.weekdays)[cal.get(Calendar.DAY_OF_WEEK)-1];
		dateLabel.setText(NumberLocalizer.toLocalizedDigits(cal.get(Calendar.DATE), context) + " " + monthCaption + " " + dayCaption + " " + 
				NumberLocalizer.toLocalizedDigits(cal.get(Calendar.YEAR), context));
	}

	private void updateAll(Calendar cal, boolean emitEvents)
	{
		updateMonthYear(cal, emitEvents);
		updateDayMonth(cal, emitEvents);
	}

	public void setMinYearOffset(int minYearOffset) {
		this.minYearOffset = minYearOffset;
	}

	public void setThemeIndex(int themeIndex) {
		this.themeIndex = themeIndex;
	}

	/**
	 * Needs init to have run. Listeners are off while both sets jump to the current time in the
	 * resource time zone. emitEvents goes to each selectItem call.
	 */
	public void reset(boolean emitEvents) {
		stopWheels();
		updateAll(CalendarClock.getInstance(context.getString(ResourceIds.timeZone)), emitEvents);
		attachListeners();
	}

	/**
	 * Picks the shared adapter whose label count equals the CalendarConverter month length. The
	 * converter takes a 1-based month, hence month+1. Any count other than 28, 29 or 30 gets the
	 * 31-day adapter.
	 */
	protected ArrayWheelAdapter createDayAdapter(int month, int year, int day) {
		ArrayWheelAdapter adapter;
		switch(CalendarConverter.getInstance().getDaysInMonth(month+1, year, isRtl)) {
			case 28:
				adapter = dayAdapters.getDay28Adapter();
				break;
			case 29:
				adapter = dayAdapters.getDay29Adapter();
				break;
			case 30:
				adapter = dayAdapters.getDay30Adapter();
				break;
			default:
				adapter = dayAdapters.getDay31Adapter();
				break;
		}
		
		adapter.setSelectedIndex(day-1);
		
		return adapter;
	}
	
	/**
	 * Reads minYearOffset, maxDayOffset and themeIndex, so their setters must run before it. reset
	 * must run after it.
	 */
	public void init() {

		maxDate.set(endYear, Calendar.APRIL, 13, 0, 0, 0);
		minDate.set(startYear, Calendar.APRIL, 14, 0, 0, 0);
		Calendar currentTime = CalendarClock.getInstance(context.getString(ResourceIds.timeZone));
		int day = CalendarConverter.getInstance().getDay(currentTime, isRtl);
		int month = CalendarConverter.getInstance().getMonth(currentTime, isRtl);
		int year = CalendarConverter.getInstance().getYear(currentTime);
		boolean light = lightTheme;
		// The light theme uses opaque 0xFFEEEEEE; otherwise the color comes from themeIndex. That
		// one color goes to all six wheels, the center drawable and the day adapters.
		int colorToUse = light?0xFFEEEEEE:ThemeColors.getInstance().themeHexColor(context, themeIndex);
		dateLabel = ((AppCompatTextView)rootView.findViewById(ViewIds.dateLabel));
		
		dayAdapters = new DayAdapters(colorToUse, context);
		
		// One drawable, passed through DrawableCompat.r and then DrawableCompat.n with the color,
		// is shared as the center drawable of all six wheels.
		Drawable centerDrawable = androidx.core.graphics.drawable.DrawableCompat.r(AppCompatDrawableManager.get().getDrawable(context, DrawableIds.wheelCenter));
		androidx.core.graphics.drawable.DrawableCompat.n(centerDrawable, colorToUse);

		WheelView wheelView = rootView.findViewById(ViewIds.monthNameWheel);
		wheelView.setCenterDrawableProvided(centerDrawable);
		wheelView.setColorProvided(colorToUse);
		wheelView.setViewAdapter(new ArrayWheelAdapter(context,
				context.getResources().getStringArray(ArrayRes.calendarMonths), maxDayOffset, colorToUse));
		wheelView.setCyclic(true);
		monthNameWheel = wheelView;
		wheelView = rootView.findViewById(ViewIds.monthWheel);
		wheelView.setCenterDrawableProvided(centerDrawable);
		wheelView.setColorProvided(colorToUse);
		wheelView.setViewAdapter(new ArrayWheelAdapter(context,
				context.getResources().getStringArray(ArrayRes.gregorianMonths), 0, colorToUse));
		wheelView.setCyclic(true);
		monthWheel = wheelView;

		int minValue = startYear;
		int maxValue = endYear;
		String [] nDaysInMonth = {};
		List<String> yearList = new ArrayList<String>();
		// Labels run from minYearOffset up to maxDate's CalendarConverter year, inclusive. Item i
		// is therefore year minYearOffset+i, matching updateMonthYear and monthYearListener.
		int maxYearOffset = CalendarConverter.getInstance().getYear(maxDate);
		for (int i = minYearOffset; i <= maxYearOffset; i++) {
			yearList.add(NumberLocalizer.toLocalizedDigits(i, context));
		}
		wheelView = rootView.findViewById(ViewIds.yearOffsetWheel);
		wheelView.setViewAdapter(new ArrayWheelAdapter(context, yearList.toArray(nDaysInMonth), colorToUse));
		wheelView.setCyclic(true);
		wheelView.setCenterDrawableProvided(centerDrawable);
		wheelView.setColorProvided(colorToUse);
		yearOffsetWheel = wheelView;

		yearList = new ArrayList<String>();
		// Labels run from startYear to endYear inclusive. With startYear S and endYear S+10 there
		// are 11 items, and item i is year S+i.
		for (int i = minValue; i <= maxValue; i++) {
			yearList.add(NumberLocalizer.toLocalizedDigits(i, context));
		}
		wheelView = rootView.findViewById(ViewIds.yearWheel);
		wheelView.setViewAdapter(new ArrayWheelAdapter(context, yearList.toArray(nDaysInMonth), colorToUse));
		wheelView.setCyclic(true);
		wheelView.setCenterDrawableProvided(centerDrawable);
		wheelView.setColorProvided(colorToUse);
		yearWheel = wheelView;

		List<String> dayList = new ArrayList<String>();
		for (int i = 1; i < 32; i++) {
			dayList.add(NumberLocalizer.toLocalizedDigits(i, context));
		}
		wheelView = rootView.findViewById(ViewIds.dayOfMonthWheel);
		wheelView.setViewAdapter(createDayAdapter(month, year, day));
		wheelView.setCyclic(true);
		wheelView.setCenterDrawableProvided(centerDrawable);
		wheelView.setColorProvided(colorToUse);
		dayOfMonthWheel = wheelView;

		wheelView = rootView.findViewById(ViewIds.dayWheel);
		wheelView.setViewAdapter(dayAdapters.getAdapterFor(currentTime));
		wheelView.setCyclic(true);
		wheelView.setCenterDrawableProvided(centerDrawable);
		wheelView.setColorProvided(colorToUse);
		dayWheel = wheelView;

		monthYearListener = new app.wheel.WheelScrollListener() {
			@Override
			public void onScrollStart(WheelView wheel) {
			}

			@Override
			public void onScrollEnd(WheelView wheel) {
				stopWheels();
				// Item indexes turn back into a 1-based day, a 0-based month and a year counted
				// from minYearOffset.
				int day = dayOfMonthWheel.getCurrentItem() + 1;
				int month = monthNameWheel.getCurrentItem();
				int year = yearOffsetWheel.getCurrentItem() + minYearOffset;
				int nDays = CalendarConverter.getInstance().getDaysInMonth(month+1, year, isRtl);

				// Clamps to the month length: day 31 picked in a 30-day month becomes 30. The day
				// wheel is then rebuilt with the new length.
				if (day > nDays) {
					day = nDays;
				}
				
				dayOfMonthWheel.setViewAdapter(createDayAdapter(month, year, day));
				dayOfMonthWheel.setCurrentItem(day - 1);

				Calendar cal = CalendarConverter.getInstance().toCalendar(year, month, day, isRtl);
				
				// An out-of-range date snaps both sets to the bound without events. An in-range
				// date moves only the Gregorian set, with events.
				if (cal.after(maxDate)) {
					updateDayMonth(maxDate, false);
					updateMonthYear(maxDate, false);
				} else if (cal.before(minDate)) {
					updateDayMonth(minDate, false);
					updateMonthYear(minDate, false);
				} else {
					updateDayMonth(cal, true);
				}
				// listeners come back after the wheels have settled
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run() {
						attachListeners();
					}
				}, 500L);
			}
		};
		dayListener = new app.wheel.WheelScrollListener() {
			@Override
			public void onScrollStart(WheelView wheel) {
			}

			@Override
			public void onScrollEnd(WheelView wheel) {
				stopWheels();
				int day = dayWheel.getCurrentItem() + 1;
				int month = monthWheel.getCurrentItem();
				int year = yearWheel.getCurrentItem() + startYear;
				Calendar cal = Calendar.getInstance();
				// Setting day 1 before asking for the length keeps a lenient Calendar from rolling
				// over. With day 31 and month index 1 it would move into March and report March's
				// length.
				cal.set(year, month, 1);
				int nDays = cal.getActualMaximum(Calendar.DATE);

				if (day > nDays) {
					day = nDays;
				}
				
				dayWheel.setViewAdapter(dayAdapters.getAdapterFor(cal));
				dayWheel.setCurrentItem(day - 1);
				
				// The compared date keeps CalendarClock's time of day and time zone; only year,
				// month and day are replaced.
				cal = CalendarClock.getInstance(context.getString(ResourceIds.timeZone));;
				cal.set(year, month, day);
				
				if (cal.after(maxDate)) {
					updateDayMonth(maxDate, false);
					updateMonthYear(maxDate, false);
				} else if (cal.before(minDate)) {

					updateDayMonth(minDate, false);
					updateMonthYear(minDate, false);
				} else {
					updateMonthYear(cal, true);
				}
				
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run() {
						attachListeners();
					}
				}, 500L);
			}
		};
		// Both sets start at the current time without events, before the listeners exist on the
		// wheels.
		updateDayMonth(currentTime, false);
		updateMonthYear(currentTime, false);

		attachListeners();
	}

	public void setMaxYearOffset(int maxYearOffset) {
		this.maxYearOffset = maxYearOffset;
	}

	public void setMinDayOffset(int minDayOffset) {
		this.minDayOffset = minDayOffset;
	}

	public void setMaxDayOffset(int maxDayOffset) {
		this.maxDayOffset = maxDayOffset;
	}
}
