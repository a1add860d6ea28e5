/*
 * Holds an action count with its int mappings and FeatureGate action states.
 */
package app.widget2

import app.tornevel.FeatureGate

data class AppGridAdapter(
    val actionCount: Int,
    val actionMappings: IntArray,
    val actionStates: FeatureGate
)
