/*
 * Collects the DelayBar attribute array and its three indexes, so a view reading its styled
 * attributes refers to them here.
 */
package resources;

/**
 * The DelayBar styleable and its attribute indexes.
 */
public final class BarStyleable {
    public static final int[] styleableDelayBar = R.styleable.DelayBar;
    public static final int backgroundColorAttr = R.styleable.DelayBar_barBackgroundColor;
    public static final int foregroundColorAttr = R.styleable.DelayBar_barForegroundColor;
    public static final int textAttr = R.styleable.DelayBar_barText;
}
