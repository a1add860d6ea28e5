package com.talmelio.azr.model

/**
 * One document of the cloud database. A page container lists its pages (items, shown as tabs when
 * tabDisplay is set); a page document carries cloudPage, the Hijri update cloudHijriData and a
 * date's document dateData. A document holds only the fields of its kind, the rest stay at their
 * defaults.
 */
data class CloudPageContainer(
    val items: List<CloudPageMeta> = emptyList(),
    val tabDisplay: Boolean = false,
    val cloudHijriData: HijriUpdate? = null,
    val cloudPage: CloudPageDisplay? = null,
    val dateData: CloudDateData? = null
)
