/*
 * Holds the date header card: the constructor fixes the four values, getType always answers 1000,
 * and the accessors return them unchanged.
 */
package cards;

import dataitems.DataItem;

/**
 * The date header card (type 1000): the other calendar's date over the weekday, and the year line
 * when it is to be shown.
 */
public class DateItem implements DataItem {
    private final String title;
    private final String body;
    /**
     * The flag is stored separately from subtitle, so a subtitle can be carried yet hidden, and a
     * true flag with a null subtitle is not rejected here.
     */
    private final boolean hasSubtitle;
    private final String subtitle;

    public DateItem(String title, String body, boolean hasSubtitle, String subtitle) {
        this.title = title;
        this.body = body;
        this.hasSubtitle = hasSubtitle;
        this.subtitle = subtitle;
    }

    @Override
    public int getType() {
        return 1000;
    }

    public String title() {
        return title;
    }

    public String body() {
        return body;
    }

    public boolean hasSubtitle() {
        return hasSubtitle;
    }

    public String subtitle() {
        return subtitle;
    }
}
