/*
 * Converts dp and sp sizes to screen pixels, shows simple one-button dialogs and sends the user to
 * the app's store listing. The two conversions are static and depend only on the Resources passed
 * in. The other methods go through the single shared instance from getInstance, which holds no
 * state.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;

/**
 * Unit conversion, the app's message dialogs and the store links.
 */
public final class DensityUtils {
    private static final DensityUtils INSTANCE = new DensityUtils();

    private DensityUtils() {
    }

    public static DensityUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Scales by the display density, so on a 2.625 density screen 96 dp gives 252.0 px; the result
     * is a float, and callers that cast it to int drop the fraction.
     */
    public static float dpToPx(Resources resources, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Unlike dpToPx this also follows the user's font-size setting, so the same sp can give
     * different pixels on one device.
     */
    public static float spToPx(Resources resources, int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }

    public void showMessage(Activity activity, String title, String message, String okLabel) {
        // A positive button with a null listener just dismisses the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(okLabel, null).show();
    }

    public void showAlert(Activity activity, String title, String okLabel) {
        new AlertDialog.Builder(activity).setTitle(title).setPositiveButton(okLabel, null).show();
    }

    public void openStore(Activity activity) {
        openStorePage(activity, activity.getPackageName());
    }

    /**
     * Opens the store app on the package's page, or the store's web page without a store app.
     */
    public void openStorePage(Activity activity, String packageName) {
        try {
            // Only a store app handles the market scheme; with none installed startActivity throws
            // ActivityNotFoundException, and the store's web listing is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // getPackageInfo throws NameNotFoundException for a package it cannot find, which
            // becomes false; flags 0 ask for no extra package details.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
