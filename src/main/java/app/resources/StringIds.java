package app.resources;

/**
 * Compile-time constants: callers inline these values, so changing one means recompiling every
 * class that reads it.
 */
public final class StringIds {

    public static final int stringIdPrimary = 2131623938;
    // notifications and background sync
    public static final int defaultImage = R.mipmap.ic_launcher;
}
