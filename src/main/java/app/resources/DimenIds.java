/*
 * Holds dimension resource IDs as constants: three raw integers, then named references to the
 * corner radius, card padding and stroke margin dimensions.
 */
package app.resources;

public final class DimenIds {

    public static final int dimenIdFirst = 2131165268;
    public static final int dimenIdSecond = 2131165269;
    public static final int dimenIdThird = 2131165778;
    // picture widget
    public static final int cornerRadius = R.dimen.corner_radius;
    public static final int cardPadding = R.dimen.card_padding;
    public static final int strokeMargin = R.dimen.stroke_margin;
}
