/*
 * Picks which installed browser opens custom tabs. It lists every app that can view a web address
 * and lets the custom-tabs library choose among them.
 */
package browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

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
        PackageManager pm = context.getPackageManager();
        // Any app that handles an http address counts as a browser here.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        // On Android 6.0 and later, flags 0 can return only the default browser; MATCH_ALL lists
        // every one, so the library can fall back to another.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PackageManager.MATCH_ALL : 0;
        List<String> packages = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(viewIntent, flags)) {
            packages.add(info.activityInfo.packageName);
        }
        return CustomTabsClient.getPackageName(context, packages);
    }
}
