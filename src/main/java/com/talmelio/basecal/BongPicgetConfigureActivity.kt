/*
 * Runs the configuration screen for a picture-clock home-screen widget. The user picks and crops
 * an image, which is scaled to screen width and card height, saved as a JPEG in a private
 * directory for that widget, and added as an ImageItem to one shared WidgetConfig. Every edit
 * (rotation, level, style, toggles, switches) changes that WidgetConfig, writes it as Gson JSON to
 * SharedPreferences under the widget id, and redraws the preview through refreshPreview. Applying
 * stores the screen width, saves, updates the widget and returns RESULT_OK; leaving any other way
 * keeps the RESULT_CANCELED set in onCreate.
 */
package com.talmelio.basecal

import adapter.PicgetAdapter
import android.Manifest
import android.app.AlertDialog
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextClock
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.edit
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.google.gson.Gson
import com.talmelio.v2.basecal.activity.TermsActivity
import com.talmelio.v2.basecal.workers.PicgetCleanWorker
import app.core.FirebaseHelper
import app.tornevel.DelayDialog
import app.tornevel.DelayDialogCallback
import app.tornevel.DelayDialogConfigs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.style.ImageItem
import app.style.WidgetConfig
import app.widget.WidgetRenderer
import app.resources.BoolRes
import app.resources.DrawableIds
import app.resources.LayoutIds
import app.resources.ResourceIds
import app.resources.ViewIds
import app.settings.SettingsPrefs
import app.ui.ThemeColors
import app.widget.data.WidgetData
import app.widget.data.WidgetDataHelper
import app.widget.data.WidgetDataListener
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The configuration screen for the [BongPicget] widget.
 */
public class BongPicgetConfigureActivity : AppCompatActivity() {
    /**
     * Shows the rendered widget card; it is assigned in onCreate after setContentView, so methods
     * that use it with !! must not run before that.
     */
    var previewView: ImageView? = null
        private set
    private var seekBar: AppCompatSeekBar? = null
    private var firstToggleButton: AppCompatImageView? = null
    private var formatToggleButton: AppCompatImageView? = null
    /**
     * Stays INVALID_APPWIDGET_ID until read from the launching intent's extras; it keys both the
     * preferences entry and the "picgets_" image directory.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    private var recyclerView: RecyclerView? = null
    private lateinit var adapter: PicgetAdapter
    /**
     * The one config instance that every edit method changes and saveState serializes; onCreate
     * may replace it with a restored copy before the adapter is built, so both share the same
     * object.
     */
    var picgetEntriesWrapper = WidgetConfig()
        private set
    private val gson = Gson()

    private val infoClickListener = View.OnClickListener { v: View? -> this.onInfoClick(v) }

    /**
     * Registered as a field initializer because an activity result launcher has to be registered
     * before the activity reaches STARTED.
     */
    private val cropLauncher: ActivityResultLauncher<CropImageContractOptions> =
        registerForActivityResult(CropImageContract()) { result: CropImageView.CropResult ->
            this.onCropResult(result)
        }

    private fun onPickClick(view: View?) {
        this.requestPick()
    }

    private fun onRotationZeroClick(view: View?) {
        this.setRotation(0)
    }

    private fun onRotationThreeClick(view: View?) {
        this.setRotation(3)
    }

    private fun onRotationOneClick(view: View?) {
        this.setRotation(1)
    }

    private fun onFirstToggleClick(view: View?) {
        this.toggleAlternateStyle()
    }

    private fun onFormatToggleClick(view: View?) {
        this.toggle24Hour()
    }

    /**
     * Swaps the add button for the clock and shows a placeholder at once, then decodes and scales
     * on the IO dispatcher; insertEntry runs back on the UI thread only when scaleAndSave returned
     * a path, so on failure the placeholder stays.
     */
    private fun onImageReceived(uri: Uri) {
        findViewById<View?>(ViewIds.add_image_button).visibility = View.GONE
        findViewById<View?>(ViewIds.preview_clock).visibility = View.VISIBLE
        this.previewView!!.setImageBitmap(
            WidgetRenderer.getInstance().createPlaceholder(this)
        )

        CoroutineScope(Dispatchers.IO).launch {
            val path = this@BongPicgetConfigureActivity.scaleAndSave(uri)
            if (path != null) {
                this@BongPicgetConfigureActivity.runOnUiThread(Runnable { this@BongPicgetConfigureActivity.insertEntry(path) })
            }
        }
    }

