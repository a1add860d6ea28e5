/*
 * Lists sun events; SUNRISE is the only constant, so its ordinal is 0.
 */
package astro;

/**
 * The sun events of SunTimesCalculator.computeTime, in the order SunTimesCalculator.calculate
 * returns them.
 */
public enum AstroEvent {
    SUNRISE
}
