/*
 * Gson model of core readings that maps snake_case keys such as feels_like and grnd_level onto
 * camelCase properties.
 */
package app.weather.model

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * Integer fields such as pressure accept whole JSON numbers only, so a value like 1013.5 makes
 * Gson fail the parse.
 */
data class MainWeatherInfo(
    @field:JsonKey("temp") val temp: Double? = null,
    @field:JsonKey("feels_like") val feelsLike: Double? = null,
    @field:JsonKey("temp_min") val tempMin: Double? = null,
    @field:JsonKey("temp_max") val tempMax: Double? = null,
    @field:JsonKey("pressure") val pressure: Int? = null,
    @field:JsonKey("sea_level") val seaLevel: Int? = null,
    @field:JsonKey("grnd_level") val grndLevel: Int? = null,
    @field:JsonKey("humidity") val humidity: Int? = null,
    @field:JsonKey("temp_kf") val tempKf: Double? = null
)
