/*
 * Shows a tip about NPV whose confirm button sets firstNpv in the shared view model settings. It
 * then dismisses itself and opens NPVDialogFragment, so the tip leads straight into the NPV
 * settings.
 */
package bw.smith

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels

class NPVHelpDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(
            activity ?: throw IllegalStateException("Activity cannot be null")
        )
        val model: ChartDataViewModel by activityViewModels()
        builder.setMessage(R.string.help_first_npv).setTitle(R.string.tip)
            .setPositiveButton(R.string.got_it) { dialog, _ ->
                model.settingsValues.firstNpv = true
                dialog.dismiss()
                // Opened through the parent fragment manager, so it does not depend on this
                // dismissed dialog.
                val npvDialog = NPVDialogFragment()
                npvDialog.show(parentFragmentManager, "NPV_DIALOG")
            }
        return builder.create()
    }
}
