/*
 * Shows one calendar event as a row with an icon, a title, a subtitle and either wiki content or
 * holiday text. bindEvent looks up the child views and starts an EventLoader, which reads the
 * event's CellData by key on a background thread, decides whether it applies to the given day and
 * builds an EventInfo. Back on the main thread, onLoaded fills and sizes the views and then calls
 * the action listener, while a null result hides the row through onFailed. setBdHoliday and
 * setHolidayDateText must be called before bindEvent, because the holiday views are looked up
 * there only when the flag is already set.
 */
package com.talmelio.v2.basecal.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.AppCompatImageView;

import app.callback.ResultListener;
import app.calendar.store.HolidayDatabase;
import app.tornevel.ScreenUtils;
import app.resources.ArrayRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.settings.SettingsPrefs;
import app.core.FirebaseHelper;

import com.talmelio.basecal.ui.calendar.custom.WikiContent;
import com.talmelio.v2.help.database.model.CellData;
import com.talmelio.v2.help.database.model.CellExtra;

import eventdata.EventInfo;

import events.EventActionListener;
import events.EventLoadListener;

public class DailySingleEvent extends LinearLayout {

    private TextView titleView;
    private TextView subtitleView;
    private AppCompatImageView iconView;
    private RoundImageBackDark roundImage;
    private WikiContent wikiContent;
    private TextView bdHolidayView;
    private TextView holidayDateView;

    private int mode;
    private int eventIndex;
    private boolean bdHoliday;
    private String holidayDateText;

    public DailySingleEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * day decides visibility and which extras apply, and cats supplies the category line by index.
     * calKey is both the lookup key and the value handed back with actionView once loading
     * succeeds.
     */
    public void bindEvent(int tapEvent, HolidayDatabase database, int day
            , String calKey, final ResultListener adapterLinkListener
            , String[] cats, View actionView
            , final EventActionListener actionListener
            , boolean scaleIcon) {

        this.eventIndex = tapEvent;
        // Mode 1 or 0 becomes the loader's panjika, which filters the extras.
        mode = SettingsPrefs.INSTANCE.isDrikSystem(getContext()) ? 1 : 0;

        this.titleView = findViewById(ViewIds.eventTitle);
        this.subtitleView = findViewById(ViewIds.eventSubtitle);
        this.iconView = findViewById(ViewIds.eventIcon);
        this.roundImage = findViewById(ViewIds.eventIconBack);
        this.wikiContent = findViewById(ViewIds.eventWiki);

        if (bdHoliday) {

            this.bdHolidayView = findViewById(ViewIds.eventHolidayInfo);
            this.holidayDateView = findViewById(ViewIds.holidayDate);
            this.holidayDateView.setText(holidayDateText);
            this.holidayDateView.setVisibility(View.VISIBLE);
        }

        EventLoader loader = new EventLoader(getContext(), database, day, cats, mode
                , new EventLoadListener() {

            @Override
            public void onLoaded(EventInfo info) {
                int iconRes = info.getIconRes();
                if (iconRes != 0) {

                    int colCt = ScreenUtils.INSTANCE.getScreenSizeCategory(getContext());
                    // integer division of the screen width by the column count
                    float siz = getResources().getDisplayMetrics().widthPixels / colCt / 1.618f;

                    // For example, a 1080px width and 3 columns give 360/1.618, so 222. With
                    // scaleIcon the icon becomes 177 (80%) while the round background keeps 222,
                    // leaving a ring around it.
                    int w = (int) siz;
                    if (scaleIcon) {
                        int sw = (int) (siz * 0.8F);
                        w = sw;
                    }
                    iconView.getLayoutParams().width = w;
                    iconView.getLayoutParams().height = w;

                    int rw = (int) siz;
                    if (DailySingleEvent.this.roundImage != null) {
                        DailySingleEvent.this.roundImage.getLayoutParams().width = rw;
                        DailySingleEvent.this.roundImage.getLayoutParams().height = rw;
                    }
                    // A drawable that fails to load is logged and the icon hidden, and the bind
                    // carries on.
                    Drawable drawable = null;
                    try {
                        drawable = AppCompatDrawableManager.get().getDrawable(getContext(), iconRes);
                    } catch (Exception e) {
                        FirebaseHelper.INSTANCE.logException(e);
                    }
                    if (drawable == null) {
                        iconView.setVisibility(GONE);
                    } else {
                        iconView.setImageDrawable(drawable);
                    }
                } else {
                    // Without an icon resource the icon is hidden, and for scaled layouts its
                    // frame too, so no empty space remains.
                    iconView.setVisibility(GONE);
                    if (scaleIcon) {
                        findViewById(ViewIds.eventIconFrame).setVisibility(View.GONE);
                    }
                }

                titleView.setText(info.getTitle());
                // Selecting the title lets a marquee ellipsize scroll, if the layout sets one.
                titleView.setSelected(true);

                if (!TextUtils.isEmpty(info.getSubtitle())) {
                    subtitleView.setText(info.getSubtitle());
                    subtitleView.setVisibility(View.VISIBLE);
                }

                // Wiki content shows only for ordinary rows and holiday text only for holiday
                // rows, each only when non-empty.
                if (!bdHoliday && !TextUtils.isEmpty(info.getWikiText())) {
                    wikiContent.setLinkListener(adapterLinkListener);
                    wikiContent.setVisibility(View.VISIBLE);
                    wikiContent.loadContent(info.getWikiText());
                }
                if (bdHoliday && !TextUtils.isEmpty(info.getHolidayText())) {
                    bdHolidayView.setText(info.getHolidayText());
                    bdHolidayView.setVisibility(View.VISIBLE);
                }
                // onActionClick runs here after every successful load, passing actionView and
                // calKey.
                if (actionListener != null) {
                    actionListener.onActionClick(actionView, calKey);
                }
            }

            @Override
            public void onFailed() {
                // On failure the whole row is removed and the listener is told through onHidden.
                DailySingleEvent.this.setVisibility(GONE);
                if (actionListener != null) {
                    actionListener.onHidden();
                }
            }
        });
        loader.execute(calKey);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching clears the wiki link listener so the content stops referring to the adapter's
        // listener.
        if (wikiContent != null) {
            wikiContent.setLinkListener(null);
        }
        super.onDetachedFromWindow();
    }

