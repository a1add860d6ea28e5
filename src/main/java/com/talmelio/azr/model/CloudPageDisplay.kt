package com.talmelio.azr.model

/**
 * The page a page document shows.
 */
data class CloudPageDisplay(val displayPage: CloudPage?)
