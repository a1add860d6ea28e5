package com.talmelio.azr.model

/**
 * A card of a page: its title, its date in a list page (listIndex), its images and its texts.
 * noDetails hides the link to the card's own page.
 */
data class CloudCard(
    val title: String,
    val listIndex: CardListIndex,
    val images: List<ImageEntry>?,
    val inf: List<InfTextEntry>,
    val noDetails: Boolean
)
