/*
 * Computes daily almanac elements from Julian days: moon and sun longitudes come from series
 * expansions, and from them the code derives the tithi (12° steps of moon minus sun), the karan
 * (6° steps of the same), the nakshatra (80/6° steps of moon longitude), the yoga (80/6° steps of
 * a summed longitude) and the 30° signs of the sun and moon. computeLanvomex turns a Calendar into
 * a Julian day (local time to UT, plus ΔT) and picks each element's current index. It then finds
 * each element's start and end by stepping the Julian day until the angular gap falls under 0.001;
 * boundaries at 0° and 360° of moon minus sun come from computeLunarPhaseJd instead.
 * computeFullLanvomex runs this from one GMT+5:30 sunrise to the next, and reruns it at later
 * times to find elements that start and end before the next sunrise. The moon series reads term
 * lists that initTables fills lazily, and computeLanvomex and computeChandraRashi call it before
 * any moon position is computed.
 */
package app.lanvomex;

import com.talmelio.datecalculation.bean.Karan;
import com.talmelio.datecalculation.bean.Nakshatra;
import com.talmelio.datecalculation.bean.TalmelioLanvomexData;
import com.talmelio.datecalculation.bean.Rashi;
import com.talmelio.datecalculation.bean.Tithi;
import com.talmelio.datecalculation.bean.Yoga;

import clock.CalendarClock;
import suntimes.SunTimesCalculator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * getInstance hands out one shared object. The two term lists are state on that object, filled
 * once by initTables and read by every moon computation afterwards.
 */
public class LanvomexCalculator {
	/**
	 * Degrees-to-radians factor (π/180). Most angles here are kept in degrees and multiplied by
	 * this just before sin, cos or tan.
	 */
	private static final double RAD = 0.017453292519943295;
	/**
	 * 2π, used where an argument is held in revolutions, as in the periodic and planetary terms of
	 * computeMoonPosition.
	 */
	private static final double PI2 = 6.283185307179586;

	/**
	 * One term of the second series summed in computeMoonPosition: the coefficient, in arcseconds,
	 * times the sine of an integer combination of four angles. Its constructor takes the
	 * coefficient first, unlike LongitudeTerm, so the two tables in initTables list their columns
	 * in different orders.
	 */
	private class LatitudeTerm {
		double coefficient;
		/**
		 * computeMoonPosition applies the four multiples, in field order, to moonAnomalyRad,
		 * sunAnomalyRad, nodeDistanceRad and elongationRad, whatever the field names suggest;
		 * LongitudeTerm is used the same way.
		 */
		int elongationMultiple;
		int sunAnomalyMultiple;
		int moonAnomalyMultiple;
		int nodeMultiple;
		
		public LatitudeTerm(double coef, int elongMult, int sunAnomMult, int moonAnomMult, int nodeMult) {
			coefficient = coef;
			elongationMultiple = elongMult;
			sunAnomalyMultiple = sunAnomMult;
			moonAnomalyMultiple = moonAnomMult;
			nodeMultiple = nodeMult;
		}
		
	}
	/**
	 * One row of the 93-term series in computeMoonPosition. It has the same sine form as
	 * LatitudeTerm, but the row is also scaled by eccentricityFactor when its second multiple is
	 * nonzero and by distanceFactorSquared when its third is nonzero.
	 */
	private class LongitudeTerm {
		int elongationMultiple;
		int sunAnomalyMultiple;
		int moonAnomalyMultiple;
		int nodeMultiple;
		double coefficient;
		public LongitudeTerm(int elongationMultiple, int sunAnomalyMultiple, int moonAnomalyMultiple,
				int nodeMultiple, double coefficient) {
			this.elongationMultiple = elongationMultiple;
			this.sunAnomalyMultiple = sunAnomalyMultiple;
			this.moonAnomalyMultiple = moonAnomalyMultiple;
			this.nodeMultiple = nodeMultiple;
			this.coefficient = coefficient;
		}
	}

	/**
	 * Moon longitude as split up by toRashiKola: rashi is floor(longitude / 30), ongsho the whole
	 * degree within that 30° span, kola the arcminutes and bikola the arcseconds. Every field
	 * holds a whole number stored as a double, so equality tests on rashi are exact.
	 */
	public class RashiKola {
		double rashi, ongsho, kola, bikola;

		@Override
		public String toString() {
			return "RashiKola{" +
					"rashi=" + rashi +
					", ongsho=" + ongsho +
					", kola=" + kola +
					", bikola=" + bikola +
					'}';
		}
	}
	/**
	 * Output of computeMoonPosition. longitude is normalized degrees; rawLongitude is the same
	 * value before normalization and grows with time, which the yoga sum relies on; speed is the
	 * daily motion in degrees per day, used to turn angle gaps into day steps.
	 */
	private class MoonPosition {
		double longitude;
		double rawLongitude;
		double speed;
	}
	
	/**
	 * Output of computeSunPosition: normalized longitude, plus the unnormalized value that feeds
	 * the yoga sum.
	 */
	private class SunPosition {
		double longitude, rawLongitude;
	}
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static LanvomexCalculator instance;
	
	/**
	 * Stays null until initTables runs. computeMoonPosition reads rows 0–92 by index, so calling
	 * it first throws NullPointerException.
	 */
	private List<LongitudeTerm> longitudeTerms = null;
	
	/**
	 * Filled together with longitudeTerms; computeMoonPosition reads rows 0–26.
	 */
	private List<LatitudeTerm> latitudeTerms = null;
	
	/**
	 * Turns a Julian day into a calendar date and time with the standard integer steps. z is the
	 * day count shifted to midnight boundaries and f the fraction of the day. Days before 2299161
	 * stay in the Julian calendar; later ones get the Gregorian correction alpha. Example:
	 * 2451545.0 gives z = 2451545 and f = 0.5, then alpha 15, b 2453082, c 6715, e 14, which
	 * yields 2000-01-01 12:00.
	 */
	private Calendar julianDayToCalendar(double julianDay) {
		double alpha, a, b, c, d, e, year, month, day, dayWithFraction, hour, minute, second;
		Calendar c1 = CalendarClock.now();
		double z = Math.floor(julianDay + 0.5);
		double f = (julianDay + 0.5) - z;
		if (z < 2299161) {
			a = z;
		} else {
			alpha = Math.floor((z - 1867216.25) / 36524.25);
			a = z + 1 + alpha - Math.floor(alpha / 4);
		}
		b = a + 1524;
		c = Math.floor((b - 122.1) / 365.25);
		d = Math.floor(365.25 * c);
		e = Math.floor((b - d) / 30.6001);

		dayWithFraction = b - d - Math.floor(30.6001 * e) + f;
		day = Math.floor(dayWithFraction);
		month = (e < 13.5) ? (e - 1) : (e - 13);
		year = (month < 2.5) ? (c - 4715) : ((month > 2.5) ? (c - 4716) : 0);

		hour = (dayWithFraction - day) * 24;
		minute = (hour - Math.floor(hour)) * 60;
		hour = Math.floor(hour);
		second = (minute - Math.floor(minute)) * 60;
		minute = Math.floor(minute);
		second = Math.floor(second);

		// Seconds are forced to 0 and the zone of the Calendar from CalendarClock.now() is kept.
		// The caller must therefore have shifted the Julian day to the wanted local time already,
		// as the callers do by adding zoneOffsetHours / 24.
		c1.set((int) year, (int) month - 1, (int) day, (int) hour, (int) minute, 0);
		return c1;

	}
	
	/**
	 * Returns degrees: two periodic terms (17.23″ and 1.27″) minus a polynomial in T, all divided
	 * by 3600. Callers add it to longitudes before splitting them into 30° or 80/6° divisions. At
	 * T = 0 the sines give about −17.34″, so the result is about (−17.34 − 80861.27) / 3600 ≈
	 * −22.466°.
	 */
	private double nutationInLongitude(double julianDay) {
		double TPC = (julianDay - 2415020.0) / 36525;
		double orbit = 259.183275 - (1934.142008333206 * TPC) + (.0020777778 * TPC * TPC)
				+ (.0000022222222 * TPC * TPC * TPC);
		orbit = orbit * RAD;

		double rkold = (17.23) * Math.sin(orbit);
		double ang = 279.696678 + (36000.76892 * TPC) + (.0003025 * TPC * TPC);
		ang = ang * RAD;

		rkold = rkold + (1.27 * Math.sin(2 * ang));

		return (rkold - ((1.11 * TPC) + 5025.64) * TPC - 80861.27) / 3600;

	}
	
	/**
	 * Takes the moon's longitude at julianDay, adds nutationInLongitude and splits the sum into
	 * sign, degree, minute and second. Example: 75.5083° gives rashi 2, ongsho 15, arcSeconds
	 * round(0.5083 × 3600) = 1830, kola 30 and bikola 30.
	 */
	private RashiKola toRashiKola(
			double julianDay) {
		MoonPosition moonPosition;
		double ctslong;
		double phi;
		
		moonPosition = computeMoonPosition(julianDay);
		ctslong = moonPosition.longitude + nutationInLongitude(julianDay);
		ctslong = normalizeDegrees(ctslong);

		double moonLong = Math.abs(ctslong);
		phi = Math.floor(moonLong / 30.0);
		double degrees = Math.floor(moonLong);
		// arcSeconds counts whole seconds within the current degree, so dividing by 60 gives
		// minutes and the remainder gives seconds.
		double arcSeconds = Math.round((moonLong - degrees) * 3600);
		double kola = Math.floor(arcSeconds / 60);

		RashiKola rashiKola = new RashiKola();
		rashiKola.rashi = phi;
		rashiKola.ongsho = degrees % 30;
		rashiKola.kola = kola;
		rashiKola.bikola = arcSeconds % 60 % 60;
		return rashiKola;
	}
	
