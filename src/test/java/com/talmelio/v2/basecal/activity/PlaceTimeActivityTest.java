/*
 * Robolectric tests of PlaceTimeActivity's zone list. They check that starred zones move to the
 * top, that a star is stored in SettingsPrefs and read back by the next screen, and that a
 * time-tick broadcast rebinds every shown row. They also check that a load finishing after a
 * rotation leaves no tick receiver, and that empty or all-favorite results load without throwing.
 * The before-hook makes background loads run inline, so open() returns a list whose rows are
 * already bound.
 */
package com.talmelio.v2.basecal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.resources.ViewIds;
import app.settings.SettingsPrefs;

@RunWith(RobolectricTestRunner.class)
public class PlaceTimeActivityTest {

    @Before
    public void runTasksInline() {
        // Each AsyncTask body runs at once on the calling thread. With the default executor the
        // zone load could still be pending when open() reads the rows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Builds a new activity on every call, through resume, then idles the main looper so posted
     * results reach the adapter. Reopening is how a test sees what the previous screen saved.
     */
    private static RecyclerView open() {
        PlaceTimeActivity activity = Robolectric.buildActivity(PlaceTimeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaceTimeActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity.findViewById(ViewIds.zoneList);
    }

    private static TextView row(RecyclerView list, int position, int viewId) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // position must be one of the rows on screen.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    private static List<String> names(RecyclerView list, int count) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) names.add(row(list, i, ViewIds.zoneName).getText().toString());
        return names;
    }

    @Test
    public void aStarredZoneComesFirstAndATimeTickRebindsTheRows() {
        RecyclerView list = open();
        assertEquals(List.of("Dhaka", "Kolkata", "Kathmandu", "Karachi"), names(list, 4));
        // Stars Karachi, the last zone in the default order.
        row(list, 3, ViewIds.zoneFavorite).performClick();

        list = open();
        // Karachi now leads, and the others keep their default order behind it.
        assertEquals(List.of("Karachi", "Dhaka", "Kolkata", "Kathmandu"), names(list, 4));
        assertTrue(((CheckBox) row(list, 0, ViewIds.zoneFavorite)).isChecked());

        List<Integer> rebound = new ArrayList<>();
        // Records the start of each range change. The tick is expected to notify once per shown
        // row, beginning at row 0.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                rebound.add(start);
            }
        });
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertEquals(0, (int) rebound.get(0));
        assertEquals(list.getChildCount(), rebound.size());
    }

    @Test
    public void favoritesKeepTheArrayOrderUnderTheKeyIdAndName() throws Exception {
        RecyclerView list = open();
        row(list, 3, ViewIds.zoneFavorite).performClick();
        row(list, 1, ViewIds.zoneFavorite).performClick();
        // The preference key joins the zone id and the name with an underscore.
        assertTrue(SettingsPrefs.INSTANCE.getBooleanPref(RuntimeEnvironment.getApplication(), "Asia/Kolkata_Kolkata"));
        list = open();
        // Karachi was starred first, yet Kolkata leads: favorites follow the default order, not
        // the order of the clicks.
        assertEquals(List.of("Kolkata", "Karachi", "Dhaka", "Kathmandu"), names(list, 4));

        // Unstarring Kolkata returns it to its default slot after Dhaka.
        row(list, 0, ViewIds.zoneFavorite).performClick();
        assertEquals(List.of("Karachi", "Dhaka", "Kolkata", "Kathmandu"), names(open(), 4));
    }

    @Test
    public void aLoadThatReturnsAfterARotationRegistersNoReceiverOnTheOldScreen() {
        List<Runnable> loads = new ArrayList<>();
        // Holds each load in the list instead of running it, so the first screen's load can run
        // after recreate() has destroyed that screen.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Robolectric.buildActivity(PlaceTimeActivity.class).setup().recreate();
        loads.get(0).run();
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
    }

    @Test
    public void anEmptyOrAllFavoriteListLoads() throws Exception {
        PlaceTimeActivity activity = Robolectric.buildActivity(PlaceTimeActivity.class).setup().get();
        // onZonesLoaded is private, so it is reached by reflection. The test passes if neither
        // call throws.
        java.lang.reflect.Method loaded = PlaceTimeActivity.class.getDeclaredMethod("onZonesLoaded", List.class);
        loaded.setAccessible(true);
        loaded.invoke(activity, new ArrayList<>());
        // Builds a ZoneData from JSON with the id and nm fields and stars it, so the second call
        // gets a list made only of favorites.
        com.talmelio.v2.help.database.model.ZoneData zone = new com.google.gson.Gson().fromJson(
                "{\"id\":\"Asia/Tokyo\",\"nm\":\"Tokyo\"}", com.talmelio.v2.help.database.model.ZoneData.class);
        zone.setFavorite(true);
        loaded.invoke(activity, List.of(zone));
    }
}
