package app.weather.model

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * One day of the daily forecast: dt in epoch seconds, the day's temperatures and its weather.
 */
data class ForecastData(
    @field:JsonKey("dt") val dt: Long? = null,
    @field:JsonKey("temp") val temp: Temp? = null,
    @field:JsonKey("weather") val weather: ArrayList<Weather> = arrayListOf()
)
