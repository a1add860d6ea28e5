/*
 * Gson model of wind readings, where deg holds an integer while speed and gust are decimals.
 */
package app.weather.model

import com.google.gson.annotations.SerializedName as JsonKey

data class Wind(
    @field:JsonKey("speed") val speed: Double? = null,
    @field:JsonKey("deg") val deg: Int? = null,
    @field:JsonKey("gust") val gust: Double? = null
)
