package app.tornevel

/**
 * Both checks take a single mapping code and answer independently.
 */
interface FeatureGate {
    fun isEnabled(mapping: Int): Boolean
    fun accepts(mapping: Int): Boolean
}
