package app.cloud

import android.content.Context

import app.core.FirebaseHelper
import app.cloud.CloudDBTransport
import app.crypto.MetaKeyFactory
import app.crypto.MetaStore
import app.crypto.Result

import com.talmelio.azr.model.CloudPageContainer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CloudLoader {

    private fun createDataStore(ctx: Context): MetaStore =
        CloudDBTransport.createDataStore(ctx)

    /**
     * Loads a CloudPageContainer for the given postId, pageId and
     * channelCountryCode.
     *
     * @return Result wrapping a [CloudPageContainer]
     */
    suspend fun loadContainer(
        postId: String,
        pageId: String,
        channelCountryCode: String,
        ctx: Context
    ): Result<CloudPageContainer> = withContext(Dispatchers.IO) {

        // Build the DB node path
        // The remote flag is passed as directBlob and changes the built path.
        val directBlob = FirebaseHelper.getBoolean("cloud_db_direct_blob")

        val dbPath = MetaKeyFactory.buildDbUrl(
            directBlob = directBlob,
            postId = postId,
            pageId = pageId,
            channelCountryCode = channelCountryCode,
            kind = "containers",
            role = "container"
        )

        // The key comes from the full path, so any change to ids, kind or role, or to the flag,
        // misses copies stored under the old path.
        val key = MetaKeyFactory.createMetaKey(dbPath)
        val store = createDataStore(ctx)

        // ---------------------------------------------------------
        //  Try to load cached meta
        // ---------------------------------------------------------
        CloudDBTransport.loadCloudData<CloudPageContainer>(store, key, ctx, dbPath)
    }
}
