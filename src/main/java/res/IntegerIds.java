/*
 * Keeps the id of the db_version integer resource in one named constant.
 */
package res;

/**
 * Integer resource ids.
 */
public final class IntegerIds {
    public static final int DB_VERSION = R.integer.db_version;
}
