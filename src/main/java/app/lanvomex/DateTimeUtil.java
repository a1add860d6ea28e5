/*
 * Wraps LanvomexCalculator to get a day's panchang. Panchang elements are rebuilt from stored
 * DandaTokens by adding each token's seconds to the place's sunrise. Tithis and nakshatras are
 * scored for auspicious times, and dates are converted between Calendar and SimpleDateHourMin.
 * Every method is static and the lists never change, so the only shared state is constants.
 */
package app.lanvomex;

import com.talmelio.datecalculation.bean.DandaToken;
import com.talmelio.datecalculation.bean.LanvomexElement;
import com.talmelio.datecalculation.bean.Rashi;
import com.talmelio.datecalculation.bean.SimpleDateHourMin;
import com.talmelio.datecalculation.bean.TalmelioLanvomexData;

import clock.CalendarClock;
import suntimes.SunTimesCalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The panchang of a day from LanvomexCalculator or from stored danda tokens, the weights the
 * auspicious-time text gives a weekday, tithi and nakshatra, and SimpleDateHourMin conversions.
 */
public class DateTimeUtil {

	/**
	 * Good for auspicious work: of each half the 2nd, 3rd, 5th, 7th, 10th, 11th and 13th tithi,
	 * and purnima.
	 */
	private static final List<Integer> GOOD_TITHIS = Arrays.asList(1, 2, 4, 6, 9, 10, 12, 14,
			16, 17, 19, 21, 24, 25, 27);
	/**
	 * Ashwini, Rohini, Mrigashira, Punarvasu, Pushya, Uttara Phalguni, Hasta, Chitra, Swati,
	 * Anuradha, Uttara Ashadha, Shravana, Dhanishta, Shatabhisha, Uttara Bhadrapada, Revati.
	 */
	private static final List<Integer> GOOD_NAKSHATRAS = Arrays.asList(0, 3, 4, 6, 7, 11, 12, 13,
			14, 16, 20, 21, 22, 23, 25, 26);

	/**
	 * The full panchang from the sunrise of the calendar's date to the next sunrise at the place.
	 */
	public static TalmelioLanvomexData getLanvomexData(Calendar calendar, double latitude, double longitude) {
		return LanvomexCalculator.getInstance().computeFullLanvomex(calendar, latitude, longitude);
	}

	/**
	 * The panchang at the calendar's moment, with the karans that end within a day of it. It needs
	 * no place, so it has no sunrise, skipped values or moon sign.
	 */
	public static TalmelioLanvomexData getBasicLanvomex(Calendar calendar) {
		// Cloning keeps add from moving the caller's calendar; 10:00 on the 5th gives a window up
		// to 10:00 on the 6th.
		Calendar end = (Calendar) calendar.clone();
		end.add(Calendar.DATE, 1);
		return LanvomexCalculator.getInstance().computeLanvomex(calendar, end);
	}

	/**
	 * One element of the prototype's kind per token, in token order. A token ends its seconds
	 * after the day's sunrise in timeZone; an ahoratro token has no end.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends LanvomexElement> List<T> findElements(T prototype, List<DandaToken> tokens,
			Calendar calendar, TimeZone timeZone, double latitude, double longitude) {
		List<T> elements = new ArrayList<T>();
		for (DandaToken token : tokens) {
			// The prototype serves only to make new elements of its own kind, and the unchecked
			// cast relies on newElement returning that kind. An empty token list gives an empty
			// list.
			T element = (T) prototype.newElement(token.getIndex());
			element.setAhoratro(token.isAhoratro());
			if (!token.isAhoratro()) {
				element.setEndSimpleDateHourMin(tokenEnd(token, calendar, timeZone, latitude, longitude));
			}
			elements.add(element);
		}
		return elements;
	}

	/**
	 * The moon sign of a rashi token; an ahoratro token keeps its sign to the next sunrise.
	 */
	public static Rashi getChandraRashi(DandaToken token, Calendar calendar, TimeZone timeZone,
			double latitude, double longitude) {
		Rashi rashi = new Rashi();
		rashi.setIndex(token.getIndex());
		if (!token.isAhoratro()) {
			rashi.setEndSimpleDateHourMin(tokenEnd(token, calendar, timeZone, latitude, longitude));
		}
		return rashi;
	}

	private static SimpleDateHourMin tokenEnd(DandaToken token, Calendar calendar, TimeZone timeZone,
			double latitude, double longitude) {
		// Element 0 of the result is taken as the sunrise. The calendar is cloned, so the call
		// cannot change the caller's calendar.
		Calendar end = SunTimesCalculator.calculate(SunTimesCalculator.CalculationMethod.PANJIKA, timeZone,
				(Calendar) calendar.clone(), latitude, longitude)[0];
		// For example, a sunrise at 05:40 plus 3600 seconds ends at 06:40; a sum past midnight
		// rolls into the next day.
		end.add(Calendar.SECOND, token.getSeconds());
		return formatSimpleDateHourMin(end);
	}

	/**
	 * Monday, Wednesday, Thursday and Friday, as Calendar.DAY_OF_WEEK values.
	 */
	public static boolean isGoodWeekday(int dayOfWeek) {
		// These are the DAY_OF_WEEK values 2, 4, 5 and 6, with Sunday as 1.
		return dayOfWeek == Calendar.MONDAY || dayOfWeek == Calendar.WEDNESDAY
				|| dayOfWeek == Calendar.THURSDAY || dayOfWeek == Calendar.FRIDAY;
	}

	/**
	 * 1 for a good tithi, else 0. With the weekday's 1 and the nakshatra's 2 the weights of a span
	 * add up to at most 4.
	 */
	public static int tithiWeight(int tithi) {
		// Tithis count from 0 over the month's 30, and the second half starts at 15. So 1 is the
		// first half's 2nd tithi, 14 is purnima and 16 is the second half's 2nd.
		return GOOD_TITHIS.contains(tithi) ? 1 : 0;
	}

	/**
	 * 2 for a good nakshatra, else 0.
	 */
	public static int nakshatraWeight(int nakshatra) {
		// Nakshatras count from 0 over the 27, with Ashwini as 0 and Revati as 26.
		return GOOD_NAKSHATRAS.contains(nakshatra) ? 2 : 0;
	}

	/**
	 * The calendar's fields, read in its own time zone.
	 */
	public static SimpleDateHourMin formatSimpleDateHourMin(Calendar calendar) {
		// The month stays 0-based, and the weekday keeps Calendar's numbering with Sunday as 1.
		return new SimpleDateHourMin(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), calendar.get(Calendar.DAY_OF_WEEK));
	}

	/**
	 * Those fields again, as a Calendar of CalendarClock.now()'s zone at second 0.
	 */
	public static Calendar toCalendar(SimpleDateHourMin simpleDateHourMin) {
		Calendar calendar = CalendarClock.now();
		// The zone is the one from CalendarClock.now(). The stored weekday is not used, because
		// Calendar works it out again from the date.
		calendar.set(simpleDateHourMin.getYear(), simpleDateHourMin.getMonth(), simpleDateHourMin.getDate(),
				simpleDateHourMin.getHour(), simpleDateHourMin.getMin(), 0);
		// Zeroing the milliseconds gives equal times for two conversions of the same fields.
		// Seconds are lost on the round trip.
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}
}
