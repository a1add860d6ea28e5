/*
 * Declares how a list receives one native ad, its position and change notices.
 */
package app.cards

import com.google.android.gms.ads.nativead.NativeAd

interface AdPlacement {
    fun notifyCardChanged(index: Int)
    fun setAdPosition(position: Int)
    fun setNativeAd(ad: NativeAd)
    fun getAdPosition(): Int
}
