/*
 * Gson model of four optional decimal readings keyed day, night, eve and morn, each null when its
 * key is absent.
 */
package app.weather.model

import com.google.gson.annotations.SerializedName as JsonKey

data class FeelsLike(
    @field:JsonKey("day") val day: Double? = null,
    @field:JsonKey("night") val night: Double? = null,
    @field:JsonKey("eve") val eve: Double? = null,
    @field:JsonKey("morn") val morn: Double? = null,
)
