/*
 * Feeds a list of weekday labels into one text row each. The constructor loads the labels, the 30
 * dp row height in pixels and the dark-theme flag once. getView then fills each row from those
 * cached values.
 */
package app.resources;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.settings.SettingsPrefs;
import app.ui.DensityUtils;
import app.ui.ThemeColors;

public class WeekdayListAdapter extends BaseAdapter {
    private Context context;
    private final int itemHeight;
    private String[] labels;
    private final boolean darkTheme;

    public WeekdayListAdapter(Context context) {
        this.context = context;
        labels = context.getResources().getStringArray(ArrayRes.weekdayNames);
        itemHeight = (int) DensityUtils.dpToPx(context.getResources(), 30);
        darkTheme = ThemeColors.getInstance().isDarkTheme(context, "com.talmelio.cal.theme.current.03");
    }

    @Override
    public int getCount() {
        // The count is fixed at seven, so the label array must hold at least seven entries or
        // getView fails.
        return 7;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old text and color, which is why every call below resets them.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.weekdayItem, null);
        }
        TextView labelView = convertView.findViewById(ViewIds.viewIdUpperY4);
        labelView.setText(labels[position]);
        // Every row gets a gray color on the dark theme, otherwise the color from settings, and
        // row 0 then overrides it.
        labelView.setTextColor(darkTheme ? Color.parseColor("#9E9E9E") : SettingsPrefs.instance.getThemeColor(context));
        // The first row gets its own highlight color
        if (position == 0)
            labelView.setTextColor(darkTheme ? -1074534 : -2937041);
        labelView.setHeight(itemHeight);

        return convertView;
    }
}
