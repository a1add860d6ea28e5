/*
 * Root Gson model of a forecast reply, where each entry under the list key becomes an
 * HourlyForecastItem.
 */
package app.weather.model

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * Keys absent from the JSON keep these defaults, for example an empty hourWeather.
 */
data class HourlyForecast(
    @field:JsonKey("cod") val cod: String? = null,
    @field:JsonKey("message") val message: Int? = null,
    @field:JsonKey("cnt") val cnt: Int? = null,
    @field:JsonKey("list") val hourWeather: ArrayList<HourlyForecastItem> = arrayListOf(),
    @field:JsonKey("city") val city: City? = City()
)
