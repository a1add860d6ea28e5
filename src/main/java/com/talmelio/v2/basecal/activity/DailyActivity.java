/*
 * Shows one calendar day as a scrolling staggered grid of cards: a date header, that day's events,
 * panchang-style cards (tithi, nakshatra, yoga, karan, Chandra rashi), location-dependent time
 * cards, cloud page links and ads. onCreate prepares the adapter and the repository, then initDate
 * reads the day from the intent, and changeDate handles later switches from the Today menu item or
 * the date picker. Both paths load WidgetData first, then applyDateToViews inserts the header and
 * starts loadEventList. Its result goes to bindEvents, which starts the cloud-link fetch and the
 * background lanvomex calculation, whose result buildListItems turns into cards. The shared fields
 * selectedDate, dateInfo, headerTitle and the adapter tie these steps together, and loadGeneration
 * lets late async results for an earlier day be dropped. Back presses and the home button go
 * through a delayed handleBackPress, which either finishes at once or takes the interstitial path.
 */
package com.talmelio.v2.basecal.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talmelio.azr.model.CloudDateData;
import com.talmelio.azr.model.PageContainerLink;
import com.talmelio.basecal.Application;
import com.talmelio.datecalculation.bean.DandaToken;
import com.talmelio.datecalculation.bean.HijriDate;
import com.talmelio.datecalculation.bean.Karan;
import com.talmelio.datecalculation.bean.Nakshatra;
import com.talmelio.datecalculation.bean.TalmelioLanvomexData;
import com.talmelio.datecalculation.bean.Rashi;
import com.talmelio.datecalculation.bean.SimpleDateHourMin;
import com.talmelio.datecalculation.bean.Tithi;
import com.talmelio.datecalculation.bean.Yoga;
import com.talmelio.v2.basecal.ads.AdInterstitial;
import com.talmelio.v2.basecal.ads.AdInterstitialListener;
import com.talmelio.v2.basecal.ads.AdInterstitialManager;
import com.talmelio.v2.basecal.ads.AdStringProvider;
import com.talmelio.v2.basecal.widget.DailySingleEvent;
import com.talmelio.v2.help.database.model.CalMeta;
import com.talmelio.v2.help.database.model.EventListWrap;

import adapters.DailyAdapter;

import app.resources.ArrayRes;
import app.resources.AppMenus;
import app.resources.AttrIds;
import app.resources.BoolRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import app.settings.SettingsPrefs;

import astro.RiseSetCalculator;
import astro.RiseSetPair;

import app.crypto.Callback;

import browser.CustomTabPackages;

import callbacks.DailyCallbacks;
import callbacks.DateChangeListener;

import capture.ScreenCapture;

import cards.ChandraRashiItem;
import cards.DateItem;
import cards.PanchangItem;

import clock.CalendarClock;

import app.cloud.CloudDBTransport;

import app.calendar.store.HolidayDatabase;

import dataitems.AdDataItem;
import dataitems.ButtonDataItem;
import dataitems.DataItem;
import dataitems.HtmlDataItem;
import dataitems.TextDataItem;
import dataitems.ViewDataItem;

import app.lanvomex.CalendarConverter;
import app.lanvomex.DateTimeUtil;

import eventkeys.EventKeys;

import geo.GeoPoint;

import com.google.android.gms.ads.VideoOptions;

import ads.InterstitialAdManager;

import calendar.ui.Holder;

import palette.RashiColors;

import app.hijri2.CalendarUtils;
import app.hijri2.DandaLookup;
import app.hijri2.DateConverter;
import app.hijri2.HijriDates;
import app.hijri2.TornevelFormatter;
import app.hijri2.LanvomexFormatter;
import app.hijri2.ResultCallback;

import pickers.PageLinkItem;
import pickers.PickerDualItem;
import pickers.PickerHtmlDetailItem;
import pickers.PickerHtmlItem;
import pickers.PickerItem;
import pickers.PickerItemListener;
import pickers.PickerLabelPair;
import pickers.PickerSunTimesItem;
import pickers.PickerTwoLabelItem;
import pickers.PickerValueCallback;

import app.tornevel.ScreenUtils;

import app.core.FirebaseHelper;
import app.core.LocationCallback;
import app.core.LocationHelper;

import suntimes.SunTimesCalculator;
import suntimes.SunTimesCalculator.CalculationMethod;

import app.ui.DensityUtils;
import app.ui.NumberLocalizer;
import app.ui.ThemeColors;

import app.widget.data.WidgetData;
import app.widget.data.WidgetDataHelper;
import app.widget.data.WidgetDataListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The implemented interfaces make this activity the receiver of its own callbacks: the date picker
 * reports through onDateChanged, LocationHelper through onLocationReceived, onLocationUnavailable
 * and onPermissionDenied, and the remaining overrides further down serve event views and ad code.
 */
