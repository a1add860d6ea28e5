/*
 * Holds two raw integer style resource IDs as constants.
 */
package app.resources;

public final class StyleIds {

    public static final int styleIdPrimary = 2132017161;
    public static final int styleIdSecondary = 2132017162;
}