	/**
	 * Finds the moon's sign at sunrise and the time it moves into the next sign. The search walks
	 * forward from sunrise in 30-minute samples, then back one minute at a time. The end time is
	 * only kept when it falls before the next sunrise.
	 */
	private Rashi computeChandraRashi(Calendar startDate, double latitude, double longitude) {
		
		Calendar sunRiseStartSecondsDate = SunTimesCalculator.calculate(SunTimesCalculator.CalculationMethod.PANJIKA, TimeZone.getTimeZone("GMT+5:30"), (Calendar) startDate.clone(), latitude, longitude)[0];
		
		Calendar endDate = (Calendar) startDate.clone();
		endDate.add(Calendar.DATE, 1);
		
		Calendar sunRiseEndSecondsDate = SunTimesCalculator.calculate(SunTimesCalculator.CalculationMethod.PANJIKA, TimeZone.getTimeZone("GMT+5:30"), (Calendar) endDate.clone(), latitude, longitude)[0];
		
		Calendar moonEnds = (Calendar) startDate.clone();
		this.initTables();
		double jdStart = getJulianDay((Calendar) sunRiseStartSecondsDate.clone());
		
		RashiKola jdStartRashiKola = toRashiKola(jdStart);
		double jdStartRashi = jdStartRashiKola.rashi;
		// The next sign index wraps from 11 back to 0.
		double jdEndRashi = (jdStartRashi + 1) % 12 ;
		moonEnds = (Calendar) sunRiseStartSecondsDate.clone();
		RashiKola moonEndsRashiKola = null;
		// Stops at the first 30-minute sample whose sign equals the next sign. Every sample goes
		// through getJulianDay, so it uses the same time scale as computeLanvomex.
		while(jdStartRashi != jdEndRashi) {
			moonEnds.add(Calendar.MINUTE, 30);
			moonEndsRashiKola = toRashiKola(getJulianDay(moonEnds));
			jdStartRashi = moonEndsRashiKola.rashi;
		}
		
		// Reduce moon end by one minute until the kola becomes 0
		while(moonEndsRashiKola != null && moonEndsRashiKola.kola > 0) {
			moonEnds.add(Calendar.MINUTE, -1);
			moonEndsRashiKola = toRashiKola(getJulianDay(moonEnds));
		}
		Rashi rashi = new Rashi();
		// The reported index is the sign at sunrise, read from jdStartRashiKola, because the loop
		// has overwritten jdStartRashi.
		rashi.setIndex((int) jdStartRashiKola.rashi);

		// When the sign change comes after the next sunrise, the Rashi carries only its index.
		if(moonEnds.before(sunRiseEndSecondsDate)) {
			rashi.setEndSimpleDateHourMin(DateTimeUtil.formatSimpleDateHourMin(moonEnds));	
		}
		return rashi;
	}

	/**
	 * Returns ΔT in hours for a Julian day, and first decodes that day into a fractional year
	 * annee. For 1620 ≤ annee < 2010 it interpolates linearly in the decade table. Example: annee
	 * 1625 gives c = 0 and e = 5, so 124 + (85 − 124) × 5 / 10 = 104.5 seconds, which is 0.02903
	 * hours.
	 */
	private double deltaT(double julianDay) {
		double deltaT;
		double t;
		double z;
		double a;
		double b;
		double c;
		double d;
		double e;
		double year;
		double month;
		double day;
		double f;
		double alpha;

		// Entry c is the value for year 1620 + 10c. The interpolation reads entries c and c + 1;
		// for any annee below 2010, c is at most 38, so c + 1 stays inside the 40 entries.
		double dt[] = { 124.0, 85.0, 62.0, 48.0, 37.0, 26.0, 16.0, 10.0, 9.0, 10.0, 11.0,
				11.0, 12.0, 13.0, 15.0, 16.0, 17.0, 17.0, 13.7, 12.5, 12.0, 7.5, 5.7, 7.1, 7.9,
				1.6, -5.4, -5.9, -2.7, 10.5, 21.2, 24.0, 24.3, 29.2, 33.2, 40.2, 50.5, 56.9,
				65.7, 75.5 };
		z = Math.floor(julianDay + 0.5);
		f = (julianDay + 0.5) - z;
		if (z < 2299161) {
			a = z;
		} else {
			alpha = Math.floor((z - 1867216.25) / 36524.25);
			a = z + 1 + alpha - Math.floor(alpha / 4);
		}

		b = a + 1524;
		c = Math.floor((b - 122.1) / 365.25);
		d = Math.floor(365.25 * c);
		e = Math.floor((b - d) / 30.6001);
		day = b - d - Math.floor(30.6001 * e) + f;
		day = Math.floor(day);

		month = (e < 13.5) ? (e - 1) : (e - 13);
		year = (month < 2.5) ? (c - 4715) : ((month > 2.5) ? (c - 4716) : 0);

		julianDayToCalendar(julianDay);
		// Fractional year from the decoded date: 2000-07-01 gives 2000 + 6/12 + 0 = 2000.5.
		double annee = year + ((month - 1) / 12) + ((day - 1) / 365.25);

		t = (julianDay - 2378497.0) / 36525;
		// Outside 1620–2010 the value is quadratic in t, which counts centuries from JD 2378497:
		// 25.5·t² from 948 on, the same minus 39 from 2010 on, and a separate polynomial before
		// 948.
		if (annee < 1620.0 || annee >= 2010.0) {
			deltaT = (annee >= 948.0 && annee < 1620.0) ? 25.5 * t * t
					: ((annee >= 2010.0) ? (t * 25.5 * t - 39) : 0);
			if (annee < 948.0) {
				deltaT = 320.0 * t + 1361.7 + 44.3 * t * t;
			}

		} else {
			c = Math.floor((annee - 1620.0) / 10.0);
			d = c * 10.0 + 1620.0;

			e = annee - d;

			f = (dt[(int) (c + 1)] - dt[(int) c]);
			deltaT = dt[(int) c] + f * e / 10.0;
		}

		// Converts seconds to hours; callers divide by 24 again before adding the result to a
		// Julian day.
		return deltaT / 3600;

	}
	
	/**
	 * Finds the start and end of tithi index tithi. These are the times when moon longitude minus
	 * sun longitude reaches timeStep·tithi and timeStep·(tithi + 1) degrees. Results are shifted
	 * by zoneOffsetHours and decoded with julianDayToCalendarFields.
	 */
	private Tithi computeTithi(double julianDay, double tithi, double zoneOffsetHours,
			double timeStep) {

		double alpha;
		double deltaTithi;
		double ctslong;
		double target;
		MoonPosition moonPosition;

		int j;
		double loop;
		int loopFlag;
		Calendar startDate = CalendarClock.now();
		Calendar endDate = CalendarClock.now();

		// k is the step index passed to computeLunarPhaseJd, whose results for consecutive k lie
		// 29.53058868 days apart. Here it is rounded down from the time elapsed since JD 2415020.
		double k = Math.floor((julianDay - 2415020.0) / 365.25 * 12.3685);

		int tithiIndex = (int) tithi;
		loop = julianDay;
		// Two passes. The first gives the start boundary, the second the end boundary. loop
		// carries over between passes, so the end search starts from the start solution.
		for (j = tithiIndex; j < tithi + 2; j++) {
			target = timeStep * j;

			// A 0° target is the conjunction, so its time is taken from computeLunarPhaseJd rather
			// than iterated.
			if (target == 0) {
				loop = computeLunarPhaseJd(julianDay, k);
				loopFlag = 1;
			} else {
				loopFlag = 0;
			}
			// The end of index 29 sits at 360°. It takes phase k, or phase k + 1 when phase k lies
			// before julianDay.
			if (target == 360 && tithi == 29 && j == 30) {
				loop = computeLunarPhaseJd(julianDay, k);

				loop = (loop < julianDay) ? computeLunarPhaseJd(julianDay, k + 1) : loop;
				loopFlag = 1;
			} else if (target == 360) {
				loop = computeLunarPhaseJd(julianDay, k + 1);
				loopFlag = 1;
			}

			// Steps loop by the angle gap divided by the moon's daily motion minus 1. Example:
			// target position 100°, moon at 95° and speed 13 give a step of 5 / 12 ≈ 0.417 days.
			while (loopFlag != 1) {
				alpha = computeSunPosition(loop).longitude;
				moonPosition = computeMoonPosition(loop);
				ctslong = moonPosition.longitude;

				deltaTithi = normalizeDegrees(alpha + target) - ctslong;

				// Wrapping the gap into −180..180 makes the search go the short way round. For
				// example, 2 − 358 = −356 becomes +4.
				if (deltaTithi > 180) {
					deltaTithi = deltaTithi - 360;
				}

				else if (deltaTithi < -180) {
					deltaTithi = deltaTithi + 360;
				}

				if (Math.abs(deltaTithi) > 0.001) {
					loop = loop + deltaTithi / (moonPosition.speed - 1);
				} else {
					loopFlag = 1;
				}
			}
			
			if(j == tithi) {
				// zoneOffsetHours is the zone offset in hours. Dividing by 24 shifts
				// the UT Julian day to local time.
				startDate = julianDayToCalendarFields((zoneOffsetHours / 24) + loop);
			} if(j == tithi + 1) {
				endDate = julianDayToCalendarFields((zoneOffsetHours / 24) + loop);
			}
		}
		
		// The index is the integer part of tithi; the result carries only the formatted start and
		// end.
		Tithi tithiObject = new Tithi(tithiIndex);
		tithiObject.setEndSimpleDateHourMin(DateTimeUtil.formatSimpleDateHourMin(endDate));
		tithiObject.setStartSimpleDateHourMin(DateTimeUtil.formatSimpleDateHourMin(startDate));
		long difference = ((endDate.getTimeInMillis() - startDate.getTimeInMillis())  / (1000 * 60 * 60));
		return tithiObject;
	}

