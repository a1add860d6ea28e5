package app.indicator

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.talmelio.v4.basecal.widgets.IndicatorItemView

import app.resources.LayoutIds
import app.resources.ViewIds

/**
 * Adapter for the indicator `RecyclerView`.
 *
 * This adapter is responsible for inflating and binding the indicator item views.
 *
 * It populates the `RecyclerView` with a fixed number of items and starts the
 * animation of each item when it is bound.
 */
class IndicatorAdapter : RecyclerView.Adapter<IndicatorAdapter.IndicatorViewHolder>() {
    /**
     * Inflates the layout for a new indicator item.
     *
     * @param parent The parent view group.
     * @param viewType The view type of the new view.
     * @return A new `IndicatorViewHolder` that holds the inflated view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndicatorViewHolder {
        // With a null root, the layout params of the item's XML root are dropped and RecyclerView
        // supplies defaults.
        val itemView = LayoutInflater.from(parent.context).inflate(LayoutIds.indicatorItem, null)
        return IndicatorViewHolder(itemView)
    }

    /**
     * Binds data (or in this case, a UI effect) to a view holder.
     *
     * In this implementation, it starts the animation on the `IndicatorItemView`.
     *
     * @param holder The `IndicatorViewHolder` to be updated.
     * @param position The position of the item within the adapter's data set.
     */
    override fun onBindViewHolder(holder: IndicatorViewHolder, position: Int) {
        // The view is looked up on every bind because the holder keeps no reference to it.
        val indicatorItemView: IndicatorItemView  = holder.itemView.findViewById(ViewIds.indicatorItemView)
        // This runs on every bind, including when a recycled holder is reused, so the animation
        // restarts as items scroll back in.
        indicatorItemView.startAnimation()
    }

    /**
     * Returns the total number of items in the adapter.
     * @return The fixed count of indicator items.
     */
    override fun getItemCount(): Int {
        // The count is fixed with no backing data, so position is ignored when binding.
        return 20
    }

    /**
     * A `RecyclerView.ViewHolder` that holds a reference to an indicator item's view.
     *
     * @param itemView The inflated view for the indicator item.
     */
    class IndicatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
