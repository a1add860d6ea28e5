/*
 * Turns tagged strings into display text. format2 picks a path by tag prefix, and both paths pull
 * bracketed values out with the same lazy regex. S and D tags keep one of two values, chosen by
 * the Drik setting. J and B tags expect a time and then a height, each formatted with localized
 * numbers and labelled from resources. Too few values yields "Error:238", and strings with any
 * other prefix come back unchanged.
 */
package app.cloud

import android.content.Context

import app.hijri2.TornevelFormatter
import app.resources.ResourceIds
import app.settings.SettingsPrefs
import app.ui.NumberLocalizer

/**
 * Formats tagged data strings into human-readable text.
 */
object DataFormatter {

    fun format2(context: Context, strData: String): String {
        return when {
            // The backslash makes this match the literal text "${S", not a string template.
            strData.startsWith("\${S") || strData.startsWith("\${D") ->
                pickValue(context, strData)

            strData.startsWith("\${J") || strData.startsWith("\${B") ->
                formatRange(context, strData)

            else -> strData
        }
    }

    private fun formatRange(context: Context, strData: String): String {
        val prepend = context.getString(
            if (strData.startsWith("\${J")) ResourceIds.stringJ
            else ResourceIds.bhata
        )
        return if (strData.startsWith("$")) {
            // Values are enclosed in square brackets: first a time, then a height
            val bracketed = Regex("\\[.*?\\]")
                .findAll(strData)
                .map { it.value.replace("[", "").replace("]", "") }
                .toList()
            // Values past the second are ignored. For example, "${J[06:30][1.25]}" gives time
            // "06:30" and height "1.25".
            if (bracketed.size >= 2) {
                val timePart = formatTime(context, bracketed[0])
                val heightPart = formatHeight(context, bracketed[1])
                "$prepend $timePart \n$heightPart"
            } else {
                "Error:238"
            }
        } else {
            strData
        }
    }

    private fun pickValue(context: Context, strData: String): String {
        // Under the Drik setting the second bracketed value is kept; otherwise the first is kept.
        val index = if (SettingsPrefs.isDrikSystem(context)) 1 else 0
        return if (strData.startsWith("$")) {
            val bracketed = Regex("\\[.*?\\]")
                .findAll(strData)
                .map { it.value.replace("[", "").replace("]", "") }
                .toList()
            // Exactly two values are required. For example, "${S[a][b]}" gives "b" under Drik and
            // "a" otherwise.
            if (bracketed.size == 2) bracketed[index] else "Error:238"
        } else {
            strData
        }
    }

    private fun formatHeight(context: Context, heightStr: String): String {
        // toFloat throws NumberFormatException on a non-numeric height.
        return "${context.getString(ResourceIds.stringHeight)} " +
                "${NumberLocalizer.formatLocalizedFloat(
                    heightStr.toFloat(),
                    "%.2f",
                    context
                )} " +
                context.getString(ResourceIds.stringUnit)
    }

    private fun formatTime(context: Context, timeStr: String): String {
        // Expects "HH:mm". A missing colon throws IndexOutOfBoundsException, and non-digits throw
        // NumberFormatException.
        val parts = timeStr.split(":")
        val hour = parts[0].toInt()
        var minute = parts[1].toInt()

        val amPm: String
        var hour12: Int
        if (hour >= 12) {
            amPm = "PM"
            hour12 = hour
        } else {
            amPm = "AM"
            hour12 = hour
        }

        // Maps 0 to 12 and 13–23 to 1–11, and keeps 1–12; 18:05 gives hour12 6 with "PM".
        if (hour == 0) {
            hour12 = 12
        } else if (hour > 12) {
            hour12 = hour % 12
        }

        val dayPart =
            TornevelFormatter.getInstance().getDayPartName(context, hour)

        val hourText = NumberLocalizer.formatLocalizedInt(
            hour,
            "%02d",
            context
        )
        val minuteText = NumberLocalizer.formatLocalizedInt(
            minute,
            "%02d",
            context
        )

        // For 18:05 this gives "(06:05PM)", while hourText keeps the 24-hour "18".
        val time12Hour = String.format("(%02d:%02d%s)", hour12, minute, amPm)

        return "$dayPart $hourText:$minuteText $time12Hour"
    }
}
