/*
 * Configures one CalWidgetPlus instance. The base class supplies the color pickers, the seek bars
 * and the default color, and this subclass reads the widget id, draws the preview and saves.
 * Confirming either calls saveWidget directly or shows a dialog whose onConfirm calls it.
 * saveWidget writes the per-widget preferences before CalWidgetPlus.updateWidget redraws the
 * widget and RESULT_OK is returned.
 */
package com.talmelio.basecal;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.core.FirebaseHelper;
import app.tornevel.DelayDialog;
import app.tornevel.DelayDialogCallback;
import app.tornevel.DelayDialogConfigs;
import app.resources.BoolRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.ui.ThemeIds;
import app.resources.ViewIds;
import app.settings.SettingsPrefs;
import app.widget.WidgetRenderer2;
import app.widget.data.WidgetData;
import app.widget.data.WidgetDataHelper;
import app.widget.data.WidgetDataListener;

public class CalWidgetPlusConfigureActivity extends ColorThemeActivity {

	// Configuration activity for CalWidgetPlus. Confirming saves the chosen
	// color, transparency and edition settings and updates the widget; when
	// enabled by a resource flag, a timed dialog is shown first unless the
	// settings report that the last computed day is today.
	
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			// If this was invoked for reconfiguring a widget then 
			// push the task back if possible before finishing.
			Intent intent = getIntent();
			// moveTaskToBack gets true when this activity is not the task root, so the task is
			// sent back in either case.
			if (intent.getBooleanExtra("RECONFIG", false)) {
				moveTaskToBack(!isTaskRoot());
			}
			finish();
		}
	};
	
	View.OnClickListener confirmListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (getResources().getBoolean(BoolRes.showAdConfirm) && !SettingsPrefs.instance.isLastComputedDayToday(CalWidgetPlusConfigureActivity.this)) {
				DelayDialogConfigs cfgs = new DelayDialogConfigs(
						false,
						getString(ResourceIds.confirmTitle),
						getString(ResourceIds.confirmMessage),
						getString(ResourceIds.confirmPositive),
						false,
						new DelayDialogCallback() {

							@Override
							public void onCancel() {
							}

							@Override
							public void onConfirm(boolean dontShowAgain) {
								saveWidget(CalWidgetPlusConfigureActivity.this);
							}
						},
						false,
						false,
						false);
				DelayDialog.INSTANCE.show(CalWidgetPlusConfigureActivity.this, cfgs, 5000);
				// The day is stored as soon as the dialog opens, not when it is confirmed;
				// onCancel saves nothing, so cancelling the dialog leaves this screen open with no
				// settings written.
				SettingsPrefs.instance.saveLastComputedDay(CalWidgetPlusConfigureActivity.this);
			} else {
				saveWidget(CalWidgetPlusConfigureActivity.this);
			}
		}
	};

	private void saveWidget(Context context) {
		// All four values go to the CalWidgetPlus preferences file under keys ending in
		// appWidgetId; the custom-color flag is always written as true here.
		saveWidgetColor("com.talmelio.basecal.CalWidgetPlus", context, appWidgetId, themeColor);
		saveWidgetTransLevel("com.talmelio.basecal.CalWidgetPlus", context, appWidgetId, transparency);
		saveWidgetVers("com.talmelio.basecal.CalWidgetPlus", context, appWidgetId, editionEnabled);
		saveWidgetCustomColor("com.talmelio.basecal.CalWidgetPlus", context, appWidgetId, true);

		// push widget update with the newly saved settings
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		CalWidgetPlus.updateWidget(context, appWidgetManager, appWidgetId);

		// and now prepare to send result back to widget

		Intent resultIntent = new Intent();
		resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// RESULT_OK replaces the RESULT_CANCELED set in onCreate, so the host keeps the widget.
		setResult(RESULT_OK, resultIntent);
		// Transparency 0 logs WIG_PLUS_NON_TRANS and any other level logs WIG_PLUS_TRANS;
		// editionEnabled is stored as the text true or false.
		FirebaseHelper.INSTANCE.logEvent(this, transparency!=0 ?"WIG_PLUS_TRANS": "WIG_PLUS_NON_TRANS", null);
		FirebaseHelper.INSTANCE.setUserProperty(context, "old_widget_user", String.valueOf(editionEnabled));
		finish();
	}
	
	static void clearWidgetPrefs(Context context, int appWidgetId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences("com.talmelio.basecal.CalWidgetPlus", Context.MODE_PRIVATE).edit();
		prefs.remove("appwidget_" + appWidgetId);
		prefs.apply();
	}
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

		// Any exit before confirming, including the early finish below, therefore reports cancel
		// to the widget host.
		setResult(RESULT_CANCELED);
		
        setTheme(ThemeIds.themeSky);
        setContentView(LayoutIds.layoutWidgetConfig);

        setResult(RESULT_CANCELED);

		// Must follow setContentView because it looks up views, and it relies on the themeColor
		// already set by the base onCreate.
		bindViews();
		
		// bind the cancel and confirm listeners
		
        findViewById(ViewIds.confirmButton).setOnClickListener(confirmListener);
	    findViewById(ViewIds.closeButton).setOnClickListener(cancelListener);

		if (getResources().getBoolean(BoolRes.showExtraButton)){
			findViewById(ViewIds.extraButton).setVisibility(View.VISIBLE);
		}

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Without extras, or without the id extra, appWidgetId stays INVALID_APPWIDGET_ID and
			// the check below closes the screen.
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		// no widget ID then no processing
		if (AppWidgetManager.INVALID_APPWIDGET_ID == appWidgetId) {
			finish();
			return;
		}

		refreshPreview(themeColor);
	}
	
	@Override
	public void refreshPreview(int color) {
		// The image is set only once the default data package loads, using the current themeColor,
		// transparency and editionEnabled fields.
		WidgetDataHelper.INSTANCE.buildDefaultPackage(this, new WidgetDataListener() {
			@Override
			public void onDataLoaded(WidgetData data) {
				ImageView preview = findViewById(ViewIds.previewImage);
				WidgetRenderer2 renderer = WidgetRenderer2.getInstance();
				preview.setImageBitmap(renderer
					.renderCircleTile(CalWidgetPlusConfigureActivity.this,
					themeColor,
					transparency,
					editionEnabled,
					data));
			}
		});
	}
}
