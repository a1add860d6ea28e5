/*
 * Wraps a single text string as a value with structural equality.
 */
package com.talmelio.azr.model

data class InfTextEntry(val text: String)
