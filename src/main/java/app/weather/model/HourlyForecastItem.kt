/*
 * Gson model of one forecast entry, which nests condition, cloud, wind and main readings under
 * their JSON keys.
 */
package app.weather.model

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * pop is typed Number, so Gson picks the numeric class, and the dt_txt key is stored in dateText.
 */
data class HourlyForecastItem(
    @field:JsonKey("dt") val dt: Long? = null,
    @field:JsonKey("weather") val weather: ArrayList<Weather> = arrayListOf(),
    @field:JsonKey("clouds") val clouds: Clouds? = Clouds(),
    @field:JsonKey("visibility") val visibility: Int? = null,
    @field:JsonKey("wind") val wind: Wind? = Wind(),
    @field:JsonKey("pop") val pop: Number? = null,
    @field:JsonKey("main") val main: MainWeatherInfo? = MainWeatherInfo(),
    @field:JsonKey("dt_txt") val dateText: String? = null
)
