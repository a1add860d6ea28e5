/*
 * The int fields are positions in the homeButtonStyleable array, valid only for reading a
 * TypedArray that obtainStyledAttributes built from that same array.
 */
package app.resources;

/**
 * The HomeButton styleable and its attribute indexes.
 */
public final class StyleableAttrs {
    public static final int[] homeButtonStyleable = R.styleable.HomeButton;
    public static final int normalColorAttr = R.styleable.HomeButton_normalColor;
    public static final int pressedColorAttr = R.styleable.HomeButton_pressedColor;
    public static final int subtitleAttr = R.styleable.HomeButton_subtitle;
    public static final int iconResIdAttr = R.styleable.HomeButton_iconResId;
}
