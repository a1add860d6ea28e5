/*
 * Lets the user choose a base date, today by default, then pick years, months, weeks and days on
 * four seek bars with plus and minus buttons, and shows the base date moved forward or back by
 * that amount. Every seek bar change relabels its count and calls updateResult, which recomputes
 * from baseDate, the four progress values and the direction radio buttons. setBaseDate, reached
 * from the Today menu item or the date picker, replaces baseDate and returns all bars to zero. Row
 * sizing waits for a delayed post from onCreate so the content view has a height, and leaving
 * through back or up goes through showAdThenFinish.
 */
package com.talmelio.v2.basecal.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;

import com.talmelio.v2.basecal.ads.AdInterstitial;
import com.talmelio.v2.basecal.ads.AdInterstitialListener;
import com.talmelio.v2.basecal.ads.AdLoader;
import com.talmelio.v2.basecal.ads.AdStringProvider;
import com.talmelio.v2.basecal.widget.picker.DatePicker;
import com.talmelio.v2.basecal.widget.picker.DatePickerBuilder;
import com.talmelio.v2.basecal.widget.picker.PickerListeners;

import app.core.FirebaseHelper;
import app.hijri2.LanvomexFormatter;
import res.AnimIds;
import app.resources.AppMenus;
import app.resources.ArrayRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.settings.SettingsPrefs;
import app.ui.NumberLocalizer;
import app.ui.ThemeColors;

import ads.BannerAdLoader;

import java.util.Calendar;

public class DateFromTodayActivity extends BaseCalActivity implements AdStringProvider {

    private Toolbar toolbar;
    /**
     * Created along with the activity, so its delayed posts run on the UI thread; it times the
     * back and up delays and the interstitial steps.
     */
    private Handler handler = new Handler();

    private AppCompatSeekBar yearSeekBar;
    private AppCompatSeekBar monthSeekBar;
    private AppCompatSeekBar weekSeekBar;
    private AppCompatSeekBar daySeekBar;

    private TextView yearLabel;
    private TextView monthLabel;
    private TextView weekLabel;
    private TextView dayLabel;

    private AppCompatImageView yearPlusButton, yearMinusButton;
    private AppCompatImageView monthPlusButton, monthMinusButton;
    private AppCompatImageView weekPlusButton, weekMinusButton;
    private AppCompatImageView dayPlusButton, dayMinusButton;

    private TextView fromDateText;
    private TextView targetDateText;
    private TextView resultText;

    private RadioGroup directionGroup;
    private RadioButton subtractRadioButton, addRadioButton;

    /**
     * The date all offsets are applied to; updateResult only reads it through a clone, so it
     * changes only through setBaseDate or onCreate.
     */
    private Calendar baseDate;
    private Menu menu;
    /**
     * Its measured height is the basis for every row height and text size set in layoutViews.
     */
    private View savedContentView;

    /**
     * Steps the bar only when the new value stays within 0 to max, so a click at either end is
     * ignored rather than clamped; with max 10 and progress 10, a plus click gives 11 and nothing
     * changes. setProgress fires the bar's listener, which relabels it and recomputes the result.
     */
    private void adjustProgress(AppCompatSeekBar seekBar, int delta) {
        int max = seekBar.getMax();
        int newProgress = seekBar.getProgress() + delta;
        if (newProgress <= max && newProgress >= 0) {
            seekBar.setProgress(newProgress);
        }
    }

    private AdInterstitial adLoader;

