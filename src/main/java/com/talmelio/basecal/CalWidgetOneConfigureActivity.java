/*
 * Configures one 1x1 widget. onCreate draws a preview from the inherited themeColor and
 * transparency fields, wires Apply and Close, and then reads the widget id. Apply may first show a
 * delay dialog, at most once per stored day. saveWidget then writes color, transparency, a column
 * count of 1 and the custom-color flag to the "com.talmelio.basecal.CalWidgetOne" prefs, redraws
 * through CalWidgetOne.updateWidget and returns RESULT_OK.
 */
package com.talmelio.basecal;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.core.FirebaseHelper;
import app.widget.data.WidgetData;
import app.widget.data.WidgetDataHelper;
import app.widget.data.WidgetDataListener;
import app.tornevel.DelayDialog;
import app.tornevel.DelayDialogCallback;
import app.tornevel.DelayDialogConfigs;
import app.resources.BoolRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import resources.ThemeRes;
import app.resources.ViewIds;
import app.settings.SettingsPrefs;
import app.widget.WidgetRenderer2;

@SuppressWarnings("ALL")
public class CalWidgetOneConfigureActivity extends ColorThemeActivity
{
    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the intent extra. All saved keys use this
     * id.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Follows the same rule as the other configure screens: the dialog appears only when the
     * delayDialogEnabled resource is true and the stored day is not today, and saving waits for
     * onConfirm.
     */
    View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Context context = CalWidgetOneConfigureActivity.this;
            boolean todayCheckNeeded = getResources().getBoolean(BoolRes.delayDialogEnabled) && !SettingsPrefs.instance.isLastComputedDayToday(CalWidgetOneConfigureActivity.this);
            if (todayCheckNeeded) {
                DelayDialogConfigs configs = new DelayDialogConfigs(false,
                        getString(ResourceIds.delayTitle),
                        getString(ResourceIds.delayMessage),
                        getString(ResourceIds.delayAction),
                        false,
                        new DelayDialogCallback() {
                            @Override
                            public void onConfirm(boolean isFromTimer) { saveWidget(context);}
                            @Override
                            public void onCancel() {}
                        },
                        false, false , false);
                DelayDialog.INSTANCE.show(context, configs, 5000);
                // The day is stored as soon as the dialog is shown, even if the user then cancels
                // it.
                SettingsPrefs.instance.saveLastComputedDay(context);
            }
            else {
                saveWidget(context);
            }
        }
    };

    /**
     * Each write is keyed by appWidgetId. The provider update runs after all of them, so it sees
     * the new values.
     */
    private void saveWidget(Context context) {

        // set widget preferences
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ColorThemeActivity.saveWidgetColor("com.talmelio.basecal.CalWidgetOne", context, appWidgetId, themeColor);
        ColorThemeActivity.saveWidgetTransLevel("com.talmelio.basecal.CalWidgetOne", context, appWidgetId, transparency);
        // Always 1 for this size, and CalWidgetOne.updateWidget passes 1 when it reads columns
        // back.
        ColorThemeActivity.saveWidgetColumns("com.talmelio.basecal.CalWidgetOne", context, appWidgetId, 1);
        ColorThemeActivity.saveWidgetCustomColor("com.talmelio.basecal.CalWidgetOne", context, appWidgetId, true);
        CalWidgetOne.updateWidget(context, appWidgetManager, appWidgetId);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Replaces the RESULT_CANCELED from onCreate, so the host keeps the widget.
        setResult(RESULT_OK, resultValue);

        FirebaseHelper.INSTANCE.logEvent(this, "WIDGET_1X1", null);
        // Any non-zero transparency counts as transparent. For example, 0 logs "WIG_NON_TRANS" and
        // 30 logs "WIG_TRANS".
        FirebaseHelper.INSTANCE.logEvent(this, transparency != 0 ? "WIG_TRANS" : "WIG_NON_TRANS", null);

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that closing or leaving before Apply reports cancellation to the host.
        setResult(RESULT_CANCELED);
        setTheme(ThemeRes.configTheme);
        setContentView(LayoutIds.widgetOneConfigure);
        bindViews();
        // The preview is requested before the widget id is read, because it depends only on the
        // color and transparency fields.
        refreshPreview(themeColor);
        findViewById(ViewIds.applyButton).setOnClickListener(applyClickListener);
        findViewById(ViewIds.closeButton).setOnClickListener(closeListener);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Ends with the RESULT_CANCELED set earlier.
            finish();
        }
    }

    /**
     * The color argument is unused. The bitmap is drawn from the themeColor and transparency
     * fields once the default data has loaded.
     */
    @Override
    public void refreshPreview(int color) {
        WidgetDataHelper.INSTANCE.buildDefaultPackage(CalWidgetOneConfigureActivity.this, new WidgetDataListener() {
            @Override
            public void onDataLoaded(WidgetData widgetData) {
                ((ImageView)findViewById(ViewIds.widgetPreview)).setImageBitmap(WidgetRenderer2.getInstance().renderSmallBitmap(CalWidgetOneConfigureActivity.this, themeColor, transparency, widgetData));
            }
        });
    }
}
