/*
 * Two static checks with no state of their own: a stored purchase value, and the active network's
 * capabilities.
 */
package premium;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import app.settings.SettingsPrefs;

/**
 * Reads the purchase state that billing2.BillingManager writes, and whether the device is online.
 */
public final class PremiumChecker {

    private PremiumChecker() {
    }

    /**
     * True once a purchase has been verified: BillingManager then stores 6 under "DnRqkxLK".
     */
    public static boolean isPremium(Context context) {
        // Any other stored value reads as not premium.
        return SettingsPrefs.INSTANCE.getIntPref(context, "DnRqkxLK") == 6;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the capabilities come back null and the result is false;
        // INTERNET means the network claims internet access, not that access was validated.
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
