// Stand-in for Google Mobile Ads' VideoOptions (see AdLoader): the stand-in ads have no video, so
// the options are taken and not used.
package com.google.android.gms.ads;

public final class VideoOptions {
    private VideoOptions() {
    }

    public static final class Builder {
        public Builder setClickToExpandRequested(boolean requested) {
            return this;
        }

        public Builder setCustomControlsRequested(boolean requested) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
