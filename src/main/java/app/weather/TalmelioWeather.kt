package app.weather

import app.weather.model.CurrentWeather
import app.weather.model.DaysForecast
import app.weather.model.HourlyForecast
import t6.c_2

/**
 * Each section defaults to a new empty instance, so a freshly built object has no null sections.
 */
data class TalmelioWeather(
    @c_2("currentWeather")
    var currentWeather: CurrentWeather? = CurrentWeather(),

    @c_2("hourlyForecast")
    var hourlyForecast: HourlyForecast? = HourlyForecast(),

    @c_2("daysForecast")
    var daysForecast: DaysForecast? = DaysForecast())
