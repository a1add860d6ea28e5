/*
 * Wraps a single name string as a value with structural equality.
 */
package com.talmelio.azr.model

data class ImageEntry(val name: String)
