package app.weather

import t6.c_2

/**
 * All four fields are required, and each annotation string matches its property name.
 */
data class WeatherCallParams(
    @c_2("code")
    var code: String,

    @c_2("key")
    var key: Int,

    @c_2("lat")
    var lat: Float,

    @c_2("lon")
    var lon: Float)
