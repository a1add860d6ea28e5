package app.resources;

/**
 * Styleable attribute ids of the app, by the names the code reads.
 */
public final class StyleableIds {
    public static final int[] PickerLabel = R.styleable.PickerLabel;
    public static final int textColor = R.styleable.PickerLabel_textColor;
    public static final int fillColor = R.styleable.PickerLabel_fillColor;
}
