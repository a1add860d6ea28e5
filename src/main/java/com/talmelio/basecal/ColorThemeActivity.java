/*
 * Shared base for widget configuration screens. It keeps the working color, transparency and
 * edition choice in fields, lets preset pickers or red, green and blue seek bars change the color,
 * and calls the subclass's refreshPreview after each change. onCreate may start TermsActivity and
 * sets the default color before the subclass calls bindViews, which must run after the layout is
 * set. The static helpers read and write per-widget settings in a preferences file named by the
 * caller, using one key prefix per setting followed by the widget id.
 */
package com.talmelio.basecal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

import app.resources.BoolRes;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.ui.ThemeIds;
import app.resources.ViewIds;
import app.settings.SettingsPrefs;
import app.ui.ThemeColors;

import com.talmelio.v2.basecal.activity.TermsActivity;
import com.talmelio.v2.basecal.widget.ColorPickerPill;

public abstract class ColorThemeActivity extends Activity
		implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	
	// Base class for widget configuration activities: manages the theme-color
	// selection UI (palette of pill/radio views + color seek bars), per-widget
	// preference helpers (color, columns, transparency, edition flag, custom-
	// color flag), showing TermsActivity when required, and shared click/
	// seekbar-change handlers. Subclasses implement refreshPreview(int) to
	// redraw their widget's preview as settings change.

    private SeekBar seekBarRed;
    private SeekBar seekBarGreen;
    private SeekBar seekBarBlue;
    private SeekBar seekBarTransparency;
	protected View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {finish();	}};
    
    /**
     * Channel values from 0 to 255 last applied from the seek bars; onProgressChanged combines
     * them into themeColor.
     */
    private int redValue = 0;
    private int greenValue = 0;
    private int blueValue = 0;
	/**
	 * View id of the picker currently marked as selected, or 0 when none has been clicked yet.
	 */
	protected int selectedThemeId = 0;
    /**
     * Working color shared with subclasses, which save it and draw it in the preview; it starts as
     * black until onCreate replaces it with the default theme's dark color.
     */
    protected int themeColor = Color.BLACK;
    /**
     * Mirrors the transparency seek bar's progress, starting at 0.
     */
    protected int transparency = 0;
    protected boolean editionEnabled = false;
    
	private void tintSeekBar(SeekBar seekBar, int colorRGB){
		// tint the progress drawable of the seek bar
        try {
            // Any exception here, such as one from a missing progress drawable, is caught and
            // ignored, so tinting never interrupts the caller.
            Drawable progressDrawable = seekBar.getProgressDrawable();
			progressDrawable.setColorFilter(colorRGB, PorterDuff.Mode.MULTIPLY);
        }catch (Exception e){

        }
	}
	
	/**
	 * Clears the color, transparency and column entries for one widget; the edition and
	 * custom-color entries are left as they are.
	 */
	static void removeWidgetPrefs(String appName, Context context, int appWidgetId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(appName, Context.MODE_PRIVATE).edit();
		prefs.remove("appwidget_" + appWidgetId);
		prefs.remove("appwidgettranslevel_" + appWidgetId);
		prefs.remove("appwidgetcols_" + appWidgetId);
		prefs.apply();
	}

	static int getWidgetColor(String appName, Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
		// When nothing is stored, this falls back to the dark color of the theme named by the
		// defaultThemeKey string, computed on each call.
		int themeColor =  ThemeColors.getInstance().themeDarkColor(
				context,
				ThemeColors.getInstance().defaultThemeId(context.getString(ResourceIds.defaultThemeKey)));
		return prefs.getInt("appwidget_" + appWidgetId, themeColor);
	}

	static int getWidgetColumns(String appName, Context context, int appWidgetId, int defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
		return prefs.getInt("appwidgetcols_" + appWidgetId, defaultValue);
	}

	static int getWidgetTransLevel(String appName, Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
		// An unsaved widget reads as transparency level 0, and isWidgetVers below reads as false.
		return prefs.getInt("appwidgettranslevel_" + appWidgetId, 0);
	}

	static boolean isWidgetVers(String appName, Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
		return prefs.getBoolean("appwidgetvers_" + appWidgetId, false);
	}

	/**
	 * Each save opens an editor for a single key and applies it asynchronously, so a series of
	 * saves makes separate commits.
	 */
	static void saveWidgetColor(String appName, Context context, int appWidgetId, int color) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(appName, Context.MODE_PRIVATE).edit();
		prefs.putInt("appwidget_" + appWidgetId, color);
		prefs.apply();
	}

	static void saveWidgetColumns(String appName, Context context, int appWidgetId, int columns) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(appName, Context.MODE_PRIVATE).edit();
		prefs.putInt("appwidgetcols_" + appWidgetId, columns);
		prefs.apply();
	}

	static void saveWidgetCustomColor(String appName, Context context, int appWidgetId, boolean customColor) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(appName, Context.MODE_PRIVATE).edit();
		prefs.putBoolean("appwidgetcustcol_" + appWidgetId, customColor);
		prefs.apply();
	}

	static void saveWidgetTransLevel(String appName, Context context, int appWidgetId, int transLevel) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(appName, Context.MODE_PRIVATE).edit();
		prefs.putInt("appwidgettranslevel_" + appWidgetId, transLevel);
		prefs.apply();
	}

	static void saveWidgetVers(String appName, Context context, int appWidgetId, boolean vers) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(appName, Context.MODE_PRIVATE).edit();
		prefs.putBoolean("appwidgetvers_" + appWidgetId, vers);
		prefs.apply();
	}

    private void setBlueValue(SeekBar seekBar, int value){
        // Stores the channel and tints the bar in that pure channel color with MULTIPLY, e.g. 200
        // gives Color.rgb(0, 0, 200); setGreenValue and setRedValue do the same for their own
        // channels.
        blueValue = value;
        try {
            Drawable drawable = seekBar.getProgressDrawable();
            drawable.setColorFilter(Color.rgb(0,0, blueValue), PorterDuff.Mode.MULTIPLY);
        }catch (Exception e){

        }
    }

    private void setGreenValue(SeekBar seekBar, int value){
        greenValue = value;
        try {
            Drawable drawable = seekBar.getProgressDrawable();
            drawable.setColorFilter(Color.rgb(0, greenValue, 0), PorterDuff.Mode.MULTIPLY);
        }catch (Exception e){

        }
    }

    private void setRedValue(SeekBar seekBar, int value){
        redValue = value;
        try {
            Drawable drawable = seekBar.getProgressDrawable();
            drawable.setColorFilter(Color.rgb(redValue,0,0), PorterDuff.Mode.MULTIPLY);
        }catch (Exception e){

        }
    }

    protected void updateSeekBars(){
    	// Takes the channels from themeColor. setProgress calls onProgressChanged for each bar
    	// whose value changes, which clears every picker and rebuilds themeColor from the same
    	// channels.
    	redValue = Color.red(themeColor);
        greenValue = Color.green(themeColor);
        blueValue = Color.blue(themeColor);
        seekBarRed.setProgress(redValue);
        seekBarGreen.setProgress(greenValue);
        seekBarBlue.setProgress(blueValue);
        seekBarTransparency.setProgress(transparency);
        // Showing the custom panel is part of the sync, so manageCustomColor only needs this call
        // when its switch turns on.
        findViewById(ViewIds.customColorPanel).setVisibility(View.VISIBLE);
    }
    
    public void manageCustomColor(View view) {
    	if (null != view) {
    		SwitchCompat sw = (SwitchCompat) view;
    		// Turning the switch off only hides the panel; themeColor keeps its last value.
    		if (sw.isChecked()) {
    			updateSeekBars();
    		} else {
    			findViewById(ViewIds.customColorPanel).setVisibility(View.GONE);
    		}
    	}
    }
    
	public void manageEdition(View view) {
		if (null != view) {
			SwitchCompat sw = (SwitchCompat) view;
			// The switch state becomes editionEnabled, which saveWidget and the preview read.
			editionEnabled = sw.isChecked();
			refreshPreview(themeColor);
		}
	}
	
	public void manageTransparency(View view) {
		if (null != view) {
			// Transparency itself comes from the seek bar, so this only redraws.
			refreshPreview(themeColor);
		}
	}
	
	public abstract void refreshPreview(int themeColor);
	
	public void bindViews(){
		// All pickers share this activity's onClick, which routes to modifyTheme.
		findViewById(ViewIds.pickerClassic).setOnClickListener(this);

		findViewById(ViewIds.pickerDark).setOnClickListener(this);
	    findViewById(ViewIds.pickerAmber).setOnClickListener(this);
	    findViewById(ViewIds.pickerForest).setOnClickListener(this);
	    findViewById(ViewIds.pickerRose).setOnClickListener(this);
	    findViewById(ViewIds.pickerSunset).setOnClickListener(this);
	    findViewById(ViewIds.pickerSlate).setOnClickListener(this);
	    findViewById(ViewIds.pickerOcean).setOnClickListener(this);
	    findViewById(ViewIds.pickerCoral).setOnClickListener(this);
	    findViewById(ViewIds.pickerSky).setOnClickListener(this);
	    findViewById(ViewIds.pickerMint).setOnClickListener(this);
	    findViewById(ViewIds.pickerLavender).setOnClickListener(this);
	    findViewById(ViewIds.pickerGraphite).setOnClickListener(this);
	    
	    seekBarRed = findViewById(ViewIds.seekBarRed);
        seekBarGreen = findViewById(ViewIds.seekBarGreen);
        seekBarBlue = findViewById(ViewIds.seekBarBlue);
        seekBarTransparency = findViewById(ViewIds.seekBarTransparency);

        // Progress is set before the listeners are attached below, so these initial values do not
        // trigger onProgressChanged.
        seekBarTransparency.setProgress(transparency);

        seekBarRed.setProgress(Color.red(themeColor));
        seekBarGreen.setProgress(Color.green(themeColor));
        seekBarBlue.setProgress(Color.blue(themeColor));

        setRedValue(seekBarRed, Color.red(themeColor));
        setGreenValue(seekBarGreen, Color.green(themeColor));
        setBlueValue(seekBarBlue, Color.blue(themeColor));
        tintSeekBar(seekBarTransparency, themeColor);

        seekBarRed.setOnSeekBarChangeListener(this);
        seekBarGreen.setOnSeekBarChangeListener(this);
        seekBarBlue.setOnSeekBarChangeListener(this);
        seekBarTransparency.setOnSeekBarChangeListener(this);
	}
	
	public void modifyTheme(View view){
		
		// Used when the clicked view matches none of the picker ids.
		int themeId = ThemeIds.themeDefault;
        
        int id = view.getId();
        
        if (id == ViewIds.pickerClassic)
        	themeId = ThemeIds.themeClassic;
        if (id == ViewIds.pickerDark)
        	themeId = ThemeIds.themeDark;
        if (id == ViewIds.pickerAmber)
        	themeId = ThemeIds.themeAmber;
        if (id == ViewIds.pickerForest)
        	themeId = ThemeIds.themeForest;
        if (id == ViewIds.pickerRose)
        	themeId = ThemeIds.themeRose;
        if (id == ViewIds.pickerSunset)
        	themeId = ThemeIds.themeSunset;
        if (id == ViewIds.pickerSlate)
        	themeId = ThemeIds.themeSlate;
        if (id == ViewIds.pickerOcean)
        	themeId = ThemeIds.themeOcean;
        if (id == ViewIds.pickerCoral)
        	themeId = ThemeIds.themeCoral;
        if (id == ViewIds.pickerSky)
        	themeId = ThemeIds.themeSky;
        if (id == ViewIds.pickerMint)
        	themeId = ThemeIds.themeMint;
        if (id == ViewIds.pickerLavender)
        	themeId = ThemeIds.themeLavender;
        if (id == ViewIds.pickerGraphite)
        	themeId = ThemeIds.themeGraphite;
        
		// selectedThemeId still holds the previous picker here, because onClick updates it only
		// after this method returns.
		View oldView = findViewById(selectedThemeId);

        if (selectedThemeId != 0){
        	if (oldView instanceof ImageView) {
        		((ImageView)oldView).setImageResource(DrawableIds.drawableRadioOff);
        	}
        	if (oldView instanceof ColorPickerPill) {
        		((ColorPickerPill)oldView).setActive(false);
        	}
        }
        
        themeColor = ThemeColors.getInstance().themeHexColor(this, themeId);

        tintSeekBar(seekBarTransparency, themeColor);
        refreshPreview(themeColor);
        
        // updateSeekBars may clear every picker through onProgressChanged, so the clicked picker
        // is marked on only after it.
        updateSeekBars();
        if (view instanceof ImageView) {
        ((ImageView)view).setImageResource(DrawableIds.drawableRadioOn);
        }
        if (view instanceof ColorPickerPill) {
            ((ColorPickerPill)view).setActive(true);

        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// 348 pairs with the startActivityForResult call in onCreate; leaving the terms screen
		// with RESULT_CANCELED closes this screen too.
		if (348 == requestCode) { // request code for terms
			if (resultCode == Activity.RESULT_CANCELED) {
				finish();
			}
		}
	}
	
	@Override
	public void onClick(View view) {
        modifyTheme(view);
	    // Recorded after modifyTheme so that the next click can unmark this picker.
	    selectedThemeId = view.getId();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Terms are shown when the primary flag is unset, or when the showTerms resource is true
		// and isOffSetting reports true; this activity keeps building its screen meanwhile.
		if (!SettingsPrefs.instance.isPrimaryFlagSet(this)||
				(getResources().getBoolean(BoolRes.showTerms) &&
				SettingsPrefs.instance.isOffSetting(this))){
			Intent intent = new Intent(getApplicationContext(),
					TermsActivity.class);
			startActivityForResult(intent, 348);
		}
		int defaultThemeId = ThemeColors.getInstance().defaultThemeId(getString(ResourceIds.defaultThemeKey));
		// Set here so that subclasses calling bindViews after super.onCreate start the seek bars
		// from this color.
		themeColor = ThemeColors.getInstance().themeDarkColor(this, defaultThemeId);

	}
	
    private void resetPicker(View picker) {
        if (picker instanceof ImageView) {
            ((ImageView) picker).setImageResource(DrawableIds.drawableRadioOff);
        }
        if (picker instanceof ColorPickerPill) {
            ((ColorPickerPill) picker).setActive(false);
        }
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // The transparency bar only updates transparency; a color bar updates its channel and
        // clears every preset picker, since the color no longer matches a preset.
        if (seekBar.getId() == ViewIds.seekBarTransparency){
            transparency = progress;
        }else{
        	if (seekBar.getId() == ViewIds.seekBarRed){
				setRedValue(seekBar, progress);
            }
            if (seekBar.getId() == ViewIds.seekBarGreen){
				setGreenValue(seekBar, progress);
            }
            if (seekBar.getId() == ViewIds.seekBarBlue){
				setBlueValue(seekBar, progress);
            }
        	
        	//Resetting all the radio buttons here
        	resetPicker(findViewById(ViewIds.pickerClassic));
		    resetPicker(findViewById(ViewIds.pickerDark));
		    resetPicker(findViewById(ViewIds.pickerAmber));
		    resetPicker(findViewById(ViewIds.pickerForest));
		    resetPicker(findViewById(ViewIds.pickerRose));
		    resetPicker(findViewById(ViewIds.pickerSunset));
		    resetPicker(findViewById(ViewIds.pickerSlate));
		    resetPicker(findViewById(ViewIds.pickerOcean));
		    resetPicker(findViewById(ViewIds.pickerCoral));
		    resetPicker(findViewById(ViewIds.pickerSky));
		    resetPicker(findViewById(ViewIds.pickerMint));
		    resetPicker(findViewById(ViewIds.pickerLavender));
		    resetPicker(findViewById(ViewIds.pickerGraphite));
        	
        }
        
        // Recomputed on every change, including transparency changes, from the three channels as
        // an opaque color; e.g. 255, 128 and 0 give 0xFFFF8000.
        themeColor = Color.rgb(redValue, greenValue, blueValue);
        tintSeekBar(seekBarTransparency, themeColor);
        refreshPreview(Color.rgb(redValue, greenValue, blueValue));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

    }

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
