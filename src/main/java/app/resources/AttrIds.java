/*
 * Holds integer resource IDs as constants: three raw attribute IDs, then named enter/exit
 * animation pairs for pages, the weather screen and settings, which all point to the same
 * page_enter and page_exit animations, plus a separate terms exit animation.
 */
package app.resources;

public final class AttrIds {

    public static final int attrIdFirst = 2130771996;
    public static final int attrIdSecond = 2130771997;
    public static final int attrIdThird = 2130772010;
    public static final int enter_anim = R.anim.page_enter;
    public static final int exit_anim = R.anim.page_exit;
    public static final int terms_exit_anim = R.anim.terms_exit;

    // weather screen
    public static final int enterAnimation = R.anim.page_enter;
    public static final int exitAnimation = R.anim.page_exit;
    // Settings, help and auspicious times
    public static final int enterAnim = R.anim.page_enter;
    public static final int exitAnim = R.anim.page_exit;
}
