package app.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.cloud.DataFormatter
import app.core.NativeAdBinder
import app.resources.LayoutIds
import app.resources.ViewIds
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.talmelio.azr.model.CloudPage
import com.talmelio.azr.model.InfTextEntry
import com.talmelio.widgets.TalmelioBoldTextView
import com.talmelio.widgets.TalmelioTextView

/**
 * Shows the page's cards, plus one native ad item once setNativeAd has been called.
 */
class CardAdapter(private val imagePrefix: String,
                  private val page: CloudPage,
                  private val dark: Boolean,
                  private val mgr: FragmentManager,
                  private val lifecycle: Lifecycle) : RecyclerView.Adapter<CardAdapter.CardViewHolder>(), AdPlacement {

    companion object {

        private const val TYPE_CARD = 200
        private const val TYPE_IMAGE_CARD = 100
        private const val TYPE_AD = 300
    }

    /**
     * Each entry is followed by a blank line, so a non-empty result ends with "\n\n"; an empty
     * list gives "".
     */
    private fun buildInfText(context: Context, inf: List<InfTextEntry>) : String {
        var texts = ""
        for (infEntry in inf) {
            texts += DataFormatter.format2(context, infEntry.text) + "\n\n"
        }
        return texts
    }

    class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private var nativeAd: NativeAd? = null
    private var adPosition = -1

    // Return the size of your data set (invoked by the layout manager)
    override fun getItemCount(): Int {
        // Add 1 if ad is present
        return if (nativeAd != null) {
            // The ad counts as one extra item only while an ad is set.
            getPage().cards.size + 1
        } else {
            getPage().cards.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        val adIndex = getAdPosition()

        if (nativeAd != null && position == adIndex) {
            return TYPE_AD
        }
        var adjustedPosition = position
        // Items after the ad shift back by one to index cards, e.g. 5 cards with the ad at 2:
        // position 3 shows card 2.
        if (nativeAd != null && position > adIndex) {
            adjustedPosition -= 1
        }

        val card = page.cards[adjustedPosition]
        return if ((card.images != null) && card.images.size > 0) {
            TYPE_IMAGE_CARD
        } else {
            TYPE_CARD
        }
    }

    fun getPage() : CloudPage {
        return page
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {

        if (nativeAd != null && position == getAdPosition()) {
            NativeAdBinder.bindNativeAd(holder.itemView, nativeAd!!)
            return
        }

        // This shift must match getItemViewType, or the wrong card is bound.
        val adjustedPosition = if (nativeAd != null && position > getAdPosition()) position - 1 else position

        val card = page.cards[adjustedPosition]
        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        holder.itemView.findViewById<TalmelioBoldTextView>(ViewIds.cardTitle).text = card.title
        holder.itemView.findViewById<TalmelioTextView>(ViewIds.cardText).text = buildInfText(holder.itemView.context, card.inf)
        if((card.images != null) && card.images.size > 0) {
            val viewPager = holder.itemView.findViewById<ViewPager2>(ViewIds.imagePager)
            // A new pager adapter is created on every bind.
            val adapter = ImagePagerAdapter(imagePrefix, card.images, mgr, lifecycle)
            viewPager.adapter = adapter
            // the tabs are shown only for more than one image
            if(card.images.size > 1) {
                val tabMediator = TabLayoutMediator(
                        holder.itemView.findViewById<TabLayout>(ViewIds.imageTabs),
                    viewPager) { _, _ -> }
                tabMediator.attach()
                // TabLayout extends HorizontalScrollView, so this is the same view found above.
                holder.itemView.findViewById<HorizontalScrollView>(ViewIds.imageTabs).visibility = View.VISIBLE
            }
            else {
                holder.itemView.findViewById<HorizontalScrollView>(ViewIds.imageTabs).visibility = View.GONE
            }
            holder.itemView.findViewById<LinearLayoutCompat>(ViewIds.imageContainer).visibility = View.VISIBLE
        }
        else {
            holder.itemView.findViewById<LinearLayoutCompat>(ViewIds.imageContainer).visibility = View.GONE
        }
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        // Ad items skip the card layout and the pager sizing.
        if (viewType == TYPE_AD) {
            val adLayout = NativeAdBinder.inflateAdLayout(LayoutInflater.from(parent.context), parent)
            return CardViewHolder(adLayout)
        }

        val layoutResId = if (dark) LayoutIds.cardDark else LayoutIds.cardLight
        // Inflated without a parent, so the root's layout_* attributes are not applied.
        val v = LayoutInflater.from(parent.context).inflate(layoutResId, null)

        // Set a fixed size for the image pager
        val width = parent.resources.displayMetrics.widthPixels.toFloat()

        // width is 90% of the screen width
        val pagerWidth = width * 0.9f

        // height - 4:3 ratio
        val pagerHeight = pagerWidth / 1.3333f

        // The size comes from the screen width, not the parent's, and is fixed once per holder.
        v.findViewById<ViewPager2>(ViewIds.imagePager).layoutParams.width = pagerWidth.toInt()
        v.findViewById<ViewPager2>(ViewIds.imagePager).layoutParams.height = pagerHeight.toInt()

        return CardViewHolder(v)
    }

    /**
     * Rebinds every item, because setting the ad adds an item and shifts the cards after it.
     */
    override fun notifyCardChanged(index: Int) {
        notifyDataSetChanged()
    }

    override fun setAdPosition(position: Int) {
        // -1 means fall back to the default position.
        adPosition = position
    }

    override fun setNativeAd(ad: NativeAd) {
        // This changes the item count and positions, but no change is notified here.
        nativeAd = ad
    }

    /**
     * One card puts the ad at 1, after it; otherwise adPosition or cards.size / 2, e.g. 5 cards
     * gives 2 and an empty page gives 0.
     */
    override fun getAdPosition(): Int {
        val cardCount = getPage().cards.size

        // For a single page, place ad after it (post index 1)
        if (cardCount == 1) return 1

        // Use provided position or default to middle
        return if (adPosition != -1) adPosition else (cardCount / 2)
    }
}
