/*
 * Finds the minute of sunrise and sunset for one calendar day. An instance only fixes a place and
 * a zone. computeTime delegates to the static calculate, which turns the date into UTC midnight
 * and asks eventTime once for each side. eventTime refines its estimate over three passes of the
 * solar-position formulas. It returns null for a side the sun never reaches, and nothing is shared
 * between calls.
 */
package suntimes;

import astro.AstroEvent;
import geo.GeoPoint;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sunrise and sunset of a day at a place, from the sun's position by NOAA's formulas (after
 * Meeus); good to about a minute between latitudes 60° S and 60° N.
 */
public class SunTimesCalculator {

    public enum CalculationMethod {
        /** As the panjika counts them: the sun's upper limb on the horizon, with refraction (zenith 90° 50'). */
        PANJIKA(90.833);

        final double zenith;

        CalculationMethod(double zenith) {
            this.zenith = zenith;
        }
    }

    private final GeoPoint point;
    private final TimeZone timeZone;

    public SunTimesCalculator(GeoPoint point, TimeZone timeZone) {
        this.point = point;
        this.timeZone = timeZone;
    }

    /**
     * event.ordinal() indexes the {sunrise, sunset} array, so AstroEvent's first two constants
     * must keep that order; the result is null when calculate found no crossing.
     */
    public Calendar computeTime(AstroEvent event, Calendar date) {
        return calculate(CalculationMethod.PANJIKA, timeZone, date, point.getLatitude(),
                point.getLongitude())[event.ordinal()];
    }

    /**
     * Returns {sunrise, sunset} of the date's year, month and day, as Calendars in timeZone. An
     * entry is null when the sun does not cross the horizon that day.
     */
    public static Calendar[] calculate(CalculationMethod method, TimeZone timeZone, Calendar date,
            double latitude, double longitude) {
        Calendar midnight = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the time fields, so the instant is exactly 00:00 UTC of the caller's
        // year, month and day, whatever the time or zone of date.
        midnight.clear();
        midnight.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        long utcMidnight = midnight.getTimeInMillis();
        return new Calendar[] {
                eventTime(utcMidnight, method.zenith, latitude, longitude, 1, timeZone),
                eventTime(utcMidnight, method.zenith, latitude, longitude, -1, timeZone)
        };
    }

    /**
     * side is 1 for the rise and -1 for the set. The time is found at local noon first and then
     * twice more with the sun's position at the time found.
     */
    private static Calendar eventTime(long utcMidnight, double zenith, double latitude,
            double longitude, int side, TimeZone timeZone) {
        // The starting guess is solar noon in minutes after UTC midnight, at 4 minutes per degree
        // of longitude; at longitude 88.3639 that is 720 - 353.46 = 366.54, about 06:07 UTC.
        double minutes = 720 - 4 * longitude;
        double lat = Math.toRadians(latitude);
        for (int i = 0; i < 3; i++) {
            // Julian centuries from J2000.0 at the current estimate: days since the
            // getTimeInMillis epoch plus 2440587.5 give the Julian date, and minutes/1440 adds the
            // estimate's fraction of a day.
            double t = (utcMidnight / 86400000.0 + 2440587.5 + minutes / 1440 - 2451545.0) / 36525;
            double l0 = Math.toRadians((280.46646 + t * (36000.76983 + t * 0.0003032)) % 360);
            double m = Math.toRadians(357.52911 + t * (35999.05029 - 0.0001537 * t));
            double e = 0.016708634 - t * (0.000042037 + 0.0000001267 * t);
            double centre = Math.sin(m) * (1.914602 - t * (0.004817 + 0.000014 * t))
                    + Math.sin(2 * m) * (0.019993 - 0.000101 * t) + Math.sin(3 * m) * 0.000289;
            double omega = Math.toRadians(125.04 - 1934.136 * t);
            double lambda = Math.toRadians(Math.toDegrees(l0) + centre - 0.00569 - 0.00478 * Math.sin(omega));
            double epsilon = Math.toRadians(23 + (26 + (21.448 - t * (46.815 + t * (0.00059 - t * 0.001813))) / 60) / 60
                    + 0.00256 * Math.cos(omega));
            double declination = Math.asin(Math.sin(epsilon) * Math.sin(lambda));
            double y = Math.pow(Math.tan(epsilon / 2), 2);
            double equationOfTime = 4 * Math.toDegrees(y * Math.sin(2 * l0) - 2 * e * Math.sin(m)
                    + 4 * e * y * Math.sin(m) * Math.cos(2 * l0) - 0.5 * y * y * Math.sin(4 * l0)
                    - 1.25 * e * e * Math.sin(2 * m));
            double cosHourAngle = Math.cos(Math.toRadians(zenith)) / (Math.cos(lat) * Math.cos(declination))
                    - Math.tan(lat) * Math.tan(declination);
            // The sun never reaches the zenith angle on that day at this latitude, so only this
            // side becomes null.
            if (Math.abs(cosHourAngle) > 1) {
                return null;
            }
            double hourAngle = Math.toDegrees(Math.acos(cosHourAngle));
            // side 1 subtracts the hour angle (rise) and -1 adds it (set); at longitude 0, with
            // hour angle 90 and a zero equation of time, that gives 360 and 1080 minutes, 06:00
            // and 18:00 UTC.
            minutes = 720 - 4 * (longitude + side * hourAngle) - equationOfTime;
        }
        Calendar result = Calendar.getInstance(timeZone);
        // Far from Greenwich, minutes may fall below 0 or above 1440, which gives an instant on
        // the neighbouring UTC day; the Calendar's zone only changes how that instant reads.
        result.setTimeInMillis(utcMidnight + Math.round(minutes * 60000));
        return result;
    }
}
