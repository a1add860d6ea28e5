/*
 * Walks a first-run screen through up to three stages in one layout. The stages are terms
 * acceptance, a choice between two panjika calculation systems, and a once-a-day warning when the
 * stored day differs from the other system's result. onStart calls moveForward, which reads the
 * saved flags and either shows one stage's view or finishes with RESULT_OK. Each button or dialog
 * confirmation saves its choice and calls moveForward again to pick the next stage. The warning
 * stage keeps its switch and continue buttons disabled behind a five-step countdown run by a
 * main-looper Handler. Leaving by any other path keeps the RESULT_CANCELED set in onCreate.
 */
package com.talmelio.v2.basecal.activity

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.browser.customtabs.CustomTabsIntent
import app.hijri2.DateConverter
import app.tornevel.DelayDialog
import app.tornevel.DelayDialogCallback
import app.tornevel.DelayDialogConfigs
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dialog.DialogManager
import app.resources.ArrayRes
import app.resources.AttrIds
import app.resources.BoolRes
import app.resources.DrawableIds
import app.resources.LayoutIds
import app.resources.ResourceIds
import app.resources.ViewIds
import app.settings.SettingsPrefs
import browser.CustomTabPackages
import clock.CalendarClock
import app.ui.NumberLocalizer
import app.ui.ThemeColors
import app.widget.data.WidgetData
import app.widget.data.WidgetDataHelper

class TermsActivity : AppCompatActivity() {
	/**
	 * Base button captions, kept so the countdown can append its counter and then restore the
	 * plain text.
	 */
	private var primaryLabel: String? = null
	private var secondaryLabel: String? = null
	/**
	 * Views whose background is swapped to the countdown drawable while the buttons are locked,
	 * then set back when it ends.
	 */
	private var panelView: View? = null
	private var selectedPanelView: View? = null
	private var primaryButton: AppCompatButton? = null
	private var secondaryButton: AppCompatButton? = null

	/**
	 * Created in moveForward only after preparePanjiWarnView has set the buttons, labels and
	 * panels, because updateCountdownState dereferences all of them with !!.
	 */
	private var countdownRunnable: Runnable? = null
	private var countdownHandler: Handler? = null

	private var panjiWarnView: View? = null

	/**
	 * Called with 5, 4, 3, 2, 1, 0 in turn. For 1 to 5 it shows the two-digit count, e.g.
	 * "Continue (05)", and reposts itself 1100 ms later. At 0 it restores captions and backgrounds
	 * and enables both buttons, about 5.5 seconds after the first call.
	 */
	private fun updateCountdownState(value: Int) {
		if (value >= 1) {
			val valueText = NumberLocalizer.formatLocalizedInt(value, "%02d", this)
			secondaryButton!!.text = "$secondaryLabel ($valueText)"
			primaryButton!!.text = "$primaryLabel ($valueText)"
			countdownHandler!!.postDelayed(countdownRunnable!!, 1100)
		} else {
			panelView!!.setBackgroundResource(DrawableIds.continue_panel_bg)
			selectedPanelView!!.setBackgroundResource(DrawableIds.switch_card_bg)
			secondaryButton!!.text = secondaryLabel
			primaryButton!!.text = primaryLabel
			secondaryButton!!.isEnabled = true
			primaryButton!!.isEnabled = true
			countdownHandler!!.removeCallbacks(countdownRunnable!!)
		}
	}

	private fun persistPanjika(panjika: String) {
		SettingsPrefs.instance.setCalculationMode(this, panjika)
	}

