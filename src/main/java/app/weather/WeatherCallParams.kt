/*
 * Gson-mapped call parameters whose JSON names match the names code, key, lat and lon.
 */
package app.weather

import com.google.gson.annotations.SerializedName

data class WeatherCallParams(
    @SerializedName("code")
    var code: String,

    @SerializedName("key")
    var key: Int,

    @SerializedName("lat")
    var lat: Float,

    @SerializedName("lon")
    var lon: Float)
