package com.talmelio.azr.model

/**
 * A list card's date (m is zero-based like Calendar.MONTH) and its short description, lines
 * separated by '|'.
 */
data class CardListIndex(
    val y: Int,
    val m: Int,
    val d: Int,
    val shDesc: String
)
