/*
 * Turns list items into Android card views in two steps. createView picks a layout for a numeric
 * item type and inflates its dark or light variant from the current theme. bind later fills that
 * view from a DataItem, casting the item to the class that matches the same type code. Callers
 * must pass the same code to both calls and hand bind a view that createView produced for that
 * code, because every binder looks child views up by id and some cast the root view. Click
 * handlers set while binding either report back to the item, start PageContainerActivity with
 * extras, or switch the card into a loading state.
 */
package app.ui.cards

import android.os.Build
import android.content.Intent
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import dialog.DialogManager
import app.core.FirebaseHelper
import app.core.NativeAdBinder
import cards.ChandraRashiItem
import cards.DateItem
import cards.PanchangItem
import dataitems.AdDataItem
import dataitems.ButtonDataItem
import dataitems.DataItem
import dataitems.HtmlDataItem
import dataitems.TextDataItem
import dataitems.ViewDataItem
import app.tornevel.ScreenUtils
import pickers.PageLinkItem
import pickers.PickerHtmlItem
import pickers.PickerTwoLabelItem
import app.resources.BoolRes
import app.resources.LayoutIds
import app.resources.ResourceIds
import app.resources.ViewIds
import app.ui.ThemeColors
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.talmelio.v4.basecal.activity.PageContainerActivity
import com.talmelio.v4.basecal.widgets.PageLinkLabel
import com.talmelio.v4.basecal.widgets.PickerLabel

/**
 * Has no fields and a private constructor, so every caller goes through the single companion
 * instance.
 */
class CardBinder private constructor() {

    /**
     * The theme is read once per created view, so a card keeps the light or dark layout it was
     * inflated with until a new view is created. Every branch inflates with attachToRoot false:
     * the parent only supplies layout params, and attaching is left to the caller. Codes 2000,
     * 8000 and 8001 share one holder layout that has no theme variant. Any unlisted code falls
     * back to the default layout, e.g. 7000 yields the same view as 1000.
     */
    fun createView(parent: ViewGroup, itemType: Int): View {
        val dark = ThemeColors.getInstance().isDarkTheme(parent.context, "com.talmelio.cal.theme.current.03")
        return when (itemType) {
            1000 -> {
                val inflater = LayoutInflater.from(parent.context)
                inflateDefaultLayout(dark, inflater, parent)
            }
            1001 -> {
                val inflater = LayoutInflater.from(parent.context)
                inflateImageLayout(dark, inflater, parent)
            }
            2000, 8000, 8001 -> {
                val inflater = LayoutInflater.from(parent.context)
                inflateHolderLayout(inflater, parent)
            }
            6100 -> {
                val inflater = LayoutInflater.from(parent.context)
                inflateTitleLayout(dark, inflater, parent)
            }
            9000 -> {
                val inflater = LayoutInflater.from(parent.context)
                inflatePageLinkLayout(dark, inflater, parent)
            }
            // Both ad codes are inflated by NativeAdBinder. For 4001 its result is forced non-null
            // with !!, so a null return throws NullPointerException here instead of reaching the
            // list.
            4000 -> { val inflater = LayoutInflater.from(parent.context); NativeAdBinder.inflateAdLayout(inflater, parent) }
            4001 -> { val inflater = LayoutInflater.from(parent.context); NativeAdBinder.inflateAdLayoutDirect(inflater, parent)!! }
            3000 -> {
                val inflater = LayoutInflater.from(parent.context)
                inflateTextLayout(dark, inflater, parent)
            }
            3001 -> {
                val inflater = LayoutInflater.from(parent.context)
                inflateNativeLayout(dark, inflater, parent)
            }
            3002 -> {
                val inflater = LayoutInflater.from(parent.context)
                inflateHtmlLayout(dark, inflater, parent)
            }
            3003 -> {
                val inflater = LayoutInflater.from(parent.context)
                inflateButtonLayout(dark, inflater, parent)
            }
            6000 -> {
                val inflater = LayoutInflater.from(parent.context)
                inflateBasicLayout(dark, inflater, parent)
            }
            6001, 6002, 6003, 6004 -> {
                val inflater = LayoutInflater.from(parent.context)
                inflateAltButtonLayout(dark, inflater, parent)
            }
            else -> {
                val inflater = LayoutInflater.from(parent.context)
                inflateDefaultLayout(dark, inflater, parent)
            }
        }
    }

