/*
 * Holds the resource id of the digit string array that NumberLocalizer reads.
 */
package app.ui;

public final class StringArrayIds {
    public static final int DIGIT_ARRAY = 2130903041;
}