	/**
	 * Picks the next stage from saved settings. Terms come first, then the panjika choice, then
	 * the daily warning, otherwise the activity finishes with RESULT_OK. When the choice prompt is
	 * turned off by resource and the off-setting check passes, it stores the same list entry the
	 * Drik buttons use, so the choice stage is skipped.
	 */
	private fun moveForward() {
		if (!resources.getBoolean(BoolRes.ask_panji_choice) && SettingsPrefs.instance.isOffSetting(this)) {
			val panjikaValues = resources.getStringArray(ArrayRes.panjika_list_values)
			val panjika = panjikaValues[1]
			persistPanjika(panjika)
		}
		val calendar = CalendarClock.now()
		// Only the day of the year is stored and compared, so the warning is offered at most once
		// per such day.
		val isPanjiWarnShowToday =
			SettingsPrefs.instance.getIntPrefOrDefault(this, "panjiwarnshowdate.two", -1) ==
				calendar[Calendar.DAY_OF_YEAR]

		val viewIdToMakeVisible: Int
		if (!SettingsPrefs.instance.isPrimaryFlagSet(this)) {
			viewIdToMakeVisible = ViewIds.terms_view
		} else if (resources.getBoolean(BoolRes.ask_panji_choice) && SettingsPrefs.instance.isOffSetting(this)) {
			viewIdToMakeVisible = ViewIds.panji_choice_view
		} else if (!isPanjiWarnShowToday && resources.getBoolean(BoolRes.show_panji_warning) && SettingsPrefs.instance.isDisplayEnabled(
				this
			)
		) {
			// The warning branch returns early, because whether to show or finish depends on data
			// prepared inside the coroutine.
			CoroutineScope(Dispatchers.Main).launch {
				val panjiWarnView = preparePanjiWarnView(calendar)
				// Null means either no saved package or no difference between the two systems, so
				// there is nothing to warn about and the flow ends here.
				if (panjiWarnView == null) {
					setResult(RESULT_OK)
					finish()
					overridePendingTransition(AttrIds.enter_anim, AttrIds.exit_anim)
				} else {
					runOnUiThread {
						// Show panji warning per day
						SettingsPrefs.instance.saveInt(
							this@TermsActivity,
							"panjiwarnshowdate.two",
							calendar[Calendar.DAY_OF_YEAR]
						)
						panjiWarnView.visibility = View.VISIBLE

						countdownHandler = Handler(Looper.getMainLooper())
						// Each run passes the current count and then decrements it, so the first
						// call shows 5 and the sixth call reaches the unlocking branch.
						countdownRunnable = object : Runnable {
							private var secondsLeft = 5
							override fun run() {
								updateCountdownState(secondsLeft--)
							}
						}
						// The first tick runs at once, so the locked captions appear without
						// waiting 1100 ms.
						countdownRunnable!!.run()

						SettingsPrefs.instance.saveInt(
							this@TermsActivity,
							"panjiwarnshowdate.two",
							calendar[Calendar.DAY_OF_YEAR]
						)
					}
				}
			}
			return
		} else {
			viewIdToMakeVisible = -1
		}
		if (viewIdToMakeVisible == -1) {
			setResult(RESULT_OK)
			finish()
			overridePendingTransition(AttrIds.enter_anim, AttrIds.exit_anim)
		} else {
			findViewById<View>(viewIdToMakeVisible).visibility = View.VISIBLE
		}
	}

