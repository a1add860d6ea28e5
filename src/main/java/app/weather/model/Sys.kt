package app.weather.model

import json.JsonKey

/**
 * Only the pod key is mapped here. Every argument has a default, so Sys() constructs.
 */
data class Sys(
    @field:JsonKey("pod") val pod: String? = null
)
