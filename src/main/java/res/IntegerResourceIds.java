/*
 * Holds the same db_version resource id as IntegerIds, under a camel-case name.
 */
package res;

/**
 * Integer resource ids.
 */
public final class IntegerResourceIds {
    public static final int dbVersion = R.integer.db_version;
}
