package browser;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;

/**
 * The browser that opens the app's custom tabs.
 */
public final class CustomTabPackages {

    private CustomTabPackages() {
    }

    /**
     * The package of the default browser if it supports custom tabs, else of another that does;
     * null when none does.
     */
    public static String getPreferredPackage(Context context) {
        return CustomTabsClient.getPackageName(context, null);
    }
}