    /**
     * Dispatches on dataItem.type and casts with as, so an item whose class does not match its
     * type code throws ClassCastException. Codes without a branch are left unbound, even though
     * createView still inflates a default view for them. Codes 4000 and 4001 share one binder
     * although they inflate differently, while 6001 to 6004 share one layout but get four
     * different binders.
     */
    fun bind(view: View, dataItem: DataItem) {
        // 뷰타입에 따라서 뷰를 바인딩
        when (dataItem.type) {
            1000 -> {
                bindTextItem(view, dataItem as DateItem)
            }
            1001 -> {
                bindTextCard(view, dataItem as TextDataItem)
            }
            2000, 8000, 8001 -> {
                bindViewContainer(view, dataItem as ViewDataItem)
            }
            6100 -> {
                bindPickerRow(view, dataItem as PickerTwoLabelItem)
            }
            9000 -> {
                bindPageLinkCard(view, dataItem as PageLinkItem)
            }
            4000, 4001 -> {
                bindAdCard(view, dataItem as AdDataItem)
            }
            3000 -> {
                bindTitleCard(view, dataItem as PanchangItem)
            }
            3001 -> {
                bindImageCard(view, dataItem as ChandraRashiItem)
            }
            3002 -> {
                bindHtmlCard(view, dataItem as HtmlDataItem)
            }
            3003 -> {
                bindPickerHtmlCard(view, dataItem as PickerHtmlItem)
            }
            6000 -> {
                bindDetailPicker(view, dataItem as PickerTwoLabelItem)
            }
            6001 -> {
                bindSingleButton(view, dataItem as ButtonDataItem)
            }
            6002 -> {
                bindAltButtonCard(view, dataItem as ButtonDataItem)
            }
            6003 -> {
                bindFlipperCard(view, dataItem as PickerTwoLabelItem)
            }
            6004 -> {
                bindButtonCard(view, dataItem as ButtonDataItem)
            }
        }
    }

    private fun bindTextCard(view: View, dataItem: TextDataItem) {
        view.findViewById<TextView>(ViewIds.textContent).text = dataItem.text
    }

    /**
     * Subtitle visibility is set in both branches, so a reused view that showed a subtitle for an
     * earlier item hides it again when the new item has none.
     */
    private fun bindTextItem(view: View, dataItem: DateItem) {
        view.findViewById<TextView>(ViewIds.itemTitle).text = dataItem.title()
        val body = dataItem.body()
        val bodyView = view.findViewById<TextView>(ViewIds.itemBody)
        bodyView.text = body
        val subtitleView = view.findViewById<TextView>(ViewIds.itemSubtitle)
        if (dataItem.hasSubtitle()) {
            subtitleView.visibility = View.VISIBLE
            subtitleView.text = dataItem.subtitle()
        } else {
            subtitleView.visibility = View.GONE
        }
    }

    /**
     * A View can have only one parent, and addView throws IllegalStateException if the child is
     * still attached elsewhere. The item's view is therefore detached from whatever container last
     * held it. The container is cleared first so the view left from an earlier bind is dropped.
     */
    private fun bindViewContainer(view: View, dataItem: ViewDataItem) {
        val container = view as FrameLayout
        container.removeAllViews()
        if (dataItem.view.parent != null) {
            (dataItem.view.parent as ViewGroup).removeAllViews()
        }
        container.addView(dataItem.view)
    }

    private fun bindPageLinkCard(view: View, dataItem: PageLinkItem) {
        val pageLink = view.findViewById<PageLinkLabel>(ViewIds.pageLinkLabel)
        pageLink.title = dataItem.link.title

        // configure clickable
        pageLink.setOnClickListener(View.OnClickListener { v: View? ->
            DialogManager.getInstance().trackEvent(
                view.context,
                "VIEW_PAGE_CONTAINER",
                dataItem.link.id
            )
            // The event is tracked before the activity starts. The container id and title are
            // passed as extras, and bindImageCard sends the same two keys plus a start index.
            val intent = Intent(view.context, PageContainerActivity::class.java)
            intent.putExtra(
                "com.talmelio.container.id",
                dataItem.link.id
            )
            intent.putExtra(
                "com.talmelio.container.title",
                dataItem.link.title
            )
            view.context.startActivity(intent)
        }
        )
    }

