/*
 * Builds a tip dialog whose confirm button sets firstSpan to true in the settings held by the
 * activity-scoped SettingsDataViewModel and then dismisses it.
 */
package bw.smith

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels

class SpanHelpDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            // The delegate is lazy and scoped to the host activity, so the flag is written to the
            // model shared with that activity.
            val model: SettingsDataViewModel by activityViewModels()

            builder.setMessage(R.string.help_first_span)
                .setTitle(R.string.tip)
                .setPositiveButton(R.string.got_it
                ) { dialog, _ ->
                    model.settingsValues.firstSpan = true
                    dialog.dismiss()
                }

            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }
}
