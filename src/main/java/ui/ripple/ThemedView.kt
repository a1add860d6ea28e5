package ui.ripple

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.ui.ThemeColors

/**
 * A view that knows whether the app's chosen theme is the dark one.
 */
open class ThemedView : View {

    val dark: Boolean = ThemeColors.getInstance().isDarkTheme(context, "com.talmelio.cal.theme.current.03")

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