	/**
	 * Builds a WidgetData for today using the system other than the saved one and compares it with
	 * the stored package. If either the day number or the month's day count differs, it fills both
	 * labels, shows the switch card for the other system and locks the buttons. It returns the
	 * warning view in that case and null otherwise.
	 */
	private suspend fun preparePanjiWarnView(cal: Calendar): View? = withContext(Dispatchers.Main) {
		panjiWarnView = findViewById(ViewIds.panji_warn_view)
		val isDrik = SettingsPrefs.instance.isDrikSystem(this@TermsActivity)
		var labelView = panjiWarnView?.findViewById<View>(ViewIds.current_panji_text) as TextView
		var panjika = if (isDrik) getString(ResourceIds.panji_drik) else getString(ResourceIds.panji_surya)
		// The packet comes from the other system: when the saved system is Drik, the Ss packet is
		// used, and otherwise the DkPanji packet. The calendar is cloned so the caller's instance
		// stays unchanged.
		val dataPacket = if (isDrik) {
			DateConverter.getPacketForSs(this@TermsActivity, cal.clone() as Calendar)
		} else {
			DateConverter.getPacketForDkPanji(this@TermsActivity, cal.clone() as Calendar)
		}
		val anotherWd =
			WidgetData(cal.clone() as Calendar, this@TermsActivity, dataPacket!!, true)
		val myWd = WidgetDataHelper.loadPackage(this@TermsActivity) ?: return@withContext null
		// Index 0 holds the stored package's month length and index 1 the other system's, for
		// example 30 and 29, which makes sameLastDate false.
		val daysCount: IntArray = DateConverter.getMonthMaxDaysForPackage(
			this@TermsActivity,
			myWd,
			anotherWd,
			!isDrik
		)
		val sameLastDate = daysCount[0] == daysCount[1]
		val sameDate = myWd.dayNumber == anotherWd.dayNumber
		val button: AppCompatButton
		// A day mismatch takes priority in both labels. The month-length text is shown only when
		// the days agree but the lengths do not.
		if (!sameDate || !sameLastDate) {
			if (!sameDate) {
				val myDate =
					myWd.dayText + " " + myWd.localMonth + " " + myWd.localYearText
				labelView.text =
					"""
                ${getString(ResourceIds.panji_date_mismatch)}
                $myDate
                ($panjika)
                """.trimIndent()
			} else if (!sameLastDate) {
				val myCount = NumberLocalizer.formatLocalizedInt(daysCount[0], "%02d", this@TermsActivity)
				val myText = "${myWd.localYearText} ${myWd.localMonth} ${getString(ResourceIds.days_prefix)} $myCount ${getString(ResourceIds.days_suffix)}"
				labelView.text = "$myText\n($panjika)"
			}
			// The second label gets the opposite system's name, so the two lines read as current
			// versus alternative.
			labelView = panjiWarnView?.findViewById<View>(ViewIds.other_panji_text) as TextView
			panjika = if (!isDrik) {
				getString(ResourceIds.panji_drik)
			} else {
				getString(ResourceIds.panji_surya)
			}
			if (!sameDate) {
				val anotherDate: String =
					anotherWd.dayText + " " + anotherWd.localMonth + " " + anotherWd.localYearText
				labelView.text = "$anotherDate ($panjika)"
			} else if (!sameLastDate) {
				val anotherCount = NumberLocalizer.formatLocalizedInt(daysCount[1], "%02d", this@TermsActivity)
				val anotherText = "${myWd.localYearText} ${myWd.localMonth} ${getString(ResourceIds.days_prefix)} $anotherCount ${getString(ResourceIds.days_suffix)}"
				labelView.text = "$anotherText ($panjika)"
			}
			val cbSankalp = panjiWarnView?.findViewById<View>(ViewIds.drik_switch_card)
			val cbWorld = panjiWarnView?.findViewById<View>(ViewIds.surya_switch_card)
			// Only the card for switching to the other system is shown, and its button becomes
			// primaryButton for the countdown.
			if (isDrik) {
				cbWorld?.visibility = View.VISIBLE
				cbSankalp?.visibility = View.GONE
				button = panjiWarnView?.findViewById<View>(ViewIds.surya_switch_button) as AppCompatButton
				button.isEnabled = false
				selectedPanelView = cbWorld
			} else {
				cbSankalp?.visibility = View.VISIBLE
				cbWorld?.visibility = View.GONE
				button = panjiWarnView?.findViewById<View>(ViewIds.drik_switch_button) as AppCompatButton
				button.isEnabled = false
				selectedPanelView = cbSankalp
			}
			primaryButton = button
			primaryButton!!.isEnabled = false
			// The continue button and panel are looked up on the activity, not inside the warning
			// view, and are locked together with the switch button.
			secondaryButton = findViewById<AppCompatButton>(ViewIds.continue_button)
			secondaryButton!!.isEnabled = false
			panelView = findViewById(ViewIds.continue_panel)
			panelView?.setBackgroundResource(DrawableIds.countdown_bg)
			selectedPanelView!!.setBackgroundResource(DrawableIds.countdown_bg)
			primaryLabel = getString(if (isDrik) ResourceIds.panji_surya else ResourceIds.panji_drik)
			secondaryLabel = getString(ResourceIds.continue_label)
			return@withContext panjiWarnView!!
		}
		null
	}

	/**
	 * Html.fromHtml turns the anchor into a URLSpan, and each one is swapped for a ClickableSpan
	 * that opens a custom tab instead of the default link handling.
	 */
	private fun setupViews() {
		val linkView = findViewById<TextView>(ViewIds.terms_link_text)
		val text = Html.fromHtml(
			"By using this application you agree to our " +
				"<a href=\"https://www.sunvale.example/terms.html\">Terms & Conditions</a>"
		)

		val strBuilder = SpannableStringBuilder(text)
		val urls = strBuilder.getSpans(0, text.length, URLSpan::class.java)
		for (p in urls) {
			makeSpanClickable(strBuilder, p)
		}
		linkView.text = strBuilder

		// Without LinkMovementMethod the TextView does not dispatch taps to the ClickableSpan.
		linkView.movementMethod = LinkMovementMethod.getInstance()
		val welcomeText: String =
			"""
            Welcome to Sunvale
            ${getString(ResourceIds.welcome_message)}
            """.trimIndent()
		findViewById<TextView>(ViewIds.welcome_text).text = welcomeText
		val agreeButton = findViewById<AppCompatButton>(ViewIds.agree_button)
		agreeButton.setOnClickListener { agreedToTerms(it) }
		// Declining only finishes, leaving the RESULT_CANCELED set in onCreate.
		findViewById<View>(ViewIds.decline_button).setOnClickListener { finish() }
	}

