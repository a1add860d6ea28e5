/*
 * Shows a list of time zones with favorites first, and closes after a delay that can pass through
 * an ad. onCreate sets up the toolbar and list and starts loadZones, which parses zone JSON and
 * reads favorite flags on a background thread. The ordered list comes back through onPostExecute
 * to onZonesLoaded, which fills zones and calls showZoneList. That method attaches the adapter and
 * only then registers a time-tick receiver that redraws the visible rows, so onDestroy unregisters
 * it only if it was created. Back and Up both wait 200 ms, then call showAdThenExit, which ends in
 * exitActivity.
 */
package com.talmelio.v2.basecal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calendar.ui.ZoneAdapter;
import app.core.FirebaseHelper;
import com.google.gson.Gson;
import app.resources.ArrayRes;
import app.resources.AttrIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.settings.SettingsPrefs;
import app.ui.ThemeColors;

import com.talmelio.v2.basecal.ads.AdInterstitial;
import com.talmelio.v2.basecal.ads.AdInterstitialListener;
import com.talmelio.v2.basecal.ads.AdStringProvider;
import com.talmelio.v2.help.database.model.ZoneData;

import java.util.ArrayList;
import java.util.List;

public class PlaceTimeActivity extends BaseCalActivity implements ZoneAdapter.FavoriteListener, AdStringProvider {

    /**
     * Filled once by onZonesLoaded with favorites ahead of the rest, and this same list object is
     * handed to the adapter in showZoneList.
     */
    private List<ZoneData> zones = new ArrayList<>();
    private Toolbar toolbar;
    private AdInterstitial interstitialAd;
    /**
     * Number of leading favorites found by onZonesLoaded, never more than 5.
     */
    private int firstNonFavoriteIndex;
    private RecyclerView recyclerView;
    /**
     * Null until the zone list is shown; onDestroy checks it before unregistering.
     */
    private BroadcastReceiver timeTickReceiver;
    /**
     * Built during construction on the main thread, so runnables posted to it run on the main
     * thread.
     */
    private Handler handler = new Handler();

    /**
     * Exits at once when the stored ad time is within 180000 ms (three minutes); for example, a
     * timestamp 100 s old gives 100000 < 180000, so no ad is shown.
     */
    private void showAdThenExit() {
        SettingsPrefs preferenceUtils = SettingsPrefs.instance;
        long lastShownTime = preferenceUtils.getLongPref(PlaceTimeActivity.this, getString(ResourceIds.adLastShownKey));
        long adThresholdInMillis = 180000L;

        if (System.currentTimeMillis() - lastShownTime < adThresholdInMillis) {
            exitActivity();
            return;
        }

        // Interstitial ads are switched off, so this always exits directly
        boolean adsDisabled = true;

        // With an ad in place, the listener closes the activity 300 ms after the ad is dismissed,
        // while a failure is only logged as an event named with its error code.
        if (interstitialAd != null && !adsDisabled) {
            interstitialAd.setListener(new AdInterstitialListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdDismissed() {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitActivity();
                        }
                    }, 300L);
                }