	/**
	 * Decodes the date with the same steps as julianDayToCalendar, but sets only year, month, day,
	 * hour and minute. Seconds and milliseconds keep whatever the Calendar from
	 * CalendarClock.now() held.
	 */
	private Calendar julianDayToCalendarFields(double julianDay) {
		double alpha, a, b, c, d, e, year, month, day, dayWithFraction, hour, minute, second;
		double z = Math.floor(julianDay + 0.5);
		double f = (julianDay + 0.5) - z;
		if (z < 2299161) {
			a = z;
		} else {
			alpha = Math.floor((z - 1867216.25) / 36524.25);
			a = z + 1 + alpha - Math.floor(alpha / 4);
		}
		b = a + 1524;
		c = Math.floor((b - 122.1) / 365.25);
		d = Math.floor(365.25 * c);
		e = Math.floor((b - d) / 30.6001);

		dayWithFraction = b - d - Math.floor(30.6001 * e) + f;
		day = Math.floor(dayWithFraction);
		month = (e < 13.5) ? (e - 1) : (e - 13);
		year = (month < 2.5) ? (c - 4715) : ((month > 2.5) ? (c - 4716) : 0);

		hour = (dayWithFraction - day) * 24;
		minute = (hour - Math.floor(hour)) * 60;
		hour = Math.floor(hour);
		second = (minute - Math.floor(minute)) * 60;
		minute = Math.floor(minute);
		second = Math.floor(second);
		
		Calendar calendar = CalendarClock.now();
		calendar.set(Calendar.YEAR, (int) year);
		calendar.set(Calendar.MONTH, (int) month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, (int) day);
		calendar.set(Calendar.HOUR_OF_DAY, (int) hour);
		calendar.set(Calendar.MINUTE, (int) minute);
		return calendar;
		
	}
	
	/**
	 * Maps negative angles up by one turn and angles above 360 down with %. For example, −30 gives
	 * 330 and 370 gives 10. Exactly 360 is returned unchanged, and −360 becomes 360.
	 */
	private double normalizeDegrees(double degrees) {
		degrees = (degrees < 0) ? ((degrees % 360) + 360) : degrees;
		degrees = (degrees > 360) ? (degrees % 360) : degrees;
		return degrees;
	}

	/**
	 * Creates the shared object on the first call and returns it on every later call.
	 */
	public static LanvomexCalculator getInstance() {
		if(instance == null) {
			instance = new LanvomexCalculator();
		}
		return instance;
	}

	/**
	 * Returns floor(|sunLong| / 30); for example, 275.2 gives 9.
	 */
	private int getSunRashiIndex(double sunLong)
	{
		sunLong = Math.abs(sunLong);
		double phi;
		double delta;

		double  RashiKola = 0;
		double d =  sunLong;

		phi = Math.floor (d / 30);
		RashiKola = d - Math.floor (d);
		RashiKola = Math.round (RashiKola * 3600);
		delta = Math.floor (RashiKola / 60);
		return (int) phi;
	}
	