    /**
     * Fills the title with the comingSoon string once, when the view is created, not on every
     * bind.
     */
    private fun inflateTitleLayout(dark: Boolean, inflater: LayoutInflater, parent: ViewGroup): View {
        val root = inflater.inflate(if (dark) LayoutIds.cardBasicDark else LayoutIds.cardBasic, parent, false)
        val title = root.findViewById<TextView>(ViewIds.basicTitle)
        title.setText(ResourceIds.comingSoon)

        return root
    }

    private fun inflateBasicLayout(dark: Boolean, inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(if (dark) LayoutIds.cardBasicDark else LayoutIds.cardBasic, parent, false)
    }

    private fun inflateDefaultLayout(dark: Boolean, inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(if (dark) LayoutIds.cardDefaultDark else LayoutIds.cardDefault, parent, false)
    }

    private fun inflateHolderLayout(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(LayoutIds.cardHolder, parent, false)
    }

    private fun inflateImageLayout(dark: Boolean, inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(if (dark) LayoutIds.cardImageDark else LayoutIds.cardImage, parent, false)
    }

    private fun inflateButtonLayout(dark: Boolean, inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(if (dark) LayoutIds.cardButtonDark else LayoutIds.cardButton, parent, false)
    }

    private fun inflateAltButtonLayout(dark: Boolean, inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(if (dark) LayoutIds.cardAltButtonDark else LayoutIds.cardAltButton, parent, false)
    }

    private fun inflatePageLinkLayout(dark: Boolean, inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(if (dark) LayoutIds.cardPageLinkDark else LayoutIds.cardPageLink, parent, false)
    }

    private fun inflateTextLayout(dark: Boolean, inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(if (dark) LayoutIds.cardTextDark else LayoutIds.cardText, parent, false)
    }

    private fun inflateHtmlLayout(dark: Boolean, inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(if (dark) LayoutIds.cardHtmlDark else LayoutIds.cardHtml, parent, false)
    }

    private fun inflateNativeLayout(dark: Boolean, inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(if (dark) LayoutIds.cardNativeDark else LayoutIds.cardNative, parent, false)
    }

    /**
     * A holder that is not ready leaves the view as it is. When it is ready, its value is cast to
     * NativeAd, so for this card the holder must contain a Google Mobile Ads NativeAd.
     */
    private fun bindAdCard(view: View, dataItem: AdDataItem) {
        if (dataItem.adHolder.isReady()) {
            val admobAd = dataItem.adHolder.getValue() as NativeAd
            bindNativeAd(view, admobAd)
        }
    }

    /**
     * The root must be a FrameLayout whose first child is a NativeAdView. Each asset view is
     * registered on the NativeAdView and filled in first, and setNativeAd is called last, which is
     * the order the Mobile Ads SDK expects for attaching the ad to those views.
     */
    private fun bindNativeAd(view: View, nativeAd: NativeAd) {
        val adFrame = view as FrameLayout
        val adView = adFrame.getChildAt(0) as NativeAdView

        // Set the media view.
        adView.mediaView = adView.findViewById(ViewIds.adMedia)

        // Set other ad assets.
        adView.headlineView = adView.findViewById(ViewIds.adHeadline)
        adView.bodyView = adView.findViewById(ViewIds.adBody)
        adView.callToActionView = adView.findViewById(ViewIds.adCallToAction)
        adView.iconView = adView.findViewById(ViewIds.adIcon)
        adView.priceView = adView.findViewById(ViewIds.adPrice)
        adView.starRatingView = adView.findViewById(ViewIds.adStars)
        adView.storeView = adView.findViewById(ViewIds.adStore)
        adView.advertiserView = adView.findViewById(ViewIds.adAdvertiser)

        // The headline is guaranteed to be in every ad, so we can safely
        // cast the headline view.
        (adView.headlineView as TextView?)!!.text = nativeAd.headline

        // These assets aren't guaranteed to be in every ad, so it's important to
        // check before trying to display them.
        if (nativeAd.body == null) {
            // Missing optional assets use INVISIBLE, which keeps their space in the layout. A
            // missing icon below uses GONE, so its space collapses instead.
            adView.bodyView!!.visibility = View.INVISIBLE
        } else {
            adView.bodyView!!.visibility = View.VISIBLE
            (adView.bodyView as TextView?)!!.text = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView!!.visibility = View.INVISIBLE
        } else {
            adView.callToActionView!!.visibility = View.VISIBLE
            (adView.callToActionView as Button?)!!.text = nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            adView.iconView!!.visibility = View.GONE
        } else {
            (adView.iconView as ImageView?)!!.setImageDrawable(nativeAd.icon!!.drawable)
            adView.iconView!!.visibility = View.VISIBLE
        }

        if (nativeAd.price == null) {
            adView.priceView!!.visibility = View.INVISIBLE
        } else {
            adView.priceView!!.visibility = View.VISIBLE
            (adView.priceView as TextView?)!!.text = nativeAd.price
        }

        if (nativeAd.store == null) {
            adView.storeView!!.visibility = View.INVISIBLE
        } else {
            adView.storeView!!.visibility = View.VISIBLE
            (adView.storeView as TextView?)!!.text = nativeAd.store
        }

        if (nativeAd.starRating == null) {
            adView.starRatingView!!.visibility = View.INVISIBLE
        } else {
            // The SDK reports the rating as a Double, so it is converted to Float for RatingBar,
            // e.g. 4.5 becomes 4.5f.
            val ratingBar = adView.starRatingView as RatingBar?
            ratingBar?.setRating(nativeAd.starRating!!.toFloat())
            adView.starRatingView!!.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView!!.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView?)!!.text = nativeAd.advertiser
            adView.advertiserView!!.visibility = View.VISIBLE
        }

