package astro

import java.util.Calendar

/**
 * The first moonrise or moonset of a day and the one after it, which is null when the day has
 * only one.
 */
class RiseSetPair(val first: RiseSetEvent, val second: RiseSetEvent?)

/**
 * A moonrise (isRise) or moonset at time.
 */
class RiseSetEvent(val isRise: Boolean, val time: Calendar)
