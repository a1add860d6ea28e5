package app.weather.model

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * The daily forecast. The JSON key "list" maps to daysWeather, one entry per day from today.
 */
data class DaysForecast(
    @field:JsonKey("list") val daysWeather: ArrayList<ForecastData> = arrayListOf()
)
