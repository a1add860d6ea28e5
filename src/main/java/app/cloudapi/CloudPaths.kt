package app.cloudapi

import com.talmelio.azr.model.MetaKey

/**
 * Where the cloud database keeps the images of an app space's pages.
 */
object CloudPaths {
    /**
     * The address an image's name is appended to.
     */
    fun buildBaseUrl(env: String, space: String): String = "${MetaKey.host()}/$env/$space/images/"
}
