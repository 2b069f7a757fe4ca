/*
 * Shows the component types as a plain item list. A tap adds one component of the matching type to
 * the ComponentManager in the activity-scoped ChartDataViewModel, asks MainActivity to rebuild its
 * fragments so the new component appears, and then closes. The close button leaves the design as
 * it was.
 */
package bw.smith

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels

/**
 * Lists the nine component types in type order 1-9; picking one appends it, selected.
 */
class AddDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            val model: ChartDataViewModel by activityViewModels()
            // The array order is the type numbering, so the fifth name sits at position 4 and adds
            // type 5.
            val names = arrayOf(R.string.cap, R.string.sh_cap, R.string.ind, R.string.sh_ind, R.string.res,
                R.string.sh_res, R.string.trl, R.string.sh_s_trl, R.string.sh_o_trl).map { id -> getString(id) }

            builder.setTitle(R.string.add_title)
                .setItems(names.toTypedArray()) { dialog, which ->
                    // Position 0 is type 1 (Component.CAP)
                    model.componentManager.addComponent(which + 1)
                    (activity as MainActivity).updateFragments()
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.close) { dialog, _ ->
                    dialog.dismiss()
                }

            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }
}
