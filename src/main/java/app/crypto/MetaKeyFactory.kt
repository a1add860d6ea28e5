/*
 * Builds cloud document addresses from path segments and derives a MetaKey from an address.
 * buildHijriUrl fills in fixed segments, and createMetaKey hashes whatever address it is given.
 */
package app.crypto

import com.talmelio.azr.model.MetaKey

/**
 * Addresses of the cloud database's documents by path, and their keys.
 */
object MetaKeyFactory {
    /**
     * The document channelCountryCode of kind in postId/pageId (environment and app space): with
     * directBlob the stored file itself, otherwise the same document by its role.
     */
    fun buildDbUrl(
        directBlob: Boolean,
        postId: String,
        pageId: String,
        channelCountryCode: String,
        kind: String,
        role: String
    ): String = if (directBlob) {
        "${MetaKey.host()}/$postId/$pageId/$kind/$channelCountryCode.json"
    } else {
        "${MetaKey.host()}/$postId/$pageId/$role/$channelCountryCode"
    }

    /**
     * The Hijri month table of a month (mMonth) of a year.
     */
    fun buildHijriUrl(directBlob: Boolean, mMonth: String, mYear: String): String =
        buildDbUrl(directBlob, "hijri", mYear, mMonth, "months", "month")

    /**
     * The key of a document address: kept locally under the address's md5, its version read from
     * the server's meta address of the document's name.
     */
    fun createMetaKey(url: String): MetaKey {
        val hash = CryptoUtils.md5(url)
        // removeSuffix gives both address forms of one document the same meta address:
        // ".../months/5.json" and ".../month/5" both give "5".
        val name = url.substringAfterLast('/').removeSuffix(".json")
        // Both local keys come from the md5 of the full address, so the two address forms keep
        // separate local copies.
        return MetaKey(hash, hash + "_meta", "${MetaKey.host()}/meta/$name")
    }
}
