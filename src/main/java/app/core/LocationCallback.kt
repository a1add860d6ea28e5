package app.core

/**
 * Callback interface for location state changes.
 */
interface LocationCallback {
    /**
     * Each LocationHelper request triggers exactly one of these three methods.
     */
    fun onLocationReceived(latitude: Double, longitude: Double)
    fun onLocationUnavailable()
    fun onPermissionDenied()
}