public class DailyActivity extends BaseCalActivity implements DailyCallbacks,
        DateChangeListener, AdStringProvider, LocationCallback {

    static {
        // Runs once, when the class is first loaded and before any instance exists, and it sets a
        // process-wide AppCompat flag, so it also affects screens opened after this one.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The single list behind the grid. Index 0 holds the DateItem, and several inserts (event
     * views, cloud links, the Hijri line) target index 1 or later, so they rely on the header
     * being added first.
     */
    private DailyAdapter dailyAdapter;
    /**
     * The day being shown. Almost every calculation receives a clone, so formatters and
     * calculators that move a Calendar cannot shift the date the screen displays. It is null only
     * when the intent lacked a complete date, and applyDateToViews then finishes.
     */
    private Calendar selectedDate;
    /**
     * Localized day, month name and year, written by loadDateInfo or resolveIntentDate.
     * applyDateToViews uses it for the toolbar only in the CALODI calendar type.
     */
    private String headerTitle;
    /**
     * Created lazily by loadAds and then kept, so later date changes reuse the same manager and
     * only call load again.
     */
    private AdInterstitial adManager;
    private HolidayDatabase eventRepository;
    /**
     * The card that a native ad is placed at. buildListItems sets it, and insertAdItem falls back
     * to the middle of the list when it is null or no longer in the adapter.
     */
    private DataItem lastItem;
    private Menu optionsMenu;
    private String[] eventTitles;
    /**
     * The location button card. onLocationReceived removes it, and onPermissionDenied swaps it for
     * a permission-request card at the same index.
     */
    private ButtonDataItem locationItem;
    /**
     * Calendar metadata loaded in onCreate. pickDate uses its count, read as months, to bound the
     * picker.
     */
    private CalMeta pageSource;
    /**
     * Base year for the picker range. onCreate sets it from the calendar type and feature flag,
     * and pickDate turns it into a Gregorian year.
     */
    private int startPosition;
    /**
     * Insertion index for event views added by onActionClick. It starts at 1 because index 0 holds
     * the DateItem inserted by applyDateToViews. loadEventList resets it to 1 whenever it clears
     * pendingItems.
     */
    private int nextPosition = 1;
    /**
     * Views inserted by onActionClick for the current date. loadEventList removes them from the
     * adapter before loading another date, so events from two dates never pile up.
     */
    private List<DataItem> pendingItems = new ArrayList<>();
    /**
     * Read again from the intent on each applyDateToViews, with 666 as the default.
     * handleBackPress treats that default value on its own branch.
     */
    private int startMode;
    private Toolbar toolbar;
    /**
     * WidgetData for selectedDate. It must be set before applyDateToViews and before the
     * background lanvomex load, which reads getRegionalMonthIndex from it.
     */
    private WidgetData dateInfo;
    /**
     * Created with the no-argument constructor while the activity is being constructed, so it
     * posts to that thread's looper. The back-press delay, ad delay and finish delay all run
     * through it.
     */
    private Handler handler = new Handler();
    /**
     * Bumped each time changeDate applies a new date. Background loads compare the value they
     * started with, so results for an earlier date are dropped.
     */
    private int loadGeneration = 0;

    /**
     * Result of the background lanvomex work, handed to buildListItems on the main thread. The
     * string fields that start as "" and those that start as null matter: the card builders treat
     * null and "" alike through TextUtils.isEmpty, but eclipseText and sankrantiText add a card
     * only when they are non-null.
     */
    private static class DayInfo {
        TalmelioLanvomexData lanvomexData;
        boolean isDrik;
        String tithiText;
        String nakshatraText;
        String yogaText;
        String karanText;
        String monthPrefix = "";
        String hintText = "";
        String tornevelText = "";
        String timelineText = "";
        String almanacText = "";
        HijriDate hijriDate;
        String eclipseText = null;
        String sankrantiText = null;
    }

    /**
     * Splits an event query into a part for a worker thread (load) and a part for the main thread
     * (onLoaded), so EventListLoadTask stays generic.
     */
    interface EventListSource {
        EventListWrap load();

        void onLoaded(EventListWrap events);
    }

    /**
     * Its integer parameter is ignored; callers pass Integer.MIN_VALUE only to satisfy execute.
     * AsyncTask.execute uses the shared serial executor, so this task and LanvomexLoadTask queue
     * behind each other instead of running at once.
     */
    static class EventListLoadTask extends AsyncTask<Integer, Void, EventListWrap> {
        EventListSource source;

        public EventListLoadTask(EventListSource source) {
            this.source = source;
        }

        @Override
        protected EventListWrap doInBackground(Integer... params) {
            return source.load();
        }

        @Override
        protected void onPostExecute(EventListWrap result) {
            source.onLoaded(result);
        }
    }

    /**
     * Same split as EventListSource, for the lanvomex DayInfo: load runs in the background and
     * onLoaded applies the result on the main thread.
     */
    interface LanvomexLoader {
        DayInfo load();

        void onLoaded(DayInfo dayInfo);
    }

    /**
     * Mirrors EventListLoadTask. The parameter is again unused, and the task goes through the same
     * serial executor.
     */
    static class LanvomexLoadTask extends AsyncTask<Integer, Void, DayInfo> {
        LanvomexLoader loader;

        public LanvomexLoadTask(LanvomexLoader loader) {
            this.loader = loader;
        }

        @Override
        protected DayInfo doInBackground(Integer... params) {
            return loader.load();
        }

        @Override
        protected void onPostExecute(DayInfo result) {
            loader.onLoaded(result);
        }
    }

    /**
     * Recomputes the text of a location card for a place chosen from the popup menu, so
     * buildLocationTextItem needs no knowledge of which formatter a card uses.
     */
    interface LocationTextProvider {
        String getText(float lat, float lng);
    }

    /**
     * The caller must call setYear, setMonth and setDay before show, because onCreateDialog seeds
     * the dialog from those fields. They and the listener are plain fields and are not saved in
     * the arguments bundle.
     */
    public static class DatePickerFragment extends androidx.fragment.app.DialogFragment implements
            DatePickerDialog.OnDateSetListener {
        private DateChangeListener dateListener;
        private int year, month, day;
        private long maxDate = 0;
        private long minDate = 0;

        /**
         * Only the two bounds, in epoch milliseconds, go into the arguments bundle, so only they
         * are restored if the fragment is recreated.
         */
        public static DatePickerFragment newInstance(long maxDate, long minDate) {
            DatePickerFragment fragment = new DatePickerFragment();
            Bundle args = new Bundle();
            args.putLong("maxDate", maxDate);
            args.putLong("minDate", minDate);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            CalendarClock.getCalendar(getString(ResourceIds.calendarKey));
            // Without an arguments bundle each bound keeps its field value of 0.
            maxDate = getArguments() != null ? getArguments().getLong("maxDate") : maxDate;
            minDate = getArguments() != null ? getArguments().getLong("minDate") : minDate;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The month is zero-based, matching Calendar.MONTH, which is what pickDate passes in.
            DatePickerDialog dpd = new DatePickerDialog(getContext(), this, year, month, day);
            // The dialog itself is the positive button's listener. DatePickerDialog's own click
            // handling then reports the picked date through onDateSet on this fragment.
            dpd.setButton(DialogInterface.BUTTON_POSITIVE, getString(ResourceIds.labelOk), dpd);
            dpd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(ResourceIds.labelCancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    });
            // Both limits are epoch milliseconds. pickDate passes the last day of the later year
            // and the first day of the earlier year.
            dpd.getDatePicker().setMaxDate(maxDate);
            dpd.getDatePicker().setMinDate(minDate);
            return dpd;
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // Starts from CalendarClock.now() and replaces only the year, month and day, so the
            // time of day is kept. For example, picking day 5 at 14:20 gives day 5 at 14:20.
            Calendar calendar = CalendarClock.now();
            calendar.set(year, month, day);
            // The listener is cleared after the first delivery, so a second onDateSet from the
            // same fragment cannot change the date again.
            if (dateListener != null) {
                dateListener.onDateChanged(calendar);
                dateListener = null;
            }
        }

        public void setDateListener(DateChangeListener listener) {
            this.dateListener = listener;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public void setYear(int year) {
            this.year = year;
        }
    }

    /**
     * The rashi index selects both the colour from RashiColors.COLORS and the name from
     * rashiNames, so both tables must cover every index the data can give. End times are shown
     * only when tithi text exists and the rashi has an end time.
     */
    private ChandraRashiItem buildChandraRashiItem(DayInfo d) {
        Rashi chandraRashiRT = d.lanvomexData.getChandraRashi();
        boolean hasTime = !TextUtils.isEmpty(d.tithiText) && chandraRashiRT.getEndSimpleDateHourMin() != null;
        int rashiColor = RashiColors.COLORS[chandraRashiRT.getIndex()];
        String collection = getResources().getStringArray(ArrayRes.rashiNames)[chandraRashiRT.getIndex()];
        String times = hasTime ? LanvomexFormatter.getInstance().formatRashi(this, chandraRashiRT) : "";
        return new ChandraRashiItem(collection, getString(ResourceIds.labelChandraRashi),
                times, rashiColor, chandraRashiRT.getIndex(), hasTime);
    }

    /**
     * The card starts with rise and set times for the saved base location. The popup listener
     * recomputes them for the picked place and relabels the card. A calculation error in either
     * path gives the "no data" content, and the exception is logged.
     */
    private DataItem createSunTimesItem(final String cityName) {
        double latitude = SettingsPrefs.instance.getBaseLatitude(this);
        double longitude = SettingsPrefs.instance.getBaseLongitude(this);
        final PickerItemListener pickerItemListener = new PickerItemListener() {
            @Override
            public void onClick(View view, final DataItem item) {
                showPopupMenu(view, new PickerValueCallback() {
                    @Override
                    public void onPicked(float latitude, float longitude, String label) {
                        // Only a PickerHtmlItem is updated, the kind this method creates, so a
                        // click on any other item type does nothing.
                        if (item instanceof PickerHtmlItem) {
                            try {
                                RiseSetPair events = RiseSetCalculator.INSTANCE.calculate(
                                        latitude, longitude, (Calendar) selectedDate.clone());
                                ((PickerHtmlItem)item).setContent(buildSunTimesText(events));
                                ((PickerHtmlItem)item).setLabel(label);
                                // Both flags are false in every picker refresh in this class, so
                                // the item is redrawn in place and not moved.
                                dailyAdapter.updateItem(item, false, false);
                            } catch (Exception e) {
                                ((PickerHtmlItem)item).setContent(buildEmptySunItem());
                                ((PickerHtmlItem)item).setLabel(label);
                                dailyAdapter.updateItem(item, false, false);
                                FirebaseHelper.INSTANCE.logException(e);
                            }
                        }
                    }
                });
            }
        };
        try {
            RiseSetPair events = RiseSetCalculator.INSTANCE.calculate(latitude, longitude,
                    (Calendar) selectedDate.clone());
            return new PickerHtmlItem(buildSunTimesText(events), cityName, pickerItemListener);
        } catch (Exception e) {
            FirebaseHelper.INSTANCE.logException(e);
            return new PickerHtmlItem(buildEmptySunItem(), cityName, pickerItemListener);
        }
    }

    /**
     * Sunrise and sunset use the PANJIKA method in the time zone named by panjikaTimeZone, with
     * index 0 as sunrise and index 1 as sunset. Both are cloned before formatting. The popup
     * handler repeats the same steps for a picked place and labels the card with that place.
     */
    private DataItem createTornevelItem(final String cityName) {
        double latitude = SettingsPrefs.instance.getBaseLatitude(this);
        double longitude = SettingsPrefs.instance.getBaseLongitude(this);

        Calendar[] times = SunTimesCalculator.calculate(
                CalculationMethod.PANJIKA, TimeZone.getTimeZone(
                        getString(ResourceIds.panjikaTimeZone)), (Calendar) selectedDate.clone(),
                latitude, longitude);
        Calendar sunrise = (Calendar) times[0].clone();

        String sunriseText = getString(ResourceIds.labelSunriseTime) + " " + formatTimeOfDay(sunrise);
        Calendar sunset = (Calendar) times[1].clone();
        String sunsetStr = getString(ResourceIds.labelSunsetTime) + " " + formatTimeOfDay(sunset);

        PickerLabelPair pair = new PickerLabelPair(sunriseText, sunsetStr);
        final PickerItemListener pickerItemListener = new PickerItemListener() {
            @Override
            public void onClick(View view, final DataItem item) {
                showPopupMenu(view, new PickerValueCallback() {
                    @Override
                    public void onPicked(float latitude, float longitude, String label) {
                        // Guarded by type, like the other picker listeners, so only the
                        // PickerDualItem built here is refreshed.
                        if (item instanceof PickerDualItem) {
                            Calendar[] times = SunTimesCalculator.calculate(CalculationMethod.PANJIKA,
                                    TimeZone.getTimeZone(getString(ResourceIds.panjikaTimeZone)),
                                    (Calendar) selectedDate.clone(), latitude, longitude);
                            Calendar sunrise = (Calendar) times[0].clone();
                            String sunriseText = getString(ResourceIds.labelSunriseTime) + " " + formatTimeOfDay(sunrise);
                            Calendar sunset = (Calendar) times[1].clone();
                            String sunsetStr = getString(ResourceIds.labelSunsetTime) + " " + formatTimeOfDay(sunset);
                            PickerLabelPair pair = new PickerLabelPair(sunriseText, sunsetStr);
                            ((PickerDualItem)item).setContent(pair);
                            ((PickerDualItem)item).setLabel(label);
                            dailyAdapter.updateItem(item, false, false);
                        }
                    }
                });
            }
        };
        return new PickerDualItem(pair, cityName, pickerItemListener);
    }

    /**
     * The yoga index from the day's data picks the name from yogaNames. With empty yogaText the
     * card is built with hasBasicData false.
     */
    private PanchangItem buildYogaItem(DayInfo d) {
        boolean hasBasicData = !TextUtils.isEmpty(d.yogaText);
        String yogaName = getResources().getStringArray(ArrayRes.yogaNames)[d.lanvomexData.getYoga().getIndex()];
        String collectionText = yogaName + getString(ResourceIds.labelYoga);
        return new PanchangItem(getString(ResourceIds.labelYoga),
                collectionText, d.yogaText, hasBasicData, isAdEnabled());
    }

    private PanchangItem buildKaranItem(DayInfo d) {
        boolean hasBasicData = !TextUtils.isEmpty(d.karanText);
        // Only the first karan of the day's list names the card. The day's data must therefore
        // hold at least one karan.
        String karanName = getResources().getStringArray(ArrayRes.karanNames)[d.lanvomexData.getKaranList().get(0).getIndex()];
        String collectionText = karanName + getString(ResourceIds.labelKaran);
        return new PanchangItem(getString(ResourceIds.labelKaran),
                collectionText, d.karanText, hasBasicData, isAdEnabled());
    }

    /**
     * The item is built with no listener and has one attached afterwards, because the listener
     * needs the item to update it. A pick runs the provider for the chosen coordinates, swaps in
     * the new text and label, and refreshes the card.
     */
    private PickerItem buildLocationTextItem(String title, String cityName, String text,
                                          final LocationTextProvider provider) {

        PickerHtmlDetailItem dataItem = new PickerHtmlDetailItem(title, cityName, text, null);
        dataItem.setClickListener(new PickerItemListener() {
            @Override
            public void onClick(View view, final DataItem item) {
                showPopupMenu(view, new PickerValueCallback() {
                    @Override
                    public void onPicked(float latitude, float longitude, String label) {
                        String html = provider.getText(latitude, longitude);
                        if (item instanceof PickerHtmlDetailItem) {
                            ((PickerHtmlDetailItem)item).setLabel(label);
                            ((PickerHtmlDetailItem)item).setContent(html);
                        }
                        dailyAdapter.updateItem(item, false, false);
                    }
                });
            }
        });
        return dataItem;
    }

    /**
     * The first event may be a rise or a set, so the two labels swap to match it. For example, a
     * first event that is a set gives "Set : …" and then "Rise : …". When there is no second
     * event, the second line shows the labelNone text in place of a time.
     */
    private PickerSunTimesItem buildSunTimesText(RiseSetPair events) {
        String riseLabel = getString(events.getFirst().isRise() ?
                ResourceIds.labelRise : ResourceIds.labelSet);
        String setLabel = getString(events.getFirst().isRise() ?
                ResourceIds.labelSet : ResourceIds.labelRise);
        String riseString = riseLabel + " : " +
                formatTimeOfDay(events.getFirst().getTime());
        if (events.getSecond() != null) {
            String setString = setLabel + " : " + formatTimeOfDay((events.getSecond().getTime()));
            return new PickerSunTimesItem(riseString, setString);
        } else {
            String setString = setLabel + " : " + getString(ResourceIds.labelNone);
            return new PickerSunTimesItem(riseString, setString);
        }
    }

    /**
     * Fallback content for sun-time failures: the no-data label on the first line and an empty
     * second line.
     */
    private PickerSunTimesItem buildEmptySunItem() {
        return new PickerSunTimesItem(getString(ResourceIds.labelNoData), "");
    }

    private PanchangItem buildNakshatraItem(DayInfo d) {
        boolean hasBasicData = !TextUtils.isEmpty(d.nakshatraText);
        int starIndex = d.lanvomexData.getNakshatra().getIndex();
        String name = getResources().getStringArray(ArrayRes.nakshatraNames)[starIndex];
        String collectionText = name + " " + getString(ResourceIds.labelNakshatra);
        return new PanchangItem(getString(ResourceIds.labelNakshatra),
                collectionText, d.nakshatraText, hasBasicData, isAdEnabled());
    }

    /**
     * Builds WidgetData for a clone of the date, then sets headerTitle and dateInfo before calling
     * back, so the callback can use both. For example, day 5 with MONTH 2 gives the localized
     * digit 5, then monthNames[2], then the localized year.
     */
    private void loadDateInfo(final Calendar date, final ResultCallback<Calendar> callback) {
        WidgetDataHelper.INSTANCE.buildPackage(getBaseContext(), (Calendar)date.clone(), new WidgetDataListener() {
            @Override
            public void onDataLoaded(final WidgetData dateInfo) {
                final int day = date.get(Calendar.DAY_OF_MONTH);
                final int month = date.get(Calendar.MONTH);
                final int year = date.get(Calendar.YEAR);
                headerTitle = NumberLocalizer.toLocalizedDigits(day, DailyActivity.this)
                        + " " + getResources().getStringArray(ArrayRes.monthNames)[month]
                        + " " + NumberLocalizer.toLocalizedDigits(year, DailyActivity.this);
                DailyActivity.this.dateInfo = dateInfo;
                callback.onResult(date);
            }
        });
    }

    /**
     * A date is taken only when all three extras are present. Each defaults to -1, and any single
     * missing one makes the method report null. That null leads initDate into finish.
     */
    private void resolveIntentDate(final ResultCallback<Calendar> callback) {
        final Calendar calendar = CalendarClock.getCalendar(getString(ResourceIds.calendarKey));
        final Intent intent = getIntent();
        if (intent != null)  {
            final int day = intent.getIntExtra(
                    "EXTRA_ENG_DATE", -1);
            final int month = intent.getIntExtra(
                    "EXTRA_ENG_MONTH", -1);
            final int year = intent.getIntExtra(
                    "EXTRA_ENG_YEAR", -1);
            if (month != -1 && day != -1 && year != -1) {
                // The month extra is used as is by Calendar.set, so the sender must pass a
                // zero-based month, the same value that indexes monthNames below.
                calendar.set(year, month, day);
                WidgetDataHelper.INSTANCE.buildPackage(getBaseContext(), (Calendar)calendar.clone(), new WidgetDataListener() {
                    @Override
                    public void onDataLoaded(final WidgetData dateInfo) {
                        headerTitle = NumberLocalizer.toLocalizedDigits(day, DailyActivity.this)
                                + " " + getResources().getStringArray(ArrayRes.monthNames)[month]
                                + " " + NumberLocalizer.toLocalizedDigits(year, DailyActivity.this);
                        DailyActivity.this.dateInfo = dateInfo;
                        callback.onResult(calendar);
                    }
                });
                // Returns here so the null result below is not also delivered; the real result
                // arrives later from the WidgetData callback.
                return;
            }
        }
        callback.onResult(null);
    }

    /**
     * monthPrefix is "" unless buildBasicLanvomex found a lunar month name for CALODI. With a
     * prefix, the title reads "<month> <tithi name>".
     */
    private PanchangItem buildTithiItem(DayInfo d) {
        boolean hasBasicData = !TextUtils.isEmpty(d.tithiText);
        int tithiIndex = d.lanvomexData.getTithi().getIndex();
        String name = d.monthPrefix + getResources().getStringArray(ArrayRes.tithiNames)[tithiIndex];
        return new PanchangItem(getString(ResourceIds.labelTithi),
                name, d.tithiText, hasBasicData, isAdEnabled());
    }

    /**
     * An anonymous HtmlDataItem with view type 3002. The important flag is passed through, and
     * buildListItems sets it true for the hint and sankranti cards and false for the eclipse card.
     */
    private DataItem buildInfoItem(final String title, final String message, final boolean important) {
        return new HtmlDataItem() {
            @Override
            public int getType() {
                return 3002;
            }

            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public String getSubtitle() {
                return message;
            }

            @Override
            public boolean isImportant() {
                return important;
            }
        };
    }

    /**
     * Places the ad at the index lastItem currently holds, which pushes that card down one slot.
     * If lastItem is missing, the ad goes at the integer middle; for example, 9 items give index
     * 4.
     */
    private void insertAdItem(final Holder holder) {
        int insertAt = -1;
        if (lastItem != null && dailyAdapter.indexOf(lastItem) != -1) {
            insertAt =  dailyAdapter.indexOf(lastItem);
        } else {
            insertAt =  dailyAdapter.getItemCount() / 2;
        }
        dailyAdapter.insert(new AdDataItem() {
            @Override
            public Holder getAdHolder() {
                return holder;
            }

            @Override
            public int getType() {
                return 4000;
            }
        }, insertAt);
    }

    /**
     * Eligibility needs no purchase plus the timing test on the stored last-shown time, with a
     * threshold of 90000 ms, that is 90 seconds. showInterstitialThenFinish writes that time just
     * before showing an ad.
     */
    private void handleBackPress() {
        // check diff of last addshow
        long lastAdTime = SettingsPrefs.instance.getLongPref(
                this,
                getString(ResourceIds.prefAdLastShown));
        boolean isAdEligible = false;
        if (!isPurchased()) {
            if (adManager != null && lastAdTime == -404L || (System.currentTimeMillis() - lastAdTime) > 90000) {
                isAdEligible = true;
            }
        }
        boolean isAdLoaded = false;
        // With the default start mode of 666, this finishes directly unless every ad condition
        // holds. Any other start mode always goes through showInterstitialThenFinish, which itself
        // finishes when it cannot show an ad.
        if (startMode == 666 && (!isAdEligible
                || adManager == null || !isAdLoaded)) {
            finishWithTransition();
        } else {
            showInterstitialThenFinish(isAdEligible);
        }
    }

    /**
     * On the ad path, the toolbar is hidden and the current content is drawn into the screenshot
     * image. The progress overlay is then raised, and after 400 ms both timestamps are stored and
     * the ad is shown. Finishing waits for onAdDismissed.
     */
    private void showInterstitialThenFinish(boolean isAdEligible) {
        boolean isAdLoaded = false;
        if (isAdEligible && adManager != null && isAdLoaded) {
            adManager.setListener(new AdInterstitialListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdDismissed() {
                    // The activity closes 300 ms after the ad is dismissed, not at once.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishWithTransition();
                        }
                    }, 300);
                }

                @Override
                public void onAdFailed(int errorCode) {
                    FirebaseHelper.INSTANCE.logEvent(getApplicationContext(),
                            "FB_AD_ERR_" + errorCode,
                            null);
                }
            });
            // If capturing or setting the bitmap throws, the activity finishes here, but the
            // overlay and the delayed show below are still scheduled.
            try {
                toolbar.setVisibility(View.GONE);
                View root = getWindow().getDecorView().findViewById(android.R.id.content);
                Bitmap screen = ScreenCapture.captureView(root);
                // get view
                ImageView iv = findViewById(ViewIds.screenshotImage);
                iv.setImageBitmap(screen);

            } catch (Exception ex) {
                // unlikely, just finish activity
                finishWithTransition();
            }
            findViewById(ViewIds.progressOverlay).bringToFront();
            findViewById(ViewIds.progressOverlay).setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Both preferences receive the same time. prefAdLastShown is what
                    // handleBackPress reads on the next back press.
                    SettingsPrefs.instance.saveLong(
                            DailyActivity.this,
                            getString(ResourceIds.prefAdLastShown),
                            System.currentTimeMillis());
                    SettingsPrefs.instance.saveLong(
                            DailyActivity.this,
                            getString(ResourceIds.prefAdShownAt),
                            System.currentTimeMillis());
                    adManager.show(DailyActivity.this);
                }
            }, 400);

        } else {
            finishWithTransition();
        }
    }

    /**
     * Always English digits and AM/PM in 12-hour form, wrapped in parentheses. Examples: 00:05
     * gives "(12:05AM)" and 13:07 gives "(01:07PM)".
     */
    private String formatTimeSuffix(Calendar calendar) {
        SimpleDateHourMin hourMin = DateTimeUtil.formatSimpleDateHourMin(calendar);
        String a_m = "AM";
        if (hourMin.getHour() >= 12) {
            a_m = "PM";
        }
        // Hour 0 and hour 12 both become 12. The AM or PM choice was already made from the 24-hour
        // value.
        int hour = hourMin.getHour() % 12;
        if (hour == 0) {
            hour = 12;
        }

        return "(" + String.format(Locale.ENGLISH, "%02d", hour) + ":" +
                String.format(Locale.ENGLISH, "%02d", hourMin.getMin()) + a_m + ")";
    }

    /**
     * Gives the localized 12-hour time, then the English suffix from formatTimeSuffix.
     * Calendar.HOUR is 0–11, so 0 becomes 12. For 13:07 the result is localized "01", the
     * separator, localized "07", then " (01:07PM)".
     */
    private String formatTimeOfDay(Calendar calendar) {
        int hour = calendar.get(Calendar.HOUR);
        int hourDisplay = hour == 0 ? 12 : hour;
        String suffix = formatTimeSuffix(calendar);
        return NumberLocalizer.formatLocalizedInt(hourDisplay, "%02d", this) +
                getString(ResourceIds.timeSeparator) +
                NumberLocalizer.formatLocalizedInt(calendar.get(Calendar.MINUTE), "%02d", this)
                + " " + suffix;
    }

    /**
     * Uses the device clock and not CalendarClock, and accepts the current year plus or minus one,
     * inclusive. For a current year Y, the years Y-1, Y and Y+1 pass and Y+2 fails.
     */
    private boolean isYearInRange(int year) {
        int calendarYear = Calendar.getInstance().get(Calendar.YEAR);
        if (year > calendarYear + 1 || year < calendarYear - 1) {
            return false;
        }
        return true;
    }

    /**
     * When ads are enabled this delegates to buildFullLanvomex. Otherwise it computes today and
     * tomorrow at the base location and passes both days to each formatter except karan.
     */
    private DayInfo buildBasicLanvomex() {
        if (isAdEnabled()) {
            return buildFullLanvomex();
        }
        // The base location from settings is used here. Location cards recompute only when the
        // user picks a place from the popup.
        double latitude = SettingsPrefs.instance.getBaseLatitude(this);
        double longitude = SettingsPrefs.instance.getBaseLongitude(this);
        TalmelioLanvomexData dayData = DateTimeUtil.getLanvomexData((Calendar) selectedDate.clone(), latitude, longitude);
        Calendar tomorrow = (Calendar) selectedDate.clone();
        tomorrow.add(Calendar.DATE, 1);
        TalmelioLanvomexData nextDayData = DateTimeUtil.getLanvomexData(tomorrow, latitude, longitude);
        String text = LanvomexFormatter.getInstance().formatTithi(this, dayData, nextDayData);
        DayInfo d = new DayInfo();
        d.isDrik = true;
        d.lanvomexData = dayData;
        d.tithiText = text;
        d.nakshatraText = LanvomexFormatter.getInstance().formatNakshatra(this, dayData, nextDayData);
        d.yogaText = LanvomexFormatter.getInstance().formatYoga(this, dayData, nextDayData);
        d.karanText = LanvomexFormatter.getInstance().formatKaran(this, dayData);

        // Only the CALODI calendar type adds a lunar month prefix, found from the "p" string in
        // the repository's "lunar" object for the year. A negative month index clears the prefix.
        // A parse or lookup error is logged and leaves the prefix at its default "".
        if ("CALODI".equalsIgnoreCase(getString(ResourceIds.calendarType))) {
            // use panji to set header (if panji exists)
            Calendar calendar = (Calendar) selectedDate.clone();
            String year = String.valueOf(calendar.get(Calendar.YEAR));
            JSONObject lunarYear = eventRepository.getJsonObject(year, "lunar");
            if (lunarYear != null) {
                try {
                    String rawPanji = lunarYear.getString("p");
                    int panjiMonth = DateConverter.INSTANCE.getPanjiMonthIndex(calendar, rawPanji);
                    if (panjiMonth >= 0) {
                        String panjiMonthName = getResources().getStringArray(
                                ArrayRes.lunarMonthNames)[panjiMonth];
                        d.monthPrefix = panjiMonthName + " ";
                    } else {
                        d.monthPrefix = "";
                    }
                } catch (Exception ex) {
                    FirebaseHelper.INSTANCE.logException(ex);
                }
            }
        }
        return d;
    }

    /**
     * First removes the event views inserted for the previous day and resets the insert slot. It
     * then queries the repository in the background and passes the result to bindEvents, unless
     * the date changed in the meantime.
     */
    private void loadEventList() {
        if (pendingItems.size() > 0) {
            for (int i = 0; i < pendingItems.size(); i++) {
                dailyAdapter.remove(pendingItems.get(i));
            }
            nextPosition = 1;
            pendingItems.clear();
        }
        // Captures the generation at the time the load starts, so onLoaded can tell whether
        // changeDate ran since.
        final int generation = loadGeneration;
        EventListSource source = new EventListSource() {
            @Override
            public EventListWrap load() {
                // selectedDate is read from the worker thread. Each key is a prefix from EventKeys
                // for the year and month, or for the month alone, followed by the day number. For
                // example, day 7 appends "7" to each prefix.
                int calDate = selectedDate.get(Calendar.DAY_OF_MONTH);
                String basic = EventKeys.getInstance().basicKeyPrefix(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH)) + calDate;
                String mother = EventKeys.getInstance().motherKeyPrefix(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH)) + calDate;
                String planet = EventKeys.getInstance().planetKeyPrefix(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH)) + calDate;
                String sankranti = EventKeys.getInstance().sankrantiKeyPrefix(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH)) + calDate;
                String calendarId = EventKeys.getInstance().monthKeyPrefix(selectedDate.get(Calendar.MONTH)) + calDate;

                String hindu = EventKeys.getInstance().hinduKeyPrefix(selectedDate.get(Calendar.MONTH)) + calDate;
                String hijri = "";
                // The last argument to getEventList stays "" unless ads are enabled, and then it
                // is the name returned by getCurrentPanjiSpaceName.
                if (isAdEnabled()) {
                    hijri = SettingsPrefs.instance.getCurrentPanjiSpaceName(DailyActivity.this);
                }
                Log.d("SANKRANTI", "SANK:" + sankranti);

                return eventRepository.getEventList(Arrays.asList(
                        new String[]{basic, mother, planet, sankranti}), calendarId, hindu, getResources().getStringArray(ArrayRes.sankrantiNames), hijri);
            }

            @Override
            public void onLoaded(EventListWrap events) {
                // Results for an earlier day are dropped, so they never reach bindEvents and start
                // the follow-up loads for the wrong date.
                if (generation != loadGeneration) {
                    return;
                }
                bindEvents(events);
            }
        };
        EventListLoadTask task = new EventListLoadTask(source);
        task.execute(Integer.MIN_VALUE);
    }

    /**
     * Opens the URL in a Custom Tab coloured from the current theme, with the same enter and exit
     * animations used for the activity. With no preferred package, the intent keeps no package and
     * the system picks the handler.
     */
    private void openCustomTab(String url) {
        String packageName = CustomTabPackages.getPreferredPackage(this);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), DrawableIds.shareIcon));
        builder.setToolbarColor(ThemeColors.getInstance().themeHexColor(this, getThemeColor()));
        builder.setSecondaryToolbarColor(ThemeColors.getInstance().themeDarkColor(this, getThemeColor()));
        int enterAnim = AttrIds.enter_anim;
        int exitAnim = AttrIds.exit_anim;

        builder.setStartAnimations(this, enterAnim, exitAnim);
        builder.setExitAnimations(this, enterAnim, exitAnim);

        // Build and initialize custom tabs intent
        CustomTabsIntent customTabsIntent = builder.build();
        if (packageName != null) {
            customTabsIntent.intent.setPackage(packageName);
        }
        customTabsIntent.launchUrl(this, Uri.parse(url));
    }

    /**
     * CALODI builds an InterstitialAdManager with a mediation strategy from remote config. Other
     * types build an AdInterstitialManager whose listener methods are empty. Either way, load runs
     * on every call, once per buildListItems for users who have not purchased.
     */
    private void loadAds() {
        if (adManager == null) {
            if ("CALODI".equalsIgnoreCase(getString(ResourceIds.calendarType))) {
                adManager = new InterstitialAdManager(DailyActivity.this,
                        this, (int) FirebaseHelper.INSTANCE.getLong("full_mediation_strategy"));
            } else {
                adManager = new AdInterstitialManager(this,
                        new AdInterstitialListener() {

                            @Override
                            public void onAdLoaded() {

                            }

                            @Override
                            public void onAdDismissed() {
                            }

                            @Override
                            public void onAdFailed(int errorCode) {
                            }
                        });
            }
        }
        adManager.load(getApplicationContext());
    }

    /**
     * The lanvomex work runs in the background task, and the results are applied in onLoaded on
     * the main thread. The event list's extra info is put in front of any hint text already built.
     * onLoaded returns early if the activity is finishing, so nothing is added to a closing
     * screen.
     */
    private void loadLanvomexDetails(EventListWrap events) {
        // Captured like the other loads, so onLoaded can ignore a result once changeDate has run.
        final int generation = loadGeneration;
        LanvomexLoader loader = new LanvomexLoader() {
            @Override
            public DayInfo load() {
                // slow tasks
                DayInfo d;
                // The Drik setting chooses between calculated data (buildBasicLanvomex) and token
                // lookups (buildBasicLanvomexData).
                if (SettingsPrefs.instance.isDrikSystem(DailyActivity.this) ) {
                    d = buildBasicLanvomex();
                } else {
                    d = buildBasicLanvomexData();
                }
                if (events.getEclipseInfo() != null) {
                    // eclipse info
                    d.eclipseText = TornevelFormatter.getInstance().formatEclipse(getApplicationContext(), (Calendar)selectedDate.clone(), events.getEclipseInfo());
                }
                if (events.getSangkrantiInfo() != null) {
                    double latitude = SettingsPrefs.instance.getBaseLatitude(DailyActivity.this);
                    double longitude = SettingsPrefs.instance.getBaseLongitude(DailyActivity.this);
                    // sankranti info
                    d.sankrantiText = TornevelFormatter.getInstance().formatSankranti(getApplicationContext(),
                            (Calendar) selectedDate.clone(), events.getSangkrantiInfo(), sTimeZone, latitude, longitude);
                }
                // Only the CALBD calendar type computes a Hijri date. onLoaded inserts it at index
                // 1, before buildListItems appends the cards.
                if ("CALBD".equalsIgnoreCase(getString(ResourceIds.calendarType))) {
                    d.hijriDate = HijriDates.getInstance().getHijriDate(DailyActivity.this, (Calendar) selectedDate.clone());
                }
                return d;
            }

            @Override
            public void onLoaded(DayInfo d) {
                if (isFinishing() || generation != loadGeneration) {
                    return;
                }
                // Inserted before buildListItems runs, so the Hijri line sits right under the date
                // header at the moment the cards are appended.
                if (d.hijriDate != null) {
                    addHijriItem(d.hijriDate);
                }
                if (!TextUtils.isEmpty(events.getExtraInfo())) {
                    String old = TextUtils.isEmpty(d.hintText) ? "" : d.hintText;
                    d.hintText = events.getExtraInfo() + old;
                }
                buildListItems(d);
            }
        };

        LanvomexLoadTask loadTask = new LanvomexLoadTask(loader);
        loadTask.execute(Integer.MIN_VALUE);
    }

    /**
     * Full-calculation lanvomex, used when ads are enabled. hasBasic is true only when "thx"
     * tokens exist for the date. Without them the tithi text is "" and the other texts stay null.
     * Every card is then built without basic data, and only lanvomexData is filled.
     */
    private DayInfo buildFullLanvomex() {
        // When no "thx" tokens exist, both day objects are marked not full through
        // setFullPanchanga(false), and no texts are built.
        boolean hasBasic = false;

        double latitude = SettingsPrefs.instance.getBaseLatitude(this);
        double longitude = SettingsPrefs.instance.getBaseLongitude(this);
        new GeoPoint(latitude, longitude);
        List<DandaToken> dandas = DandaLookup.getInstance().getDandaTokens((Calendar) selectedDate.clone(), eventRepository, "thx");
        if (dandas.size() > 0) {
            hasBasic = true;
        }
        // Today's and tomorrow's data both come from the base location, and both get the same full
        // flag, so the formatters see matching data for the two days.
        TalmelioLanvomexData dayData = DateTimeUtil.getLanvomexData((Calendar) selectedDate.clone(), latitude, longitude);
        dayData.setFullPanchanga(hasBasic);
        Calendar tomorrow = (Calendar) selectedDate.clone();
        tomorrow.add(Calendar.DATE, 1);
        TalmelioLanvomexData nextDayData = DateTimeUtil.getLanvomexData(tomorrow, latitude, longitude);
        nextDayData.setFullPanchanga(hasBasic);
        String text = "";
        if (hasBasic) {
            // Every basic text built here ends with a blank line and the bracketed source note.
            text = LanvomexFormatter.getInstance().formatTithi(this, dayData, nextDayData)
                    + "\n\n(" + getString(ResourceIds.labelSourceNote) + ")";
        }
        DayInfo d = new DayInfo();

        if (hasBasic) {
            try {
                String star = LanvomexFormatter.getInstance().formatNakshatra(this, dayData, nextDayData);
                d.nakshatraText = star + "\n\n(" + getString(ResourceIds.labelSourceNote) + ")";
                String yoga = LanvomexFormatter.getInstance().formatYoga(this, dayData, nextDayData);
                d.yogaText = yoga + "\n\n(" + getString(ResourceIds.labelSourceNote) + ")";
                String karan = LanvomexFormatter.getInstance().formatKaran(this, dayData);
                d.karanText = karan + "\n\n(" + getString(ResourceIds.labelSourceNote) + ")";
                // The hint, tornevel, timeline and almanac texts are produced only for purchased
                // users. Timeline and almanac read dateInfo on this worker thread, so dateInfo
                // must already hold the selected day.
                if (isPurchased()) {
                    StringBuffer tornevel = new StringBuffer();

                    tornevel.append(TornevelFormatter.getInstance().formatDailySummary(getApplicationContext(), (Calendar) selectedDate.clone(), dayData, sTimeZone, latitude, longitude));
                    tornevel.append(TornevelFormatter.getInstance().formatWeekdayTithi(getApplicationContext(), (Calendar) selectedDate.clone(), dayData, sTimeZone, latitude, longitude));
                    tornevel.append(" ");
                    tornevel.append(TornevelFormatter.getInstance().formatRashiTithi(getApplicationContext(), (Calendar) selectedDate.clone(), dayData, sTimeZone, latitude, longitude));
                    tornevel.append(TornevelFormatter.getInstance().formatTithiSchedule(getApplicationContext(), (Calendar) selectedDate.clone(), dayData, sTimeZone, latitude, longitude));
                    // Whitespace-only output is not stored, which keeps hintText at "" so no hint
                    // card is built for it.
                    if (!TextUtils.isEmpty(tornevel.toString().trim())) {
                        d.hintText = tornevel.toString();
                    }
                    StringBuffer audaksika = new StringBuffer();
                    audaksika.append(TornevelFormatter.getInstance().formatDirectionalTime(getApplicationContext(), (Calendar) selectedDate.clone(), sTimeZone, latitude, longitude));
                    audaksika.append(" ");
                    audaksika.append(TornevelFormatter.getInstance().formatDayTornevel(getApplicationContext(), (Calendar) selectedDate.clone(), sTimeZone, latitude, longitude));
                    audaksika.append(" ");
                    audaksika.append(TornevelFormatter.getInstance().formatNightTornevel(getApplicationContext(), (Calendar) selectedDate.clone(), sTimeZone, latitude, longitude));
                    d.tornevelText = audaksika.toString();


                    d.timelineText = TornevelFormatter.getInstance().formatGoodTimes(getApplicationContext(), (Calendar) selectedDate.clone(), sTimeZone, latitude, longitude, dateInfo.getRegionalMonthIndex());

                    d.almanacText = TornevelFormatter.getInstance().formatBadTimes(getApplicationContext(), (Calendar) selectedDate.clone(), sTimeZone, latitude, longitude, dateInfo.getRegionalMonthIndex());


                }
            } catch (Exception ex) {
                // keep whatever was filled in so far
            }
        }
        d.isDrik = true;
        d.lanvomexData = dayData;
        d.tithiText = text;
        return d;
    }

    /**
     * Builds the lanvomex from lookup tokens rather than full calculation. Each element type has
     * its own token key: "thx" for tithi, "nx" for nakshatra, "jx" for yoga and "krn" for karan.
     * When tokens exist, the first element found becomes the day's value and a second one is
     * stored as skipped. A type with no tokens keeps the value from getBasicLanvomex and an empty
     * text, and its card is then shown without basic data.
     */
    private DayInfo buildBasicLanvomexData() {
        // fetch basic data
        String textTithi = "", textNakshatra = "", textYoga = "", textKaran = "";
        // The coordinates come from the base location and feed every token-to-element conversion
        // below.
        double latitude = SettingsPrefs.instance.getBaseLatitude(this);
        double longitude = SettingsPrefs.instance.getBaseLongitude(this);
        new GeoPoint(latitude, longitude);
        // The starting data comes from getBasicLanvomex, which does not take the base coordinates.
        // Each token type found below overwrites its part of it.
        TalmelioLanvomexData dayData = DateTimeUtil.getBasicLanvomex((Calendar) selectedDate.clone());
        List<DandaToken> dandas = DandaLookup.getInstance().getDandaTokens((Calendar) selectedDate.clone(), eventRepository, "thx");
        if (dandas.size() > 0) {
            List<Tithi> tithiList = DateTimeUtil.findElements(new Tithi(0), dandas,
                    (Calendar) selectedDate.clone(), sTimeZone, latitude, longitude);
            // The element list is assumed non-empty whenever tokens exist. Exactly two elements
            // store the second as skipped; a list of three or more stores no skipped element.
            Tithi tithiMain = tithiList.get(0);
            textTithi = LanvomexFormatter.getInstance().formatTithiList(this, tithiList) + "\n\n(" + getString(ResourceIds.labelCalculated) + ")";
            dayData.setTithi(tithiMain);
            if (tithiList.size() == 2) {
                Tithi tithiSecondary = tithiList.get(1);
                dayData.setSkippedTithi(tithiSecondary);
            }
        }

        List<DandaToken> nakshatraList = DandaLookup.getInstance().getDandaTokens((Calendar) selectedDate.clone(), eventRepository, "nx");
        if (nakshatraList.size() > 0) {
            List<Nakshatra> nskNakshatraList = DateTimeUtil.findElements(
                    new Nakshatra(0), nakshatraList, (Calendar) selectedDate.clone(), sTimeZone, latitude, longitude);
            // Each text ends with a blank line and the bracketed calculated label, the way
            // buildFullLanvomex appends its source note.
            textNakshatra = LanvomexFormatter.getInstance().formatNakshatraList(this, nskNakshatraList) + "\n\n(" + getString(ResourceIds.labelCalculated) + ")";
            dayData.setNakshatra(nskNakshatraList.get(0));
            if (nskNakshatraList.size() == 2) {
                dayData.setSkippedNakshatra(nskNakshatraList.get(1));
            }
        }
        List<DandaToken> yogaList = DandaLookup.getInstance().getDandaTokens((Calendar) selectedDate.clone(), eventRepository, "jx");
        if (yogaList.size() > 0) {
            List<Yoga> yogaList2 = DateTimeUtil.findElements(new Yoga(0), yogaList,
                    (Calendar) selectedDate.clone(), sTimeZone, latitude, longitude);
            textYoga = LanvomexFormatter.getInstance().formatYogaList(this, yogaList2) + "\n\n(" + getString(ResourceIds.labelCalculated) + ")";
            dayData.setYoga(yogaList2.get(0));
            if (yogaList2.size() == 2) {
                dayData.setSkippedYoga(yogaList2.get(1));
            }
        }

        List<DandaToken> karanList = DandaLookup.getInstance().getDandaTokens((Calendar) selectedDate.clone(), eventRepository, "krn");
        if (karanList.size() > 0) {
            List<Karan> karanList2 = DateTimeUtil.findElements(new Karan(0), karanList,
                    (Calendar) selectedDate.clone(), sTimeZone, latitude, longitude);
            textKaran = LanvomexFormatter.getInstance().formatKaranList(this, karanList2) + "\n\n(" + getString(ResourceIds.labelCalculated) + ")";
            // The karan list replaces the whole list, unlike the other types, which store a main
            // element and a skipped one. buildKaranItem then reads index 0.
            dayData.setKaranList(karanList2);
        }
        // The Chandra rashi is replaced only when a rashi token exists. Otherwise the value from
        // getBasicLanvomex stays, and buildChandraRashiItem still indexes colour and name tables
        // with it.
        DandaToken rashi = DandaLookup.getInstance().getCurrentDandaToken((Calendar) selectedDate.clone(), eventRepository);
        if (rashi != null) {
            // The current token is converted with the same base coordinates and time zone used by
            // the other elements.
            Rashi r = DateTimeUtil.getChandraRashi(rashi, (Calendar) selectedDate.clone(), sTimeZone, latitude, longitude);
            dayData.setChandraRashi(r);
        }

        DayInfo d = new DayInfo();
        d.isDrik = false;
        d.lanvomexData = dayData;
        d.tithiText = textTithi;
        d.nakshatraText = textNakshatra;
        d.yogaText = textYoga;
        d.karanText = textKaran;
        // Tornevel, timeline and almanac texts are built only for purchased users, and only when a
        // tithi text was produced. The nakshatra hint is added only when nakshatra text exists.
        // The texts stay "" otherwise, and buildListItems skips empty ones.
        if (isPurchased()) {
            // Without tithi text, a purchased user still gets "" for the hint, tornevel, timeline
            // and almanac texts.
            if (!TextUtils.isEmpty(d.tithiText)) {
                StringBuilder tornevelBuffer = new StringBuilder();
                // The daily summary is added only when nakshatra text exists, so the hint can
                // start with the weekday tithi part.
                if (!TextUtils.isEmpty(textNakshatra)) {
                    tornevelBuffer.append(TornevelFormatter.getInstance().formatDailySummary(getApplicationContext(), (Calendar) selectedDate.clone(), dayData, sTimeZone, latitude, longitude));

                }
                tornevelBuffer.append(TornevelFormatter.getInstance().formatWeekdayTithi(getApplicationContext(), (Calendar) selectedDate.clone(), dayData, sTimeZone, latitude, longitude));
                tornevelBuffer.append(" ");
                tornevelBuffer.append(TornevelFormatter.getInstance().formatRashiTithi(getApplicationContext(), (Calendar) selectedDate.clone(), dayData, sTimeZone, latitude, longitude));
                tornevelBuffer.append(TornevelFormatter.getInstance().formatTithiSchedule(getApplicationContext(), (Calendar) selectedDate.clone(), dayData, sTimeZone, latitude, longitude));
                if (!TextUtils.isEmpty(tornevelBuffer.toString().trim())) {
                    d.hintText = tornevelBuffer.toString();
                }

                StringBuffer audaksika = new StringBuffer();
                audaksika.append(TornevelFormatter.getInstance().formatDirectionalTime(getApplicationContext(),
                        (Calendar) selectedDate.clone(), sTimeZone, latitude, longitude));
                audaksika.append(" ");
                audaksika.append(TornevelFormatter.getInstance().formatDayTornevel(getApplicationContext(),
                        (Calendar) selectedDate.clone(), sTimeZone, latitude, longitude));
                audaksika.append(" ");
                audaksika.append(TornevelFormatter.getInstance().formatNightTornevel(getApplicationContext(),
                        (Calendar) selectedDate.clone(), sTimeZone, latitude, longitude));
                d.tornevelText = audaksika.toString();
                d.timelineText = TornevelFormatter.getInstance().formatGoodTimes(getApplicationContext(), (Calendar) selectedDate.clone(), sTimeZone, latitude, longitude, dateInfo.getRegionalMonthIndex());

                d.almanacText = TornevelFormatter.getInstance().formatBadTimes(getApplicationContext(), (Calendar) selectedDate.clone(), sTimeZone, latitude, longitude, dateInfo.getRegionalMonthIndex());

            }
        }
        return d;
    }

    /**
     * Skipped entirely unless the cloud_db_enabled remote-config flag is on. Failures go to
     * Crashlytics, and a success is bound only when the day has not changed since the fetch began.
     */
    private void loadCloudDates() {
        if (!FirebaseHelper.INSTANCE.getBoolean("cloud_db_enabled")) {
            return;
        }
        String typeIdPrefix = getString(ResourceIds.cloudDocumentName);
        final int generation = loadGeneration;
        CloudDBTransport.INSTANCE.fetchDateDataAsync(this,
                getBuildVariant(), typeIdPrefix, selectedDate,
                new Callback<CloudDateData>() {
                    @Override
                    public void onFailure(Throwable throwable) {
                        FirebaseCrashlytics.getInstance().recordException(
                                throwable);
                    }
                    @Override
                    public void onSuccess(CloudDateData result) {
                        if (generation != loadGeneration) {
                            return;
                        }
                        bindCloudLinks(result);
                    }
                });
    }

    /**
     * Adds the date header at index 0 and starts loadEventList. A null date finishes the activity
     * without touching the list.
     */
    private void applyDateToViews() {
        if (selectedDate == null) {
            finish();
            return;
        }

        startMode = getIntent().getIntExtra("com.talmelio.basecal.v2.date.startmode", 666);

        TextView dateText = toolbar.findViewById(ViewIds.toolbarTitle);
        // CALODI shows headerTitle in the toolbar. Other types build the title from dateInfo's
        // day, local month and local year.
        if ("CALODI".equalsIgnoreCase(getString(ResourceIds.calendarType))) {
            dateText.setText(headerTitle);
        } else {
            dateText.setText(dateInfo.getDayText() + " " + dateInfo.getLocalMonth() + " " + dateInfo.getLocalYearText());
        }

        String origFullDate;
        // The secondary full date comes from dateInfo when the feature is enabled, and otherwise
        // from the EXTRA_SECONDARY_DATE extra, which may be absent.
        if (isFeatureEnabled()) {
            origFullDate = dateInfo.getDayOfMonthText() + " " + dateInfo.getMonthName() + " " + dateInfo.getYearText();
        } else {
            origFullDate = getIntent().getStringExtra("EXTRA_SECONDARY_DATE");
        }

        String[] weekNames = getResources().getStringArray(ArrayRes.weekdayNames);
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one indexes the array from 0.
        // weekdayNames must therefore start with Sunday.
        String weekName = weekNames[selectedDate.get(Calendar.DAY_OF_WEEK) - 1];

        boolean dateVisible = false;
        String obod = "";
        // CALODI always shows the EXTRA_OBDO extra. Other types show the two year texts only when
        // showBanner is set, and otherwise leave the line hidden and empty.
        if ("CALODI".equalsIgnoreCase(getString(ResourceIds.calendarType))) {
            obod = getIntent().getStringExtra("EXTRA_OBDO");
            dateVisible = true;
        } else {
            if (showBanner) {
                obod = dateInfo.getLocalYearText() + " " + getString(ResourceIds.labelDateSuffix) + " ," +
                        dateInfo.getOtherYearText() + " " + getString(ResourceIds.labelYearSuffix);
                dateVisible = true;
            }
        }

        dailyAdapter.insert(new DateItem(origFullDate, weekName, dateVisible, obod), 0);
        loadEventList();
    }

    /**
     * Inflates one event view per id, choosing the dark layout when darkTheme is set. The cloud
     * and lanvomex loads start afterwards and run independently, so their inserts can arrive in
     * either order.
     */
    private void bindEvents(EventListWrap events) {
        // Each event view receives its own index i, counting from 0. A view can reach the list
        // later through onActionClick and is not added here.
        int i = 0;
        for (String id: events.getIds()) {
            View view = LayoutInflater.from(this).inflate(
                    darkTheme ? LayoutIds.layoutEventItemDark :
                            LayoutIds.layoutEventItem, null);
            DailySingleEvent dailySingleEvent = view.findViewById(ViewIds.dailySingleEvent);
            dailySingleEvent.bindEvent(i, eventRepository,
                    selectedDate.get(Calendar.YEAR), id, DailyActivity.this, eventTitles, view, DailyActivity.this, darkTheme);
            i++;
        }
        // Both loads start only after the event views are bound, and each checks loadGeneration on
        // its own.
        loadCloudDates();
        loadLanvomexDetails(events);
    }

    /**
     * Keeps links whose marker is "A", plus those matching the current system, "D" for Drik and
     * "S" otherwise. The kept links go in at consecutive indexes from 1, so three matches land at
     * 1, 2 and 3 in their original order, below the header.
     */
    private void bindCloudLinks(CloudDateData dates) {
        // A result arriving after the activity started finishing is ignored.
        if (isFinishing()) {
            return;
        }
        String subTypeFilter = SettingsPrefs.instance.isDrikSystem(DailyActivity.this) ? "D" : "S";
        int position = 1;
        for (final PageContainerLink link: dates.getLinks()) {
            if ("A".equalsIgnoreCase(link.getPnj()) || subTypeFilter.equalsIgnoreCase(link.getPnj())) {
                DataItem item = new PageLinkItem() {
                    @Override
                    public int getType() {
                        return 9000;
                    }

                    @Override
                    public PageContainerLink getLink() {
                        return link;
                    }
                };
                dailyAdapter.insert(item, position++);
            }
        }
    }

    /**
     * Requests one native ad using the unit id from resources. A loaded ad is wrapped in a Holder
     * that always reports ready and passed to insertAdItem. The listener's onAdLoaded only calls
     * super.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(ResourceIds.nativeAdUnitId));
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(final NativeAd ad) {
                // Show the ad.
                insertAdItem(new Holder() {
                    @Override
                    public Object getValue() {
                        return ad;
                    }

                    @Override
                    public boolean isReady() {
                        return true;
                    }
                });
            }
        });

        // Video ads request custom controls and click-to-expand.
        VideoOptions videoOptions = new VideoOptions.Builder().setCustomControlsRequested(true).setClickToExpandRequested(true).build();

        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the progress overlay, resolves the date from the intent, and then clears the list and
     * rebuilds it through applyDateToViews. Unlike changeDate, this path does not bump
     * loadGeneration.
     */
    private void initDate() {
        showProgress();
        resolveIntentDate(new ResultCallback<Calendar>() {
            @Override
            public void onResult(final Calendar date) {
                selectedDate = date;
                // A late callback after finishing stops here before touching the adapter.
                if (isFinishing()) {
                    return;
                }
                if (!isFinishing() && selectedDate == null) {
                    finish();
                }
                dailyAdapter.clear();
                applyDateToViews();
                hideProgress();
            }
        });
    }

    /**
     * Same flow as initDate, but the date comes from the caller. loadGeneration is bumped only
     * when the new WidgetData has arrived. From then on, every load started for the previous day
     * is ignored when it completes.
     */
    private void changeDate(final Calendar date) {
        showProgress();
        loadDateInfo(date, new ResultCallback<Calendar>() {
            @Override
            public void onResult(final Calendar date) {
                loadGeneration++;
                selectedDate = date;
                if (isFinishing()) {
                    return;
                }
                if (!isFinishing() && selectedDate == null) {
                    finish();
                }
                dailyAdapter.clear();
                applyDateToViews();
                hideProgress();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onHidden() {

    }

    /**
     * Only the CALIND calendar type opens the picker. The range is the base year S, converted to
     * Gregorian, through S plus the page count divided by 12, trimmed by two years at each end.
     * For example, 1200 pages give S+100, so days from 1 January of S+2 through 31 December of
     * S+98 can be picked.
     */
    public void pickDate(View v) {
        if ("CALIND".equalsIgnoreCase(getString(ResourceIds.calendarType))) {
            DateConverter dc = DateConverter.INSTANCE;
            int startYear = dc.toGregorianYear(startPosition, 0);
            int endYear = pageSource.getCount() / 12 + startYear;
            Calendar minCalendar = CalendarClock.now();
            minCalendar.set(startYear + 2, Calendar.JANUARY, 1);
            long minDate = minCalendar.getTimeInMillis();
            Calendar maxCalendar = CalendarClock.now();
            maxCalendar.set(endYear - 2, Calendar.DECEMBER, 31);
            DatePickerFragment dpf = DatePickerFragment.newInstance(maxCalendar.getTimeInMillis(), minDate);
            // This activity receives the picked date through onDateChanged, which forwards it to
            // changeDate.
            dpf.setDateListener(this);
            // The picker opens on the day currently shown.
            dpf.setYear(selectedDate.get(Calendar.YEAR));
            dpf.setMonth(selectedDate.get(Calendar.MONTH));
            dpf.setDay(selectedDate.get(Calendar.DAY_OF_MONTH));
            dpf.show(getSupportFragmentManager(), "datePicker");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * bringToFront is called before hiding the overlay, in the same order showProgress uses.
     */
    protected void hideProgress() {
        View view = findViewById(ViewIds.progressOverlay);
        view.bringToFront();
        view.setVisibility(View.GONE);
    }

    @Override
    protected void onDataRefreshed() {

    }

    @Override
    protected void onStartupComplete() {

    }

    /**
     * super.onBackPressed is never called. After a 200 ms delay, handleBackPress decides how the
     * activity finishes.
     */
    @Override
    public void onBackPressed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleBackPress();
            }
        }, 200);
    }

    /**
     * Any URL reported here opens in a Custom Tab.
     */
    @Override
    public void onSuccess(String url) {
        openCustomTab(url);
    }

    @Override
    public void onThemeSelected(int theme) {

    }

    @Override
    public void showProgress() {
        View view = findViewById(ViewIds.progressOverlay);
        view.bringToFront();
        view.setVisibility(View.VISIBLE);

    }

    /**
     * Each call wraps the given view as a type 2000 item and records it in pendingItems, so
     * loadEventList can remove it. Info starting with "D" takes the current slot and advances it,
     * keeping those views in call order. Other info takes the current slot without advancing, so
     * it lands ahead of earlier items inserted at that slot.
     */
    @Override
    public void onActionClick(View view, String dateInfo) {
        synchronized (this) {
            // A view reported after the activity started finishing is not added.
            if (isFinishing()) {
                return;
            }
            int insertAt;
            if (dateInfo.startsWith("D")) {
                insertAt = nextPosition;
                nextPosition++;
            } else {
                insertAt = nextPosition;
            }
            DataItem item = new ViewDataItem() {
                @Override
                public int getType() {
                    return 2000;
                }

                @Override
                public View getView() {
                    return view;
                }
            };
            dailyAdapter.insert(item, insertAt);
            pendingItems.add(item);
        }
    }

    /**
     * Adds a type 1001 text item just below the date header, with the text formatted once when the
     * item is built.
     */
    private void addHijriItem(HijriDate hd) {
        final String text =  formatHijriDate(hd);
        DataItem item = new TextDataItem() {

            @Override
            public int getType() {
                return 1001;
            }

            @Override
            public String getText() {
                return text;
            }
        };
        dailyAdapter.insert(item, 1);
    }

    /**
     * Fixed card order is tithi, then nakshatra, yoga and karan (skipped for CALBD), then Chandra
     * rashi, the CALIND-only texts, tornevel, sun times, the location button and an optional
     * install card. The field lastItem ends up as the tithi card for CALBD and the karan card
     * otherwise; insertAdItem places the native ad at that card's index.
     */
    private void buildListItems(DayInfo d) {
        // The calendar type decides the card set: CALBD skips nakshatra, yoga, karan and Chandra
        // rashi, and only CALIND adds the hint, tornevel, timeline, almanac, sankranti and eclipse
        // cards.
        boolean isBd = "CALBD".equalsIgnoreCase(getString(ResourceIds.calendarType));
        boolean isInd = "CALIND".equalsIgnoreCase(getString(ResourceIds.calendarType));
        // The local variable shadows the field until it is copied into this.lastItem below.
        DataItem lastItem = buildTithiItem(d);
        dailyAdapter.add(lastItem);
        if (!isBd) {
            dailyAdapter.add(buildNakshatraItem(d));
            dailyAdapter.add(buildYogaItem(d));
            lastItem = buildKaranItem(d);
            dailyAdapter.add(lastItem);
        }
        // The field must be set before loadNativeAd, because the ad callback places the ad at this
        // card.
        this.lastItem = lastItem;
        if (!isPurchased()) {
            loadAds();
            // A native-ad setup error is logged and does not stop the remaining cards from being
            // added.
            try {
                loadNativeAd();
            } catch (Exception ex) {
                FirebaseHelper.INSTANCE.logException(ex);
            }
        }
        if (!isBd) {
            dailyAdapter.add(buildChandraRashiItem(d));
        }
        if (isInd) {
            if (!TextUtils.isEmpty(d.hintText)) {
                dailyAdapter.add(buildInfoItem(getString(ResourceIds.titleHint), d.hintText, true));
            }

            if (!TextUtils.isEmpty(d.tornevelText)) {
                // Starts from the precomputed text for the base city. A place picked from the
                // popup rebuilds the same three parts for that place's coordinates.
                dailyAdapter.add(buildLocationTextItem(getString(ResourceIds.titleTornevel), SettingsPrefs.instance.getBaseCityName(this), d.tornevelText, new LocationTextProvider() {
                    @Override
                    public String getText(float latitude, float longitude) {
                        StringBuffer audaksika = new StringBuffer();
                        audaksika.append(TornevelFormatter.getInstance().formatDirectionalTime(getApplicationContext(),
                                (Calendar) selectedDate.clone(), sTimeZone, latitude, longitude));
                        audaksika.append(" ");
                        audaksika.append(TornevelFormatter.getInstance().formatDayTornevel(getApplicationContext(),
                                (Calendar) selectedDate.clone(), sTimeZone, latitude, longitude));
                        audaksika.append(" ");
                        audaksika.append(TornevelFormatter.getInstance().formatNightTornevel(getApplicationContext(),
                                (Calendar) selectedDate.clone(), sTimeZone, latitude, longitude));
                        return audaksika.toString();

                    }
                }));
            }

            if (!TextUtils.isEmpty(d.timelineText)) {
                // Like the tornevel card, it can be recomputed for a picked place, with the
                // regional month index from dateInfo.
                dailyAdapter.add(buildLocationTextItem(getString(ResourceIds.titleTimeline), SettingsPrefs.instance.getBaseCityName(this), d.timelineText, new LocationTextProvider() {
                    @Override
                    public String getText(float latitude, float longitude) {

                        return TornevelFormatter.getInstance().formatGoodTimes(getApplicationContext(),
                                (Calendar) selectedDate.clone(), sTimeZone, latitude, longitude, dateInfo.getRegionalMonthIndex());

                    }
                }));
            }
            if (!TextUtils.isEmpty(d.almanacText)) {
                dailyAdapter.add(buildLocationTextItem(getString(ResourceIds.titleAlmanac), SettingsPrefs.instance.getBaseCityName(this), d.almanacText, new LocationTextProvider() {
                    @Override
                    public String getText(float latitude, float longitude) {

                        return TornevelFormatter.getInstance().formatBadTimes(getApplicationContext(),
                                (Calendar) selectedDate.clone(), sTimeZone, latitude, longitude, dateInfo.getRegionalMonthIndex());

                    }
                }));
            }
            // These two cards depend on null and not on emptiness, so an empty formatted string
            // still adds a card.
            if (d.sankrantiText != null) {
                dailyAdapter.add(buildInfoItem(getString(ResourceIds.titleSankranti), d.sankrantiText, true));
            }
            if (d.eclipseText != null) {
               dailyAdapter.add(buildInfoItem(getString(ResourceIds.titleEclipse), d.eclipseText, false));
            }
        }
        String cityName = SettingsPrefs.instance.getBaseCityName(this);
        // The tornevel sun-time card is always added. The separate rise and set card below also
        // needs the hasSunTimesItem resource flag and a year within one of the current year.
        dailyAdapter.add(createTornevelItem(cityName));
        if (getResources().getBoolean(BoolRes.hasSunTimesItem)) {
            // only within a year of the current one
            if (isYearInRange(selectedDate.get(Calendar.YEAR))) {
                dailyAdapter.add(createSunTimesItem(SettingsPrefs.instance.getBaseCityName(this)));
            }
        }
        // A type 6001 button whose click asks LocationHelper for the last known location.
        locationItem = new ButtonDataItem() {
            @Override
            public int getType() {
                return 6001;
            }

            @Override
            public View.OnClickListener getClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestLocation(v);
                    }
                };
            }
        };
        dailyAdapter.add(locationItem);
        if (!isPurchased()) {
            // Shown only to users who have not purchased and only with the remote-config flag on.
            // The first promoted package gets a card when it is missing. If it is installed, the
            // second package gets a card when that one is missing, and with both installed no card
            // appears.
            if (FirebaseHelper.INSTANCE.getBoolean(getString(ResourceIds.featureFlagCrossword))) {
                if (!DensityUtils.getInstance().isPackageInstalled("com.talmelio.mini_crossword", getPackageManager())) {
                    // install app
                    final View view = LayoutInflater.from(this).inflate(LayoutIds.layoutCrosswordAd, null);
                    view.setVisibility(View.VISIBLE);
                    view.findViewById(ViewIds.installButton).setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            DensityUtils.getInstance().openStorePage(DailyActivity.this, "com.talmelio.mini_crossword");
                            FirebaseHelper.INSTANCE.logEvent(DailyActivity.this, "CROSS_M_AD_CLICK", null);
                            DailyActivity.this.finish();
                        }
                    });
                    // Type 2000 is shared with the event views from onActionClick. Tapping install
                    // opens the store page, logs the click and finishes this screen.
                    dailyAdapter.add(new ViewDataItem() {
                        @Override
                        public int getType() {
                            return 2000;
                        }

                        @Override
                        public View getView() {
                            return view;
                        }
                    });
                } else if (!DensityUtils.getInstance().isPackageInstalled("com.talmelio.bongcrossword", getPackageManager())) {
                    // install app
                    final View view = LayoutInflater.from(this).inflate(LayoutIds.layoutBongCrosswordAd, null);
                    view.setVisibility(View.VISIBLE);
                    view.findViewById(ViewIds.installButton).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DensityUtils.getInstance().openStorePage(DailyActivity.this, "com.talmelio.bongcrossword");
                            FirebaseHelper.INSTANCE.logEvent(DailyActivity.this, "CROSS_AD_CLICK", null);
                            DailyActivity.this.finish();
                        }
                    });
                    dailyAdapter.add(new ViewDataItem() {
                        @Override
                        public int getType() {
                            return 2000;
                        }

                        @Override
                        public View getView() {
                            return view;
                        }
                    });

                }
            }
        }
        // If either stored coordinate equals 500, this asks LocationHelper for the last location.
        // Otherwise it reuses the stored pair at once, and onLocationReceived then removes the
        // button added just above.
        if (cellHeight == 500d || cellWidth == 500d) {
            LocationHelper.INSTANCE.requestLastLocation(this, DailyActivity.this);
        } else {
            onLocationReceived(cellHeight, cellWidth);
        }
    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onLocationUnavailable() {
        if ("CALIND".equalsIgnoreCase(getString(ResourceIds.calendarType))) {
            if (isPurchased()) {
                CalendarUtils.isSameDay((Calendar)selectedDate.clone());
            }
        }
    }

    /**
     * Stores the coordinates in cellHeight and cellWidth, which buildListItems checks on the next
     * day. The method then removes the location button and sets a type 6003 picker item with
     * PANJIKA sunrise and sunset for this place.
     */
    @Override
    public void onLocationReceived(double latitude, double longitude) {
        cellHeight = latitude;
        cellWidth = longitude;
        if (locationItem != null) {
            dailyAdapter.remove(locationItem);
        }

        final Calendar[] times = SunTimesCalculator.calculate(
                CalculationMethod.PANJIKA, TimeZone.getTimeZone(getString(ResourceIds.panjikaTimeZone)),
                (Calendar)selectedDate.clone(), latitude, longitude);
        Calendar sunrise = (Calendar) times[0].clone();

        String sunriseText = getString(ResourceIds.labelSunriseTime) + " " + formatTimeOfDay(sunrise);
        Calendar sunset = (Calendar)times[1].clone();
        String sunsetStr = getString(ResourceIds.labelSunsetTime) + " " + formatTimeOfDay(sunset);

        PickerLabelPair pair = new PickerLabelPair(sunriseText, sunsetStr);
        PickerTwoLabelItem pickerItem = new PickerTwoLabelItem() {
            @Override
            public String getCaption() {
                return "";
            }

            @Override
            public int getType() {
                return 6003;
            }

            @Override
            public PickerLabelPair getLabels() {
                return pair;
            }

            @Override
            public void onClick(View view, DataItem dataItem) {
            }
        };
        // The item goes to setPickerItem and not to add, so the adapter decides where it appears.
        dailyAdapter.setPickerItem(pickerItem);
    }

    /**
     * Swaps the location button for a type 6004 card whose click requests the permission, and
     * keeps the old card's position when the old card was in the list. Otherwise the new card is
     * appended.
     */
    @Override
    public void onPermissionDenied() {
        int oldIndex = -1;
        if (locationItem != null) {
            oldIndex = dailyAdapter.indexOf(locationItem);
            dailyAdapter.remove(locationItem);
        }
        locationItem = new ButtonDataItem() {
            @Override
            public int getType() {
                return 6004;
            }

            @Override
            public View.OnClickListener getClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestLocationPermission(v);
                    }
                };
            }
        };
        if (oldIndex != -1) {
            dailyAdapter.insert(locationItem, oldIndex);
        } else {
            dailyAdapter.add(locationItem);
        }
    }

    /**
     * Request code 3663 is the one onRequestPermissionsResult checks.
     */
    public void requestLocationPermission(View v) {
        String[] permissions = new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
        ActivityCompat.requestPermissions(this, permissions, 3663);
    }

    /**
     * The content view is set before the toolbar lookup. The adapter and eventRepository must
     * exist before initDate, because the background loads use both. For CALBD the start position
     * is today's regional year minus 50.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom transition is applied when the activity opens, and finishWithTransition
        // applies the same one on close.
        overridePendingTransition(AttrIds.enter_anim, AttrIds.exit_anim);
        // The theme must be set before setContentView so the inflated views pick it up.
        setTheme(getThemeColor());
        setContentView(LayoutIds.layoutDaily);
        toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        eventTitles = getResources().getStringArray(ArrayRes.eventTypeNames);
        RecyclerView listView = findViewById(ViewIds.recyclerView);
        listView.setHasFixedSize(false);
        // The span count comes from the screen size category, so larger screens show several card
        // columns.
        int spanCount = ScreenUtils.INSTANCE.getScreenSizeCategory(this);
        listView.setLayoutManager(new StaggeredGridLayoutManager(spanCount,
                StaggeredGridLayoutManager.VERTICAL));
        dailyAdapter = new DailyAdapter();
        listView.setAdapter(dailyAdapter);
        eventRepository = ((Application) getApplication()).getDatabase();
        pageSource = loadCalMeta(eventRepository);
        pageSource.getCount();
        // CALBD starts fifty regional years before today. Other types derive the base year from
        // the first key of the calendar metadata, in regional or Gregorian terms depending on the
        // feature flag.
        if ("CALBD".equalsIgnoreCase(getString(ResourceIds.calendarType))) {
            int regionalYear = CalendarConverter.getInstance().getRegionalYear(CalendarClock.getCalendar(getString(ResourceIds.calendarKey)));
            startPosition = regionalYear - 50;
        } else{
            if (isFeatureEnabled()) {
                startPosition = appConfig.regionalBaseYear(pageSource.getFirstKey());
            } else {
                startPosition = appConfig.gregorianBaseYear(pageSource.getFirstKey());
            }
        }
        // The dark theme also gets a fixed dark grey root background and the dark action bar
        // colour on the toolbar, and bindEvents picks the dark event layout.
        if (darkTheme) {
            final View auxLayout = findViewById(ViewIds.rootLayout);
            auxLayout.setBackgroundColor(0xff212121);
            toolbar.setBackgroundColor(ThemeColors.getStyleColor(ThemeColors.ColorStyle.DARK_ACTION_BAR));
        }
        initDate();
    }

    /**
     * The pick-date and today items are shown only for CALIND, the only type pickDate acts on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(AppMenus.dailyMenu, menu);
        optionsMenu = menu;
        optionsMenu.findItem(ViewIds.menuPickDate).setVisible(
                "CALIND".equalsIgnoreCase(getString(ResourceIds.calendarType)));
        optionsMenu.findItem(ViewIds.menuToday).setVisible(
                "CALIND".equalsIgnoreCase(getString(ResourceIds.calendarType)));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button goes through the same 200 ms delay and handleBackPress as the
        // system back button.
        if (item.getItemId() == android.R.id.home) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleBackPress();
                }
            }, 200);
            return true;
        }

        if (item.getItemId() == ViewIds.menuToday) {
            // Today is taken from CalendarClock with the configured calendar key and goes through
            // changeDate, so earlier loads are ignored.
            changeDate(CalendarClock.getCalendar(getString(ResourceIds.calendarKey)));
            return true;
        }

        if (item.getItemId() == ViewIds.menuPickDate) {
            pickDate(null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Position 0 gives a date label, lunar for CALODI and Gregorian otherwise. Every other
     * position gives the overview label.
     */
    @Override
    public String getAdString(int position) {
        return getString(position == 0 ? "CALODI".equalsIgnoreCase(getString(ResourceIds.calendarType)) ?
                ResourceIds.labelLunarDate : ResourceIds.labelGregorianDate
                : ResourceIds.labelOverview);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which belongs to the fine-location entry requested
        // first. A grant leads straight to a location request.
        if (requestCode == 3663 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocation(null);
        }
    }

    @Override
    public void onDateChanged(Calendar calendar) {
        changeDate(calendar);
    }

    private void requestLocation(View v) {
        LocationHelper.INSTANCE.requestLastLocation(this, this);
    }

    /**
     * Each entry of popupItemArrays names a string array laid out as label, latitude, longitude,
     * and only the label is shown in the menu. A click finds the entry by label, so duplicate
     * labels resolve to the first one. It then parses both coordinates as floats, and a value that
     * does not parse throws NumberFormatException.
     */
    private void showPopupMenu(View anchor, final PickerValueCallback callback) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        TypedArray ar = getResources().obtainTypedArray(ArrayRes.popupItemArrays);
        final ArrayList<String> labels = new ArrayList<String>();
        for (int i = 0; i < ar.length(); i++) {
            int arrayRes = ar.getResourceId(i, -1);
            String[] values = getResources().getStringArray(arrayRes);
            if (values != null) {
                popupMenu.getMenu().add(values[0]);
                labels.add(values[0]);
            }
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The label list is built in the same order as the typed array, so its index
                // matches the resource index read again below.
                int index = labels.indexOf(item.getTitle().toString());
                if (index != -1) {
                    TypedArray ar1 = getResources().obtainTypedArray(ArrayRes.popupItemArrays);
                    int arrayRes = ar1.getResourceId(index, 0);
                    String[] values = getResources().getStringArray(arrayRes);
                    if (values != null) {
                        callback.onPicked(Float.parseFloat(values[1]),
                                Float.parseFloat(values[2]), values[0]);
                    }
                    ar1.recycle();
                }
                // Returning false leaves the click unconsumed as far as the PopupMenu is
                // concerned.
                return false;
            }
        });
        popupMenu.show();
        // The first typed array is recycled only after the menu is built. The click handler
        // obtains and recycles its own copy.
        ar.recycle();
    }

    /**
     * The same transition as in onCreate is applied before finishing, and every finish path after
     * the ad logic goes through here.
     */
    private void finishWithTransition() {
        overridePendingTransition(AttrIds.enter_anim, AttrIds.exit_anim);
        finish();
    }
}
