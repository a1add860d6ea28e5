package app.resources;

/**
 * Array resource ids.
 */
public final class ArrayRes {
}
