// Stand-in for Facebook Audience Network's ad type (the ad SDK is not rebuilt here; see AdView).
package com.facebook.ads;

public interface Ad {
}
