/*
 * HIJRI_DEFAULT and default_pushid both read R.integer.default_push_id, so changing that one value
 * changes both.
 */
package app.resources;

/**
 * Integer resource ids.
 */
public final class IntRes {
    public static final int default_pushid = R.integer.default_push_id;
    public static final int HIJRI_DEFAULT = R.integer.default_push_id;

    // weather screen
    public static final int columns = R.integer.columns;
    // notifications and background sync
    public static final int APP_SYNC_ID = R.integer.app_sync_id;
}
