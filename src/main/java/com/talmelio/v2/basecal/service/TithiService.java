/*
 * Posts a notification when a tithi with index 10, 14, 25 or 29 has just ended, either by working
 * out the current day's tithis itself or on an explicit request carried in an intent.
 * onHandleIntent dispatches on the action. The check action runs checkTithi, which finds the tithi
 * of the sunrise-based day and any second one on that day, tests whether its end falls in a short
 * window before now, and calls showNotification. The notify action takes the index from an extra
 * and shows it when its mode matches the saved calculation mode. Both paths share one integer
 * preference holding the makeTithiKey key of the last tithi announced, which suppresses repeats.
 */
package com.talmelio.v2.basecal.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.calendar.store.HolidayDatabase;
import app.tornevel.PendingIntentFactory;
import app.notify.ChannelContext;
import app.lanvomex.DateTimeUtil;
import app.resources.ArrayRes;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.settings.SettingsPrefs;

import geo.GeoPoint;

import com.talmelio.datecalculation.bean.DandaToken;
import com.talmelio.datecalculation.bean.TalmelioLanvomexData;
import com.talmelio.datecalculation.bean.SimpleDateHourMin;
import com.talmelio.datecalculation.bean.Tithi;
import com.talmelio.v2.basecal.activity.BaseCalActivity;
import com.talmelio.v2.basecal.activity.StarterActivity;

import clock.CalendarClock;

import astro.AstroEvent;

import suntimes.SunTimesCalculator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * IntentService handles each intent in turn on one worker thread, so the check and notify paths
 * never overlap within this service.
 */
public class TithiService extends IntentService {

	public TithiService(){
		super("TithiService");
	}

    /**
     * Builds the key by joining, as decimal text behind a leading zero, the day of month, the
     * zero-based month, the two-digit year, the mode and the tithi, then parsing the result; e.g.
     * 5 March 2024, mode 1, tithi 14 gives "05224114", i.e. 5224114.
     */
    private int makeTithiKey(Calendar date, int tithiIdx, int mode) {
        return (Integer.valueOf("0"+ date.get(Calendar.DAY_OF_MONTH) + date.get(Calendar.MONTH) + (date.get(Calendar.YEAR) % 2000) + mode + tithiIdx));
    }

