/*
 * Bundles a category string, five boolean flags and an optional description into one value.
 */
package com.talmelio.azr.model

data class CloudPageDisplayMeta(
    val cat: String,
    val showCal: Boolean,
    val showCount: Boolean,
    val footNote: Boolean,
    val popInfo: Boolean,
    val globalInf: Boolean,
    val globalDesc: String = ""
)