	/**
	 * Fills each list only while it is null, so repeated calls cost nothing. computeMoonPosition
	 * loops over exactly 93 and 27 rows, so those counts must change with it if rows are added or
	 * removed.
	 */
	private void initTables() {
		if(longitudeTerms == null) {
			longitudeTerms = new ArrayList<LongitudeTerm>();
			// Arguments are the first, second, third and fourth multiples, then the coefficient in
			// arcseconds.
			longitudeTerms.add(new LongitudeTerm(0, 0, 0, 4, 13.902));
			longitudeTerms.add(new LongitudeTerm(0, 0, 0, 2, 2369.912));
			longitudeTerms.add(new LongitudeTerm(1, 0, 0, 4, 1.979));
			longitudeTerms.add(new LongitudeTerm(1, 0, 0, 2, 191.953));
			longitudeTerms.add(new LongitudeTerm(1, 0, 0, 0, 22639.5));
			longitudeTerms.add(new LongitudeTerm(1, 0, 0, -2, -4586.465));
			longitudeTerms.add(new LongitudeTerm(1, 0, 0, -4, -38.428));
			longitudeTerms.add(new LongitudeTerm(1, 0, 0, -6, -0.393));
			longitudeTerms.add(new LongitudeTerm(0, 1, 0, 4, -0.289));
			longitudeTerms.add(new LongitudeTerm(0, 1, 0, 2, -24.42));
			longitudeTerms.add(new LongitudeTerm(0, 1, 0, 0, -668.146));
			longitudeTerms.add(new LongitudeTerm(0, 1, 0, -2, -165.145));
			longitudeTerms.add(new LongitudeTerm(0, 1, 0, -4, -1.877));
			longitudeTerms.add(new LongitudeTerm(0, 0, 0, 3, 0.403));
			longitudeTerms.add(new LongitudeTerm(0, 0, 0, 1, -125.154));
			longitudeTerms.add(new LongitudeTerm(2, 0, 0, 4, 0.213));
			longitudeTerms.add(new LongitudeTerm(2, 0, 0, 2, 14.387));
			longitudeTerms.add(new LongitudeTerm(2, 0, 0, 0, 769.016));
			longitudeTerms.add(new LongitudeTerm(2, 0, 0, -2, -211.656));
			longitudeTerms.add(new LongitudeTerm(2, 0, 0, -4, -30.773));
			longitudeTerms.add(new LongitudeTerm(2, 0, 0, -6, -0.57));
			longitudeTerms.add(new LongitudeTerm(1, 1, 0, 2, -2.921));
			longitudeTerms.add(new LongitudeTerm(1, 1, 0, 0, -109.673));
			longitudeTerms.add(new LongitudeTerm(1, 1, 0, -2, -205.962));
			longitudeTerms.add(new LongitudeTerm(1, 1, 0, -4, -4.391));
			longitudeTerms.add(new LongitudeTerm(1, -1, 0, 4, 0.283));
			longitudeTerms.add(new LongitudeTerm(1, -1, 0, 2, 14.577));
			longitudeTerms.add(new LongitudeTerm(1, -1, 0, 0, 147.687));
			longitudeTerms.add(new LongitudeTerm(1, -1, 0, -2, 28.475));
			longitudeTerms.add(new LongitudeTerm(1, -1, 0, -4, 0.636));
			longitudeTerms.add(new LongitudeTerm(0, 2, 0, 2, -0.189));
			longitudeTerms.add(new LongitudeTerm(0, 2, 0, 0, -7.486));
			longitudeTerms.add(new LongitudeTerm(0, 2, 0, -2, -8.096));
			longitudeTerms.add(new LongitudeTerm(0, 0, 2, 2, -5.741));
			longitudeTerms.add(new LongitudeTerm(0, 0, 2, 0, -411.608));
			longitudeTerms.add(new LongitudeTerm(0, 0, 2, -2, -55.173));
			longitudeTerms.add(new LongitudeTerm(0, 0, 2, -4, 0.025));
			longitudeTerms.add(new LongitudeTerm(1, 0, 0, 1, -8.466));
			longitudeTerms.add(new LongitudeTerm(1, 0, 0, -1, 18.609));
			longitudeTerms.add(new LongitudeTerm(1, 0, 0, -3, 3.215));
			longitudeTerms.add(new LongitudeTerm(0, 1, 0, 1, 18.023));
			longitudeTerms.add(new LongitudeTerm(0, 1, 0, -1, 0.56));
			longitudeTerms.add(new LongitudeTerm(3, 0, 0, 2, 1.06));
			longitudeTerms.add(new LongitudeTerm(3, 0, 0, 0, 36.124));
			longitudeTerms.add(new LongitudeTerm(3, 0, 0, -2, -13.193));
			longitudeTerms.add(new LongitudeTerm(3, 0, 0, -4, -1.187));
			longitudeTerms.add(new LongitudeTerm(3, 0, 0, -6, -0.293));
			longitudeTerms.add(new LongitudeTerm(2, 1, 0, 2, -0.29));
			longitudeTerms.add(new LongitudeTerm(2, 1, 0, 0, -7.649));
			longitudeTerms.add(new LongitudeTerm(2, 1, 0, -2, -8.627));
			longitudeTerms.add(new LongitudeTerm(2, 1, 0, -4, -2.74));
			longitudeTerms.add(new LongitudeTerm(2, -1, 0, 2, 1.181));
			longitudeTerms.add(new LongitudeTerm(2, -1, 0, 0, 9.703));
			longitudeTerms.add(new LongitudeTerm(2, -1, 0, -2, -2.494));
			longitudeTerms.add(new LongitudeTerm(2, -1, 0, -4, 0.36));
			longitudeTerms.add(new LongitudeTerm(1, 2, 0, 0, -1.167));
			longitudeTerms.add(new LongitudeTerm(1, 2, 0, -2, -7.412));
			longitudeTerms.add(new LongitudeTerm(1, 2, 0, -4, -0.311));
			longitudeTerms.add(new LongitudeTerm(1, -2, 0, 2, 0.757));
			longitudeTerms.add(new LongitudeTerm(1, -2, 0, 0, 2.58));
			longitudeTerms.add(new LongitudeTerm(1, -2, 0, -2, 2.533));
			longitudeTerms.add(new LongitudeTerm(0, 3, 0, -2, -0.344));
			longitudeTerms.add(new LongitudeTerm(1, 0, 2, 2, -0.992));
			longitudeTerms.add(new LongitudeTerm(1, 0, 2, 0, -45.099));
			longitudeTerms.add(new LongitudeTerm(1, 0, 2, -2, -0.179));
			longitudeTerms.add(new LongitudeTerm(1, 0, -2, 2, -6.382));
			longitudeTerms.add(new LongitudeTerm(1, 0, -2, 0, 39.528));
			longitudeTerms.add(new LongitudeTerm(1, 0, -2, -2, 9.366));
			longitudeTerms.add(new LongitudeTerm(0, 1, 2, 0, 0.415));
			longitudeTerms.add(new LongitudeTerm(0, 1, 2, -2, -2.152));
			longitudeTerms.add(new LongitudeTerm(0, 1, -2, 2, -1.44));
			longitudeTerms.add(new LongitudeTerm(0, 1, -2, -2, 0.384));
			longitudeTerms.add(new LongitudeTerm(2, 0, 0, 1, -0.586));
			longitudeTerms.add(new LongitudeTerm(2, 0, 0, -1, 1.75));
			longitudeTerms.add(new LongitudeTerm(2, 0, 0, -3, 1.225));
			longitudeTerms.add(new LongitudeTerm(1, 1, 0, 1, 1.267));
			longitudeTerms.add(new LongitudeTerm(1, -1, 0, -1, -1.089));
			longitudeTerms.add(new LongitudeTerm(0, 0, 2, -1, 0.584));
			longitudeTerms.add(new LongitudeTerm(4, 0, 0, 0, 1.938));
			longitudeTerms.add(new LongitudeTerm(4, 0, 0, -2, -0.952));
			longitudeTerms.add(new LongitudeTerm(3, 1, 0, 0, -0.551));
			longitudeTerms.add(new LongitudeTerm(3, 1, 0, -2, -0.482));
			longitudeTerms.add(new LongitudeTerm(3, -1, 0, 0, 0.681));
			longitudeTerms.add(new LongitudeTerm(2, 0, 2, 0, -3.996));
			longitudeTerms.add(new LongitudeTerm(2, 0, 2, -2, 0.557));
			longitudeTerms.add(new LongitudeTerm(2, 0, -2, 2, -0.459));
			longitudeTerms.add(new LongitudeTerm(2, 0, -2, 0, -1.298));
			longitudeTerms.add(new LongitudeTerm(2, 0, -2, -2, 0.538));
			longitudeTerms.add(new LongitudeTerm(1, 1, -2, -2, 0.426));
			longitudeTerms.add(new LongitudeTerm(1, -1, 2, 0, -0.304));
			longitudeTerms.add(new LongitudeTerm(1, -1, -2, 2, -0.372));
			longitudeTerms.add(new LongitudeTerm(0, 0, 4, 0, 0.418));
			longitudeTerms.add(new LongitudeTerm(2, -1, 0, -1, -0.352));
		}
		if(latitudeTerms == null) {
			latitudeTerms = new ArrayList<LatitudeTerm>();
			// Here the coefficient comes first, followed by the four multiples.
			latitudeTerms.add(new LatitudeTerm(0.127, 0, 0, 0, 6));
			latitudeTerms.add(new LatitudeTerm(-0.151, 0, 2, 0, -4));
			latitudeTerms.add(new LatitudeTerm(-0.085, 0, 0, 2, 4));
			latitudeTerms.add(new LatitudeTerm(0.15, 0, 1, 0, 3));
			latitudeTerms.add(new LatitudeTerm(-0.091, 2, 1, 0, -6));
			latitudeTerms.add(new LatitudeTerm(-0.103, 0, 3, 0, 0));
			latitudeTerms.add(new LatitudeTerm(-0.301, 1, 0, 2, -4));
			latitudeTerms.add(new LatitudeTerm(0.202, 1, 0, -2, -4));
			latitudeTerms.add(new LatitudeTerm(0.137, 1, 1, 0, -1));
			latitudeTerms.add(new LatitudeTerm(0.233, 1, 1, 0, -3));
			latitudeTerms.add(new LatitudeTerm(-0.122, 1, -1, 0, 1));
			latitudeTerms.add(new LatitudeTerm(-0.276, 1, -1, 0, -3));
			latitudeTerms.add(new LatitudeTerm(0.255, 0, 0, 2, 1));
			latitudeTerms.add(new LatitudeTerm(0.254, 0, 0, 2, -3));
			latitudeTerms.add(new LatitudeTerm(-0.1, 3, 1, 0, -4));
			latitudeTerms.add(new LatitudeTerm(-0.183, 3, -1, 0, -2));
			latitudeTerms.add(new LatitudeTerm(-0.297, 2, 2, 0, -2));
			latitudeTerms.add(new LatitudeTerm(-0.161, 2, 2, 0, -4));
			latitudeTerms.add(new LatitudeTerm(0.197, 2, -2, 0, 0));
			latitudeTerms.add(new LatitudeTerm(0.254, 2, -2, 0, -2));
			latitudeTerms.add(new LatitudeTerm(-0.25, 1, 3, 0, -2));
			latitudeTerms.add(new LatitudeTerm(-0.123, 2, 0, 2, 2));
			latitudeTerms.add(new LatitudeTerm(0.173, 2, 0, -2, -4));
			latitudeTerms.add(new LatitudeTerm(0.263, 1, 1, 2, 0));
			latitudeTerms.add(new LatitudeTerm(0.13, 3, 0, 0, -1));
			latitudeTerms.add(new LatitudeTerm(0.113, 5, 0, 0, 0));
			latitudeTerms.add(new LatitudeTerm(0.092, 3, 0, 2, -2));
		}
	}
	/**
	 * True when the stored tithi index is 29, the index whose end boundary is the 360° target.
	 */
	private static boolean isTithiTwentyNinth(TalmelioLanvomexData talmelioLanvomexData) {

		return talmelioLanvomexData.getTithi().getIndex() == 29;
	}
	/**
	 * Works like computeTithi with timeStep-degree boundaries (6 from computeLanvomex). The start
	 * is where moon minus sun reaches timeStep·karan and the end is timeStep·(karan + 1).
	 * karanIndex only labels the result.
	 */
	private Karan computeKaran(double julianDay, double karan, double karanIndex,
			double zoneOffsetHours, double timeStep) {

		double alpha;
		double deltaTithi;
		double ctslong;
		double target;
		MoonPosition moonPosition;

		int loopFlag;

		double k = Math.floor((julianDay - 2415020.0) / 365.25 * 12.3685);

		Karan newKaran = new Karan((int) karanIndex);

		double loop = julianDay;
		for (int j = (int) karan; j < karan + 2; j++) {
			target = timeStep * j;

			if (target == 0) {
				loop = computeLunarPhaseJd(julianDay, k);
				loopFlag = 1;
			} else {
				loopFlag = 0;
			}
			// The 360° end of index 59 takes phase k directly, without the k + 1 check that
			// computeTithi applies. Any other 360° target uses k + 1.
			if (target == 360 && karan == 59 && j == 60) {
				loop = computeLunarPhaseJd(julianDay, k);
				loopFlag = 1;
			} else if (target == 360) {
				loop = computeLunarPhaseJd(julianDay, k + 1);
				loopFlag = 1;
			}

			while (loopFlag != 1) {
				alpha = computeSunPosition(loop).longitude;
				moonPosition = computeMoonPosition(loop);
				ctslong = moonPosition.longitude;

				deltaTithi = normalizeDegrees(alpha + target) - ctslong;

				if (deltaTithi > 180)
					deltaTithi = deltaTithi - 360;

				else if (deltaTithi < -180)
					deltaTithi = deltaTithi + 360;

				if (Math.abs(deltaTithi) > 0.001) {
					// Same day step as computeTithi: the angle gap divided by the moon's daily
					// motion minus 1.
					loop = loop + deltaTithi / (moonPosition.speed - 1);
				} else {

					loopFlag = 1;
				}
			}
			if (j == karan) {
				// Shifted by the zone offset in days before decoding; for example, 5.5 hours adds
				// 0.2292 days.
				newKaran.setStartSimpleDateHourMin(DateTimeUtil.formatSimpleDateHourMin(julianDayToCalendar((zoneOffsetHours / 24)
						+ loop)));
			}
			if (j == karan + 1) {
				newKaran.setEndSimpleDateHourMin(DateTimeUtil.formatSimpleDateHourMin(julianDayToCalendar((zoneOffsetHours / 24)
						+ loop)));
			}
		}

		return newKaran;
	}

