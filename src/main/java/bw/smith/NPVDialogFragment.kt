/*
 * Builds a dialog where the user turns NPV mode on or off and picks a range from a spinner filled
 * from the npv_choices string array. Both buttons write into the settingsValues of the
 * activity-scoped ChartDataViewModel and then ask MainActivity to refresh its fragments. Enabling
 * also opens NPVConvertDialogFragment as a follow-up.
 */
package bw.smith

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels

class NPVDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(
            activity ?: throw IllegalStateException("Activity cannot be null")
        )
        val inflater = requireActivity().layoutInflater
        val dialogView = inflater.inflate(R.layout.npv_dialog, null)
        // Scoped to the activity, so the settings changed here are the same instance MainActivity
        // reads during updateFragments.
        val model: ChartDataViewModel by activityViewModels()
        builder.setTitle(R.string.npv_title).setView(dialogView)
        val npvSpinner = dialogView.findViewById<Spinner>(R.id.dlg_npv_spinner)
        try {
            ArrayAdapter.createFromResource(
                requireContext(),
                R.array.npv_choices, android.R.layout.simple_spinner_item
            )
                .also { adapter ->
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    npvSpinner.adapter = adapter
                }
        } catch (exception: IllegalStateException) {
        }

        builder.setPositiveButton(R.string.enable) { dialog, _ ->
            model.settingsValues.npvMode = true
            // Stores the index of the selected entry rather than its text, so choosing the third
            // entry saves 2.
            model.settingsValues.npvRange = npvSpinner.selectedItemPosition
            (activity as MainActivity).updateFragments()
            dialog.dismiss()
            // Shown after dismissing this dialog, through the parent fragment manager.
            val npvConvertDialog = NPVConvertDialogFragment()
            npvConvertDialog.show(parentFragmentManager, "NPV_DIALOG")
        }
        builder.setNegativeButton(R.string.disable) { dialog, _ ->
            model.settingsValues.npvMode = false
            (activity as MainActivity).updateFragments()
            dialog.dismiss()
        }
        return builder.create()
    }
}
