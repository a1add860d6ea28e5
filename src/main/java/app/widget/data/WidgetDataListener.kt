/*
 * Callback that hands over a built WidgetData once it is ready.
 */
package app.widget.data

/**
 * Receives the [WidgetData] that [WidgetDataHelper] builds.
 */
interface WidgetDataListener {
    fun onDataLoaded(data: WidgetData)
}
