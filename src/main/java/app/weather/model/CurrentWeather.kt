package app.weather.model

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * The current conditions. The JSON key "name" is the city the server reports, read as cityName;
 * visibility is in metres.
 */
data class CurrentWeather(
    @field:JsonKey("weather") val weather: ArrayList<Weather> = arrayListOf(),
    @field:JsonKey("main") val main: MainWeatherInfo? = MainWeatherInfo(),
    @field:JsonKey("visibility") val visibility: Int? = null,
    @field:JsonKey("wind") val wind: Wind? = Wind(),
    @field:JsonKey("name") val cityName: String? = null
)
