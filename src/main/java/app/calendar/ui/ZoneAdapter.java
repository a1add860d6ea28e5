/*
 * Lists time zones, each with its current local time and date, formatted when its row is bound,
 * and a checkbox for favorites. The adapter reads the caller's list directly and flips a zone's
 * favorite flag in place on a tap. Saving the change is left to the FavoriteListener.
 */
package app.calendar.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelio.v2.help.database.model.ZoneData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.resources.LayoutIds;
import app.resources.ViewIds;

/**
 * One row per zone: the place, its time and date now, and a star that toggles the zone as a
 * favorite through the listener, under the key id + "_" + nm.
 */
public class ZoneAdapter extends RecyclerView.Adapter<ZoneAdapter.ViewHolder> {

    public interface FavoriteListener {
        void toggleFavorite(String zoneId);
    }

    private final List<ZoneData> zones;
    private final FavoriteListener listener;
    private final boolean darkTheme;

    public ZoneAdapter(List<ZoneData> zones, FavoriteListener listener, boolean darkTheme) {
        this.zones = zones;
        this.listener = listener;
        this.darkTheme = darkTheme;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;
        final TextView date;
        final CheckBox favorite;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(ViewIds.zoneName);
            time = itemView.findViewById(ViewIds.zoneTime);
            date = itemView.findViewById(ViewIds.zoneDate);
            favorite = itemView.findViewById(ViewIds.zoneFavorite);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.zoneItem, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The color is set once per holder rather than on every bind, which works because
        // darkTheme never changes for this adapter.
        int textColor = darkTheme ? Color.parseColor("#eeeeee") : Color.parseColor("#212121");
        holder.name.setTextColor(textColor);
        holder.time.setTextColor(textColor);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ZoneData zone = zones.get(position);
        // TimeZone.getTimeZone returns GMT for an id it does not know, so an unknown id shows GMT
        // time instead of failing.
        TimeZone timeZone = TimeZone.getTimeZone(zone.getId());
        Date now = new Date();
        // Fresh formatters are made on every bind and set to the row's zone, giving for example
        // "03:05 PM" and "Mon, 14 Apr". The shown time is fixed at bind and changes only when the
        // row is bound again.
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        time.setTimeZone(timeZone);
        SimpleDateFormat date = new SimpleDateFormat("EEE, d MMM", Locale.ENGLISH);
        date.setTimeZone(timeZone);
        holder.name.setText(zone.getNm());
        holder.time.setText(time.format(now));
        holder.date.setText(date.format(now));
        holder.favorite.setChecked(zone.isFavorite());
        // The listener is replaced on every bind, so a recycled row never acts on the zone it
        // showed before. Flipping the flag in the list keeps the next bind's checkbox in step with
        // the tap.
        holder.favorite.setOnClickListener(v -> {
            zone.setFavorite(!zone.isFavorite());
            listener.toggleFavorite(zone.getId() + "_" + zone.getNm());
        });
    }

    @Override
    public int getItemCount() {
        return zones.size();
    }
}
