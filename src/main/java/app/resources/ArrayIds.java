package app.resources;

/**
 * Compile-time constants: callers inline these values, so changing one means recompiling every
 * class that reads it.
 */
public final class ArrayIds {

    public static final int arrayIdFirst = 2130968837;
    public static final int arrayIdSecond = 2130969532;
    // Ads: the theme colour attribute AdCrosswordView fills its cells with
    public static final int colorAttr = R.attr.colorPrimary;
}
