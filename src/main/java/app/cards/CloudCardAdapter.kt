/*
 * Shows the cards of one CloudPage in a RecyclerView and, once a native ad has been set, splices
 * one ad row into the list at the ad position, so every later adapter position maps to the card
 * index one lower. Binding a card fills its title and up to three description lines from a
 * '|'-split string. It also computes a day countdown from now in the configured time zone to the
 * card's y/m/d, and the sign of that count picks the text, background colour, elevation and
 * strike-through. Taps open PageContainerActivity filtered to the card, an info pop-up when the
 * page meta asks for it, or a calendar dialog. onCreateViewHolder records the title's original
 * paint flags, which onBindViewHolder then uses as the base for every card.
 */
package app.cards

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import app.cloud.DataFormatter
import app.core.FirebaseHelper
import app.core.NativeAdBinder
import app.hijri2.LanvomexFormatter
import app.tornevel.DelayDialog
import app.tornevel.DelayDialogConfigs
import app.tornevel.ScreenUtils
import app.resources.LayoutIds
import app.resources.ResourceIds
import app.resources.ViewIds
import clock.CalendarClock
import app.ui.DensityUtils
import app.ui.NumberLocalizer
import app.widget2.CalendarView
import com.google.android.gms.ads.nativead.NativeAd
import com.talmelio.azr.model.CloudCard
import com.talmelio.azr.model.CloudPage
import com.talmelio.v4.basecal.activity.PageContainerActivity
import com.talmelio.widgets.TalmelioBoldTextView
import com.talmelio.widgets.TalmelioTextView
import java.util.Calendar

/**
 * containerId may be null, and then card taps that would open the page container do nothing; dark
 * selects both the inflated layouts and the colour pairs below.
 */