        // Lifecycle callbacks are registered only when the media content reports video, so ads
        // with no media content or image-only media skip the controller.
        val mediaContent = nativeAd.mediaContent
        if (mediaContent != null) {
            val videoController = mediaContent.videoController

            if (videoController.hasVideoContent()) {
                videoController.setVideoLifecycleCallbacks(VideoCallback())
            }
        }

        adView.setNativeAd(nativeAd)
    }

    /**
     * Every bind resets the card to its idle state: loading view hidden, button and its panel
     * visible. A click switches to the loading state first and only then calls the item's
     * listener, so the listener runs with the loading view already shown. The card stays in that
     * state until it is bound again.
     */
    private fun bindButtonCard(view: View, dataItem: ButtonDataItem) {
        val button = view.findViewById<AppCompatButton>(ViewIds.primaryButton)
        view.findViewById<View>(ViewIds.loadingView).visibility = View.GONE

        button.setOnClickListener(View.OnClickListener { v: View? ->
            view.findViewById<View>(ViewIds.loadingView).visibility = View.VISIBLE
            view.findViewById<View>(ViewIds.primaryButtonPanel).visibility = View.GONE
            view.findViewById<View>(ViewIds.primaryButton).visibility = View.GONE
            dataItem.clickListener.onClick(v)
        }
        )

        button.setVisibility(View.VISIBLE)
        view.findViewById<View>(ViewIds.primaryButtonPanel).visibility = View.VISIBLE
    }

    /**
     * Follows the same loading flow as bindButtonCard, but uses the action button ids. On click
     * only actionButtonPanel is hidden; the button's own visibility is not changed here.
     */
    private fun bindAltButtonCard(view: View, dataItem: ButtonDataItem) {
        val button = view.findViewById<AppCompatButton>(ViewIds.actionButton)
        view.findViewById<View>(ViewIds.loadingView).visibility = View.GONE

        button.setOnClickListener { v: View? ->
            view.findViewById<View>(ViewIds.loadingView).visibility = View.VISIBLE
            view.findViewById<View>(ViewIds.actionButtonPanel).visibility = View.GONE
            dataItem.clickListener
                .onClick(v)
        }

        button.visibility = View.VISIBLE
        view.findViewById<View>(ViewIds.actionButtonPanel).visibility = View.VISIBLE
    }

    /**
     * The bar shows only when the item has a label and showIcon is true. For example, hasLabel
     * true with showIcon false shows the label and hides the bar. Label text is written only when
     * a label exists; otherwise the label view is just hidden.
     */
    private fun bindTitleCard(view: View, dataItem: PanchangItem) {
        val title = view.findViewById<TextView>(ViewIds.cardTitle)
        title.text = dataItem.title
        val subtitle = view.findViewById<TextView>(ViewIds.cardSubtitle)
        subtitle.text = dataItem.subtitle()
        val labelView = view.findViewById<TextView>(ViewIds.cardLabel)
        val bar = view.findViewById<View>(ViewIds.cardBar)
        bar.visibility = if (dataItem.hasLabel() && dataItem.showIcon()) View.VISIBLE else View.GONE
        labelView.visibility = if (dataItem.hasLabel()) View.VISIBLE else View.GONE
        if (dataItem.hasLabel()) {
            labelView.text = dataItem.label()
        }
    }

    /**
     * The picker click passes both the clicked view and the item to the item's own onClick, so one
     * handler can tell which item was tapped.
     */
    private fun bindPickerHtmlCard(view: View, dataItem: PickerHtmlItem) {
        val title = view.findViewById<TextView>(ViewIds.cardTitle)
        title.text = dataItem.title
        val body = view.findViewById<TextView>(ViewIds.cardBody)
        val picker = view.findViewById<PickerLabel>(ViewIds.pickerLabel)
        picker.text = dataItem.caption
        // Html.fromHtml with a flags argument exists from API 24 (N); older devices use the
        // single-argument form. FROM_HTML_MODE_COMPACT separates block elements with single line
        // breaks.
        body.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(dataItem.htmlText(), Html.FROM_HTML_MODE_COMPACT)
        else
            Html.fromHtml(dataItem.htmlText())
        val bar = view.findViewById<View>(ViewIds.cardBar)
        bar.visibility = if (dataItem.showIcon()) View.VISIBLE else View.GONE
        // register listener
        picker.setOnClickListener(View.OnClickListener { v ->
            dataItem.onClick(
                v,
                dataItem
            )
        })
    }

    /**
     * The item's subtitle is parsed as HTML into the body, and the bar is shown only for items
     * flagged important.
     */
    private fun bindHtmlCard(view: View, dataItem: HtmlDataItem) {
        val title = view.findViewById<TextView>(ViewIds.cardTitle)
        title.text = dataItem.title
        val body = view.findViewById<TextView>(ViewIds.cardBody)
        body.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(dataItem.subtitle, Html.FROM_HTML_MODE_COMPACT)
        else
            Html.fromHtml(dataItem.subtitle)
        val bar = view.findViewById<View>(ViewIds.cardBar)
        bar.visibility = if (dataItem.isImportant) View.VISIBLE else View.GONE
    }

    private fun bindImageCard(view: View, dataItem: ChandraRashiItem) {
        val title = view.findViewById<TextView>(ViewIds.imageTitle)
        title.text = dataItem.title
        val subTitle = view.findViewById<TextView>(ViewIds.imageSubtitle)
        subTitle.text = dataItem.subtitle()
        val imageView = view.findViewById<AppCompatImageView>(ViewIds.imageIcon)
        imageView.setImageResource(dataItem.imageRes())
        val screenSize = ScreenUtils.getScreenSizeCategory(view.context)
        val screenWidth = view.context.resources.displayMetrics.widthPixels
        // Makes the image square: width is screen width divided by the size category, then by
        // 1.618, truncated to an Int. For example, 1080 px and category 2 give 1080 / 2 / 1.618 ≈
        // 333.8, so 333 px is used for both width and height. The existing layout params are
        // changed in place and take effect on the next layout pass.
        val width = (screenWidth / screenSize / 1.618f).toInt()
        imageView.getLayoutParams().width = width
        imageView.getLayoutParams().height = width
        val desc = view.findViewById<TextView>(ViewIds.imageDescription)
        val bar = view.findViewById<View>(ViewIds.cardBar)
        // Both the packaged boolean resource and the remote FirebaseHelper flag must be true.
        val pageRashiEnabled =
            view.context.resources.getBoolean(BoolRes.pageRashiEnabled) &&
                    FirebaseHelper.getBoolean(view.context.getString(ResourceIds.pageRashiDescEnabled))
        val pageRashiLink = view.findViewById<PageLinkLabel>(ViewIds.imagePageLink)
        pageRashiLink.title = view.context.getString(ResourceIds.jatakNature)
        // The bar and description depend only on hasLink, separately from the page link below. The
        // description text is set only when a link exists.
        bar.visibility = if (dataItem.hasLink()) View.VISIBLE else View.GONE
        desc.visibility = if (dataItem.hasLink()) View.VISIBLE else View.GONE
        if (dataItem.hasLink()) {
            desc.text = dataItem.linkText()
        }
        if (pageRashiEnabled) {
            pageRashiLink.visibility = View.VISIBLE

            // configure clickable
            pageRashiLink.setOnClickListener(View.OnClickListener { v: View? ->
                DialogManager.getInstance()
                    .trackEvent(view.context, "VIEW_PAGE_CONTAINER", "18")
                // The container id is read from the remote string when the click happens, not when
                // the card is bound. The item's startIndex goes under the start-with-index extra,
                // alongside the id and title keys used by bindPageLinkCard.
                val intent = Intent(view.context, PageContainerActivity::class.java)
                intent.putExtra(
                    "com.talmelio.container.id",
                    FirebaseHelper.getString(view.context.getString(ResourceIds.pageRashiDescData))
                )
                intent.putExtra(
                    "com.talmelio.container.title",
                    view.context.getString(ResourceIds.jatakNature)
                )
                intent.putExtra(
                    "com.talmelio.cloud.start.with.index",
                    dataItem.startIndex()
                )
                view.context.startActivity(intent)
            }
            )
        }
    }

    /**
     * The loading view and action button are hidden only when the layout has them, because
     * findViewById returns null otherwise. Unlike createView, this reads the theme on each bind
     * and inflates a fresh content view every time.
     */
    private fun bindFlipperCard(view: View, dataItem: PickerTwoLabelItem) {
        val button = view.findViewById<AppCompatButton>(ViewIds.actionButton)
        val loadingView = view.findViewById<View>(ViewIds.loadingView)
        if (loadingView != null) {
            loadingView.visibility = View.GONE
        }
        if (button != null) {
            button.visibility = View.GONE
        }
        val viewFlipper = view.findViewById<ViewFlipper>(ViewIds.contentFlipper)


        val context = view.context
        val dark = ThemeColors.getInstance().isDarkTheme(context, "com.talmelio.cal.theme.current.03")
        val content = LayoutInflater.from(context).inflate(
            if (dark) LayoutIds.cardFlipperDark else LayoutIds.cardFlipper,
            viewFlipper, false
        )
        val kalaType = content.findViewById<TextView>(ViewIds.labelFirst)
        val kalaName = content.findViewById<TextView>(ViewIds.labelSecond)

        kalaType.text = dataItem.labels.first()
        kalaName.text = dataItem.labels.second()


        // The flipper's children are replaced, not appended to, so after any bind it holds exactly
        // one child.
        viewFlipper.removeAllViews()
        viewFlipper.addView(content)
    }

    /**
     * Passes the item's listener straight to the action button, with none of the loading-state
     * handling that bindAltButtonCard applies to the same button id.
     */
    private fun bindSingleButton(view: View, dataItem: ButtonDataItem) {
        val button = view.findViewById<AppCompatButton>(ViewIds.actionButton)
        button.setOnClickListener(dataItem.clickListener)
    }

    /**
     * Wired the same way as bindPickerRow: the caption goes on the picker, the two labels on
     * labelFirst and labelSecond, and the click goes back to the item. They differ only in the
     * views createView makes for codes 6000 and 6100.
     */
    private fun bindDetailPicker(view: View, dataItem: PickerTwoLabelItem) {
        val picker = view.findViewById<PickerLabel>(ViewIds.pickerLabel)
        picker.text = dataItem.caption
        val kalaType = view.findViewById<TextView>(ViewIds.labelFirst)
        val kalaName = view.findViewById<TextView>(ViewIds.labelSecond)
        kalaType.text = dataItem.labels.first()
        kalaName.text = dataItem.labels.second()
        // register listener
        picker.setOnClickListener(View.OnClickListener { v ->
            dataItem.onClick(
                v,
                dataItem
            )
        })
    }

    /**
     * Sets the caption and both labels on every bind. Tapping the picker calls the item's onClick
     * with the tapped view and the item itself.
     */
    private fun bindPickerRow(view: View, dataItem: PickerTwoLabelItem) {
        val picker = view.findViewById<PickerLabel>(ViewIds.pickerLabel)
        picker.text = dataItem.caption
        val kalaType = view.findViewById<TextView>(ViewIds.labelFirst)
        val kalaName = view.findViewById<TextView>(ViewIds.labelSecond)
        kalaType.text = dataItem.labels.first()
        kalaName.text = dataItem.labels.second()
        // register listener
        picker.setOnClickListener(View.OnClickListener { v ->
            dataItem.onClick(
                v,
                dataItem
            )
        })
    }

    private class VideoCallback : VideoController.VideoLifecycleCallbacks()

    companion object {
        /**
         * Created eagerly when the companion initialises. The binder keeps no per-call state, so
         * the one instance needs no reset between uses.
         */
        private val instance = CardBinder()

        fun getInstance(): CardBinder {
            return instance
        }
    }
}
