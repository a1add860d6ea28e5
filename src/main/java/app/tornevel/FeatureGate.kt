package app.tornevel

/**
 * Both checks take a single mapping code and answer independently.
 */
interface FeatureGate {
    fun isEnabled(mapping: Int): Boolean
    fun accepts(mapping: Int): Boolean
    /**
     * Whether the cell shows the lock: the features the gate accepts.
     */
    fun isLocked(mapping: Int): Boolean = accepts(mapping)
}