	/**
	 * Stores the primary flag and two agreement strings before the exit animation. When the
	 * animation ends, moveForward therefore moves past the terms view.
	 */
	fun agreedToTerms(@Suppress("UNUSED_PARAMETER") unused: View?) {
		val settings = SettingsPrefs.instance
		settings.setPrimaryFlag(this, true)
		settings.saveStringNow(
			this, getString(ResourceIds.agreed_setting_key),
			getString(ResourceIds.agreed_setting_value),
		)
		settings.saveStringNow(
			this, getString(ResourceIds.agreed_extra_setting_key),
			getString(ResourceIds.agreed_extra_setting_value),
		)
		val transformation = AnimationUtils.loadAnimation(
			this@TermsActivity,
			AttrIds.terms_exit_anim
		)
		transformation.setAnimationListener(object : Animation.AnimationListener {
			override fun onAnimationStart(animation: Animation) {}
			override fun onAnimationEnd(animation: Animation) {
				moveForward()
			}

			override fun onAnimationRepeat(animation: Animation) {}
		})
		findViewById<View>(ViewIds.terms_view).startAnimation(transformation)
	}

	/**
	 * Returns current theme id
	 */
	protected val currentTheme: Int
		get() {
			// The fallback theme id is derived from a string resource and is used when nothing is
			// stored under the theme key.
			val defaultThemeId =
				ThemeColors.getInstance().defaultThemeId(getString(ResourceIds.default_theme))
			return SettingsPrefs.instance.getThemeResId(
				this,
				"com.talmelio.cal.theme.current.03",
				defaultThemeId
			)
		}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val currentTheme = currentTheme
		setTheme(currentTheme)
		setContentView(LayoutIds.activity_terms)
		// Set before any stage is shown, so leaving without completing the flow reports
		// cancellation, and only moveForward's finishing paths switch it to RESULT_OK.
		setResult(RESULT_CANCELED)
		findViewById<View>(ViewIds.root_layout).setBackgroundResource(
			ThemeColors.getInstance().colorForThemeId(currentTheme)
		)

		// When confirm_panji_choice is set, the Drik choice is stored and the flow advanced only
		// on the dialog's confirm, and cancelling leaves the choice stage visible. Entry 1 of the
		// panjika list is stored, while the Surya handlers store entry 0.
		findViewById<View>(ViewIds.choose_drik_button).setOnClickListener {
			DialogManager.getInstance().onDrikSelected(this)
			if (resources.getBoolean(BoolRes.confirm_panji_choice)) {
				val panjiType: String = getString(ResourceIds.panji_drik)
				val themeTitle: String = getString(ResourceIds.drik_sel_msg)
				val btnThemeText: String = getString(ResourceIds.select)
				val callback: DelayDialogCallback = object : DelayDialogCallback {
					override fun onCancel() {
						// Nothing
					}

					override fun onConfirm(hasUserAccepted: Boolean) {
						val panjikaValues = resources.getStringArray(ArrayRes.panjika_list_values)
						val panjika = panjikaValues[1]
						persistPanjika(panjika)
						moveForward()
					}
				}

				val config: DelayDialogConfigs = DelayDialogConfigs(
					false, panjiType, themeTitle, btnThemeText,
					false, callback
				)
				DelayDialog.show(this, config)
			} else {
				val panjikaValues = resources.getStringArray(ArrayRes.panjika_list_values)
				val panjika = panjikaValues[1]
				persistPanjika(panjika)
				moveForward()
			}
		}

