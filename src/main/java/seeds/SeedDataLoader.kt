/*
 * Builds two year-to-Long seed maps from encoded string resources and keeps them in this
 * singleton. initialize reads each resource, decodeSeedData undoes Base64 and gzip and parses the
 * JSON into RawSeedData, and buildSeedMap expands its packed codes year by year from startYear.
 * The loaded flag turns true only after both maps are built, so after any failure a later call
 * tries again.
 */
package seeds

import android.content.Context
import android.util.Base64
import app.core.FirebaseHelper
import app.resources.R
import com.google.gson.Gson as JsonMapper
import java.io.ByteArrayInputStream
import java.util.Locale
import java.util.zip.GZIPInputStream

object SeedDataLoader {

    private var loaded = false
    private var drikSeeds: Map<Int, Long> = linkedMapOf()
    private var suryaSeeds: Map<Int, Long> = linkedMapOf()

    // Maps 'A'..'Z' to 0..25 and 'a'..'z' to 26..51.
    private fun decodeIndex(code: Char): Int {
        // Any other character, digits included, throws, and initialize catches it.
        return when (code) {
            in 'a'..'z' -> code - 'a' + 26
            in 'A'..'Z' -> code - 'A'
            else -> throw Exception("Invalid Code")
        }
    }

    private fun decodeSeedData(encodedData: String): Map<Int, Long> {
        val decodedBytes = Base64.decode(encodedData, Base64.DEFAULT)
        val inputStream = ByteArrayInputStream(decodedBytes)
        val gzipStream = GZIPInputStream(inputStream)
        val decompressedBytes = gzipStream.readBytes()
        // String(bytes) decodes with the platform default charset.
        val json = String(decompressedBytes)
        val rawData = JsonMapper().fromJson(json, RawSeedData::class.java)

        return buildSeedMap(rawData)
    }

    // Each character of yearData selects an entry of codeMap; the entry's first letter gives a
    // two-digit prefix and its second letter an index into yearNumberMap. Years count up from startYear.
    private fun buildSeedMap(rawData: RawSeedData): Map<Int, Long> {
        val seeds = linkedMapOf<Int, Long>()

        val decodedIndexedDates = mutableListOf<String>()
        val uc = rawData.codeMap.split(",")
        for (i in rawData.yearData.indices) {
            val index = decodeIndex(rawData.yearData[i])
            // A code index past the end of codeMap throws and ends the whole load.
            val c = uc[index]
            decodedIndexedDates.add(c)
        }

        val ym = rawData.yearNumberMap.split(",")
        var year = rawData.startYear
        for (m in decodedIndexedDates) {
            val prefixIdx = decodeIndex(m[0])
            val numberIdx = decodeIndex(m[1])
            val number = ym[numberIdx]
            // Example: entry "Cb" gives prefix "02" and ym[27]; if that were "15", the key "0215"
            // parses to 215, so the prefix's leading zero drops out.
            val prefix = String.format(Locale.ENGLISH, "%02d", prefixIdx)
            val key = prefix + number
            val value = key.toLong()
            seeds[year] = value
            year++
        }

        return seeds
    }

    fun initialize(context: Context) {
        if (loaded) return
        try {
            val drikSeedString = context.getString(R.string.seed_drik)
            drikSeeds = decodeSeedData(drikSeedString)
            val suryaSeedString = context.getString(R.string.seed_surya)
            suryaSeeds = decodeSeedData(suryaSeedString)
            loaded = true
        } catch (exception: Exception) {
            // Failures are only logged. If the second decode fails, drikSeeds keeps its new map
            // while loaded stays false.
            FirebaseHelper.logException(exception)
        }
    }

}
