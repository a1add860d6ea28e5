/*
 * Holds an id and title, with pnj defaulting to "A" and category to 0.
 */
package com.talmelio.azr.model

data class PageContainerLink(
  val id: String,
  val title: String,
  val pnj: String = "A",
  val category: Int = 0
)