		findViewById<View>(ViewIds.choose_surya_button).setOnClickListener {
			DialogManager.getInstance().onSuryaSelected(this)
			if (resources.getBoolean(BoolRes.confirm_panji_choice)) {
				val panjiType: String = getString(ResourceIds.panji_surya)
				val themeTitle: String = getString(ResourceIds.sury_sel_msg)  // message
				val btnThemeText: String = getString(ResourceIds.select)
				val callback: DelayDialogCallback = object : DelayDialogCallback {
					override fun onCancel() {
						// Nothing
					}

					override fun onConfirm(hasUserAccepted: Boolean) {
						val panjikaValues = resources.getStringArray(ArrayRes.panjika_list_values)
						val panjika = panjikaValues[0]
						persistPanjika(panjika)
						moveForward()
					}
				}

				val config: DelayDialogConfigs = DelayDialogConfigs(
					false, panjiType, themeTitle, btnThemeText,
					false, callback
				)
				DelayDialog.show(this, config)
			} else {
				val panjikaValues = resources.getStringArray(ArrayRes.panjika_list_values)
				val panjika = panjikaValues[0]
				persistPanjika(panjika)
				moveForward()
			}
		}

		// The switch buttons on the warning card save the chosen system without a confirmation
		// dialog and advance the flow.
		findViewById<View>(ViewIds.drik_switch_button).setOnClickListener {
			DialogManager.getInstance().onDrikSelected(this)
			val panjikaValues = resources.getStringArray(ArrayRes.panjika_list_values)
			val panjika = panjikaValues[1]
			persistPanjika(panjika)
			moveForward()
		}

		findViewById<View>(ViewIds.surya_switch_button).setOnClickListener {
			DialogManager.getInstance().onSuryaSelected(this)
			val panjikaValues = resources.getStringArray(ArrayRes.panjika_list_values)
			val panjika = panjikaValues[0]
			persistPanjika(panjika)
			moveForward()
		}

		findViewById<View>(ViewIds.continue_button).setOnClickListener { moveForward() }

		val doNotWarnCheckBox = findViewById<CheckBox>(ViewIds.do_not_warn_check)
		// The display flag is saved as the opposite of the checkbox state, so a checked box turns
		// it off.
		doNotWarnCheckBox.setOnClickListener { SettingsPrefs.instance.setDisplayFlag(this, !doNotWarnCheckBox.isChecked) }
		setupViews()
	}

	/**
	 * Running the stage check in onStart re-evaluates the saved flags each time the activity
	 * becomes visible again, for example after returning from a custom tab.
	 */
	override fun onStart() {
		super.onStart()
		moveForward()
	}

	/**
	 * The start, end and flags are copied so the replacement span covers exactly the link text.
	 * The URLSpan is then removed so a tap triggers only the custom tab.
	 */
	protected fun makeSpanClickable(
		strBuilder: SpannableStringBuilder,
		span: URLSpan
	) {
		val start = strBuilder.getSpanStart(span)
		val end = strBuilder.getSpanEnd(span)
		val flags = strBuilder.getSpanFlags(span)
		val clickable: ClickableSpan = object : ClickableSpan() {
			override fun onClick(view: View) {
				val url = span.url
				openCustomTab(url)
			}
		}
		strBuilder.setSpan(clickable, start, end, flags)
		strBuilder.removeSpan(span)
	}

	/**
	 * The toolbar colours follow the current theme. When no preferred package is found, the intent
	 * is left without a package and the system picks a handler.
	 */
	private fun openCustomTab(url: String) {
		val packageName = CustomTabPackages.getPreferredPackage(this)
		val builder = CustomTabsIntent.Builder()
		val closeIcon = BitmapFactory.decodeResource(resources, DrawableIds.close_icon)
		builder.setCloseButtonIcon(closeIcon)
		builder.setToolbarColor(
			ThemeColors.getInstance().themeHexColor(this, currentTheme)
		)
		builder.setSecondaryToolbarColor(
			ThemeColors.getInstance().themeDarkColor(
				this,
				currentTheme
			)
		)
		builder.setStartAnimations(
			this,
			AttrIds.enter_anim,
			AttrIds.exit_anim
		)
		builder.setExitAnimations(
			this,
			AttrIds.enter_anim,
			AttrIds.exit_anim
		)
		val customTabsIntent = builder.build()
		if (packageName != null) {
			customTabsIntent.intent.setPackage(packageName)
		}
		customTabsIntent.launchUrl(this, Uri.parse(url))
	}

	companion object {
	}
}
