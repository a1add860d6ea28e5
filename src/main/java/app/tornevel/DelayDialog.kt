/*
 * Builds and shows a themed, non-cancelable AlertDialog from a DelayDialogConfigs and connects its
 * two buttons to the optional callback. Unless noDelay is set, it passes a DelayBar a callback
 * that enables both buttons, makes the dialog cancelable and applies hideCancel. With noDelay, the
 * button steps run at once and the DelayBar is hidden. Either button dismisses the dialog before
 * it reports to the callback, and confirm also reports the checkbox state.
 */
package app.tornevel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.resources.R
import com.talmelio.v2.basecal.widget.DelayBar
import com.talmelio.widgets.TalmelioCheckBox

object DelayDialog {
    fun show(context: Context, configs: DelayDialogConfigs, delay: Int = 4000) {
        val builder = AlertDialog.Builder(context)
        val view = LayoutInflater.from(context)
                .inflate(if(configs.darkTheme) R.layout.layout_delay_dialog_dark else R.layout.layout_delay_dialog, null)

        val tvMessage = view.findViewById<TextView>(R.id.tv_message)
        tvMessage.text = configs.message

        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = configs.title
        tvTitle.setVisibility(if(configs.hideTitle) View.GONE else View.VISIBLE)

        val btContinue = view.findViewById<Button>(R.id.bt_continue);
        btContinue.text = configs.positiveButtonText
        val btCancel = view.findViewById<Button>(R.id.bt_cancel);

        val progressBar = view.findViewById<DelayBar>(R.id.delay_bar)

        val cbNoShow = view.findViewById<TalmelioCheckBox>(R.id.cb_no_show)
        // The checkbox is only ever made visible here and is never hidden by this code.
        if(configs.doNotShow) {
            cbNoShow.setVisibility(View.VISIBLE)
        }

        builder.setView(view)
        val dialog = builder.create()
        // Listeners are attached after create() because the handlers need the dialog instance to
        // dismiss it.
        btCancel.setOnClickListener { onCancelClick(dialog, configs, it) }
        btContinue.setOnClickListener { onConfirmClick(dialog, configs, cbNoShow, it) }
        dialog.setCancelable(false)
        dialog.show()

        // Cancel-button visibility is set only in this branch and in enableButtons, so hideCancel
        // takes effect when the buttons are enabled.
        if(configs.noDelay) {
            progressBar.visibility = View.GONE
            btContinue.isEnabled = true
            btCancel.isEnabled = true
            btCancel.setVisibility(if (configs.hideCancel) View.GONE else View.VISIBLE)
        } else {
            // The delay argument, 4000 by default, goes to the DelayBar together with the enable
            // callback.
            progressBar
                    .startAnimation(200, delay, { enableButtons(dialog, btContinue, btCancel, configs)})
        }
    }

    private fun onCancelClick(dialog: AlertDialog, configs: DelayDialogConfigs, view: View) {
        dialog.dismiss()
        // A null callback means dismissal is the only effect.
        configs.callback?.onCancel()
    }

    private fun onConfirmClick(dialog: AlertDialog, configs: DelayDialogConfigs,
                               cbNoShow: TalmelioCheckBox, view: View){
        dialog.dismiss()
        // The checked state is passed even when doNotShow is false and the checkbox visibility was
        // never changed.
        configs.callback?.onConfirm(cbNoShow.isChecked)
    }

    private fun enableButtons(dialog: AlertDialog, btContinue: Button, btCancel: Button, configs: DelayDialogConfigs) {
        dialog.setCancelable(true)
        btContinue.isEnabled = true
        btCancel.isEnabled = true
        btCancel.setVisibility(if (configs.hideCancel) View.GONE else View.VISIBLE)

    }

}
