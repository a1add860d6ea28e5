/*
 * Finds when the moon crosses its rising height during one calendar day. calculate samples the
 * altitude every ten minutes from local midnight. Whenever the above-or-below state flips, it
 * bisects that step down to a second. altitude turns an epoch millisecond into the moon's position
 * and then into its height above the rising threshold for the given place. The object keeps no
 * state, so calls from several threads do not interfere.
 */
package astro

import java.util.Calendar
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Moonrise and moonset. The moon's place comes from the Astronomical Almanac's low-precision
 * series (about 0.3° in longitude, 0.2° in latitude), which puts the times within a few minutes.
 */
object RiseSetCalculator {
    /**
     * Ten minutes in milliseconds; 144 steps cover a 24-hour day.
     */
    private const val STEP = 10 * 60 * 1000L

    /**
     * The moonrises and moonsets of the date's day, midnight to midnight in the date's time zone,
     * in the order they happen. A day without any (near the poles) throws.
     */
    fun calculate(latitude: Double, longitude: Double, date: Calendar): RiseSetPair {
        val day = date.clone() as Calendar
        day.set(Calendar.HOUR_OF_DAY, 0)
        day.set(Calendar.MINUTE, 0)
        day.set(Calendar.SECOND, 0)
        day.set(Calendar.MILLISECOND, 0)
        val end = day.clone() as Calendar
        // Adding a calendar day rather than 24 hours gives the true next midnight, so a
        // daylight-saving day is 23 or 25 hours long.
        end.add(Calendar.DATE, 1)
        val events = ArrayList<RiseSetEvent>()
        var from = day.timeInMillis
        // The moon's state at midnight decides the first event: if the moon is already up, the
        // first crossing found is a set.
        var above = altitude(from, latitude, longitude) > 0
        while (from < end.timeInMillis && events.size < 2) {
            var to = minOf(from + STEP, end.timeInMillis)
            if ((altitude(to, latitude, longitude) > 0) != above) {
                // Halves the step until the crossing is known to the second.
                var low = from
                // A 600000 ms step needs ten halvings to fall to 586 ms. The time reported is to,
                // the first sampled instant past the crossing.
                while (to - low > 1000) {
                    val mid = (low + to) / 2
                    if ((altitude(mid, latitude, longitude) > 0) == above) low = mid else to = mid
                }
                above = !above
                val time = day.clone() as Calendar
                time.timeInMillis = to
                events.add(RiseSetEvent(above, time))
            }
            from = to
        }
        return RiseSetPair(events[0], events.getOrNull(1))
    }

    /**
     * Height in degrees of the moon's centre above the height at which it rises: 0.7275 of its
     * horizontal parallax less 34' of refraction and its semidiameter (Meeus, ch. 15).
     */
    private fun altitude(millis: Long, latitude: Double, longitude: Double): Double {
        // Counts days from the J2000.0 epoch, using the Julian day of the Unix epoch (2440587.5)
        // and of J2000.0 (2451545.0).
        val d = millis / 86400000.0 + 2440587.5 - 2451545.0
        val t = d / 36525
        val lambda = 218.32 + 481267.881 * t + 6.29 * sinDeg(135.0 + 477198.87 * t) -
            1.27 * sinDeg(259.3 - 413335.36 * t) + 0.66 * sinDeg(235.7 + 890534.22 * t) +
            0.21 * sinDeg(269.9 + 954397.74 * t) - 0.19 * sinDeg(357.5 + 35999.05 * t) -
            0.11 * sinDeg(186.5 + 966404.03 * t)
        val beta = 5.13 * sinDeg(93.3 + 483202.02 * t) + 0.28 * sinDeg(228.2 + 960400.89 * t) -
            0.28 * sinDeg(318.3 + 6003.15 * t) - 0.17 * sinDeg(217.6 - 407332.21 * t)
        val parallax = 0.9508 + 0.0518 * cosDeg(135.0 + 477198.87 * t) +
            0.0095 * cosDeg(259.3 - 413335.36 * t) + 0.0078 * cosDeg(235.7 + 890534.22 * t) +
            0.0028 * cosDeg(269.9 + 954397.74 * t)
        val epsilon = Math.toRadians(23.439 - 0.0000004 * d)
        val l = Math.toRadians(lambda)
        val b = Math.toRadians(beta)
        val rightAscension = atan2(sin(l) * cos(epsilon) - Math.tan(b) * sin(epsilon), cos(l))
        val declination = asin(sin(b) * cos(epsilon) + cos(b) * sin(epsilon) * sin(l))
        // Greenwich mean sidereal time in degrees plus east-positive longitude gives local
        // sidereal time, so western longitudes must be negative.
        val siderealTime = Math.toRadians(280.46061837 + 360.98564736629 * d + longitude)
        val hourAngle = siderealTime - rightAscension
        val lat = Math.toRadians(latitude)
        val height = Math.toDegrees(asin(sin(lat) * sin(declination) +
            cos(lat) * cos(declination) * cos(hourAngle)))
        // At the mean parallax of 0.9508° the threshold is 0.7275 × 0.9508 − 0.5667 ≈ 0.125°.
        return height - (0.7275 * parallax - 0.5667)
    }

    private fun sinDeg(x: Double) = sin(Math.toRadians(x))

    private fun cosDeg(x: Double) = cos(Math.toRadians(x))
}
