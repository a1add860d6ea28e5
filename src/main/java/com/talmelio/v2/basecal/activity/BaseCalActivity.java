/*
 * Gives every screen the same start. onCreate reads whether the theme is dark and whether panji
 * mode is on, and starts the purchase check when no billing client exists yet. onPostCreate then
 * runs onThemeApplied and onStartupComplete after the subclass has set up its views. The theme,
 * calendar flags, purchase state and Hijri text come from preferences, resources and shared
 * singletons. Subclasses call super.onCreate and fill the three abstract hooks.
 */
package com.talmelio.v2.basecal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talmelio.datecalculation.bean.HijriDate;
import com.talmelio.v2.help.database.model.CalMeta;
import com.talmelio.v4.basecal.activity.SubscriptionDetailsActivity;

import java.util.TimeZone;

import app.calendar.store.HolidayDatabase;
import app.config.AppConfig;
import app.resources.ArrayRes;
import app.resources.BoolRes;
import app.resources.ResourceIds;
import app.settings.SettingsPrefs;
import app.ui.NumberLocalizer;
import app.ui.ThemeColors;
import app.ui.ThemeIds;
import billing2.ActivityContract;
import billing2.BillingManager;
import premium.PremiumChecker;

/**
 * The base of the app's screens: the chosen theme, the purchase state, the calendar's flags and
 * the hooks a screen fills. onThemeApplied and onStartupComplete run once the screen's onCreate
 * is done; onDataRefreshed when the screen comes back into view, and once the first screen's
 * purchase check is done.
 */
public abstract class BaseCalActivity extends AppCompatActivity implements ActivityContract {
    /** The preference key of the chosen theme. */
    protected static final String THEME_KEY = "com.talmelio.cal.theme.current.03";
    /** The themes of the theme dialog, in the order of ArrayRes.themeNames. */
    private static final int[] THEMES = {ThemeIds.RED, ThemeIds.BLUE, ThemeIds.BLUE_GREY, ThemeIds.PURPLE,
            ThemeIds.INDIGO, ThemeIds.GREEN, ThemeIds.ORANGE, ThemeIds.BROWN, ThemeIds.TEAL, ThemeIds.GREY,
            ThemeIds.CYAN, ThemeIds.PINK, ThemeIds.DARKEST};

    /** The time zone the panchang is computed in. */
    public static TimeZone sTimeZone = TimeZone.getDefault();
    /** Set once the update prompt has offered "later" in this process. */
    static boolean sLegacyFlag;

    /**
     * Read once in onCreate, so isDarkTheme does not reflect a theme chosen later until the screen
     * is created again.
     */
    protected boolean darkTheme;
    /** Whether the ad strings give the fixed placeholder unit instead of the app's own units. */
    protected boolean useFixedAdUnit;
    protected final AppConfig appConfig = AppConfig.getInstance();
    /**
     * Whether the date header shows the year line, the regional year and the era's year. Only the
     * panjika's month data carry the era's year, so it is shown in panji mode.
     */
    protected boolean showBanner;
    /** The device's last known latitude and longitude; 500 while unknown. */
    protected double cellHeight = 500;
    protected double cellWidth = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        darkTheme = ThemeColors.getInstance().isDarkTheme(this, THEME_KEY);
        // The same resource flag that isAdEnabled reads, fixed at this point for the screen's
        // life.
        showBanner = isAdEnabled();
        // The purchase check runs once a process, from the first screen: BillingManager connects,
        // queries the subscription and writes the premium state that isPurchased reads.
        if (BillingManager.INSTANCE.getBillingClient() == null) {
            // The callback is bound to this screen, so this screen's onDataRefreshed runs when the
            // check ends. Screens opened while a client exists skip the check and rely on the
            // stored premium state.
            BillingManager.INSTANCE.startBilling(this, this::onDataRefreshed);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Asks the user to check the subscription again: its screen verifies it with the server.
     */
    @Override
    public void requestLogin() {
        startActivity(new Intent(this, SubscriptionDetailsActivity.class));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate, so its views exist by now; the theme hook always
        // comes before onStartupComplete.
        onThemeApplied();
        onStartupComplete();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when a stopped screen comes back, not on its first start, so a new
        // screen gets onStartupComplete without onDataRefreshed.
        onDataRefreshed();
    }

    /**
     * The style of the chosen theme.
     */
    public int getThemeColor() {
        // Resolved from preferences on every call, so a newly saved theme is picked up by the next
        // setTheme.
        return ThemeColors.getInstance().resolveThemeColor(this, THEME_KEY);
    }

    public boolean isDarkTheme() {
        return darkTheme;
    }

    /**
     * Colours the status bar with the chosen theme's dark shade.
     */
    public void applyThemeBars() {
        // Uses the dark shade of whatever theme getThemeColor resolves now, not the theme the
        // screen was created with.
        getWindow().setStatusBarColor(ThemeColors.getInstance().themeDarkColor(this, getThemeColor()));
    }

    /**
     * Whether the pages show regional months (true) or Gregorian months.
     */
    public boolean isFeatureEnabled() {
        return getResources().getBoolean(BoolRes.useRegionalCalendar);
    }

    /**
     * Whether the calendar follows a panjika (Surya or Drik), whose month data lives in the
     * panjika's own tables.
     */
    public boolean isAdEnabled() {
        return getResources().getBoolean(BoolRes.IS_PANJI_MODE);
    }

    /**
     * The cloud database environment the screens read their pages from (the one HijriCloudWorker
     * reads too).
     */
    public String getBuildVariant() {
        // Always "prod"; nothing here switches it.
        return "prod";
    }

    public boolean isPurchased() {
        return PremiumChecker.isPremium(this);
    }

    public boolean isPremiumOrTrial() {
        // Returns the same as isPurchased; trials are not counted separately here.
        return isPurchased();
    }

    /**
     * The first month and the month count of the month table the pages are built on.
     */
    public CalMeta loadCalMeta(HolidayDatabase db) {
        // In panji mode, the current panji space name from settings picks the month table;
        // otherwise null is passed to the database.
        return db.getMonthMeta(isAdEnabled() ? SettingsPrefs.INSTANCE.getCurrentPanjiSpaceName(this) : null);
    }

    /**
     * Day, month name and year, with the digits localized.
     */
    public String formatHijriDate(HijriDate date) {
        // For date 1, month 9, year 1445 this gives the localized "1", hijriMonthNames[8], the
        // localized "1445" and the suffix, joined by spaces. A month of 0 or one past the array's
        // length throws ArrayIndexOutOfBoundsException.
        return NumberLocalizer.toLocalizedDigits(date.getDate(), this) + " "
                + getResources().getStringArray(ArrayRes.hijriMonthNames)[date.getMonth() - 1] + " "
                + NumberLocalizer.toLocalizedDigits(date.getYear(), this) + " " + getString(ResourceIds.hijriSuffix);
    }

    public void showThemeDialog() {
        // which is the tapped row and indexes THEMES, so themeNames may not have more rows than
        // THEMES has entries. Applying the choice is left to onThemeSelected.
        new AlertDialog.Builder(this)
                .setItems(ArrayRes.themeNames, (dialog, which) -> onThemeSelected(THEMES[which]))
                .show();
    }

    protected abstract void onStartupComplete();

    protected abstract void onDataRefreshed();

    /**
     * Empty by default; a screen overrides it for work that needs both the theme and its views in
     * place.
     */
    public void onThemeApplied() {
    }

    /**
     * themeId is the style of the theme the user picked.
     */
    public abstract void onThemeSelected(int themeId);
}
