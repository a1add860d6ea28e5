/*
 * Two animation ids: one for a page coming in, one for a page going out.
 */
package res;

/**
 * Resource ids of the app, by the names the code reads.
 */
public final class AnimIds {
    public static final int enter = R.anim.page_enter;
    public static final int exit = R.anim.page_exit;
}
