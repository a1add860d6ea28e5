// Stand-in for Google Mobile Ads' VideoController (see MediaContent): the stand-in ads have no
// video, so it holds the callbacks set on it and never calls them.
package com.google.android.gms.ads;

public final class VideoController {
    private VideoLifecycleCallbacks callbacks;

    public boolean hasVideoContent() {
        // This is always false here, unlike the SDK, which reports whether the ad actually has
        // video.
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
    }
}
