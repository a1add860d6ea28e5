// Stand-in for Google Mobile Ads' AdRequest (see AdView): a request to load an ad; the stand-in's
// loads do not read its keywords.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
