/*
 * Forwards compare to ComparisonBase and max to MaxSelector as companion functions.
 */
package ordering

class ComparableUtils : OrderingBase() {
    companion object {
        fun <T: Comparable<T>> compare(a: T, b: T) = ComparisonBase.compare(a, b)
        fun <T: Comparable<T>> max(a: T, b: T) = MaxSelector.max(a, b)
    }
}
