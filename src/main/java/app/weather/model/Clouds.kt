package app.weather.model

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * Cloud cover in percent.
 */
data class Clouds(
    @field:JsonKey("all") val all: Int? = null
)