    private void checkTithi() {		
		// Both current and the sunrise lookup start from the same date string, so sunrise is for
		// the calendar date being checked.
		Calendar current = CalendarClock.getCalendar(getString(ResourceIds.dateStringId));
		SettingsPrefs settings = SettingsPrefs.INSTANCE;
        double lati = settings.getBaseLatitude(getApplicationContext());
		double longi = settings.getBaseLongitude(getApplicationContext());
        SunTimesCalculator calc = new SunTimesCalculator(new GeoPoint(lati, longi), BaseCalActivity.sTimeZone);
        Calendar sunrise = calc.computeTime(AstroEvent.SUNRISE, CalendarClock.getCalendar(getString(ResourceIds.dateStringId)));
		
		// The tithi day runs from sunrise, so a time before sunrise belongs to the previous day.
		// The hour and minute are kept, which is why an end on the following calendar date needs
		// its own branch below.
		if (current.before(sunrise)){
			current.add(Calendar.DAY_OF_MONTH, -1);
		}
		
		int curDate = current.get(Calendar.DAY_OF_MONTH);
		int curHour = current.get(Calendar.HOUR_OF_DAY);
		int curMin = current.get(Calendar.MINUTE);		
		int tithi1;
		int tithi2 = -1;
        List<DandaToken> tokens = new ArrayList<DandaToken>();
        HolidayDatabase db = HolidayDatabase.getInstance(this);
		
		// Mode 1 computes tithis directly from the location. Mode 0 needs the danda tokens stored
		// for this day of the year and skips the check when there are none.
		int mode = settings.isDrikSystem(this) ? 1 : 0;
		if (mode == 0) {
			tokens = db.getDandaTokens(current.get(Calendar.YEAR), current.get(Calendar.DAY_OF_YEAR));
			if (tokens.isEmpty()) {
				return;
			}
		}
		SimpleDateHourMin sDate1 ;
		Tithi t2 = null;
		if (mode != 0) {
			// Passed a clone so the helper cannot move current, whose date and time are compared
			// below.
			TalmelioLanvomexData data = DateTimeUtil.getLanvomexData((Calendar)current.clone(), lati, longi);
			Tithi t1 = data.getTithi();
			t2 = data.getSkippedTithi();			
			sDate1 = t1.getEndSimpleDateHourMin();
			// Indices become 1-based here and are later reduced modulo 30, so the 30th tithi
			// becomes 0 and matches no tracked value.
			tithi1 = t1.getIndex() + 1;
			if (t2 != null){
				tithi2 = t2.getIndex() + 1;
			}
		} else {
			List<Tithi> tis = DateTimeUtil.findElements(new Tithi(0), tokens, (Calendar)current.clone(),  BaseCalActivity.sTimeZone, lati, longi);
			if (tis.isEmpty()) {
				return;
			}
			Tithi t1 = tis.get(0);
			sDate1 = t1.getEndSimpleDateHourMin();
			tithi1 = t1.getIndex() + 1;
			if (tis.size() > 1){
				t2 = tis.get(1);
				tithi2 = t2.getIndex() + 1;
			}
		}		
		tithi1 = ((tithi1 % 30));
		
		// Only these four indices produce notifications; any other current tithi ends the check
		// unless a second tithi follows it on this day.
		boolean tithi1Tracked = tithi1 == 14 || tithi1 == 10 || tithi1 == 25 || tithi1 == 29;		
		if(!tithi1Tracked && tithi2 == -1){			
			return;
		}
		int tithiKey = makeTithiKey(current, tithi1, mode);
		int savedKey = settings.getIntPrefOrDefault(this, getString(ResourceIds.tithiStringId), -1);
		// The saved-key check applies only to a tracked first tithi; an untracked one falls
		// through to the second tithi, which has its own check.
		if (tithi1Tracked && savedKey == tithiKey){			
			return;
		}
		
		int tithiEnd = sDate1.getHour();
		int dateEnd = sDate1.getDate();	
		boolean t1End = false;
		// Treats the tithi as just ended from the minute after its end up to the end of the
		// following hour; e.g. an end at 14:20 matches at 14:35 and 15:50, but not at 14:10, 14:20
		// or 16:00.
		if (dateEnd == curDate && tithiEnd == curHour && sDate1.getMin() - curMin < 0){			
			t1End= true;
		}else if (dateEnd == curDate && tithiEnd + 1 == curHour){			
			t1End= true;
		}else if (dateEnd == curDate + 1 && ((tithiEnd + 1) % 24) == curHour){			
			t1End= true;
		}
		// Notifying the first tithi returns at once, so a second tithi ending in the same window
		// waits for a later check.
		if (tithi1Tracked && t1End){
			showNotification(tithi1);
			settings.saveInt(this, getString(ResourceIds.tithiStringId), makeTithiKey(current, tithi1, mode));
			return;
		}
		
		boolean tithi2End = false;
		if (tithi2 != -1) {
			tithi2 = ((tithi2 % 30));			
			boolean tithi2Tracked = tithi2 == 14 || tithi2 == 10 || tithi2 == 25 || tithi2 == 29;
			// An untracked second tithi ends the check.
			if (!tithi2Tracked) {				
				return;
			}
			tithiKey = makeTithiKey(current, tithi2, mode);
			savedKey = settings.getIntPrefOrDefault(this, getString(ResourceIds.tithiStringId), -1);
			if (savedKey == tithiKey){				
				return;
			}
			
			// The second tithi's end goes through the same window test as the first.
			SimpleDateHourMin sDate2 = t2.getEndSimpleDateHourMin();
			tithiEnd = sDate2.getHour();
			dateEnd = sDate2.getDate();
			if (dateEnd == curDate && tithiEnd == curHour && sDate2.getMin() - curMin < 0){			
				tithi2End = true;
			}else if (dateEnd == curDate && tithiEnd + 1 == curHour){			
				tithi2End = true;
			}else if (dateEnd == curDate + 1 && ((tithiEnd + 1) % 24) == curHour ){			
				tithi2End = true;
			}
		}
		
		if (tithi2End){			
			showNotification(tithi2);
			settings.saveInt(this, getString(ResourceIds.tithiStringId), makeTithiKey(current, tithi2, mode));
		}
	}
	
