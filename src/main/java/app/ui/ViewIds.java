/*
 * Holds three consecutive view resource ids as integer constants.
 */
package app.ui;

public final class ViewIds {
    public static final int VIEW_ID_1 = 2131361806;
    public static final int VIEW_ID_2 = 2131361807;
    public static final int VIEW_ID_3 = 2131361808;
}
