/*
 * Holds one raw integer color resource ID as a constant.
 */
package app.resources;

public final class ColorIds {

    public static final int colorIdPrimary = 2131100475;
}
