/*
 * An immutable pair of strings fixed at construction; either may be null, since nothing is
 * checked.
 */
package pickers;

/**
 * The two lines of a two-label card.
 */
public class PickerLabelPair {
    private final String first;
    private final String second;

    public PickerLabelPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String first() {
        return first;
    }

    public String second() {
        return second;
    }
}
