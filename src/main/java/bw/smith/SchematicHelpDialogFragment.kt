/*
 * Builds a one-button tip dialog about the schematic view on the hosting activity. Pressing the
 * button sets firstSchematic in the shared view model's settings and dismisses; with no attached
 * activity it throws IllegalStateException.
 */
package bw.smith

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels

class SchematicHelpDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            // Use the Builder class for convenient dialog construction
            val builder = AlertDialog.Builder(it)

            // Activity scope gives the same settings object SchematicFragment reads.
            val model: ChartDataViewModel by activityViewModels()

            builder.setMessage(R.string.help_first_schematic)
                .setTitle(R.string.tip)
                .setPositiveButton(R.string.got_it
                ) { dialog, _ ->
                    model.settingsValues.firstSchematic = true
                    dialog.dismiss()

                    }

            // Create the AlertDialog object and return it
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }
}
