package numbers

/**
 * Keeps a percentage in 0..100.
 */
fun Int.normalize(): Int = coerceIn(0, 100)
