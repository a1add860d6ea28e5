/*
 * Gson model for a weather response with current, hourly and daily sections.
 */
package app.weather

import app.weather.model.CurrentWeather
import app.weather.model.DaysForecast
import app.weather.model.HourlyForecast
import com.google.gson.annotations.SerializedName

/**
 * Each part defaults to an empty instance but stays nullable, because an explicit JSON null can
 * still set it to null.
 */
data class TalmelioWeather(
    @SerializedName("currentWeather")
    var currentWeather: CurrentWeather? = CurrentWeather(),

    @SerializedName("hourlyForecast")
    var hourlyForecast: HourlyForecast? = HourlyForecast(),

    @SerializedName("daysForecast")
    var daysForecast: DaysForecast? = DaysForecast())