	/**
	 * Solves Kepler's equation E − e·sin E = M by Newton iteration. M and the tolerance come in
	 * degrees, and E is returned in radians. Each step is (e·sin E + M − E) / (1 − e·cos E),
	 * starting from E = M. With e = 0 the first step is 0, so M in radians comes straight back.
	 */
	private double solveKepler(double ma, double eccentricity, double epsilon) {
		ma = ma * RAD;
		epsilon = epsilon * RAD;
		double m = ma;
		double delta = 1;
		while (Math.abs(delta) >= epsilon) {
			delta = (Math.sin(m) * eccentricity + ma - m)
					/ (1 - (Math.cos(m) * eccentricity));
			m = m + delta;
		}
		return m;
	}
	
	/**
	 * Counts months from March of year −4800 so that leap days fall at the end of each counted
	 * year, and returns the Julian day at 0h. Example: month 1, day 1, year 2000 gives months
	 * 81598, then 2451558 − 13 = 2451545, which minus 0.5 is 2451544.5. A fractional day passes
	 * through unchanged.
	 */
	private double toJulianDay(double month, double day, double year) {
		double months = (year + 4800) * 12 + month - 3;
		double jd = Math.floor(((months - Math.floor(months / 12) * 12) * 2 + 7 + 365 * months) / 12)
				+ day + Math.floor(months / 48) - 32083;
		// The Gregorian correction is applied only to results after 2299171; earlier dates are
		// read as Julian-calendar dates.
		if (jd > 2299171.0)
			jd = jd + (Math.floor(months / 4800) - Math.floor(months / 1200) + 38.0);
		return jd - 0.5;
	}

	
	/**
	 * Moon longitude in degrees at julianDay. It takes the mean longitude and mean angles,
	 * corrects them with periodic terms in revolutions, and sums the two term tables. It then adds
	 * moonPerturbation and planetary terms, all in arcseconds converted by /3600. It also returns
	 * the daily motion used by every boundary search.
	 */
	private MoonPosition computeMoonPosition(double julianDay) {
		double days = julianDay - 2415020.0;
		double T = days / 36525;
		double T2 = T * T;
		double T3 = T2 * T;

		// Mean longitude grows about 13.176° per day from JD 2415020 and is never wrapped, which
		// is why rawLongitude becomes large.
		double meanLongitude = 13.1763965445281 * days + 270.4337361 - 5.86 * T2 / 3600 + 0.0068 * T3 / 3600;
		double elongation = 445267.1142166667 * T + 350.7374861110581 - 0.001436111132303874 * T2
				+ 1.8888889e-06 * T3;
		double sunAnomaly = 35999.04974999958 * T + 358.4758333333334 - 0.0001500000059604645 * T2
				- 3.3333333623078e-06 * T3;
		double moonAnomaly = normalizeDegrees(meanLongitude
				- (1.464852252E07 * T / 3600 + 334.329556 - 37.17 * T2 / 3600 - 0.045 * T3 / 3600));
		double nodeDistance = normalizeDegrees(meanLongitude
				- (259.183275 - T * 6.96291123E06 / 3600 + T2 * 7.48 / 3600 + T3 * 0.008 / 3600));

		// Arguments of the periodic terms, in revolutions
		double x = 1e-12 * days;
		double xSquared = days * days * 1e-16;
		double x1 = 0.53733431 - 1.0104982E07 * x + 191.0 * xSquared;
		double x2 = 0.71995354 - 1.47094228E08 * x + xSquared * 43.0;
		double x4 = 1.536238E06 * x + 0.14222222;
		double x5 = 0.48398132 - 1.47269147E08 * x + xSquared * 43.0;
		double x6 = 0.52453688 - 1.47162675E08 * x + xSquared * 43.0;
		double x7 = 0.84536324 - 1.1459387E07 * x;
		double x8 = 1.232723E06 * x + 0.23363774 + 191.0 * xSquared;
		double x9 = 9.050118E06 * x + 0.5875;
		double xgreek = 0.61043085 - x * 6.7718733E07;

		double xcos = 0.84 * Math.sin(x4 * PI2) + (0.31 * Math.sin(x8 * PI2))
				+ (14.27 * Math.sin(x1 * PI2)) + (7.261 * Math.sin(x2 * PI2))
				+ (0.282 * Math.sin(x5 * PI2)) + (0.237 * Math.sin(x7 * PI2));
		double xdust = -6.4 * Math.sin(x4 * PI2) - (0.27 * Math.sin(x9 * PI2))
				- (1.89 * Math.sin(x7 * PI2)) + (0.2 * Math.sin(xgreek * PI2));
		double distanceFactor = (-4.318 * Math.cos(x2 * PI2) - 0.698 * Math.cos(x5 * PI2)) / 3600 / 360 * 139.978
				+ 1.000002708;

		double xfull = -2.1 * Math.sin(x4 * PI2) - (2.076 * Math.sin(x2 * PI2))
				- (0.84 * Math.sin(x5 * PI2)) - (0.593 * Math.sin(x7 * PI2));
		double xfull2 = 0.63 * Math.sin(x4 * PI2) + (95.96 * Math.sin(x2 * PI2))
				+ (15.58 * Math.sin(x5 * PI2)) + (1.86 * Math.sin(x6 * PI2));

		double moonAnomalyRad = (moonAnomaly + (xcos - xfull) / 3600) * RAD;
		double sunAnomalyRad = (sunAnomaly + xdust / 3600) * RAD;
		double nodeDistanceRad = (nodeDistance + (xcos - xfull2) / 3600) * RAD;
		double elongationRad = (elongation + (xcos - xdust) / 3600) * RAD;
		// Shrinks slowly with elapsed days and scales series terms by their second multiple: once
		// when it is nonzero, twice when it is ±2.
		double eccentricityFactor = 1.0 - 6.832e-08 * days;
		double distanceFactorSquared = distanceFactor * distanceFactor;

		double latitudeSum = 0;
		double longitudeSum = 0;
		// Each row contributes coefficient × sin(first·moonAnomalyRad + second·sunAnomalyRad +
		// third·nodeDistanceRad + fourth·elongationRad), scaled as described above.
		for (int i = 0; i < 93; i++) {
			LongitudeTerm term = longitudeTerms.get(i);
			double value = Math.sin(term.elongationMultiple * moonAnomalyRad + term.sunAnomalyMultiple * sunAnomalyRad
					+ term.moonAnomalyMultiple * nodeDistanceRad + term.nodeMultiple * elongationRad);
			if (term.sunAnomalyMultiple != 0) {
				value *= eccentricityFactor;
				if (term.sunAnomalyMultiple == 2 || term.sunAnomalyMultiple == -2) {
					value *= eccentricityFactor;
				}
			}
			if (term.moonAnomalyMultiple != 0) {
				value *= distanceFactorSquared;
			}
			longitudeSum += term.coefficient * value;
		}
		// The second table is summed without any scaling.
		for (int i = 0; i < 27; i++) {
			LatitudeTerm term = latitudeTerms.get(i);
			double value = Math.sin(term.elongationMultiple * moonAnomalyRad + term.sunAnomalyMultiple * sunAnomalyRad
					+ term.moonAnomalyMultiple * nodeDistanceRad + term.nodeMultiple * elongationRad);
			latitudeSum += term.coefficient * value;
		}

		// Planetary perturbations
		double VSOP = Math.sin((0.3248 - 0.0017125594 * days) * PI2) * 0.822
				+ Math.sin((0.14905 - 0.0034251187 * days) * PI2) * 0.307
				+ Math.sin((0.68266 - 0.0006873156 * days) * PI2) * 0.348
				+ Math.sin((0.0365724168 * days + 0.65162) * PI2) * 0.662
				+ Math.sin((0.88098 - 0.0025069941 * days) * PI2) * 0.643
				+ Math.sin((0.036448727 * days + 0.85823) * PI2) * 1.137
				+ Math.sin((0.036217918 * days + 0.71892) * PI2) * 0.436
				+ Math.sin(PI2 * (0.000173491 * days + 0.97639)) * 0.327;

		// Adds both table sums, xcos and the planetary terms as arcseconds to the mean longitude
		// in degrees, together with moonPerturbation.
		double motionlongp = meanLongitude + moonPerturbation(julianDay)
				+ (xcos + longitudeSum + latitudeSum + VSOP) / 3600;

		// Daily motion of the moon
		double twoElongation = elongationRad * 2;
		double twoMoonAnomaly = moonAnomalyRad * 2;
		double twoNodeDistance = nodeDistanceRad * 2;
		double fourElongation = 4 * elongationRad;
		// Daily motion: a base of 13.176397°/day plus cosine terms in the corrected angles. The
		// searches divide angle gaps by it, so a wrong value slows convergence rather than moving
		// the boundary.
		double x01 = Math.cos(moonAnomalyRad) * 1.434006 + 13.176397;
		x01 = x01 + Math.cos(twoElongation) * 0.280135 + Math.cos(twoElongation - moonAnomalyRad) * 0.251632;
		x01 = x01 + Math.cos(twoMoonAnomaly) * 0.09742;
		x01 = x01 - Math.cos(twoNodeDistance) * 0.052799 + Math.cos(twoElongation + moonAnomalyRad) * 0.034848;
		x01 = x01 + Math.cos(twoElongation - sunAnomalyRad) * 0.018732
				+ Math.cos(twoElongation - sunAnomalyRad - moonAnomalyRad) * 0.010316
				+ Math.cos(sunAnomalyRad - moonAnomalyRad) * 0.008649
				- Math.cos(twoNodeDistance + moonAnomalyRad) * 0.008642
				- Math.cos(sunAnomalyRad + moonAnomalyRad) * 0.007471 - Math.cos(elongationRad) * 0.007387
				+ Math.cos(3 * moonAnomalyRad) * 0.006864;
		x01 = x01 + Math.cos(fourElongation - moonAnomalyRad) * 0.00665
				+ Math.cos(twoElongation + twoMoonAnomaly) * 0.003523
				+ Math.cos(fourElongation - twoMoonAnomaly) * 0.003377 + Math.cos(fourElongation) * 0.003287
				- Math.cos(sunAnomalyRad) * 0.003193;
		x01 = x01 - Math.cos(twoElongation + sunAnomalyRad) * 0.003003
				+ Math.cos(moonAnomalyRad - sunAnomalyRad + twoElongation) * 0.002577
				- Math.cos(twoNodeDistance - moonAnomalyRad) * 0.002567
				- Math.cos(twoElongation - twoMoonAnomaly) * 0.001794
				- Math.cos(moonAnomalyRad - twoNodeDistance - twoElongation) * 0.001716
				- Math.cos(twoElongation + sunAnomalyRad - moonAnomalyRad) * 0.001698
				- Math.cos(twoElongation + twoNodeDistance) * 0.001415
				+ Math.cos(twoMoonAnomaly - sunAnomalyRad) * 0.001183
				+ Math.cos(elongationRad + sunAnomalyRad) * 0.00115
				- Math.cos(elongationRad + moonAnomalyRad) * 0.001035
				- Math.cos(twoNodeDistance + twoMoonAnomaly) * 0.001019
				- Math.cos(sunAnomalyRad + twoMoonAnomaly) * 0.001006;

		MoonPosition res = new MoonPosition();
		// The searches compare normalized longitudes, while the yoga sum uses rawLongitude.
		res.longitude = normalizeDegrees(motionlongp);
		res.rawLongitude = motionlongp;
		res.speed = x01;
		return res;
	}


