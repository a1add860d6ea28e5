/*
 * Binds the entries of a WidgetConfig as image tiles followed by one add tile, and sends taps back
 * to the configure screen's ItemActionListener. Positions below entries.size() are images, and the
 * last position is always the add tile. The adapter keeps only the config reference it was given.
 * A tap on an image tile reports the selection, then rebinds every tile so that the action state
 * follows activePicget.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelio.basecal.BongPicgetConfigureActivity;

import java.io.IOException;
import java.io.InputStream;

import app.resources.LayoutIds;
import app.style.WidgetConfig;
import thumbs.ThumbContract;

/**
 * The picture widget's thumbnail strip: one tile per image of the config, then the add tile. A tap
 * selects an image; the selected tile's action removes it.
 */
public class PicgetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_THUMB = 0;
    private static final int TYPE_ADD = 1;

    private WidgetConfig config;
    private final BongPicgetConfigureActivity.ItemActionListener listener;

    public PicgetAdapter(WidgetConfig config, BongPicgetConfigureActivity.ItemActionListener listener) {
        this.config = config;
        this.listener = listener;
    }

    /** The config to show from now on; the caller notifies the change. */
    public void submitConfig(WidgetConfig config) {
        this.config = config;
    }

    @Override
    public int getItemCount() {
        // One extra position holds the add tile, so an empty config still shows one tile. With 3
        // entries, positions 0 to 2 are thumbnails and 3 is the add tile.
        return config.entries.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < config.entries.size() ? TYPE_THUMB : TYPE_ADD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == TYPE_THUMB ? LayoutIds.picget_thumb : LayoutIds.picget_add_thumb, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The root views of both layouts must implement ThumbContract, or this cast throws
        // ClassCastException.
        ThumbContract thumb = (ThumbContract) holder.itemView;
        thumb.setActionState(position == config.activePicget);
        if (getItemViewType(position) == TYPE_ADD) {
            thumb.setIconAction(v -> listener.onAddClicked());
            return;
        }
        thumb.setThumbnail(loadThumb(holder.itemView.getContext(), config.entries.get(position).path));
        // The position is read when the tap happens rather than captured at bind time, so it is
        // still right after items move without a rebind.
        thumb.setIconAction(v -> listener.onItemRemoved(holder.getBindingAdapterPosition()));
        holder.itemView.setOnClickListener(v -> {
            listener.onItemSelected(holder.getBindingAdapterPosition());
            notifyDataSetChanged();
        });
    }

    /** The saved image at an eighth of its size, or null when it cannot be read. */
    private static Bitmap loadThumb(Context context, String path) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The decoder keeps one pixel in eight along each side, so a 4000x3000 photo becomes
        // 500x375, which keeps thumbnails small in memory.
        options.inSampleSize = 8;
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(path))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