    /**
     * Prepends the new image, so earlier entries shift up by one; with two entries, the new one
     * becomes index 0 and the old ones become 1 and 2. It starts with level 0, rotation 0, not
     * flipped and style 10, then is saved and drawn.
     */
    private fun insertEntry(path: String?) {
        Log.d(
            "PICGET",
            "Empty:$path"
        )
        val entry = ImageItem()
        entry.level = 0
        entry.path = path
        entry.flipped = false
        entry.rotation = 0
        entry.style = 10
        picgetEntriesWrapper.entries.add(0, entry)
        picgetEntriesWrapper.activePicget = picgetEntriesWrapper.entries.indexOf(entry)
        Log.d(
            "PICGET",
            "picgetEntriesWrapper.entries.size():" + picgetEntriesWrapper.entries.size
        )

        this.saveState()
        this.refreshPreview()
        this.refreshThumbs()
    }

    /**
     * When checkPermissions fails it has already shown the permission dialog, and picking resumes
     * from onRequestPermissionsResult once access is granted; the crop screen is set up by
     * CropOptions.options.
     */
    private fun requestPick() {
        if (this.checkPermissions()) {
            cropLauncher.launch(CropImageContractOptions(null, CropImageOptions().also(CropOptions.options)))
        }
    }

    /**
     * Replaces the entry list with an empty one and clears dirty without saving, so storage keeps
     * its old value until the next saveState.
     */
    private fun resetEntries() {
        picgetEntriesWrapper.entries = ArrayList<ImageItem?>()
        picgetEntriesWrapper.dirty = false
        this.previewView!!.setImageBitmap(
            WidgetRenderer.getInstance().createShadowBackground(this)
        )
    }

    /**
     * Level comes from the given entry, while the style, format, edition and timezone states are
     * config-wide. Setting a different seek bar progress fires its listener, which calls setLevel
     * with the same value and so saves and redraws once more.
     */
    private fun updateControls(entry: ImageItem) {
        seekBar!!.progress = entry.level
        firstToggleButton!!.setImageResource(if (picgetEntriesWrapper.alternateStyle) DrawableIds.alternate_style_on else DrawableIds.alternate_style_off)
        formatToggleButton!!.setImageResource(if (picgetEntriesWrapper.format24Hour) DrawableIds.format_24_hour_on else DrawableIds.format_24_hour_off)
        val editionSwitch = findViewById<SwitchCompat>(ViewIds.edition_switch)
        editionSwitch.setChecked(picgetEntriesWrapper.editionEnabled)
        // The timezone switch appears only when the timezone_option string is non-empty; when
        // enabled, the preview clock uses the timezone_id string, otherwise null, which makes
        // TextClock use the device zone.
        if (!TextUtils.isEmpty(getString(ResourceIds.timezone_option))) {
            findViewById<View?>(ViewIds.timezone_switch).visibility = View.VISIBLE
            val timezoneSwitch = findViewById<SwitchCompat>(ViewIds.timezone_switch)
            timezoneSwitch.setChecked(picgetEntriesWrapper.timezoneEnabled)

            val clock: TextClock = findViewById<TextClock>(ViewIds.preview_clock)
            clock.setTimeZone(if (picgetEntriesWrapper.timezoneEnabled) this.getString(ResourceIds.timezone_id) else null)
        } else {
            findViewById<View?>(ViewIds.timezone_switch).visibility = View.GONE
        }
    }

    /**
     * Hands the current config to the adapter and redraws every row, because the list can have
     * been replaced or reordered.
     */
    private fun refreshThumbs() {
        adapter.submitConfig(picgetEntriesWrapper)
        adapter.notifyDataSetChanged()
    }