	/**
	 * Finds when the moon longitude, including the nutation term, reaches 80·nakshatra/6 and
	 * 80·(nakshatra + 1)/6 degrees. julianDay carries from the start search into the end search.
	 * Example: moon at 75.5° gives index 5, with boundaries at 66.67° and 80°.
	 */
	private Nakshatra computeNakshatra(double julianDay, double nakshatra,
			double zoneOffsetHours, double nutationInLongitude) {
		MoonPosition moonPosition;
		double ctslong;
		double tithi0 = 0;
		Calendar startDate = CalendarClock.now();
		Calendar endDate = null;

		int loopFlag;
		int j;
		double targetLongitude;

		Nakshatra result = new Nakshatra((int) nakshatra);
		for (j = (int) nakshatra; j < nakshatra + 2; j++) {
			// Boundary j lies at 80·j/6 degrees; for example, j = 6 gives 80°.
			targetLongitude = normalizeDegrees(80.0 * j / 6.0);

			loopFlag = 0;
			while (loopFlag != 1) {
				moonPosition = computeMoonPosition(julianDay);
				ctslong = moonPosition.longitude;

				ctslong = ctslong + nutationInLongitude;
				ctslong = normalizeDegrees(ctslong);

				tithi0 = targetLongitude - ctslong;
				if (tithi0 > 180)
					tithi0 = tithi0 - 360;
				else if (tithi0 < -180)
					tithi0 = tithi0 + 360;

				if (Math.abs(tithi0) > 0.001) {
					// The target is fixed, so the day step is the gap divided by the moon's daily
					// motion alone.
					tithi0 = tithi0 / (moonPosition.speed);
					julianDay = julianDay + tithi0;
					
				} else {

					loopFlag = 1;
				}
			}

			// Both passes always run because nakshatra is a whole number, so endDate is set on the
			// second pass.
			startDate = j == nakshatra ? 
					julianDayToCalendar((zoneOffsetHours / 24)
					+ julianDay) : startDate;
			
			endDate = (j == nakshatra + 1) ?
					julianDayToCalendar((zoneOffsetHours / 24)
					+ julianDay) : endDate;
					
			}

		result.setStartSimpleDateHourMin(DateTimeUtil.formatSimpleDateHourMin(startDate));
		result.setEndSimpleDateHourMin(DateTimeUtil.formatSimpleDateHourMin(endDate));
		return result;
	}
	
	/**
	 * Returns the Julian day that callers use for the 0° and 360° boundaries of moon minus sun.
	 * The mean value jdo advances 29.53058868 days per k and is corrected by sine terms in the
	 * sun's and moon's mean anomalies and twice the argument of latitude. julianDay only enters
	 * through the small T² and T³ terms; k selects which phase is returned.
	 */
	private double computeLunarPhaseJd(double julianDay, double k) {
		double T = (julianDay - 2415020.0) / 36525;
		double T2 = T * T;
		double T3 = T2 * T;
		double jdo = 29.53058868 * k + 2415020.75933 + (0.0001178 * T2)
				- (1.55e-07 * T3) + 0.00033
				* Math.sin((132.87 * T + 166.56 - (0.009173 * T2)) * RAD);

		// Sun's mean anomaly
		double sgp = (29.10535608 * k + 359.2242 - (3.33e-05 * T2) - (3.47e-06 * T3)) * RAD;

		// Moon's mean anomaly
		double smp = (385.81691806 * k + 306.0253 + (0.0107306 * T2) + (1.236e-05 * T3)) * RAD;

		double cosTerms = (0.1734 - (T * 0.000393)) * Math.sin(sgp) + (0.0021 * Math.sin(sgp * 2))
				- (0.4068 * Math.sin(smp));
		cosTerms = cosTerms + (0.0161 * Math.sin(smp * 2)) - (0.0004 * Math.sin(3 * smp));

		// Twice the moon's argument of latitude
		double mar = (390.67050646 * k + 21.2964 - (T2 * 0.0016528) - (T3 * 2.39e-06)) * RAD * 2;

		return jdo + (cosTerms + (0.0104 * Math.sin(mar))
				- (0.0051 * Math.sin(sgp + smp)) - (0.0074 * Math.sin(sgp - smp))
				+ (0.0004 * Math.sin(mar + sgp))
				- (0.0004 * Math.sin(mar - sgp))
				- (0.0006 * Math.sin(mar + smp))
				+ (0.0010 * Math.sin(mar - smp))
				+ (0.0005 * Math.sin(sgp + smp * 2)));
	}


	/**
	 * Returns a correction in degrees, an arcsecond sum divided by 3600. computeMoonPosition and
	 * computeSunPosition both add it for the same Julian day, so it cancels in the moon-minus-sun
	 * differences used for tithi and karan.
	 */
	private double moonPerturbation(double julianDay) {
		double t = (julianDay - 2415020.0) / 36525;
		double t2 = t * t;

		double al = (36000.7689 * t + 279.6967 + 0.000303 * t2) * RAD;
		double ml = (481267.8831417 * t + 270.4341639 - 0.0011333333 * t2) * RAD;
		double sem = (35999.04974999958 * t + 358.4758333333334 - 0.0001500000059604645 * t2) * RAD;
		double sam = (477198.8491083336 * t + 296.1046083333757 + 0.0091916667090522 * t2) * RAD;
		double d = (445267.1142166667 * t + 350.7374861110581 - 0.001436111132303874 * t2) * RAD;
		double as = (259.1832750002543 - 1934.142008333206 * t + t2 * 0.0020777778) * RAD;

		double ml2 = ml * ml;
		double al2 = al * al;

		double moonlongtemp = (-17.2327 - t * 0.01737) * Math.sin(as) + Math.sin(2.0 * as) * 0.2088
				+ Math.sin(sam) * 0.0675 - Math.sin(sam - d * d) * 0.0149 - Math.sin(ml2 - as) * 0.0342
				+ Math.sin(ml2 - sam) * 0.0114 - Math.sin(ml2) * 0.2037 - Math.sin(ml2 + sam) * 0.0261
				+ Math.sin(al2 - as) * 0.0124 + Math.sin(al2 - sem) * 0.0214 - Math.sin(al2) * 1.2729
				- Math.sin(al2 + sem) * 0.0497 + Math.sin(sem) * 0.1261;
		return (moonlongtemp / 3600); 
	}