    public void setBdHoliday(boolean bdHoliday) {
        this.bdHoliday = bdHoliday;
    }

    public void setHolidayDateText(String holidayDateText) {
        this.holidayDateText = holidayDateText;
    }


    /**
     * Static, so the task holds no reference to the row; its own references are dropped after
     * delivery.
     */
    private static class EventLoader extends AsyncTask<String, Void, EventInfo> {

        private EventLoadListener listener;
        private Context context;
        private HolidayDatabase database;
        private String[] names;
        private int day;
        private int panjika;

        public EventLoader(Context context, HolidayDatabase database, int day, String[]
                names, int mode, EventLoadListener listener) {
            this.listener = listener;
            this.context = context;
            this.names = names;
            this.database = database;
            this.day = day;
            this.panjika = mode;
        }

        /**
         * An event shows when its data exists, its mu flag is not 1, and its y value is 0 or less
         * or not above day; e.g. y 2000 shows for day 2024 but not for 1999.
         */
        private boolean shouldShow(CellData cellData, int day) {
            boolean show = cellData != null && cellData.getMu() != 1;
            boolean modeCheck = show && (cellData.getY() <= 0 || day >= cellData.getY());
            return show && modeCheck;
        }

        @Override
        protected EventInfo doInBackground(String... args) {
            String key = args[0];
            // The cell cache is tried first, then the stored object named data under the same key.
            CellData data = database.getCellData(key);
            if (data == null) {
                data = database.getObject(key, "data", CellData.class);
            }

            EventInfo info = null;
            if (shouldShow(data, this.day)) {
                String iconRes = data.getI();
                int icon = 0;
                if (iconRes != null) {
                    // The icon name is resolved to a drawable id in the app package; an unknown
                    // name gives 0, which later hides the icon.
                    icon = this.context.getResources().getIdentifier(iconRes, "drawable", this.context.getPackageName());
                }

                String title;
                String category = this.names[data.getCt()];
                // The category from names at index ct is appended on a new line only when it is
                // non-empty.
                title = data.getT() + (TextUtils.isEmpty(category) ? "" : "\n" + category);

                info = new EventInfo(icon, title);
                // A positive hc sets the category name as the description, followed by the
                // mandatory note after a blank line when mn is 1.
                if (data.getHc() > 0) {
                    info.setDescription(this.context.getResources().getStringArray(ArrayRes.categoryNames)[data.getHc()]
                            + (data.getMn() == 1 ? ("\n\n" + this.context.getString(ResourceIds.mandatoryNote)) : ""));
                }
                // An explicit wiki key wins; otherwise a w of 1 derives one from the trimmed title
                // with spaces as underscores, e.g. "Foo Bar" gives "Foo_Bar".
                if (!TextUtils.isEmpty(data.getWk())) {
                    info.setWikiKey(data.getWk().trim());
                } else if (data.getW() == 1) {
                    info.setWikiKey(data.getT().trim().replaceAll(" ", "_"));
                }
                if (data.getEx() != null) {
                    for (CellExtra extra : data.getEx()) {
                        // Extras are kept only for this day: pnj 6 matches either mode, and any
                        // other pnj must equal the current mode.
                        if (extra.getId() == this.day
                                && (extra.getPnj() == 6 || extra.getPnj() == this.panjika)) {
                            info.addExtraInfo(extra.getInf());
                        }
                    }
                }
            }

            // Null here means the event does not apply, and the listener receives it as onFailed.
            return info;
        }

        @Override
        protected void onPostExecute(EventInfo info) {
            // When a listener is set, exactly one of onLoaded and onFailed runs; then the context,
            // database and listener are released.
            if (listener != null && info != null) {
                listener.onLoaded(info);
            }
            if (listener != null && info == null) {
                listener.onFailed();
            }
            context = null;
            database = null;
            listener = null;
        }
    }
}
