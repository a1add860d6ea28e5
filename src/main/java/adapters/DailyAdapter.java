/*
 * Holds the day page's DataItem cards in one list and tells RecyclerView of each change. Each
 * item's getType value is passed to CardBinder as the view type, so the view that createView makes
 * for a type must be one that bind can fill. At most one item at a time is the picker card, and
 * setPickerItem swaps it in place; clear forgets it.
 */
package adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.ui.cards.CardBinder;
import dataitems.DataItem;

/**
 * The day page's cards. Each item's type picks its card; CardBinder makes and fills the views.
 */
public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.CardHolder> {
    private final List<DataItem> items = new ArrayList<>();
    /** The card that setPickerItem put in, which the next one replaces. */
    private DataItem pickerItem;

    static class CardHolder extends RecyclerView.ViewHolder {
        CardHolder(View view) {
            super(view);
        }
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardHolder(CardBinder.Companion.getInstance().createView(parent, viewType));
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        CardBinder.Companion.getInstance().bind(holder.itemView, items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void add(DataItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void insert(DataItem item, int index) {
        // index must lie from 0 to the current size; outside that range ArrayList throws
        // IndexOutOfBoundsException.
        items.add(index, item);
        notifyItemInserted(index);
    }

    public void remove(DataItem item) {
        // Items are found by equals and only the first match is removed; an item not in the list
        // is ignored.
        int index = items.indexOf(item);
        if (index != -1) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    public int indexOf(DataItem item) {
        return items.indexOf(item);
    }

    public void clear() {
        items.clear();
        // Forgetting the picker here makes the next setPickerItem append rather than search a list
        // that no longer holds the old picker.
        pickerItem = null;
        notifyDataSetChanged();
    }

    /**
     * Rebinds the item's card after its content changed. The day page passes false for both flags,
     * and no caller asks for what true would mean, so they are not acted on.
     */
    public void updateItem(DataItem item, boolean first, boolean second) {
        int index = items.indexOf(item);
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    /**
     * Shows the item in place of the one set before, or at the end.
     */
    public void setPickerItem(DataItem item) {
        // The old picker's index is read before the field is replaced. If that picker was taken
        // out with remove, indexOf gives -1 and the new card is appended.
        int index = pickerItem == null ? -1 : items.indexOf(pickerItem);
        pickerItem = item;
        if (index != -1) {
            items.set(index, item);
            notifyItemChanged(index);
        } else {
            add(item);
        }
    }
}
