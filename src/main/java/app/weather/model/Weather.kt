/*
 * Gson model of one condition entry as held in HourlyForecastItem's weather list, with every field
 * able to be null.
 */
package app.weather.model

import com.google.gson.annotations.SerializedName as JsonKey

data class Weather(
    @field:JsonKey("id") val id: Int? = null,
    @field:JsonKey("main") val main: String? = null,
    @field:JsonKey("description") val description: String? = null,
    @field:JsonKey("icon") val icon: String? = null
)
