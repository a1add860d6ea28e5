package app.tornevel

/**
 * One window of a day. startFrom is a fraction of 24 hours after sunrise (0 for a day window, the
 * daylight fraction for a night window, which counts from sunset); start and end are fractions of
 * 24 hours after startFrom. titleRes is the window's name.
 */
data class TornevelTime(
    val startFrom: Double,
    val start: Double,
    val end: Double,
    val titleRes: Int
)
