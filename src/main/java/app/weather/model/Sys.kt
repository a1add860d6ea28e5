/*
 * Gson model that wraps the single optional pod string from the JSON.
 */
package app.weather.model

import com.google.gson.annotations.SerializedName as JsonKey

data class Sys(
    @field:JsonKey("pod") val pod: String? = null
)
