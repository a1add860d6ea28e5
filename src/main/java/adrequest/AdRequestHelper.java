/*
 * Adds the app's two content keywords to the caller's AdRequest.Builder, which the caller still
 * builds.
 */
package adrequest;

import com.google.android.gms.ads.AdRequest;

/**
 * What every ad request of the app carries: keywords of its content.
 */
public final class AdRequestHelper {

    private AdRequestHelper() {
    }

    public static void applyDefaults(AdRequest.Builder builder) {
        builder.addKeyword("calendar").addKeyword("bengali");
    }
}
