package app.resources;

/**
 * Compile-time constants: callers inline these values, so changing one means recompiling every
 * class that reads it.
 */
public final class AttrIds {

    public static final int attrIdFirst = 2130771996;
    public static final int attrIdSecond = 2130771997;
    public static final int attrIdThird = 2130772010;
}