                @Override
                public void onAdFailed(int errorCode) {
                    FirebaseHelper.INSTANCE.logEvent(getApplicationContext(), "FB_AD_ERR_" + errorCode, null);
                }
            });

            // The overlay view may be absent from the layout; when it is found, it is raised above
            // the list and made visible before the ad.
            View adContainer = findViewById(ViewIds.adOverlay);
            if (adContainer != null) {
                adContainer.bringToFront();
                adContainer.setVisibility(View.VISIBLE);
            }

            // The show time is saved just before the ad appears 400 ms later, so the three-minute
            // window counts from this attempt.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SettingsPrefs prefUtils = SettingsPrefs.instance;
                    prefUtils.saveLong(PlaceTimeActivity.this,
                                       getString(ResourceIds.adLastShownKey), System.currentTimeMillis());
                    interstitialAd.show(PlaceTimeActivity.this);
                }
            }, 400L);
        } else {
            exitActivity();
        }
    }

    /**
     * The string array is read here and captured by the task; parsing and preference reads run off
     * the main thread, and the ordered list returns on the main thread through onPostExecute.
     */
    private void loadZones() {
        Gson jsonMapper = new Gson();
        String[] zoneNames = getResources()
                .getStringArray(ArrayRes.zoneNamesArray);

        new AsyncTask<String, Integer, List<ZoneData>>() {
            @Override
            protected List<ZoneData> doInBackground(String... voids) {
                List<ZoneData> favoriteZones = new ArrayList<>();
                List<ZoneData> normalZones = new ArrayList<>();

                for (String zoneJson : zoneNames) {
                    ZoneData zoneData = jsonMapper.fromJson(zoneJson, ZoneData.class);
                    // Favorite flags are booleans stored under the zone's id, an underscore, then
                    // its nm value.
                    boolean isFavorite = SettingsPrefs.instance.getBooleanPref(
                            PlaceTimeActivity.this, zoneData.getId() + "_" + zoneData.getNm());
                    if (isFavorite) {
                        zoneData.setFavorite(isFavorite);
                        favoriteZones.add(zoneData);
                    } else {
                        normalZones.add(zoneData);
                    }
                }

                // Favorites keep their array order and come first, then the other zones in array
                // order; for example, [A, B*, C, D*] with * marking favorites gives [B, D, A, C].
                favoriteZones.addAll(normalZones);
                return favoriteZones;
            }

            @Override
            protected void onPostExecute(List<ZoneData> sortedZones) {
                onZonesLoaded(sortedZones);
            }
        }.execute("");
    }

    /**
     * Does nothing if the activity is already finishing or destroyed (as by a rotation) when the
     * background load returns, so no views or receiver are touched after close.
     */
    private void onZonesLoaded(List<ZoneData> favoritesFirstList) {

        if (!isFinishing() && !isDestroyed()){
            // Count the leading favorites, stopping at five
            int firstNonFavorite = 0;
            // For example, seven favorites in a row stop the loop at index 5, [fav, fav, normal]
            // stops it at 2, and an empty list leaves 0.
            for (firstNonFavorite = 0; firstNonFavorite < favoritesFirstList.size(); firstNonFavorite++) {
                ZoneData zone = favoritesFirstList.get(firstNonFavorite);
                if (!zone.isFavorite() || firstNonFavorite >= 5) {
                    break;
                }
            }

            this.firstNonFavoriteIndex = firstNonFavorite;
            // loadZones runs once from onCreate, so this append fills the empty list once.
            zones.addAll(favoritesFirstList);
            showZoneList();
        }
    }

    private void refreshVisibleTimes() {
        // The receiver is registered only after zones are filled, so this guard matters mainly
        // when the zone array is empty.
        if (zones == null || zones.isEmpty()) return;

        // Only the rows on screen are rebound so their times follow the new minute; rows scrolled
        // into view later are bound fresh by the RecyclerView.
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisible = lm.findFirstVisibleItemPosition();
        int lastVisible  = lm.findLastVisibleItemPosition();

        for (int i = firstVisible; i <= lastVisible; i++) {
            recyclerView.getAdapter().notifyItemChanged(i);
        }
    }


    private void exitActivity() {
        finish();
        // Called after finish so that the custom animation applies to this closing transition.
        overridePendingTransition(AttrIds.enter_anim, AttrIds.exit_anim);
    }

    private void showZoneList() {
        View loadingView = findViewById(ViewIds.loadingView);
        loadingView.setVisibility(View.GONE);

        // The adapter gets the inherited darkTheme flag and this activity as its favorite
        // listener.
        ZoneAdapter adapter = new ZoneAdapter(zones, this, this.darkTheme);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshVisibleTimes();
            }
        };

        // ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code, so
        // it is registered here and removed in onDestroy.
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

    }

    @Override
    public void toggleFavorite(String zoneId) {
        // Flips the boolean stored under exactly the key the adapter passes; this activity does
        // not reorder zones after the change.
        boolean newFavoriteState = !SettingsPrefs.instance.getBooleanPref(PlaceTimeActivity.this, zoneId);
        SettingsPrefs.instance.saveBoolean(PlaceTimeActivity.this, zoneId, newFavoriteState);
    }

    /**
     * Position 0 depends on whether the calendarTypeKey string equals "CALODI", ignoring case.
     * Positions 1 and beyond depend on useFixedAdUnit and all fall back to noFlagLabel when it is
     * false.
     */
    @Override
    public String getAdString(int position) {
        int resId;
        if (position == 0) {
            String calendarType = getString(ResourceIds.calendarTypeKey);
            resId = "CALODI".equalsIgnoreCase(calendarType) ?
                    ResourceIds.calodiLabel : ResourceIds.gregorianLabel;
        } else if (position == 1) {
            resId = useFixedAdUnit ? ResourceIds.flaggedLabelSecond : ResourceIds.noFlagLabel;
        } else {
            resId = useFixedAdUnit ? ResourceIds.flaggedLabel : ResourceIds.noFlagLabel;
        }
        return getString(resId);
    }

    @Override
    public void onThemeSelected(int themeId) {
    }

    @Override
    protected void onDataRefreshed() {
    }

    @Override
    protected void onStartupComplete() {
    }

    @Override
    public AssetManager getAssets() {
        // Returns the AssetManager of the activity's Resources object.
        return getResources().getAssets();
    }

    @Override
    public void onThemeApplied() {
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; the activity closes through showAdThenExit 200 ms
        // later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAdThenExit();
            }
        }, 200L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(AttrIds.enter_anim, AttrIds.exit_anim);
        // The theme is set before setContentView so the inflated layout uses it.
        int themeResId = getThemeColor();
        setTheme(themeResId);
        setContentView(LayoutIds.placeTimeLayout);
        toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Non-null here because the toolbar was just installed as the support action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        setTitle("");
        toolbar.setTitle(ResourceIds.appTitle);
        recyclerView = findViewById(ViewIds.zoneList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The zone load starts before the dark colours are applied, and its results arrive on the
        // main thread after onCreate returns.
        loadZones();
        if (this.darkTheme) {
            toolbar.setBackgroundColor(ThemeColors.getStyleColor(ThemeColors.ColorStyle.DARK_ACTION_BAR));
            View rootView = findViewById(ViewIds.listContainer);
            rootView.setBackgroundColor(ThemeColors.getStyleColor(ThemeColors.ColorStyle.LIST_DARK_ITEM));
        }
        FirebaseHelper.INSTANCE.logEvent(this, "DATE_UTIL_TIMEZONE", null);
    }

    @Override
    protected void onDestroy() {
        // The receiver exists only if the zone list finished loading before the activity was
        // destroyed.
        if (timeTickReceiver != null) {
            unregisterReceiver(timeTickReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the toolbar takes the same delayed exit as Back and consumes the event by
        // returning true.
        if (item.getItemId() == android.R.id.home) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlaceTimeActivity.this.showAdThenExit();
                }
            }, 200L);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