    /**
     * All view changes happen inside the listener, once buildDefaultPackage delivers widget data.
     * activePicget must be a valid index whenever entries is non-empty, since it is used directly
     * to pick the entry whose controls are synced.
     */
    private fun refreshPreview() {
        WidgetDataHelper.buildDefaultPackage(
            this,
            object : WidgetDataListener {
                override fun onDataLoaded(widgetDataPackage: WidgetData) {
                    // With no entries, only the add button is left visible; the editor panel and
                    // preview clock are hidden.
                    if (picgetEntriesWrapper.entries.size == 0) {
                        previewView!!.setImageBitmap(
                            WidgetRenderer.getInstance()
                                .createShadowBackground(this@BongPicgetConfigureActivity)
                        )
                        findViewById<View?>(ViewIds.add_image_button).visibility = View.VISIBLE
                        findViewById<View?>(ViewIds.editor_panel).visibility = View.GONE
                        findViewById<View?>(ViewIds.preview_clock).visibility = View.GONE
                    } else {
                        findViewById<View?>(ViewIds.add_image_button).visibility = View.GONE
                        findViewById<View?>(ViewIds.editor_panel).visibility = View.VISIBLE
                        findViewById<View?>(ViewIds.preview_clock).visibility = View.VISIBLE
                        previewView!!.setImageBitmap(
                            WidgetRenderer.getInstance()
                                .drawDefaultCard(
                                    this@BongPicgetConfigureActivity,
                                    picgetEntriesWrapper,
                                    widgetDataPackage
                                )
                        )
                        this@BongPicgetConfigureActivity.updateControls(
                            picgetEntriesWrapper.entries[picgetEntriesWrapper.activePicget]
                        )

                        val clock = findViewById<TextClock>(ViewIds.preview_clock)
                        // The same pattern is set for both the 12-hour and 24-hour formats, so the
                        // device's 24-hour setting cannot override the user's choice.
                        val format = if (picgetEntriesWrapper.format24Hour) "HH:mm" else "h:mm"
                        clock.setFormat12Hour(format)
                        clock.setFormat24Hour(format)
                    }
                }
            })
    }

