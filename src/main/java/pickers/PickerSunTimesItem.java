/*
 * Immutable; toHtml inserts the lines as given, so "Moonrise 19:02" and "Moonset 07:40" give
 * "Moonrise 19:02<br>Moonset 07:40".
 */
package pickers;

/**
 * The two lines of a rise and set card: the first event of the day, then the second.
 */
public class PickerSunTimesItem {
    private final String first;
    private final String second;

    public PickerSunTimesItem(String first, String second) {
        this.first = first;
        this.second = second;
    }

    /**
     * The two lines as HTML.
     */
    public String toHtml() {
        return first + "<br>" + second;
    }
}
