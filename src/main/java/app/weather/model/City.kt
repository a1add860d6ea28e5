package app.weather.model

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * The place a forecast is for; timezone is its offset from UTC in seconds.
 */
data class City(
    @field:JsonKey("id") val id: Int? = null,
    @field:JsonKey("name") val name: String? = null,
    @field:JsonKey("country") val country: String? = null,
    @field:JsonKey("timezone") val timezone: Int? = null
)