    /**
     * Order matters: terms check, cancelled result, theme, layout, view lookups and listeners,
     * widget id, then restored or fresh config, and only then the adapter that wraps that config.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.


        if (!SettingsPrefs.isPrimaryFlagSet(this) ||
            ((this.resources.getBoolean(BoolRes.recheck_terms) && SettingsPrefs.isOffSetting(this)))
        ) {
            // Both methods ignore their inputs and parseResult always returns 0, so onTermsResult
            // decides by rereading the settings instead of the returned value.
            val contract: ActivityResultContract<Int, Int> = object : ActivityResultContract<Int, Int>() {
                public override fun createIntent(context: Context, input: Int): Intent {
                    return Intent(getApplicationContext(), TermsActivity::class.java)
                }

                public override fun parseResult(resultCode: Int, intent: Intent?): Int {
                    return 0
                }
            }
            val termsLauncher = registerForActivityResult<Int, Int>(
                contract,
                ActivityResultCallback { integer -> this.onTermsResult(integer) })
            // The launch input only reaches createIntent, which does not use it.
            termsLauncher.launch(34852)
        }

        setResult(RESULT_CANCELED)

        // The theme is set before setContentView so the inflated layout picks it up.
        this@BongPicgetConfigureActivity.setTheme(this.themeId)

        this.setContentView(LayoutIds.activity_picget_configure)

        this@BongPicgetConfigureActivity.previewView = findViewById<ImageView>(ViewIds.preview_image)
        this@BongPicgetConfigureActivity.firstToggleButton =
            findViewById<AppCompatImageView>(ViewIds.first_toggle_button)
        this@BongPicgetConfigureActivity.formatToggleButton =
            findViewById<AppCompatImageView>(ViewIds.format_toggle_button)
        this@BongPicgetConfigureActivity.recyclerView =
            findViewById<RecyclerView>(ViewIds.thumbs_list)
        val manager = LinearLayoutManager(
            this,
            RecyclerView.HORIZONTAL,
            false
        )
        recyclerView?.layoutManager = manager

        // The apply button goes through onInfoClick, which may show a delayed dialog first instead
        // of applying at once.
        findViewById<View?>(ViewIds.apply_button).setOnClickListener(this.infoClickListener)
        findViewById<View?>(ViewIds.add_image_button)
            .setOnClickListener { view -> this.onPickClick(view) }
        findViewById<View?>(ViewIds.rotation_zero_button)
            .setOnClickListener { view -> this.onRotationZeroClick(view) }
        findViewById<View?>(ViewIds.rotation_three_button)
            .setOnClickListener { view -> this.onRotationThreeClick(view) }
        findViewById<View?>(ViewIds.rotation_one_button)
            .setOnClickListener { view -> this.onRotationOneClick(view) }
        firstToggleButton?.setOnClickListener { view -> this.onFirstToggleClick(view) }
        formatToggleButton?.setOnClickListener { view -> this.onFormatToggleClick(view) }
        findViewById<View?>(ViewIds.increase_button)
            .setOnClickListener { view -> this.onIncreaseClick(view) }
        findViewById<View?>(ViewIds.decrease_button)
            .setOnClickListener { view -> this.onDecreaseClick(view) }

        // The edition switch is made visible only when the resource flag is true; otherwise it
        // keeps the layout's own visibility.
        if (this@BongPicgetConfigureActivity.resources.getBoolean(BoolRes.show_edition_switch)) {
            findViewById<View?>(ViewIds.edition_switch).visibility = View.VISIBLE
        }

        this.seekBar = findViewById<AppCompatSeekBar>(ViewIds.level_seek_bar)
        seekBar!!.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                public override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Fires for user drags and programmatic changes alike, so each change to the
                    // active entry's level is saved and redrawn immediately.
                    this@BongPicgetConfigureActivity.setLevel(progress)
                }

                public override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                public override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })

        // Find the widget id from the intent.
        val intent = this@BongPicgetConfigureActivity.intent
        val extras = intent.extras
        if (extras != null) {
            this.appWidgetId =
                extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID
                )
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (this.appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Finishing here happens before any config is loaded or saved, so nothing is stored
            // under the invalid id.
            this.finish()
            return
        }

        // A stored config is read only when the RECONFIG extra is true; a fresh placement always
        // starts with an empty list.
        val storedConfig: String? =
            if (extras != null && extras.getBoolean("RECONFIG")) loadWidgetPrefs(
                this,
                this.appWidgetId
            ) else null;
        if (storedConfig != null && !TextUtils.isEmpty(storedConfig)) {
            val restoredConfig = Gson().fromJson(storedConfig, WidgetConfig::class.java)
            this.picgetEntriesWrapper = restoredConfig
            // A restored config whose entries are null or empty gets a fresh empty list and the
            // shadow background through resetEntries.
            if (restoredConfig.entries.isNullOrEmpty()) {
                this.resetEntries()
            }

            // Dirty is cleared after restoring, and the preview is drawn from the restored state
            // before the adapter exists; refreshPreview does not touch the adapter.
            this.picgetEntriesWrapper.dirty = false
            this.refreshPreview()
        } else {
            this.resetEntries()
        }

        adapter = PicgetAdapter(
            this.picgetEntriesWrapper,
            object : ItemActionListener {
                // Removal is refused while only one entry remains, so the adapter can never empty
                // the list. activePicget is reset to 0 to stay in range: three entries, active 2,
                // removing index 1 leaves two entries with active 0.
                public override fun onItemRemoved(index: Int) {
                    if (picgetEntriesWrapper.entries.size > 1) {
                        picgetEntriesWrapper.entries.removeAt(index)
                        picgetEntriesWrapper.activePicget = 0
                        refreshPreview()
                        refreshThumbs()
                    }
                }

                // Only the preview is redrawn; the new selection reaches storage with the next
                // saveState.
                public override fun onItemSelected(index: Int) {
                    picgetEntriesWrapper.activePicget = index
                    refreshPreview()
                }

                public override fun onAddClicked() {
                    requestPick()
                }
            })
        recyclerView?.setAdapter(adapter)
        this.refreshThumbs()
    }

    /**
     * On a grant, requestPick runs again and rechecks permissions before opening the crop screen.
     * A denial does nothing, and the request code is not checked.
     */
    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33+ only the image grant at index 1 is needed; indices follow the order
            // requested in onPermissionDialogOk.
            if (grantResults.size > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Log.v(
                    "PICGET",
                    "Permission: " + permissions[0] + "was " + grantResults[0]
                )
                this.requestPick()
            }
        } else {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.v(
                    "PICGET",
                    "Permission: " + permissions[0] + "was " + grantResults[0]
                )
                //resume tasks needing this permission
                this.requestPick()
            }
        }
    }

    /**
     * Serializes the whole config with the shared Gson instance and overwrites the single
     * preferences entry for this widget, so storage follows every on-screen edit.
     */
    private fun saveState() {
        val serializedConfig = gson.toJson(picgetEntriesWrapper)
        saveEntry(this, appWidgetId, serializedConfig)
    }

    /* Click callback for configuring widget */
    private fun applyWidget(context: Context) {
        // Moves activePicget back one position with wrap-around: with three entries, 2 becomes 1
        // and 0 becomes 2.
        this@BongPicgetConfigureActivity.picgetEntriesWrapper.activePicget =
            this@BongPicgetConfigureActivity.picgetEntriesWrapper.activePicget - 1
        if (this@BongPicgetConfigureActivity.picgetEntriesWrapper.activePicget < 0) {
            this@BongPicgetConfigureActivity.picgetEntriesWrapper.activePicget =
                this@BongPicgetConfigureActivity.picgetEntriesWrapper.entries.size - 1
        }
        this@BongPicgetConfigureActivity.picgetEntriesWrapper.screenWidth =
            WidgetRenderer.getScreenWidth(context).toInt()

        // Saved before updateWidget, so the stored config already holds the shifted index and the
        // screen width when the widget is redrawn.
        this@BongPicgetConfigureActivity.saveState()

        // It is the responsibility of the configuration activity to update the app widget
        val appWidgetManager = AppWidgetManager.getInstance(context)
        BongPicget.updateWidget(context, appWidgetManager, appWidgetId)

        // Make sure we pass back the original appWidgetId
        val resultValue = Intent()
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(RESULT_OK, resultValue)
        FirebaseHelper.logEvent(this, "PICGET_SET")
        if (this.intent.getBooleanExtra(
                "RECONFIG",
                false
            )
        ) {
            // For reconfiguration launches the task is sent to the back before finishing, with
            // !isTaskRoot as the nonRoot flag.
            moveTaskToBack(!isTaskRoot)
        }
        finish()
    }

    private fun onIncreaseClick(view: View?) {
        this@BongPicgetConfigureActivity.adjustSize(true)
    }

    private fun onDecreaseClick(view: View?) {
        this@BongPicgetConfigureActivity.adjustSize(false)
    }

    /**
     * Returns null when the list is empty or activePicget is past its end; edit methods then do
     * nothing. A negative index is not checked here.
     */
    private fun currentEntry(): ImageItem? {
        return if (this.hasEntries() && picgetEntriesWrapper.activePicget < picgetEntriesWrapper.entries.size) picgetEntriesWrapper.entries[picgetEntriesWrapper.activePicget] else null
    }

    /**
     * Resolved on each access from the default_theme string through ThemeColors.
     */
    protected val themeId: Int
        get() {
            val primaryName =
                this.getString(ResourceIds.default_theme)
            return ThemeColors.getInstance().defaultThemeId(primaryName)
        }

    /**
     * Only a successful crop with a non-null content URI goes on to onImageReceived; every other
     * outcome adds nothing.
     */
    private fun onCropResult(result: CropImageView.CropResult) {
        if (result.isSuccessful) {
            val uri = result.uriContent
            if (uri != null) {
                this.onImageReceived(uri)
            }
        } else {
            result.error
        }
    }

    /**
     * Alternate style and 24-hour format belong to the whole config, not to the active entry.
     */
    private fun toggleAlternateStyle() {
        picgetEntriesWrapper.alternateStyle = !picgetEntriesWrapper.alternateStyle
        this.saveState()
        this.refreshPreview()
    }

    private fun toggle24Hour() {
        picgetEntriesWrapper.format24Hour = !picgetEntriesWrapper.format24Hour
        this.saveState()
        this.refreshPreview()
    }

    /**
     * The buttons pass 0, 1 or 3, and the value is stored on the active entry only.
     */
    private fun setRotation(rotation: Int) {
        val entry = this.currentEntry()
        if (entry != null) {
            entry.rotation = rotation
            this.saveState()
            this.refreshPreview()
        }
    }

    private fun setLevel(level: Int) {
        val entry = this.currentEntry()
        if (entry != null) {
            entry.level = level
            this.saveState()
            this.refreshPreview()
        }
    }

    /**
     * The increase button maps to WidgetRenderer.previousStyle and the decrease button to
     * nextStyle.
     */
    private fun adjustSize(increase: Boolean) {
        val entry = this.currentEntry()
        if (entry != null) {
            entry.style = if (increase) WidgetRenderer.previousStyle(entry.style) else WidgetRenderer.nextStyle(entry.style)
            this.saveState()
            this.refreshPreview()
        }
    }

    private fun hasEntries(): Boolean {
        val entries = picgetEntriesWrapper.entries
        return entries != null && entries.isNotEmpty()
    }

    private fun hasPermission(p: String): Boolean {
        return checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns false only on API 23 and above when neither WRITE_EXTERNAL_STORAGE nor
     * READ_MEDIA_IMAGES is granted; holding either one is enough. On earlier APIs it always
     * returns true.
     */
    private fun checkPermissions(): Boolean {
        //check permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!this.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !this.hasPermission(
                Manifest.permission.READ_MEDIA_IMAGES
            ))
        ) {
            Log.v("PICGET", "Permission is revoked")
            this.showPermissionDialog()
            return false
        } else {  //permission is automatically granted on sdk<23 upon installation
            Log.v("PICGET", "Permission is granted")
            return true
        }
    }

    //ask for permission (dialog)
    private fun showPermissionDialog() {
        AlertDialog.Builder(this)
            .setMessage(this.getString(ResourceIds.permission_message))
            .setPositiveButton(
                ResourceIds.btn_allow,
                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                    this.onPermissionDialogOk(
                        dialog,
                        which
                    )
                })
            .setNegativeButton(ResourceIds.btn_cancel, null)
            .create()
            .show()
    }

    /**
     * The array order matters: on API 33 and above onRequestPermissionsResult reads
     * READ_MEDIA_IMAGES at index 1, and below that it reads WRITE_EXTERNAL_STORAGE at index 0.
     */
    private fun onPermissionDialogOk(dialog: DialogInterface?, which: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(
                this, arrayOf<String>(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_MEDIA_IMAGES
                ), 1
            )
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1
            )
        }
    }

    /**
     * When show_task_killer_info is true and isLastComputedDayToday returns false, a DelayDialog
     * with a 5000 ms delay is shown, and only its confirm applies the widget. The day is saved
     * right after, so a later click that passes the check applies directly.
     */
    private fun onInfoClick(view: View?) {
        val infoTitle = this.getString(ResourceIds.info)
        val infoMessage = this@BongPicgetConfigureActivity.getString(ResourceIds.task_killer_msg)

        if (this@BongPicgetConfigureActivity.resources.getBoolean(BoolRes.show_task_killer_info)) {
            if (!SettingsPrefs.isLastComputedDayToday(this@BongPicgetConfigureActivity)) {
                DelayDialog.show(
                    this@BongPicgetConfigureActivity,
                    DelayDialogConfigs(
                        darkTheme = false,
                        title = infoTitle,
                        message = infoMessage,
                        positiveButtonText = this.getString(ResourceIds.btn_add),
                        doNotShow = false,
                        callback = object : DelayDialogCallback {
                            override fun onConfirm(toTornevel: Boolean) {
                                this@BongPicgetConfigureActivity.applyWidget(this@BongPicgetConfigureActivity)
                            }

                            override fun onCancel() {
                            }
                        }
                    ),
                    5 * 1000
                )
                SettingsPrefs.saveLastComputedDay(
                    this@BongPicgetConfigureActivity
                )
                return
            }
        }

        this.applyWidget(this)
    }

    /**
     * The returned value is ignored; the same condition as in onCreate is checked again, and the
     * screen closes if it still holds.
     */
    private fun onTermsResult(integer: Int) {
        if (!SettingsPrefs.isPrimaryFlagSet(this) ||
            ((this.resources.getBoolean(BoolRes.recheck_terms) && SettingsPrefs.isOffSetting(this)))
        ) {
            finish()
        }
    }

    /**
     * Expects the view to be a SwitchCompat and casts it; the new checked state is saved at once
     * and redrawn.
     */
    fun manageEdition(view: View?) {
        if (view != null) {
            val button: SwitchCompat = view as SwitchCompat
            picgetEntriesWrapper.editionEnabled = button.isChecked
            this.saveState()
            this.refreshPreview()
        }
    }

    fun manageTimezone(view: View?) {
        if (view != null) {
            val button: SwitchCompat = view as SwitchCompat
            picgetEntriesWrapper.timezoneEnabled = button.isChecked
            this.saveState()
            this.refreshPreview()
        }
    }

    /**
     * Runs on the IO dispatcher. It decodes the full image, scales it to screen width by
     * WidgetRenderer.toCardHeight of that width with filtering off, and writes it. Any exception
     * shows a toast on the UI thread and returns null, so no entry is inserted.
     */
    private fun scaleAndSave(resultUri: Uri): String? {
        Log.d(
            "PICGET",
            resultUri.toString()
        )

        try {
            val bitmap = MediaStore.Images.Media.getBitmap(
                contentResolver, resultUri
            )

            val width = WidgetRenderer.getScreenWidth(this)
            val downScale = Bitmap.createScaledBitmap(
                bitmap, width.toInt(), WidgetRenderer.toCardHeight(width).toInt(), false
            )
            return saveBitmapToFile(downScale, this.appWidgetId).toString()
        } catch (e: Exception) {
            runOnUiThread { Toast.makeText(this, "Could not add image.Please try again.", Toast.LENGTH_LONG).show() }
            return null
        }
    }

    /**
     * getDir creates the private "picgets_" directory for this widget if it is missing. Each file
     * is named with the current time in milliseconds plus "_.jpg", so later images are added
     * beside earlier ones instead of replacing them. Images are compressed as JPEG at quality 80.
     */
    private fun saveBitmapToFile(bitmapImage: Bitmap, appWidgetId: Int): Uri {
        val cw = ContextWrapper(this.getApplicationContext())
        val directory = cw.getDir("picgets_" + appWidgetId, MODE_PRIVATE)
        val image = File(directory, "" + System.currentTimeMillis() + "_.jpg")

        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(image)
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 80, fos)
        } catch (e: Exception) {
            FirebaseHelper.logException(e)
        } finally {
            try {
                fos!!.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return Uri.fromFile(image)
    }

    /**
     * Leaves without setting RESULT_OK, so the RESULT_CANCELED from onCreate stays;
     * reconfiguration launches also send the task back, as in applyWidget.
     */
    override fun onBackPressed() {
        if (this.intent.getBooleanExtra(
                "RECONFIG",
                false
            )
        ) {
            moveTaskToBack(!isTaskRoot)
        }
        finish()
    }

    /** Adapter callback */
    interface ItemActionListener {
        fun onItemRemoved(index: Int)

        fun onItemSelected(index: Int)

        fun onAddClicked()
    }

    /** Handles the SharedPreferences for [BongPicgetConfigureActivity].  */
    companion object {
        /**
         * The key is "appwidget_" plus the widget id, in a preferences file whose name ends with
         * the package name; SharedPreferences treats a null item as removing the key.
         */
        @JvmStatic
        fun saveEntry(context: Context, appWidgetId: Int, item: String?) {
            val prefs = context.getSharedPreferences(
                "com.talmelio.basecal.BongPicget_" + context.getPackageName(),
                Context.MODE_PRIVATE
            )
            prefs.edit { putString("appwidget_" + appWidgetId, item) }
        }

        /**
         * Removes only the entry in the package-suffixed file, not the fallback file read by
         * loadWidgetPrefs, then queues a one-time PicgetCleanWorker with WIDGET_ID set to the
         * widget id.
         */
        @JvmStatic
        fun clearWidgetPrefs(context: Context, appWidgetId: Int) {
            val prefs = context.getSharedPreferences(
                "com.talmelio.basecal.BongPicget_" + context.getPackageName(),
                Context.MODE_PRIVATE
            )
            prefs.edit { remove("appwidget_" + appWidgetId) }

            val data: Data = Data.Builder()
                .putInt("WIDGET_ID", appWidgetId)
                .build()
            val cleanupRequest = OneTimeWorkRequest.Builder(
                PicgetCleanWorker::class.java
            )
                .setInputData(data)
                .build()
            WorkManager.getInstance(context).enqueue(cleanupRequest)
        }

        /**
         * Reads the package-suffixed file first and falls back to the file without that suffix;
         * returns null when neither has the key.
         */
        @JvmStatic
        fun loadWidgetPrefs(context: Context, appWidgetId: Int): String? {
            val prefs = context.getSharedPreferences(
                "com.talmelio.basecal.BongPicget_" + context.getPackageName(),
                Context.MODE_PRIVATE
            )
            var itemsMap: String? = prefs.getString("appwidget_" + appWidgetId, null)
            if (itemsMap == null) {
                val onePrefs = context.getSharedPreferences(
                    "com.talmelio.basecal.BongPicget", Context.MODE_PRIVATE
                )
                itemsMap = onePrefs.getString("appwidget_" + appWidgetId, null)
            }
            return itemsMap
        }
    }
}
