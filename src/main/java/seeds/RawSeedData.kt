/*
 * Holds the four fields of the decompressed seed JSON, which Gson fills from the short keys in
 * each SerializedName annotation.
 */
package seeds

import com.google.gson.annotations.SerializedName as JsonKey

data class RawSeedData(
    @field:JsonKey("sY") val startYear: Int,
    @field:JsonKey("ym") val yearNumberMap: String,
    @field:JsonKey("uc") val codeMap: String,
    @field:JsonKey("vl") val yearData: String
)
