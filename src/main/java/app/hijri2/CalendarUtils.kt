/*
 * Static helpers: two fixed twelve-entry index tables, readers that turn single integer fields of
 * a model JSON object into bytes, and a check of a Calendar against the current date.
 */
package app.hijri2

import org.json.JSONObject
import java.util.Calendar

object CalendarUtils {

    /**
     * Entry i equals (i + 8) mod 12, so index 4 maps to 0; SHIFT_BY_3 follows the same pattern
     * with 3.
     */
    @JvmField
    val SHIFT_BY_8 = intArrayOf(8, 9, 10, 11, 0, 1, 2, 3, 4, 5, 6, 7)

    @JvmField
    val SHIFT_BY_3 = intArrayOf(3, 4, 5, 6, 7, 8, 9, 10, 11, 0, 1, 2)

    @JvmStatic
    fun readModelQ(modelObject: JSONObject): Byte {
        // Adds 28 before narrowing, and toByte keeps only the low 8 bits.
        val q = modelObject.getInt("q") + 28
        return q.toByte()
    }

    @JvmStatic
    fun readModelP(modelObject: JSONObject): Byte {
        val p = modelObject.getInt("p") + 28
        return p.toByte()
    }

    @JvmStatic
    fun readModelT(modelObject: JSONObject): Byte {
        val t = modelObject.getInt("t") + 28
        return t.toByte()
    }

    @JvmStatic
    fun readModelS(modelObject: JSONObject): Byte {
        val s = modelObject.getInt("s")
        return s.toByte()
    }

    @JvmStatic
    fun isSameDay(c1: Calendar): Boolean {
        val today = Calendar.getInstance()
        return c1.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                c1.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
    }
}
