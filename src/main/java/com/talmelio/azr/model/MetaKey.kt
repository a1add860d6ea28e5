package com.talmelio.azr.model

import app.core.FirebaseHelper
import java.util.Calendar
import java.util.Locale

/**
 * All three strings are required; equality compares dataKey, metaKey and metaUrl together.
 */
data class MetaKey(
    val dataKey: String,
    val metaKey: String,
    val metaUrl: String
) {
    /**
     * The address of this key's document in the given environment and app space.
     */
    fun url(env: String, appSpace: String): String = "${host()}/$env/$appSpace/$dataKey"

    companion object {
        /** The document that carries the Hijri month table update. */
        val HIJRI_UPDATE: MetaKey get() = page("hijri_update")

        /**
         * The cloud database's address, the remote config value "cloud_db_url".
         */
        fun host(): String = FirebaseHelper.getString("cloud_db_url")

        /**
         * The key of the document id: kept locally under the id, its version under id + "_meta",
         * read from the server's meta address.
         */
        fun page(id: String): MetaKey = MetaKey(id, id + "_meta", "${host()}/meta/$id")

        /**
         * The document id of a day, "day_" + yyyyMMdd.
         */
        fun formatDateLink(calendar: Calendar): String =
            String.format(Locale.ENGLISH, "day_%04d%02d%02d", calendar[Calendar.YEAR],
                calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])
    }
}
