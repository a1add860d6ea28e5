/*
 * Holds an integer y and a mutable HijriTuple list, empty by default.
 */
package com.talmelio.azr.model

data class HijriInfo(
  val Data: MutableList<HijriTuple> = mutableListOf(),
  val y: Int
)
