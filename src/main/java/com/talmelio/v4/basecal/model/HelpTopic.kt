/*
 * Holds one help topic: a numeric id, a title and its description lines.
 */
package com.talmelio.v4.basecal.model

data class HelpTopic(
	val id: Int,
	val title: String,
	val desc : List<String>
)