    @Override
    public void onBackPressed() {
        // The default back handling is not called; the screen closes only through showAdThenFinish
        // after a 200 ms delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAdThenFinish();
            }
        }, 200);
    }

    private void showAdThenFinish() {
        // Time in milliseconds of the last recorded interstitial show, compared against the
        // current clock below.
        long lastAdTime = SettingsPrefs.instance.getLongPref(this, getString(ResourceIds.lastInterstitialTimeKey));
        // No interstitial if one was shown within the last three minutes.
        if (System.currentTimeMillis() - lastAdTime < 180000L) {
            closeActivity();
            return;
        }
        // Interstitial display is currently switched off.
        boolean shouldShowAd = false;
        if (!shouldShowAd || adLoader == null) {
            closeActivity();
            return;
        }
        // A dismissal closes the screen after 300 ms; a failure only logs an event whose name
        // carries the code, so error code 3 becomes FB_AD_ERR_3.
        adLoader.setListener(new AdInterstitialListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdDismissed() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeActivity();
                    }
                }, 300);
            }

            @Override
            public void onAdFailed(int errorCode) {
                FirebaseHelper.INSTANCE.logEvent(getApplicationContext(), "FB_AD_ERR_" + errorCode, null);
            }
        });

        // The overlay is raised above all siblings and shown so it covers the screen during the
        // 400 ms wait before the ad.
        View adOverlay = findViewById(ViewIds.adOverlay);
        if (adOverlay != null) {
            adOverlay.bringToFront();
            adOverlay.setVisibility(View.VISIBLE);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The time is saved before show is called, so the three-minute gap counts from
                // this attempt.
                SettingsPrefs.instance.saveLong(DateFromTodayActivity.this, getString(ResourceIds.lastInterstitialTimeKey),
                        System.currentTimeMillis());
                adLoader.show(DateFromTodayActivity.this);
            }
        }, 400);
    }

    /**
     * The container is made visible before the premium check, so premium or trial users keep an
     * empty container and no ad is requested. Any app code other than CALIND, compared ignoring
     * case, uses BannerAdLoader, and that code uses AdLoader; both get the remote interval
     * narrowed from long to int.
     */
    private void loadBannerAd() {
        View bannerContainer = findViewById(darkTheme ? ViewIds.bannerContainerDark : ViewIds.bannerContainer);
        bannerContainer.setVisibility(View.VISIBLE);
        if (isPremiumOrTrial()) {
            return;
        }
        if (!"CALIND".equalsIgnoreCase(getString(ResourceIds.appCode))) {
            BannerAdLoader loader = BannerAdLoader.Companion.getInstance();
            long interval = FirebaseHelper.INSTANCE.getLong(getString(ResourceIds.bannerIntervalKey));
            loader.showBanner(this, findViewById(ViewIds.adView), bannerContainer, (int) interval);
            return;
        }
        AdLoader loader = AdLoader.getInstance();
        long interval = FirebaseHelper.INSTANCE.getLong(getString(ResourceIds.bannerIntervalKey));
        loader.showBanner(this, findViewById(ViewIds.adView), bannerContainer, (int) interval);
    }

    /**
     * Opens a picker that starts on today and spans from today minus 100 years to today plus 100
     * years, handing the chosen date to onDatePicked.
     */
    private void showDatePicker() {
        Calendar today = Calendar.getInstance();
        // minDate first holds today plus 100 years so maxYear can copy it, then is reset to today
        // and moved back 100 years; for a current year Y the range runs from Y-100 to Y+100 on
        // today's month and day.
        Calendar minDate = (Calendar) today.clone();
        minDate.add(Calendar.YEAR, 100);
        Calendar maxYear = (Calendar) minDate.clone();
        minDate.setTime(today.getTime());
        minDate.add(Calendar.YEAR, -100);
        Calendar min = (Calendar) minDate.clone();

        new DatePickerBuilder()
                .setContext(this)
                .setOnDatePickedListener(new PickerListeners.OnDatePickedListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int day) {
                        onDatePicked(year, month, day);
                    }
                })
                .setDateFormatter(new PickerListeners.DateLabelFormatter() {
                    @Override
                    public String format(Calendar calendar) {
                        return LanvomexFormatter.getInstance().formatDate(DateFromTodayActivity.this, calendar);
                    }
                })
                .setShowDateLabel(true)
                .setLabels(getResources().getStringArray(ArrayRes.datePickerLabels))
                .setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
                .setMaxDate(maxYear.get(Calendar.YEAR), maxYear.get(Calendar.MONTH), maxYear.get(Calendar.DAY_OF_MONTH))
                .setMinDate(min.get(Calendar.YEAR), min.get(Calendar.MONTH), min.get(Calendar.DAY_OF_MONTH))
                .build()
                .show();
    }

    /**
     * Uses the current moment, time of day included, while onDatePicked sets the time to midnight.
     */
    private void resetToToday() {
        Calendar today = Calendar.getInstance();
        setBaseDate(today);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(AnimIds.enter, AnimIds.exit);
        // The theme is applied before setContentView so the inflated layout uses it; darkTheme
        // also selects between the two layouts.
        setTheme(getThemeColor());
        setContentView(darkTheme ? LayoutIds.activityDateFromTodayDark : LayoutIds.activityDateFromToday);

        toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        setTitle("");

        // baseDate must exist before the delayed layoutViews call, which formats it into the date
        // texts.
        baseDate = Calendar.getInstance();
        toolbar.setTitle(ResourceIds.dateFromTodayTitle);

        yearSeekBar = findViewById(ViewIds.yearSeekBar);
        monthSeekBar = findViewById(ViewIds.monthSeekBar);
        weekSeekBar = findViewById(ViewIds.weekSeekBar);
        daySeekBar = findViewById(ViewIds.daySeekBar);

        yearLabel = findViewById(ViewIds.yearLabel);
        monthLabel = findViewById(ViewIds.monthLabel);
        weekLabel = findViewById(ViewIds.weekLabel);
        dayLabel = findViewById(ViewIds.dayLabel);

        yearPlusButton = findViewById(ViewIds.yearPlus);
        monthPlusButton = findViewById(ViewIds.monthPlus);
        weekPlusButton = findViewById(ViewIds.weekPlus);
        dayPlusButton = findViewById(ViewIds.dayPlus);

        yearMinusButton = findViewById(ViewIds.yearMinus);
        monthMinusButton = findViewById(ViewIds.monthMinus);
        weekMinusButton = findViewById(ViewIds.weekMinus);
        dayMinusButton = findViewById(ViewIds.dayMinus);

        fromDateText = findViewById(ViewIds.fromDate);
        targetDateText = findViewById(ViewIds.targetDate);
        resultText = findViewById(ViewIds.resultDate);

        directionGroup = findViewById(ViewIds.directionGroup);
        subtractRadioButton = findViewById(ViewIds.subtractRadio);
        addRadioButton = findViewById(ViewIds.addRadio);
        // Add is checked from the start, so updateResult uses a sign of +1 until subtract is
        // chosen.
        addRadioButton.setChecked(true);

        savedContentView = findViewById(ViewIds.content);
        // Run 100 ms later so the content view has been laid out; before layout its height can be
        // 0, which would make every row height and text size 0.
        savedContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutViews();
                loadBannerAd();
            }
        }, 100);

        yearSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress is shown in localized digits followed by the unit word, and the
                // result is recomputed on every change, whether from a drag, a button or
                // setProgress.
                yearLabel.setText(NumberLocalizer.toLocalizedDigits(progress, DateFromTodayActivity.this) + " " + getString(ResourceIds.years));
                updateResult();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        monthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                monthLabel.setText(NumberLocalizer.toLocalizedDigits(progress, DateFromTodayActivity.this) + " " + getString(ResourceIds.months));
                updateResult();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        weekSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                weekLabel.setText(NumberLocalizer.toLocalizedDigits(progress, DateFromTodayActivity.this) + " " + getString(ResourceIds.weeks));
                updateResult();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        daySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                dayLabel.setText(NumberLocalizer.toLocalizedDigits(progress, DateFromTodayActivity.this) + " " + getString(ResourceIds.days));
                updateResult();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        yearPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustProgress(yearSeekBar, 1);
            }
        });

        monthPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustProgress(monthSeekBar, 1);
            }
        });

        weekPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustProgress(weekSeekBar, 1);
            }
        });

        dayPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustProgress(daySeekBar, 1);
            }
        });

        yearMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustProgress(yearSeekBar, -1);
            }
        });

        monthMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustProgress(monthSeekBar, -1);
            }
        });

        weekMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustProgress(weekSeekBar, -1);
            }
        });

        dayMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustProgress(daySeekBar, -1);
            }
        });

        // Clicking a radio button leaves the seek bars unchanged, so the result has to be
        // recomputed here for the new sign to show.
        View.OnClickListener directionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateResult();
            }
        };

        subtractRadioButton.setOnClickListener(directionListener);
        addRadioButton.setOnClickListener(directionListener);

        if (darkTheme) {
            toolbar.setBackgroundColor(ThemeColors.getStyleColor(ThemeColors.ColorStyle.DARK_ACTION_BAR));
        }

        // Logs one analytics event each time the screen is created.
        FirebaseHelper.INSTANCE.logEvent(this, "DATE_UTIL_DATE_ADD_SUB", null);
    }

    private void closeActivity() {
        // The transition override comes after finish so the closing animation uses these
        // resources.
        finish();
        overridePendingTransition(AnimIds.enter, AnimIds.exit);
    }

    /**
     * Calendar.set with month as given; hour, minute and second are set to 0, while milliseconds
     * keep the value from getInstance.
     */
    private void onDatePicked(int year, int month, int day) {
        Calendar picked = Calendar.getInstance();
        picked.set(year, month, day, 0, 0, 0);
        setBaseDate(picked);
    }

    /**
     * The four labels are reset to a localized zero, and setProgress(0) fires a bar's listener
     * only when its progress was not already 0. The result text is set last to the base date
     * itself, which equals the base plus four zero offsets and replaces whatever those listener
     * calls wrote.
     */
    private void setBaseDate(Calendar date) {
        baseDate = date;
        String zero = NumberLocalizer.toLocalizedDigits(0, this);
        yearLabel.setText(zero + " " + getString(ResourceIds.years));
        monthLabel.setText(zero + " " + getString(ResourceIds.months));
        weekLabel.setText(zero + " " + getString(ResourceIds.weeks));
        dayLabel.setText(zero + " " + getString(ResourceIds.days));
        yearSeekBar.setProgress(0);
        monthSeekBar.setProgress(0);
        weekSeekBar.setProgress(0);
        daySeekBar.setProgress(0);
        fromDateText.setText(LanvomexFormatter.getInstance().formatDate(this, baseDate));
        resultText.setText(LanvomexFormatter.getInstance().formatDate(this, baseDate));
    }

    /**
     * Divides the content height into 15 rows, gives each row view one row of height and sizes
     * text to fit, then fills the initial texts and makes the views visible after sizing. A 1500
     * px content view gives rows of 100 px, labelSize 75 and text of 56.25 px.
     */
    private void layoutViews() {
        String zero = NumberLocalizer.toLocalizedDigits(0, this);
        // Truncated to int, so 1490 px gives rows of 99 px.
        int cellHeight = (int) ((float) savedContentView.getHeight() / 15f);
        // labelSize is further scaled by 0.75 when applied, so text ends at 0.5625 of a row
        // height.
        float labelSize = (float) savedContentView.getHeight() / 15f * 0.75f;

        yearSeekBar.getLayoutParams().height = cellHeight;
        monthSeekBar.getLayoutParams().height = cellHeight;
        weekSeekBar.getLayoutParams().height = cellHeight;
        daySeekBar.getLayoutParams().height = cellHeight;

        yearLabel.getLayoutParams().height = cellHeight;
        monthLabel.getLayoutParams().height = cellHeight;
        weekLabel.getLayoutParams().height = cellHeight;
        dayLabel.getLayoutParams().height = cellHeight;

        fromDateText.getLayoutParams().height = cellHeight;
        targetDateText.getLayoutParams().height = cellHeight;
        resultText.getLayoutParams().height = cellHeight;
        directionGroup.getLayoutParams().height = cellHeight;

        yearPlusButton.getLayoutParams().height = cellHeight;
        monthPlusButton.getLayoutParams().height = cellHeight;
        weekPlusButton.getLayoutParams().height = cellHeight;
        dayPlusButton.getLayoutParams().height = cellHeight;

        yearMinusButton.getLayoutParams().height = cellHeight;
        monthMinusButton.getLayoutParams().height = cellHeight;
        weekMinusButton.getLayoutParams().height = cellHeight;
        dayMinusButton.getLayoutParams().height = cellHeight;

        yearLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize * 0.75f);
        monthLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize * 0.75f);
        weekLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize * 0.75f);
        dayLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize * 0.75f);

        fromDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize * 0.75f);
        targetDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize * 0.75f);
        resultText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize * 0.75f);
        subtractRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize * 0.75f);
        addRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize * 0.75f);

        // Labels read zero, but the seek bars are not reset here, so this matches the display only
        // while the bars are still at 0.
        yearLabel.setText(zero + " " + getString(ResourceIds.years));
        monthLabel.setText(zero + " " + getString(ResourceIds.months));
        weekLabel.setText(zero + " " + getString(ResourceIds.weeks));
        dayLabel.setText(zero + " " + getString(ResourceIds.days));

        fromDateText.setText(LanvomexFormatter.getInstance().formatDate(this, baseDate));
        resultText.setText(LanvomexFormatter.getInstance().formatDate(this, baseDate));

        yearSeekBar.setVisibility(View.VISIBLE);
        monthSeekBar.setVisibility(View.VISIBLE);
        weekSeekBar.setVisibility(View.VISIBLE);
        daySeekBar.setVisibility(View.VISIBLE);

        yearLabel.setVisibility(View.VISIBLE);
        monthLabel.setVisibility(View.VISIBLE);
        weekLabel.setVisibility(View.VISIBLE);
        dayLabel.setVisibility(View.VISIBLE);

        fromDateText.setVisibility(View.VISIBLE);
        targetDateText.setVisibility(View.VISIBLE);
        resultText.setVisibility(View.VISIBLE);

        directionGroup.setVisibility(View.VISIBLE);

        yearPlusButton.setVisibility(View.VISIBLE);
        monthPlusButton.setVisibility(View.VISIBLE);
        weekPlusButton.setVisibility(View.VISIBLE);
        dayPlusButton.setVisibility(View.VISIBLE);

        yearMinusButton.setVisibility(View.VISIBLE);
        monthMinusButton.setVisibility(View.VISIBLE);
        weekMinusButton.setVisibility(View.VISIBLE);
        dayMinusButton.setVisibility(View.VISIBLE);
    }

    /**
     * Works on a clone so baseDate stays fixed, applying years, then months, then weeks, then
     * days, each multiplied by the sign. Order matters because month lengths differ: adding one
     * month to January 31 gives February 28 in a non-leap year, and one more day then gives March
     * 1. Week steps move seven days each; subtraction applies the same order with negated values.
     */
    private void updateResult() {
        int sign = subtractRadioButton.isChecked() ? -1 : 1;
        Calendar result = (Calendar) baseDate.clone();
        result.add(Calendar.YEAR, yearSeekBar.getProgress() * sign);
        result.add(Calendar.MONTH, monthSeekBar.getProgress() * sign);
        result.add(Calendar.WEEK_OF_YEAR, weekSeekBar.getProgress() * sign);
        result.add(Calendar.DAY_OF_MONTH, daySeekBar.getProgress() * sign);
        resultText.setText(LanvomexFormatter.getInstance().formatDate(this, result));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The pick-date item is forced visible whatever the inflated menu declares.
        getMenuInflater().inflate(AppMenus.dateFromToday, menu);
        this.menu = menu;
        MenuItem pickDateMenuItem = menu.findItem(ViewIds.pickDate);
        pickDateMenuItem.setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the toolbar acts like back: a 200 ms delay and then showAdThenFinish.
        if (item.getItemId() == android.R.id.home) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAdThenFinish();
                }
            }, 200);
            return true;
        } else if (item.getItemId() == ViewIds.today) {
            resetToToday();
            return true;
        } else if (item.getItemId() == ViewIds.pickDate) {
            showDatePicker();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Index 0 gives the main unit, chosen by app code, with CALODI compared ignoring case. Index 1
     * and every other index resolve the same way: the fixed literal when useFixedAdUnit is set,
     * otherwise the default resource.
     */
    @Override
    public String getAdString(int index) {
        int resId;
        if (index == 0) {
            if ("CALODI".equalsIgnoreCase(getString(ResourceIds.appCode))) {
                resId = ResourceIds.adUnitIdCalOdi;
            } else {
                resId = ResourceIds.adUnitIdMain;
            }
        } else if (index == 1) {
            if (useFixedAdUnit) {
                return "ca-app-pub-0000000000000000/0000000000";
            }
            resId = ResourceIds.adUnitIdDefault;
        } else if (useFixedAdUnit) {
            return "ca-app-pub-0000000000000000/0000000000";
        } else {
            resId = ResourceIds.adUnitIdDefault;
        }
        return getString(resId);
    }

    /**
     * Base-class and listener hooks this screen takes no action for; the remaining overrides below
     * are likewise empty.
     */
    @Override
    public void onThemeSelected(int themeIndex) {}

    @Override
    protected void onStartupComplete() {}

    @Override
    protected void onDataRefreshed() {}

    @Override
    public void onThemeApplied() {}
}
