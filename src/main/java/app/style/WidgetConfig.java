/*
 * A new instance has an empty list, index 0, not paused, 12-hour, the device's zone, the card
 * without the white border, no edition and the screen width.
 */
package app.style;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture widget's settings for one widget id, kept as one JSON: BongPicgetConfigureActivity
 * writes it, BongPicget and WidgetRenderer read it.
 */
public class WidgetConfig {
    /**
     * While entries is empty, activePicget's 0 names no image, so it becomes a valid index only
     * once the list has an entry.
     */
    public List<ImageItem> entries = new ArrayList<>();
    /** Index in entries of the image shown. */
    public int activePicget;
    /** Paused: an update keeps the image and shows the pause overlay. */
    public boolean flipped;
    public boolean format24Hour;
    /** The clock shows the calendar's own zone instead of the device's. */
    public boolean timezoneEnabled;
    /** Card with a white border. */
    public boolean alternateStyle;
    /** The date line shows the other year. */
    public boolean editionEnabled;
    /** Card width in pixels; 0 means the screen width. */
    public int screenWidth;
    /** Changed since it was loaded. */
    public boolean dirty;
}
