package app.resources;

/**
 * Boolean resource ids.
 */
public final class BoolRes {
    public static final int load_seed_data = R.bool.load_seed_data;
}
