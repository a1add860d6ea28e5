// Stand-in for Google Mobile Ads' MediaContent (see AdLoader): the media of a native ad. The
// stand-in ads carry none (NativeAd.getMediaContent is null).
package com.google.android.gms.ads;

public interface MediaContent {
    VideoController getVideoController();
}
