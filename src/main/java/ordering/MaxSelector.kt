/*
 * Returns the larger of two comparable values; when they compare equal, a is returned.
 */
package ordering

open class MaxSelector : ComparisonBase() {
    companion object {
        fun <T: Comparable<T>> max(a: T, b: T): T {
            return if (a < b) {
                b
            } else {
                a
            }
        }
    }
}