	/**
	 * Shows nothing for an index other than the four tracked values. Otherwise the fallback vector
	 * is drawn into a 96x96 bitmap for the large icon, and the other resource is used as the small
	 * icon.
	 */
	private void showNotification(int tithi){
		int drawableId = 0;
		int fallback = 0;
		switch (tithi) {
		case 10:
			drawableId = DrawableIds.tithi10Icon;
			fallback = DrawableIds.tithi10Fallback;
			break;
		case 14:
			drawableId = DrawableIds.tithi14Icon;
			fallback = DrawableIds.tithi14Fallback;
			break;
		case 25:
			drawableId = DrawableIds.tithi25Icon;
			fallback = DrawableIds.tithi25Fallback;
			break;
		case 29:
			drawableId = DrawableIds.tithi29Icon;
			fallback = DrawableIds.tithi29Fallback;
			break;
		}
		if (drawableId == 0){
			return;
		}
		Drawable drawable;
		// If creating the vector fails, the drawable from StringIds.stringIdPrimary is used
		// instead.
		try{
			if (fallback != 0){
				drawable = VectorDrawableCompat.create(getResources(), fallback, null);
			}else{
				drawable = ContextCompat.getDrawable(this, StringIds.stringIdPrimary);
			}
		}catch (Exception e){
			drawable = ContextCompat.getDrawable(this, StringIds.stringIdPrimary);
		}
		
		Bitmap bmp = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		int sdk = Build.VERSION.SDK_INT;
		// Before Lollipop the large icon gets a white background under the drawable.
		if(sdk < Build.VERSION_CODES.LOLLIPOP) {
			canvas.drawColor(Color.WHITE);
		}

		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);
	    
	    // The title is the tithiNames entry at the tithi index, so that array needs at least 30
	    // entries.
	    String title = getResources().getStringArray(ArrayRes.tithiNames)[tithi];
	    
	    NotificationCompat.Builder notBuilder;
		// From Android O a notification needs a channel, so the builder comes from ChannelContext.
		if (sdk >= Build.VERSION_CODES.O) {
			notBuilder = new ChannelContext(this).createChannelBuilder(title);
		} else {
			notBuilder = new NotificationCompat.Builder(this);
		}
		notBuilder.setTicker(title);	    
	    notBuilder.setLargeIcon(bmp);
	    notBuilder.setSmallIcon(drawableId);
	    notBuilder.setContentTitle(title);

	    Intent result = new Intent(this, StarterActivity.class);
	    // Tapping the notification opens StarterActivity.
	    notBuilder.setContentIntent(PendingIntentFactory.INSTANCE.createActivityPendingIntent(this, result));
	    notBuilder.setLights(Color.RED, 1000, 1000);
	    if (SettingsPrefs.INSTANCE.isAlertEnabled(this)){
	    	notBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	    }
	    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    // The tithi index is the notification id, so a new notice for the same tithi replaces the
	    // earlier one while different tithis appear side by side.
	    mNotificationManager.notify(tithi, notBuilder.build());
	}
	
	/**
	 * A null intent is ignored, as is any unknown action.
	 */
	@Override
	protected void onHandleIntent(Intent intent){
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.talmelio.v2.basecal.service.action.ACTION_CHECK_TITHI".equals(action)) {				
				checkTithi();
			} else if ("com.talmelio.v2.basecal.service.action.ACTION_NOTIF_TITHI".equals(action)) {
				int tithi = intent.getIntExtra("com.talmelio.v2.basecal.service.action.EXTRA_TITHI_INDEX", -1);
				int mode = intent.getIntExtra("com.talmelio.v2.basecal.service.action.EXTRA_PANJIKA", -1);
				SettingsPrefs settings = SettingsPrefs.INSTANCE;
				// The notify action is dropped when either extra is missing or its mode differs
				// from the current calculation mode index.
				if (settings.getCalculationModeIndex(this) != mode || tithi == -1 || mode == -1){					
					return;
				}
				// Unlike checkTithi, this key uses the date without the sunrise shift, so before
				// sunrise it names the calendar date rather than the previous tithi day.
				int tithiKey = makeTithiKey(CalendarClock.getCalendar(getString(ResourceIds.dateStringId)), tithi, mode);
				int savedKey = settings.getIntPrefOrDefault(this, getString(ResourceIds.tithiStringId), -1);
				if (savedKey == tithiKey){					
					return;
				}
				showNotification(tithi);
				settings.saveInt(this, getString(ResourceIds.tithiStringId), tithiKey);
			}
		}
	}
}
