/*
 * Draws one cell of a seven-column month grid: the day number, a subtitle from a second calendar,
 * an optional Hijri day, a badge for some Saturdays, and rotating event icons and labels.
 * setupTheme runs from the constructor and works out the day numbers from gridIndex and the
 * DisplayStyle values. It also sets up the paints and three animators. setEvents fills the event
 * array once and starts a fade-in, after which eventAnimator cycles the shown event. onDraw reads
 * this state on every frame, along with the base class's tap overlay.
 */
package calendar.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.View;

import com.talmelio.v2.help.database.model.CellData;

import app.font.FontProvider;
import app.hijri2.DateConverter;
import app.hijri2.ThumbnailCache;
import app.resources.ResourceIds;
import app.style.DisplayStyle;
import app.ui.NumberLocalizer;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DayCell extends ThemedCalendarView implements View.OnClickListener {
    public interface OnCellClickListener {
    }

    public void setCellClickListenr(OnCellClickListener listener) {
        this.cellClickListener = listener;
    }

    private boolean showFirstHoliday;
    private boolean showSecondHoliday;
    private ThemeConfig theme;
    /**
     * Stays null until setEvents gets a non-empty list; setEvents only fills it while null, so the
     * first such list is kept.
     */
    private EventItem[] events = null;
    /**
     * Index into events of the item being drawn; eventAnimator's update listener advances it and
     * wraps it to 0.
     */
    private int eventIndex = 0;
    /**
     * Holds the previous animated value; eventPeakPassed records that this cycle's downturn
     * already advanced the event, so each 0→100→0 cycle advances once.
     */
    private int lastActiveIndex = 0;
    private boolean eventPeakPassed = false;
    /**
     * Set by setEvents when this day's bit is set in the mask; like the first column, it turns the
     * day number and the event-label gradient red.
     */
    private boolean hasEvent = false;
    private ValueAnimator eventAnimator = new ValueAnimator();
    private ValueAnimator fadeInAnimator = new ValueAnimator();
    private ValueAnimator todayAnimator = new ValueAnimator();
    private int fadeInAlpha = 0;
    private int todayAlpha = 0;
    private final int[] lightColors = {0xff, 241, 118};
    private final int[] darkColors = {66, 66, 66};

    private String hijriLabel, dayLabel, secondaryLabel, secondaryMonth, secondaryYear,
            fourthSaturdayLabel, secondSaturdayLabel;

    private byte dayOfMonth, secondaryDay;
    private int hijriDay;
    private DisplayStyle monthData;
    /**
     * gridIndex % 7 gives the column; column 0 is drawn red and column 6 can show the Saturday
     * badge.
     */
    private int gridIndex;
    private OnCellClickListener cellClickListener;
    private Paint eventPaint = new Paint(Paint.ANTI_ALIAS_FLAG), borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG), bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            eventTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG), labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            hijriPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean today, nextMonth;
    private Rect textBounds = new Rect();
    private RectF cellRect = new RectF();
    private int disabledColor = 0x64F5F5F5, selectedColor = 0xffe3f2fd;

    private static class EventItem {
        String label;
        int iconRes;
    }

    public DayCell(Context context, DisplayStyle month, int cellIndex, boolean enabled, String subtitle) {
        super(context);
        gridIndex = cellIndex;
        monthData = month;
        this.setEnabled(enabled);
        // setupTheme reads gridIndex, monthData and isEnabled(), so it must run after they are set
        // above.
        setupTheme(context);

    }

    /**
     * A seventh of the display width, used instead of the view's own width for the border, text
     * fitting, icon size and gradient.
     */
    private float cellWidth;
    private float textOffset;

    @Override
    void setupTheme(Context context) {
        super.setupTheme(context);
        // build() returns the one shared ThemeConfig, so these flags are whatever builder setters
        // last wrote.
        theme = new ThemeConfig.ThemeConfigBuilder().build();

        borderPaint.setColor(theme.isShowHijri() ? 0xFF6D6D6D : 0xCFCFCFCF);
        if (darkTheme) borderPaint.setColor(0x75616161);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(FontProvider.getInstance().getTypeface(getContext(), theme.getPrimaryFontName()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(darkTheme ? 0xFFBDBDBD : this.textColor);
        textPaint.setFakeBoldText(true);
        labelPaint.setTypeface(FontProvider.getInstance().getTypeface(getContext(), theme.getSecondaryFontName()));
        labelPaint.setFakeBoldText(true);
        labelPaint.setColor(isEnabled() ? 0xff9e9e9e : 0xffe0e0e0);
        labelPaint.setTextAlign(Paint.Align.LEFT);

        labelPaint.setAntiAlias(true);

        eventTextPaint.setAntiAlias(true);
        eventTextPaint.setTypeface(FontProvider.getInstance().getTypeface(getContext(), "DEFAULT"));

        cellWidth = getContext().getResources().getDisplayMetrics().widthPixels / 7f;
        float height = getHeight();
        textOffset = 0.65f * (height - (height / 2.618f));
        // hasEvent is still false here, so only column 0 gets the red endpoint; setEvents rebuilds
        // the gradient once events arrive.
        updateGradient();

        // Example: gridIndex 5 with getKind() 3 gives 3. Results outside 1..getLevel() become 0,
        // and initDateAndLabels then fills those cells.
        dayOfMonth = (byte) (gridIndex - monthData.getKind() + 1);
        boolean valueWithinMonth = dayOfMonth > 0 && dayOfMonth <= monthData.getLevel();
        dayOfMonth = valueWithinMonth ? dayOfMonth : 0;

        initDateAndLabels();

        // The other calendar's day is gridIndex plus getPhase(), wrapped once by getMode().
        // Example: phase 10, mode 30 and gridIndex 25 give 35, so secondaryDay becomes 5 and
        // nextMonth is true.
        if ((secondaryDay = (byte) (gridIndex + monthData.getPhase())) > monthData.getMode()) {
            secondaryDay -= monthData.getMode();
            nextMonth = true;
        } else {
            nextMonth = false;
        }

        dayLabel = NumberLocalizer.toLocalizedDigits(dayOfMonth, getContext());
        secondaryLabel = monthData.getTags()[nextMonth ? 1 : 0];

        if (theme.isShowHijri()) {
            hijriPaint.setFakeBoldText(true);
            hijriPaint.setAntiAlias(true);
            hijriPaint.setTextAlign(Paint.Align.RIGHT);
            hijriPaint.setColor(isEnabled() ? 0xff828282 : 0xffe0e0e0);
            hijriPaint.setTypeface(FontProvider.getInstance().getTypeface(getContext(), theme.getPrimaryFontName()));
        }
        eventAnimator.setDuration(3000);
        eventAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // ACTIVE_INDEX runs 0→100→0 every 3 s. The label advances once per cycle, on the first frame
        // after the value turns back down from its peak, and wraps to 0 after the last event.
        eventAnimator.addUpdateListener((valueAnimator) -> {
            int index = (int) valueAnimator.getAnimatedValue("ACTIVE_INDEX");
            if (events == null || events.length <= 0) return;
            // Example: the values 98, 100, 97 advance once, at 97. Later 80 and 40 do nothing,
            // because eventPeakPassed holds until the value rises again on the next repeat.
            if (index < lastActiveIndex && !eventPeakPassed) {
                eventPeakPassed = true;
                eventIndex = eventIndex + 1 >= events.length ? 0 : eventIndex + 1;
                postInvalidate();
            } else if (index > lastActiveIndex) {
                eventPeakPassed = false;
            }
            lastActiveIndex = index;
        });
        fadeInAnimator.setDuration(400);
        PropertyValuesHolder[] activeIndexValues = {
                PropertyValuesHolder.ofInt("ACTIVE_INDEX", 0, ANIM_UPDATE_INDEX, 0)};
        eventAnimator.setValues(activeIndexValues);
        fadeInAnimator.addUpdateListener((valueAnimator) -> {
            fadeInAlpha = (int) valueAnimator.getAnimatedValue(FADE_IN_ALPHA_PROP);
            postInvalidate();
        });
        fadeInAnimator.setValues(PropertyValuesHolder.ofInt("FADE_IN_ALPHA", 0, 255));
        todayAnimator.setDuration(3000);
        todayAnimator.addUpdateListener((valueAnimator) -> {
            todayAlpha = (int) valueAnimator.getAnimatedValue("TODAY_ALPHA");
            postInvalidate();
        });
        // Over 3 seconds the tint rises to full, dips twice to 50 and settles at 150.
        todayAnimator.setValues(PropertyValuesHolder.ofInt("TODAY_ALPHA", 0, 255, 50, 255, 50, 150));
        todayAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Android also calls onAnimationEnd after a cancel, so the tint rests at 150
                // however the pulse stops.
                todayAlpha = 150;
            }
        });
        // The badge is only for the last column and needs both secondary and badge enabled.
        // DAY_OF_WEEK_IN_MONTH counts the Saturday's occurrence within the month.
        if (gridIndex % MONTH_DAY_COUNT == MONTH_HOLIDAY_INDEX && theme.isShowSecondary() && theme.isShowBadge()) {
            Calendar holiday = DateConverter.INSTANCE.getCellDate(monthData, gridIndex);
            // A second Saturday sets showFirstHoliday and a fourth sets showSecondHoliday. A date
            // matches at most one, and onDraw picks the label by which one is set.
            showFirstHoliday = holiday.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && holiday.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 2;
            showSecondHoliday = holiday.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && holiday.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 4;
        }
        secondSaturdayLabel = getContext().getString(ResourceIds.secondSaturdayLabel);
        fourthSaturdayLabel = getContext().getString(ResourceIds.fourthSaturdayLabel);
    }

    // Cells outside the month show days of the following or the previous month
    private void initDateAndLabels() {
        // The first grid index past the month: the leading cells from getKind() plus the month
        // length from getLevel().
        int totalDaysInMonth = monthData.getLevel() + monthData.getKind();
        // Example: getLevel() 30 and getKind() 3 give 33, so gridIndex 33 shows 1.
        if (dayOfMonth == 0 && gridIndex >= totalDaysInMonth) {
            dayOfMonth = (byte) (gridIndex - totalDaysInMonth + 1);
        }
        // Example: getGrade() 31, getKind() 3, gridIndex 0 gives 31 + 1 − 3 = 29.
        if (dayOfMonth == 0 && gridIndex < monthData.getKind()) {
            dayOfMonth = (byte) (monthData.getGrade() + 1 - (monthData.getKind() - gridIndex));
        }
    }

    private static final String FADE_IN_ALPHA_PROP = "FADE_IN_ALPHA";
    private static final int MONTH_DAY_COUNT = 7;
    private static final int MONTH_HOLIDAY_INDEX = MONTH_DAY_COUNT - 1;
    private static final int ANIM_UPDATE_INDEX = 100;

    public byte getDay() {
        return dayOfMonth;
    }

    public String getSecondaryMonth() {
        if (secondaryMonth == null) {
            secondaryMonth = monthData.getTags()[nextMonth ? 1 : 0]
                    + " " + NumberLocalizer.toLocalizedDigits(secondaryDay, getContext())
                    + " " + getContext().getString(ResourceIds.secondaryMonthSuffix);
        }
        return secondaryMonth;
    }

    public String getSecondaryYear() {
        return secondaryYear;
    }

    @Override
    public void onClick(View view) {
        if (!isEnabled()) {
            return;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Backgrounds stack in this order, each covering the whole canvas: base, selection,
        // disabled tint, then the today tint at todayAlpha. Opaque layers hide the earlier ones.
        canvas.drawColor(darkTheme ? 0xff212121 : 0xffffffff);

        if (this.isSelected()) {
            canvas.drawColor(darkTheme ? 0xff424242 : this.selectedColor);
        }
        if (!isEnabled()) {
            canvas.drawColor(darkTheme ? 0xff303030 : this.disabledColor);
        }
        if (today) {
            int[] colors = darkTheme ? darkColors : lightColors;
            canvas.drawColor(Color.argb(todayAlpha, colors[0], colors[1], colors[2]));
        }

        boolean isLastColumn = gridIndex % MONTH_DAY_COUNT == MONTH_HOLIDAY_INDEX;
        // A badge needs a second- or fourth-Saturday flag in the last column. The stripe also
        // needs the cell enabled and both theme flags on.
        boolean hasHoliday = (showFirstHoliday || showSecondHoliday) && isLastColumn;

        boolean showCellHolidayStripe = isEnabled() && hasHoliday && theme.isShowSecondary() && theme.isShowBadge();
        canvas.drawRect(0, 0, cellWidth, getHeight(), borderPaint);

        // Day text starts at height / fontFactor, and labels take a seventh of the height with the
        // secondary calendar shown, else a fifth. Example: height 120 and factor 2.75 give about
        // 43.6.
        float dayTextSize = getHeight() / fontFactor, labelSize = getHeight() / (theme.isShowSecondary() ? 7f : 5f);
        textPaint.setTextSize(dayTextSize);
        // Shrinks the size one pixel at a time until a fixed two-character sample is narrower than
        // 75% of cellWidth, so every two-digit day fits at one size.
        while (textPaint.measureText("\u09e9\u09e9") >= cellWidth * 0.75f) {
            dayTextSize -= 1f;
            textPaint.setTextSize(dayTextSize);
        }
        int dayTextColor = isEnabled() ? (darkTheme ? 0xffBDBDBD : textColor) :
                (darkTheme ? 0xff616161 : 0xffCFCFCF);
        if (isEnabled() && (gridIndex % MONTH_DAY_COUNT == 0 || hasEvent)) {
            dayTextColor = darkTheme ? 0xffEF9A9A : 0xffD32F2F;
        }
        // currentEvent is null until setEvents fills events; eventIndex stays inside the array
        // because the animator wraps it.
        EventItem currentEvent = events == null ? null : events[eventIndex];
        if (currentEvent != null && currentEvent.iconRes != 0) {
            // imgHeight reduces to h − imgSize. Example: h 100 gives imgSize ≈ 47.7, offsetY ≈
            // 23.9 and imgHeight ≈ 52.3. The bitmap is centred in that band below offsetY.
            float w = cellWidth * 0.75f, h = getHeight(),
                    imgSize = h / 2.618f * 1.25f, offsetY = imgSize / 2f,
                    imgHeight = offsetY + h - imgSize - offsetY;
            int drawableResId = currentEvent.iconRes;
            // The cache returns a rounded bitmap for the w × imgHeight box; if it returns null,
            // the day number is drawn as in the no-icon branch.
            Bitmap bitmap = ThumbnailCache.getInstance()
                    .getRoundedBitmap(getContext(), drawableResId, (int) w, (int) imgHeight, darkTheme);
            if (bitmap != null) {
                bitmapPaint.setAlpha(fadeInAlpha);
                float left = (cellWidth - bitmap.getWidth()) / 2f,
                        top = offsetY + (imgHeight - bitmap.getHeight()) / 2f;
                canvas.drawBitmap(bitmap, left, top, bitmapPaint);
            } else {
                textPaint.setFakeBoldText(true);
                textPaint.setColor(dayTextColor);
                String text = !theme.isUseNumericDay() ? dayLabel : String.valueOf(dayOfMonth);
                canvas.drawText(text, getWidth() / 2, getHeight() / 2 + dayTextSize / 4, textPaint);
            }
        } else {
            textPaint.setFakeBoldText(true);
            textPaint.setColor(dayTextColor);
            String text = !theme.isUseNumericDay() ? dayLabel : String.valueOf(dayOfMonth);
            canvas.drawText(text, getWidth() / 2, getHeight() / 2 + dayTextSize / 4, textPaint);
        }
        labelPaint.setTextSize(labelSize);
        String subtitle = String.format(Locale.ENGLISH, "%02d", secondaryDay);
        // Hijri text goes at the top right when enabled and set. In this branch the month tag
        // replaces day 1 even when the secondary calendar is off.
        if (isEnabled() && theme.isShowHijri() && hijriDay != 0) {
            hijriPaint.setTextSize(labelSize);
            String hijriText = theme.isUseNumericDay() ? String.format(Locale.ENGLISH, "%02d", hijriDay) : hijriLabel;
            canvas.drawText(hijriText, getWidth() - 8, 2 + labelSize, hijriPaint);
            if (secondaryDay == 1)
                subtitle = secondaryLabel;
        } else if (theme.isShowSecondary() && secondaryDay == 1) {
            subtitle = secondaryLabel;
        }
        labelPaint.setColor(isEnabled() ? (darkTheme ? 0xffBDBDBD : 0xff9e9e9e) : (darkTheme ? 0xff616161 : 0xffe0e0e0));
        canvas.drawText(subtitle, 8, 2 + labelSize, labelPaint);
        // The badge overwrites labelPaint's colour and alpha; the alpha saved here is put back
        // afterward.
        int currentAlpha = labelPaint.getAlpha();
        if (showCellHolidayStripe) {
            String holidayLabel = showFirstHoliday ? secondSaturdayLabel : fourthSaturdayLabel;
            labelPaint.getTextBounds(holidayLabel, 0, holidayLabel.length(), textBounds);
            float holidayLabelWidth = textBounds.width();
            labelPaint.setColor(textPaint.getColor());
            labelPaint.setAlpha(125);
            canvas.drawText(holidayLabel, getWidth() - 8 - holidayLabelWidth, 2 + labelSize, labelPaint);
        }
        labelPaint.setAlpha(currentAlpha);

        if (isEnabled() && currentEvent != null) {
            float eventTextSize = getHeight() / 8f;
            eventTextPaint.setTextSize(eventTextSize);
            canvas.drawText(currentEvent.label, 8f, getHeight() - eventTextSize / 2f, eventTextPaint);
        }
        if (isEnabled() && animating) {
            // Tap overlay: alpha runs from 175 to 0 through the base class's fadeAnimator.
            // textPaint is reused as the fill and reset before its next text draw.
            textPaint.setColor(alphaColor(alpha));
            canvas.drawRect(0, 0, getWidth(), getHeight(), textPaint);
        }
    }

    private void updateGradient() {
        // Horizontal gradient from endColor to transparent over the last 32 px of cellWidth. CLAMP
        // keeps everything to its left solid, so long event labels fade out at the right edge.
        int endColor = darkTheme ? 0xffBDBDBD : textColor;
        if (isEnabled() && (gridIndex % MONTH_DAY_COUNT == 0 || hasEvent)) {
            endColor = darkTheme ? 0xffEF9A9A : 0xffD32F2F;
        }
        LinearGradient gradient = new LinearGradient(
                cellWidth - 32, 16, cellWidth, 16,
                endColor, 0x00000000, Shader.TileMode.CLAMP);
        eventTextPaint.setShader(gradient);
    }

    private void startEventAnimation(final EventItem[] items) {
        // At the end the icon is pinned opaque, and the label cycle starts only with more than one
        // event. setEvents calls this once, while events is still null.
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                fadeInAlpha = 0xff;
                if (items.length > 1) {
                    DayCell.this.eventAnimator.start();
                }
            }
        });
        // Staggers cells by 5 ms per grid index; cell 20 starts 100 ms after cell 0.
        fadeInAnimator.setStartDelay(gridIndex * 5);
        fadeInAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the cycle on reattach, since detaching cancels it; single-event cells never
        // cycle.
        if (events != null && events.length > 1 && !eventAnimator.isStarted()) {
            eventAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        eventAnimator.cancel();
        super.onDetachedFromWindow();
    }

    public void setHijriDate(int hijriDate) {
        // A value of 0 means no Hijri text, since onDraw skips it then.
        this.hijriDay = hijriDate;
        hijriLabel = NumberLocalizer.formatLocalizedInt(hijriDate, "%02d", getContext());
    }

    public void setSecondaryYear(String extendedDate) {
        this.secondaryYear = extendedDate;
    }

    public void setSubtitleMonth(String month) {
    }

    public void setToday(boolean today) {
        this.today = today;
        // Restarts the pulse on every call, even with false; onDraw draws the tint only while
        // today is true.
        todayAnimator.start();
    }

    public boolean isNextMonth() {
        return nextMonth;
    }

    public void setEvents(List<CellData> events, long bitMaskDay) {
        // Bit dayOfMonth − 1 of the mask marks this day. Example: day 5 tests bit 4, value 16.
        boolean bitSet = isBitSet(this.dayOfMonth - 1, bitMaskDay);
        // Only the first non-empty list is taken and later calls change nothing; an empty list
        // leaves events null.
        if (this.events == null && events.size() > 0) {
            this.events = new EventItem[events.size()];
            int index = 0;
            for (CellData e : events) {
                EventItem item = new EventItem();
                item.label = dayLabel + " " + e.getT();
                if (!TextUtils.isEmpty(e.getI())) {
                    // A name that matches no drawable resource gives 0, which onDraw treats as no
                    // icon.
                    item.iconRes = getContext().getResources().getIdentifier(e.getI(), "drawable", getContext().getPackageName());
                }
                hasEvent |= bitSet;
                this.events[index++] = item;
            }
            updateGradient();
            if (this.events != null && this.events.length > 0) {
                startEventAnimation(this.events);
            }
        }
    }
}
