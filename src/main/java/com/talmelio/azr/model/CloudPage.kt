package com.talmelio.azr.model

/**
 * A page of cards. meta.cat "l" makes it a dated list of countdown cards; cat is the category used
 * when meta is absent.
 */
data class CloudPage(
    val id: String,
    val title: String,
    val cat: String,
    val meta: CloudPageDisplayMeta?,
    val cards: List<CloudCard>
)