class CloudCardAdapter(
    private val containerId: String?,
    private val page: CloudPage,
    private val dark: Boolean,
    private val fragmentManager: FragmentManager,
    private val lifecycle: Lifecycle
) : RecyclerView.Adapter<CloudCardAdapter.CardViewHolder>(), AdPlacement {

    /**
     * Holds the title's paint flags as inflated, before any strike-through. Every bind assigns
     * from it, so a recycled view that showed a past card loses its strike-through when rebound to
     * a future card.
     */
    private var paintFlags: Int = 0
    private val lightCardColor = 4294967295L // 0xFFFFFFFF
    /**
     * These ARGB values are Long literals because they exceed Int.MAX_VALUE; toInt() at the point
     * of use keeps the low 32 bits, giving the signed colour int that setCardBackgroundColor
     * takes. Pairs are card (future), notice (today) and past, each in dark and light form.
     */
    private val darkCardColor = 4280558628L
    private val lightNoticeColor = 4294965473L
    private val darkNoticeColor = 4281812815L
    private val lightPastColor = 4292927712L
    private val darkPastColor = 4282729797L

    // Ad Support
    private var nativeAd: NativeAd? = null
    /**
     * -1 means no position has been fixed, so getAdPosition falls back to the middle of the list.
     */
    private var fixedAdPosition: Int = -1 

    override fun setNativeAd(nativeAd: NativeAd) {
        this.nativeAd = nativeAd
    }

    /**
     * Example: with 7 cards and nothing fixed the ad sits at 7 / 2 = 3, and the list then has 8
     * rows. With a single card the ad goes to position 1, after that card.
     */
    override fun getAdPosition(): Int = if (page.cards.size == 1) 1 else (if (this.fixedAdPosition != -1) this.fixedAdPosition else (page.cards.size / 2))

    override fun setAdPosition(position: Int) {
        this.fixedAdPosition = position
    }

    /**
     * Any card change redraws the whole list; the position argument is not used.
     */
    override fun notifyCardChanged(position: Int) = notifyDataSetChanged()

    /**
     * Type 300 is the ad row, 100 a card with images and 200 a card without. Example: with 5 cards
     * and the ad at 2, position 2 is the ad and position 4 reads card 3.
     */
    override fun getItemViewType(position: Int): Int {
         var cardIndex = position
         if (nativeAd != null) {
             val adPos = getAdPosition()
             if (position == adPos) return 300
             if (position > adPos) cardIndex = position - 1
         }

        val card = page.cards[cardIndex]
        return if (card.images != null && card.images.size > 0) 100 else 200
    }

    override fun getItemCount(): Int {
        // The ad row is counted only while an ad is set, matching the position shift in
        // getItemViewType and onBindViewHolder.
        if (nativeAd == null) return page.cards.size
        return page.cards.size + 1
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        var position = position
        // Adjust position for Ad
        if (nativeAd != null) {
            val adPos = getAdPosition()
            if (position == adPos) {
                NativeAdBinder.bindNativeAd(holder.itemView, nativeAd!!)
                return
            }
            // From here on, position is the card index, and that index is also what
            // openPageContainer sends as the filter index.
            if (position > adPos) position--
        }
        
        val card = page.cards[position]
        val view = holder.itemView

        view.findViewById<TalmelioBoldTextView>(ViewIds.title).text = card.title

        // Description lines are separated by '|'
        val descList = card.listIndex.shDesc.split("|")
        val ctx = holder.itemView.context
        
        when (descList.size) {
            3 -> {
                 val line1 = DataFormatter.format2(ctx, descList[0].trim())
                 val line2 = DataFormatter.format2(ctx, descList[1].trim())
                 val line3 = DataFormatter.format2(ctx, descList[2].trim())
                 view.findViewById<TalmelioBoldTextView>(ViewIds.desc_line1).text = line1
                 view.findViewById<TalmelioTextView>(ViewIds.desc_line2).text = line2
                 view.findViewById<TalmelioTextView>(ViewIds.desc_line3).text = line3
                 view.findViewById<TalmelioTextView>(ViewIds.desc_line3).visibility = View.VISIBLE
            }
            2 -> {
                 val line1 = DataFormatter.format2(ctx, descList[0].trim())
                 val line2 = DataFormatter.format2(ctx, descList[1].trim())
                 view.findViewById<TalmelioBoldTextView>(ViewIds.desc_line1).text = line1
                 view.findViewById<TalmelioTextView>(ViewIds.desc_line2).text = line2
                 view.findViewById<TalmelioTextView>(ViewIds.desc_line3).visibility = View.GONE
            }
            else -> {
                 view.findViewById<TalmelioBoldTextView>(ViewIds.desc_line1).text = DataFormatter.format2(ctx, card.listIndex.shDesc.trim())
                 view.findViewById<TalmelioTextView>(ViewIds.desc_line2).text = ""
                 view.findViewById<TalmelioTextView>(ViewIds.desc_line3).visibility = View.GONE
            }
        }

        // Countdown Logic
        val today = CalendarClock.getCalendar(ctx.getString(ResourceIds.time_zone))
        // The copy keeps the current moment, because today itself is moved to the card's date
        // below.
        val todayStart = today.clone() as Calendar
        val cardYear = card.listIndex.y
        val cardMonth = card.listIndex.m
        val cardDay = card.listIndex.d

        // Only the date fields change and the time of day is kept. The month goes straight to
        // Calendar.set, which counts months from zero.
        today.set(cardYear, cardMonth, cardDay)
        val daysBetween = LanvomexFormatter.getInstance().daysBetween(todayStart, today)

        val cardCrd = view.findViewById<CardView>(ViewIds.card_view)
        val elevation: Float
        
        val countdownText = view.findViewById<TalmelioBoldTextView>(ViewIds.countdown)
        val titleText = view.findViewById<TalmelioBoldTextView>(ViewIds.title)

        // Positive counts show the number through NumberLocalizer plus the days suffix, padded
        // with two spaces on each side. The card gets the normal colour and an elevation of 4.
        if (daysBetween > 0) {
            val text = NumberLocalizer.toBengaliDigits(daysBetween)
            countdownText.text = "  ${text} ${ctx.getString(ResourceIds.days_suffix)}  "
             titleText.paintFlags = paintFlags
             val cardColor = if (dark) darkCardColor else lightCardColor
             cardCrd.setCardBackgroundColor(cardColor.toInt())
             elevation = 4.0f
        } else if (daysBetween == 0) {
             countdownText.text = "  ${ctx.getString(ResourceIds.today)}  "
             titleText.paintFlags = paintFlags
             val cardColor = if (dark) darkNoticeColor else lightNoticeColor
             cardCrd.setCardBackgroundColor(cardColor.toInt())
             elevation = 8.0f
        } else {
             countdownText.text = "  \u2713  "
             titleText.paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
             val cardColor = if (dark) darkPastColor else lightPastColor
             cardCrd.setCardBackgroundColor(cardColor.toInt())
             elevation = 0.0f
        }
        // elevation is a val without an initializer, so the compiler ensures each branch above
        // assigned it before this line.
        cardCrd.cardElevation = elevation
        
        view.findViewById<AppCompatImageView>(ViewIds.calendar_button).setOnClickListener { 
             // today now holds the card's date, so the calendar opens on that day rather than on
             // the current date.
             showDateDialog(holder.itemView.context, today)
        }

        if (!card.noDetails) {
             view.findViewById<AppCompatImageView>(ViewIds.details_button).visibility = View.VISIBLE
             view.findViewById<AppCompatImageView>(ViewIds.details_button).setOnClickListener { 
                 openPageContainer(holder.itemView.context, card.title, position)
             }
             // With popInfo set, tapping the card opens the info pop-up, while the details button
             // still opens the page container.
             if (page.meta != null && page.meta.popInfo) {
                 cardCrd.setOnClickListener { showCardInfo(holder.itemView.context, card) }
             } else {
                 cardCrd.setOnClickListener { openPageContainer(holder.itemView.context, card.title, position) }
             }
        } else {
             // INVISIBLE keeps the button's space in the layout. Clearing the card listener stops
             // a recycled view from keeping a listener from an earlier card.
             view.findViewById<AppCompatImageView>(ViewIds.details_button).visibility = View.INVISIBLE
             cardCrd.setOnClickListener(null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        if (viewType == 300) {
             val inflater = LayoutInflater.from(parent.context)
             val view = NativeAdBinder.inflateAdLayout(inflater, parent)
             // Ad card elevation
             (view as CardView).cardElevation = DensityUtils.dpToPx(parent.context.resources, 4)
             return CardViewHolder(view)
        }

        val layout = if (dark) LayoutIds.cloud_card_dark else LayoutIds.cloud_card
        val view = LayoutInflater.from(parent.context).inflate(layout, null)
        val spanCnt = ScreenUtils.getSpanCount(parent.context)
        val cardCrd = view.findViewById<CardView>(ViewIds.card_view)
        // The card's layout width is set to whatever ScreenUtils.getSpanCount returns for this
        // context.
        cardCrd.layoutParams.width = spanCnt
        
        // Read from a freshly inflated title, so the stored flags never include strike-through;
        // each new holder overwrites the same value.
        paintFlags = cardCrd.findViewById<TalmelioBoldTextView>(ViewIds.title).paintFlags
        
        return CardViewHolder(view)
    }

    class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private fun openPageContainer(ctx: Context, title: String, filterIndex: Int) {
         /**
          * With no container id the method returns before starting anything or logging.
          */
         val cloudPageId = containerId ?: return
         val intent = Intent(ctx, PageContainerActivity::class.java)
         intent.putExtra("com.talmelio.container.id", cloudPageId)
         intent.putExtra("com.talmelio.container.title", title)
         intent.putExtra("com.talmelio.cloud.filter_mode", true)
         intent.putExtra("com.talmelio.cloud.filter_index", filterIndex)
         /**
          * The activity starts before the event is logged, and any exception from logging is
          * swallowed so it cannot affect navigation.
          */
         ctx.startActivity(intent)
         
         try {
            val bundle = Bundle()
            bundle.putString("PAGE_ITEM", title)
            FirebaseHelper.logEvent(ctx, "INDEX_PAGE_VIEW_ITEM_DETAILS", bundle)
         } catch (e: Exception) {}
    }
    
    private fun showCardInfo(ctx: Context, card: CloudCard) {
        // Each info entry's text is followed by a newline, so entries "A" and "B" give "A\nB\n".
        // The dialog gets an empty title and a close label from resources.
        val info = card.inf.joinToString("") { it.text + "\n" }
        val configs = DelayDialogConfigs(dark, "", info, ctx.getString(ResourceIds.close_asm), false, null, true, true, true)
        DelayDialog.show(ctx, configs, 0)
        
        try {
            val bundle = Bundle()
            bundle.putString("PAGE_ITEM", card.title)
            FirebaseHelper.logEvent(ctx, "INDEX_PAGE_VIEW_ITEM_POP", bundle)
        } catch (e: Exception) {}
    }
    
    private fun showDateDialog(ctx: Context, date: Calendar) {
        // The width is 80% of the screen, capped at 270dp. Example: a 1080px screen at density 3
        // gives 864px against a cap of 810px, so 810px is used.
        val dialogWidth = (ctx.resources.displayMetrics.widthPixels * 0.8f).toInt()
        // The dialog is at most 270dp wide
        val maxWidth = DensityUtils.dpToPx(ctx.resources, 270) 
        var width = dialogWidth
        if (width >= maxWidth) width = maxWidth.toInt()
        
        val calendarView = CalendarView(ctx)
        calendarView.setCurrentCalendar(date)
        
        val inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(LayoutIds.dialog_frame, null) as FrameLayout
        view.addView(calendarView)
        val viewBuilder = AlertDialog.Builder(ctx).setView(view)
        val dialog = viewBuilder.create()
        view.findViewById<View>(ViewIds.close_button).setOnClickListener { v -> 
            dismissDialog(dialog, v) 
        }
        dialog.show()
        // The window is sized after show(), with a height that CalendarView computes for the
        // chosen width.
        dialog.window?.setLayout(width, calendarView.calculateHeight(width))
    }
    
    /**
     * The clicked view is not used; only the dialog is dismissed.
     */
    private fun dismissDialog(dialog: AlertDialog, v: View) {
        dialog.dismiss()
    }

    /**
     * Exposes the page this adapter was built with.
     */
    fun getPage() : CloudPage = page

    companion object
}