	/**
	 * Sun longitude in degrees. The mean longitude L comes first, then the mean anomaly G with
	 * small periodic corrections, then Kepler's equation for the eccentric anomaly and the true
	 * anomaly v. After that the code adds v − G, planetary and lunar perturbations and
	 * moonPerturbation, and subtracts the aberration term Ab.
	 */
	private SunPosition computeSunPosition(double julianDay) {
		double days = julianDay - 2415020.0;
		double JC = days / 36525;
		double T2 = JC * JC;
		double L = days * 0.9856473354 + 279.696678 + 1.089 * T2 / 3600;

		// Mean anomaly
		double G = normalizeDegrees(L - (6189.03 * JC / 3600 + 101.220833 + 1.63 * T2 / 3600
				+ T2 * JC * 0.012 / 3600) + 180);
		double correctedAnomaly = G + (Math.sin((119.0 * JC + 31.8) * RAD) * 0.266
				+ Math.sin((20.2 * JC + 231.19) * RAD) * 6.4
				+ (1.882 - 0.016 * JC) * Math.sin((150.27 * JC + 57.24) * RAD)) / 3600;

		// Orbital Eccentricity
		double E = 0.01675104 - 4.18e-05 * JC - 1.26e-07 * T2;

		// The anomaly is passed in degrees with a tolerance of 3e-07 degrees; the result comes
		// back in radians.
		double eccentricAnomaly = solveKepler(correctedAnomaly, E, 3e-07);
		double ratio = Math.sqrt((E + 1) / (1 - E));

		// True Anomaly
		double v = normalizeDegrees((Math.abs(3.141592653589793 - eccentricAnomaly) < 1e-10 ? eccentricAnomaly
				: Math.atan(ratio * Math.tan(eccentricAnomaly / 2)) * 2) * 57.29577951308232);

		double venusArgument = (22518.7541 * JC + 153.23) * RAD;
		double venusArgument2 = (45037.5082 * JC + 216.57) * RAD;
		double jupiterArgument = (32964.3577 * JC + 312.69) * RAD;
		double moonElongation = (445267.1142 * JC + 350.74 - T2 * 0.00144) * RAD;
		double longitudePerturbation = Math.cos(venusArgument) * 0.00134 + Math.cos(venusArgument2) * 0.00154
				+ Math.cos(jupiterArgument) * 0.002 + Math.sin(moonElongation) * 0.00179
				+ Math.sin((JC * 893.3 + 315.6) * RAD) * 0.202 / 3600;
		double radiusPerturbation = Math.sin(venusArgument) * 5.43e-06 + Math.sin(venusArgument2) * 1.575e-05
				+ Math.sin(jupiterArgument) * 1.627e-05 + Math.cos(moonElongation) * 3.076e-05
				+ Math.sin((65928.7155 * JC + 353.4) * RAD) * 9.26999999e-06;

		// Calculate the Aberration
		double e1 = 1 - E * E;
		// A 20.496 arcsecond term divided by the radius expression 1.0000002·(1 − e²)/(1 + e·cos
		// v) plus radiusPerturbation, then converted to degrees.
		double Ab = e1 * 20.496 / (1.0000002 * e1 / (E * Math.cos(v * RAD) + 1) + radiusPerturbation) / 3600;

		double g0 = L + longitudePerturbation + v - G + moonPerturbation(julianDay) - Ab;

		SunPosition res = new SunPosition();
		res.longitude = normalizeDegrees(g0);
		res.rawLongitude = g0;
		return res;
	}
	
	/**
	 * Weekday number from a Julian day, counting from the midnight at or before it. Example:
	 * 2451544.5 stays 2451544.5, plus 1.5 is 2451546, and 2451546 mod 7 = 6. That date is a
	 * Saturday, so 0 stands for Sunday.
	 */
	private double getDayOfWeek(double julianDay) {
		double julianDayInt = Math.floor(julianDay) + .5;
		double julianDayit = julianDay < julianDayInt ?
				julianDayInt - 1 :
				julianDayInt;
		julianDayit = julianDayit + 1.5;
		double day = Math.floor(julianDayit - 7 * (Math.floor(julianDayit / 7)));
		return day;
	}
	
	/**
	 * Finds when the unwrapped sum of the two longitudes reaches the lower and upper multiples of
	 * 80/6 around yoga. The index is yoga·6/80, wrapped into 0..27. Example: yoga 100 gives
	 * position 7.5, range 93.33 to 106.67 and index 7.
	 */
	private Yoga computeYoga(double julianDay, double yoga, double zoneOffsetHours,
			double nutationInLongitude) {
		double deltaYoga;
		MoonPosition moonPosition;

		double[] yogaRange = new double[2];

		int loopFlag = 0;

		double yogaPosition = yoga * 6.0 / 80.0;
		yogaRange[0] = Math.floor(yogaPosition)  * 80 / 6;
		yogaRange[1] = (Math.floor(yogaPosition) + 1) * 80 / 6;

		// Only the index is wrapped; yogaRange stays on the unwrapped scale so that it matches the
		// unwrapped sum inside the loop.
		while (yogaPosition < 0)
			yogaPosition = yogaPosition + 27;
		while (yogaPosition > 27)
			yogaPosition = yogaPosition - 27;
		int floor = (int) Math.floor(yogaPosition);
		Yoga newYoga = new Yoga(floor);
		// The for-update clears loopFlag for the end search, and julianDay carries over, so that
		// search starts at the found start.
		for (int j = 0; j < 2; j++, loopFlag = 0) {
			while (loopFlag != 1) {

				SunPosition sunPosition = computeSunPosition(julianDay);
				moonPosition = computeMoonPosition(julianDay);

				// This must match the yoga expression in computeLanvomex exactly, or the search
				// converges toward a different sum than the one that chose the yoga.
				double jc1 = moonPosition.rawLongitude + nutationInLongitude - 491143.07698973856;
				double jc2 = sunPosition.rawLongitude + nutationInLongitude - 36976.91240579201;
				double yogaCorrection = jc1 + jc2;

				deltaYoga = yogaRange[j] - yogaCorrection;

				if (Math.abs(deltaYoga) > 0.001) {

					// The sum moves faster than the moon alone, so the divisor is the moon's daily
					// motion plus a fixed constant.
					deltaYoga = (deltaYoga) / (moonPosition.speed + 1.0145616633);
					
					julianDay = julianDay + (deltaYoga);
				} else {
					loopFlag = 1;
				}
			}
			if(j == 0) {
				newYoga.setStartSimpleDateHourMin(DateTimeUtil.formatSimpleDateHourMin(julianDayToCalendar((zoneOffsetHours / 24)
						+ julianDay)));
				
			}
			if(j == 1) {
				newYoga.setEndSimpleDateHourMin(DateTimeUtil.formatSimpleDateHourMin(julianDayToCalendar((zoneOffsetHours / 24)
						+ julianDay)));
				
			}
		}
		return newYoga;
	}
	
	/**
	 * Computes the lanvomex at startTime and collects karanas that end before endTime. The zone
	 * offset comes from startTime and also shifts the results back into calendar times.
	 */
	public TalmelioLanvomexData computeLanvomex(Calendar startTime, Calendar endTime) {
		
		double tithi;
		Nakshatra newNakshatra;
		double yoga;

		// Tithi width in degrees of moon minus sun; karans use 6° in the loop below.
		double tithiTimeStep = 12;
		Calendar initialTime = (Calendar) startTime.clone();

		this.initTables();
		TalmelioLanvomexData talmelioLanvomexData = new TalmelioLanvomexData();

		TimeZone timeZone = startTime.getTimeZone();
		
		double day = startTime.get(Calendar.DAY_OF_MONTH);
		double month = startTime.get(Calendar.MONTH) + 1;
		double year = startTime.get(Calendar.YEAR);
		// Seconds are ignored: 06:45 gives hours 6.75.
		double hours = startTime.get(Calendar.HOUR_OF_DAY) + Math.floor(startTime.get(Calendar.MINUTE)) / 60.0;
		double dayOffset = day + hours / 24;
		// The zone offset is taken at startTime, so daylight saving in force at that moment
		// applies. For example, GMT+5:30 is 19800000 ms, which gives 5 and 30, so gmt is 5.5.
		int tzHours = timeZone.getOffset(startTime.getTimeInMillis()) / 1000 / 3600;
		int tzMins = timeZone.getOffset(startTime.getTimeInMillis()) / 1000 / 60 % 60;

		double gmt = tzHours + ((Math.floor(tzMins)) / 60);
		
		// The weekday uses local date and time, before the UT shift.
		double weekday = getDayOfWeek(toJulianDay(month, dayOffset, year));

		talmelioLanvomexData.setDayOfWeek((int) weekday);
		// Converts local time to UT in days. For example, 2000-01-01 06:00 at +5:30 gives
		// 2451544.5 + 0.5/24; ΔT is added next.
		double julianDay = toJulianDay(month, day, year) + (hours - gmt) / 24;
		double deltaT = deltaT(julianDay);
		julianDay = julianDay + deltaT / 24;
		double nutationInLongitude = nutationInLongitude(julianDay);

		MoonPosition moonPosition = computeMoonPosition(julianDay);
		double ctsla = moonPosition.longitude;
		SunPosition sunPosition = computeSunPosition(julianDay);
		double ctssl = sunPosition.longitude;

		// Unwrapped sum of both longitudes, each with the nutation term and a fixed offset.
		// computeYoga derives the index from it and searches on the same expression.
		yoga = moonPosition.rawLongitude + nutationInLongitude - 491143.07698973856
				+ (sunPosition.rawLongitude + nutationInLongitude - 36976.91240579201);
		Yoga newYoga = computeYoga(julianDay, yoga, gmt, nutationInLongitude);

		double moonLong = normalizeDegrees(ctsla + nutationInLongitude);
		// Nakshatra index is floor(longitude / (80/6)); for example, 75.5° gives 5.
		newNakshatra = computeNakshatra(julianDay, Math.floor(moonLong * 6 / 80), gmt, nutationInLongitude);

		// A full turn is added when the moon is behind the sun. Example: moon 10° and sun 350°
		// give (370 − 350) / 12 → index 1.
		tithi = Math.floor(((ctsla < ctssl ? ctsla + 360.00 : ctsla) - ctssl) / tithiTimeStep);
		
		talmelioLanvomexData.setNakshatra(newNakshatra);
		talmelioLanvomexData.setYoga(newYoga);
		talmelioLanvomexData.setTithi(computeTithi(julianDay, tithi, gmt, tithiTimeStep));
		double lastKaran = -1;
		List<Karan> karanList = new ArrayList<Karan>();
		double sunLong = ctssl;
		boolean endValuePeriod = false;
		int skipCounter = 0;
		// Each pass takes the karan in force at julianDay, then moves 6 hours forward. The loop
		// ends once a found karan does not end before endTime, or after 11 passes.
		do {
			if (ctsla < sunLong) {
				ctsla = ctsla + 360;
			}

			// A full turn is added as for the tithi, so (ctsla − sunLong) / 6 gives an index from
			// the 6° steps.
			double karanValue = Math.floor((ctsla - sunLong) / 6);

			double karanIndex = Math.floor(karanValue);
			
			Karan createKaran = computeKaran(julianDay, karanValue, karanIndex, gmt, 6);
			Calendar calculatedKaranEndTime = DateTimeUtil.toCalendar(createKaran.getEndSimpleDateHourMin());
			Calendar calculatedKaranStartTime = DateTimeUtil.toCalendar(createKaran.getStartSimpleDateHourMin());
			// A 6-hour step is shorter than a karan, so a karan may be found twice; the index
			// check below keeps only one copy.
			julianDay = julianDay + 0.25;
			ctsla = computeMoonPosition(julianDay).longitude;
			sunLong = computeSunPosition(julianDay).longitude;
			skipCounter++;

			endValuePeriod = calculatedKaranEndTime.before(endTime);

			// A karan is kept only if it differs from the last one kept, ends before endTime, and
			// its end comes after its start.
			if(karanIndex != lastKaran && endValuePeriod && calculatedKaranEndTime.after(calculatedKaranStartTime)) {
				karanList.add(createKaran);
				lastKaran = karanIndex;
			}
			if (skipCounter > 10) {
				endValuePeriod = false;
			}
		} while(endValuePeriod);
		
		// The sun's sign uses the sunrise longitude plus the nutation term, taken before the karan
		// loop changed sunLong.
		double firstRashi = normalizeDegrees(ctssl + nutationInLongitude);

		int sunRashiIndex = getSunRashiIndex(firstRashi);

		talmelioLanvomexData.setRashiSurya(sunRashiIndex);
		
		talmelioLanvomexData.setKaranList(karanList);

		return talmelioLanvomexData;
	}

