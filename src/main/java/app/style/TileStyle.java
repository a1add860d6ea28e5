/*
 * Public fields with no checks or logic, so the ranges above hold only as far as whoever writes
 * the fields keeps them.
 */
package app.style;

/**
 * A clock widget's settings: 12 or 24 hours, the calendar's time zone, the edition (the other
 * year in the regional label), and the tile's tint and transparency (0 opaque, 255 clear).
 */
public class TileStyle {
    public boolean is24Hours;
    public boolean isTimezone;
    public boolean isEdition;
    public int transLevel;
    public int tint;
}
