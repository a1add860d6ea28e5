/*
 * Resolves theme colours once per view, while it is constructed, through
 * ThemeColors.getInstance(), so subclasses can read dark, primaryColor and primaryDarkColor when
 * drawing. Both lookups use the same preference key, and a view made before a theme change keeps
 * the old values.
 */
package ui.ripple

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.ui.ThemeColors

/**
 * A view that draws for the app's theme: dark is true when the chosen theme is the dark one.
 */
open class ThemedView : View {

    val dark: Boolean = ThemeColors.getInstance().isDarkTheme(context, "com.talmelio.cal.theme.current.03")

    /** The chosen theme's colour and its dark shade. */
    val primaryColor: Int
    val primaryDarkColor: Int

    init {
        val theme = ThemeColors.getInstance().resolveThemeColor(context, "com.talmelio.cal.theme.current.03")
        primaryColor = ThemeColors.getInstance().resolveColor(context, theme)
        primaryDarkColor = ThemeColors.getInstance().themeDarkColor(context, theme)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