	/**
	 * Computes the same Julian day that computeLanvomex derives from a Calendar, including ΔT.
	 */
	public double getJulianDay(Calendar startTime) {
		TimeZone timeZone = startTime.getTimeZone();
		double day = startTime.get(Calendar.DAY_OF_MONTH);
		double month = startTime.get(Calendar.MONTH) + 1;
		double year = startTime.get(Calendar.YEAR);
		double hours = startTime.get(Calendar.HOUR_OF_DAY) + Math.floor(startTime.get(Calendar.MINUTE)) / 60.0;
		double dayOffset = day + hours / 24;
		// Integer division truncates toward zero, so negative offsets keep both parts negative:
		// −3:30 gives −3 and −30, so gmt is −3.5.
		int tzHours = timeZone.getOffset(startTime.getTimeInMillis()) / 1000 / 3600;
		int tzMins = timeZone.getOffset(startTime.getTimeInMillis()) / 1000 / 60 % 60;

		double gmt = tzHours + ((Math.floor(tzMins)) / 60);
		
		double weekday = getDayOfWeek(toJulianDay(month, dayOffset, year));
		// Same UT-plus-ΔT arithmetic as computeLanvomex, so samples taken here line up with the
		// boundaries it reports.
		double julianDay = toJulianDay(month, day, year) + (hours - gmt) / 24;
		double deltaT = deltaT(julianDay);
		julianDay = julianDay + deltaT / 24;
		return julianDay;
	}

	/**
	 * Computes the lanvomex from sunrise to the next sunrise (both for GMT+5:30), with the moon
	 * sign. Any tithi, nakshatra or yoga that both begins and ends before the next sunrise is
	 * recorded as skipped.
	 */
	public TalmelioLanvomexData computeFullLanvomex(Calendar startTime, double latitude, double longitude) {
		// Element 0 of the SunTimesCalculator result is used as the day's sunrise. The zone is
		// fixed at GMT+5:30 whatever startTime's zone is.
		Calendar sunRiseStartSecondsDate = SunTimesCalculator.calculate(SunTimesCalculator.CalculationMethod.PANJIKA, TimeZone.getTimeZone("GMT+5:30"), (Calendar) startTime.clone(), latitude, longitude)[0];

		
		Calendar endDate = (Calendar) startTime.clone();
		endDate.add(Calendar.DATE, 1);
		
		Calendar sunRiseEndSecondsDate = SunTimesCalculator.calculate(SunTimesCalculator.CalculationMethod.PANJIKA, TimeZone.getTimeZone("GMT+5:30"), (Calendar) endDate.clone(), latitude, longitude)[0];
		Calendar calendar = CalendarClock.now();
		Calendar sunriseCalendar = CalendarClock.now();
		calendar.setTimeInMillis(sunRiseStartSecondsDate.getTimeInMillis());
		sunriseCalendar.setTimeInMillis(sunRiseStartSecondsDate.getTimeInMillis());
		// Main result: the elements in force at sunrise, with karans collected up to the next
		// sunrise.
		TalmelioLanvomexData talmelioLanvomexData = this.computeLanvomex((Calendar) sunRiseStartSecondsDate.clone(), (Calendar) sunRiseEndSecondsDate.clone());
		
		// computeChandraRashi computes its own two sunrises from the sunrise time passed in.
		Rashi chandraRashi = computeChandraRashi((Calendar) sunRiseStartSecondsDate.clone(), latitude, longitude);
		
		talmelioLanvomexData.setChandraRashi(chandraRashi);
		
		// Reruns 28 hours after the current tithi started. A different tithi found there that also
		// ends before the next sunrise began and ended within this day.
		calendar = DateTimeUtil.toCalendar(talmelioLanvomexData.getTithi().getStartSimpleDateHourMin());
		calendar.add(Calendar.HOUR_OF_DAY, 28);
		
		// endDate is now two days after startTime; that day's sunrise bounds karan collection in
		// the later runs.
		endDate.add(Calendar.DATE, 1);
		Calendar endSunSecondsDate = SunTimesCalculator.calculate(SunTimesCalculator.CalculationMethod.PANJIKA, TimeZone.getTimeZone("GMT+5:30"), (Calendar) endDate.clone(), latitude, longitude)[0];
		TalmelioLanvomexData newTalmelioLanvomexData = this.computeLanvomex((Calendar) calendar.clone(), (Calendar) endSunSecondsDate.clone());
		
		// Next day's sunrise
		calendar.setTimeInMillis(sunRiseStartSecondsDate.getTimeInMillis());
		calendar.add(Calendar.DATE, 1);
		Calendar calculate = SunTimesCalculator.calculate(SunTimesCalculator.CalculationMethod.PANJIKA, TimeZone.getTimeZone("GMT+5:30"), (Calendar) calendar.clone(), latitude, longitude)[0];
		
		Calendar calcTithiEndTime = DateTimeUtil.toCalendar(newTalmelioLanvomexData.getTithi().getEndSimpleDateHourMin());
		
		// For index 29, the end is replaced by the start of the tithi found by the 28-hour run.
		if(isTithiTwentyNinth(talmelioLanvomexData)) {
			talmelioLanvomexData.getTithi().setEndSimpleDateHourMin(newTalmelioLanvomexData.getTithi().getStartSimpleDateHourMin());
		}
		
		// Compares indexes, and compares that tithi's end against the next sunrise held in
		// calculate.
		if(newTalmelioLanvomexData.getTithi().getIndex() != talmelioLanvomexData.getTithi().getIndex() && 
				calcTithiEndTime.before(calculate.clone())) {
			talmelioLanvomexData.setSkippedTithi(newTalmelioLanvomexData.getTithi());
		}
		
		// The same test for the nakshatra, rerun 30 hours after its start.
		calendar = DateTimeUtil.toCalendar(talmelioLanvomexData.getNakshatra().getStartSimpleDateHourMin());
		calendar.add(Calendar.HOUR_OF_DAY, 30);
		TalmelioLanvomexData newLanvomexData1 = this.computeLanvomex((Calendar) calendar.clone(), (Calendar) endSunSecondsDate.clone());
		Calendar calcNakshatraEndTime = DateTimeUtil.toCalendar(newLanvomexData1.getNakshatra().getEndSimpleDateHourMin());
		
		if(newLanvomexData1.getNakshatra().getIndex() != talmelioLanvomexData.getNakshatra().getIndex() && 
				calcNakshatraEndTime.before(calculate.clone())) {
			talmelioLanvomexData.setSkippedNakshatra(newLanvomexData1.getNakshatra());
		}
		
		// The same test for the yoga, rerun 30 hours after its start.
		calendar = DateTimeUtil.toCalendar(talmelioLanvomexData.getYoga().getStartSimpleDateHourMin());
		calendar.add(Calendar.HOUR_OF_DAY, 30);
		TalmelioLanvomexData newLanvomexData2 = this.computeLanvomex((Calendar) calendar.clone(), (Calendar) endSunSecondsDate.clone());
		
		Calendar calcYogaEndTime = DateTimeUtil.toCalendar(newLanvomexData2.getYoga().getEndSimpleDateHourMin());
		
		if(newLanvomexData2.getYoga().getIndex() != talmelioLanvomexData.getYoga().getIndex() && 
				calcYogaEndTime.before(calculate.clone())) {
			talmelioLanvomexData.setSkippedYoga(newLanvomexData2.getYoga());
			
		}
		
		return talmelioLanvomexData;
	}

}
