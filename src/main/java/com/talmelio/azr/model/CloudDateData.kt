package com.talmelio.azr.model

/**
 * The cloud pages linked from one day.
 */
data class CloudDateData(val links: List<PageContainerLink>)
