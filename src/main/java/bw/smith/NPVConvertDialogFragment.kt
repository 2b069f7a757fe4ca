package bw.smith

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels

/*
    Class: NPVConvertDialogFragment
    Display a dialog fragment to the user with Yes and No options to convert the components
    using the NPV range selected in the settings.
*/

class NPVConvertDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        return activity?.let {
            val builder = AlertDialog.Builder(it)
            val model: ChartDataViewModel by activityViewModels()

            val npvChoices = resources.getStringArray(R.array.npv_choices)
            // npvRange indexes npv_choices, so it must lie within that array's bounds. The same
            // value is passed to npv() below, so the message names the range that is applied.
            val msg = getString(R.string.npv_conversion, npvChoices[model.settingsValues.npvRange])
            builder.setMessage(msg)
                    // Add action buttons
                    .setPositiveButton(R.string.yes,
                            DialogInterface.OnClickListener { dialog, id ->
                                model.componentManager.npv(model.settingsValues.npvRange)
                                (activity as MainActivity).updateFragments()
                                // The components are converted and the fragments refreshed before
                                // dismissing. The cast requires the host activity to be
                                // MainActivity.
                                dialog.dismiss()
                            }
                    )
                    .setNegativeButton(R.string.no,
                    DialogInterface.OnClickListener { dialog, id ->
                        dialog.dismiss()
                    })

            // Create the AlertDialog object and return it
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")

    }
}
