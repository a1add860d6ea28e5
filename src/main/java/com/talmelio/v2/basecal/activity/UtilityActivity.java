/*
 * Shows a screen with a toolbar and a grid of icon-and-label buttons, each of which opens another
 * date tool. onCreate sets up the theme, layout, toolbar and background, then posts populateGrid
 * so the grid is built in a later main-thread message. Each button carries an integer from the
 * actions array, and launchFeature maps that integer to the activity to start. The nightMode flag
 * picks the larger item layout and dims an overlay view.
 */
package com.talmelio.v2.basecal.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.talmelio.v2.basecal.widget.ActionIconLabel;

import l7.AnimRes;
import l7.ArrayRes;
import l7.IdRes;
import l7.LayoutRes;
import l7.StringRes;

import n8.AnalyticsTracker;

import t7.DisplayUtil;
import t7.ThemeManager;

public class UtilityActivity extends BaseCalendarActivity {
    private Toolbar toolbar;

    /**
     * The content hooks do nothing here because the whole screen is built in onCreate.
     */
    @Override
    protected void onInitContent() {
        // no-op
    }

    @Override
    protected void onRefreshContent() {
        // no-op
    }

    @Override
    public void onUpdateContent() {
        // no-op
    }

    /**
     * Sets the holder to the screen height divided by 1.618, then derives one icon size from it.
     * For example, 1618 px gives a 1000 px holder, then 150 px per sixth of 90 percent, then 120
     * px icons with text size 120 - 120/1.618, about 45.8. The icon is never smaller than 48 dp in
     * pixels.
     */
    private void populateGrid() {
        float height = getResources().getDisplayMetrics().heightPixels;
        int width = getResources().getDisplayMetrics().widthPixels;
        height /= 1.618f;
        final View gridView = findViewById(IdRes.gridHolder);
        gridView.getLayoutParams().height = (int) height;
        float label_side = height * 0.9f / 6f;
        int label_item_width = (int) (label_side * 0.8f);
        float minSize = DisplayUtil.dpToPx(getResources(), (int) 48);
        if (label_item_width < minSize) {
            label_item_width = (int) minSize;
        }


        final LinearLayout grid = gridView.findViewById(IdRes.gridLayout);

        // The three arrays are read at the same index, so icons and actions need at least as many
        // entries as labels.
        final String[] labels = getResources().getStringArray(ArrayRes.labels);
        final TypedArray icons = getResources().obtainTypedArray(ArrayRes.icons);
        final int[] actions = getResources().getIntArray(ArrayRes.actions);

        for (int i = 0; i < labels.length; i++) {
            ActionIconLabel label = (ActionIconLabel) LayoutInflater.from(this).inflate((nightMode) ? LayoutRes.labelItemLarge : LayoutRes.labelItem, null);
            label.initialize();
            label.setText(labels[i]);
            label.setIconSize(label_item_width);
            label.setIconImageRes(icons.getResourceId(i, 0));
            label.setTextSize(label_item_width - (label_item_width / 1.618f));
            // Copied into a final local so each listener captures its own item's id.
            final int o = actions[i];
            label.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            launchFeature(o);
                        }
                    }
            );
            grid.addView(label);
        }
        gridView.setVisibility(View.VISIBLE);
    }

    // ids come from the integer array of actions
    public void launchFeature(int id) {
        // An unknown id leaves r null, so nothing starts. Ids 50 and 51 open the same calculator
        // and differ only in the type extra, 0 or 1.
        Intent r = null;
        switch (id) {
            case 20:
                r = new Intent(this, BDConverterActivity.class);
                break;
            case 50:
                r = new Intent(this, DateCalculatorActivity.class);
                r.putExtra("com.talmelio.calc.date.type", 0);
                break;
            case 51:
                r = new Intent(this, DateCalculatorActivity.class);
                r.putExtra("com.talmelio.calc.date.type", 1);
                break;
            // Starts its own intent and logs an event, then returns early so the shared start
            // below is skipped.
            case 21:
                startActivity(new Intent(this, HolidayActivity.class));
                AnalyticsTracker.AnalyticsTracker.logEvent(this, "HOLIDAY_VIEW", null);
                return;
            case 52:
                r = new Intent(this, DateFromTodayActivity.class);
                break;
            case 53:
                r = new Intent(this, PlaceTimeActivity.class);
                break;
            default:
                break;
        }
        if (r != null) {
            startActivity(r);
        }
    }

    @Override
    public void onThemeChanged(int theme) {
        // no-op
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(AnimRes.enterAnim, AnimRes.exitAnim);
        // The theme is applied before setContentView so that the inflated views use it.
        setTheme(getThemeId());
        setContentView(LayoutRes.utilityActivity);
        toolbar = findViewById(IdRes.toolbar);
        m0(toolbar);

        f.a_2 b = d0();
        b.m(true);
        b.o("");
        setTitle("");

        findViewById(IdRes.rootView).setBackgroundResource(ThemeManager.getInstance().backgroundFor(getThemeId()));

        toolbar.setTitle(StringRes.dateUtilTitle);

        // Posting defers grid building until after onCreate returns, when the toolbar's queued
        // task runs on the main thread.
        toolbar.post(
            new Runnable() {
                @Override
                public void run() {
                    populateGrid();
                }
            }
        );

        AnalyticsTracker.AnalyticsTracker.logEvent(this, "DATE_UTIL_HOME", null);

        // Night mode makes the dim overlay partly opaque.
        if (nightMode) {
            findViewById(IdRes.dimView).setAlpha(0.45f);
        }
    }
}
