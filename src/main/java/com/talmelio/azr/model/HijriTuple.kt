/*
 * Holds four string fields; data class equality compares all four.
 */
package com.talmelio.azr.model

data class HijriTuple(
  val yid: String,
  val mid: String,
  val _id: String,
  val _v: String
)
