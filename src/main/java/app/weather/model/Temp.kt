/*
 * Gson model of decimal temperatures that adds min and max to the day, night, eve and morn
 * readings.
 */
package app.weather.model

import com.google.gson.annotations.SerializedName as JsonKey

data class Temp(
    @field:JsonKey("day") val day: Double? = null,
    @field:JsonKey("min") val min: Double? = null,
    @field:JsonKey("max") val max: Double? = null,
    @field:JsonKey("night") val night: Double? = null,
    @field:JsonKey("eve") val eve: Double? = null,
    @field:JsonKey("morn") val morn: Double? = null
)
