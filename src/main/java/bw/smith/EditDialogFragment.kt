/*
 * Builds an AlertDialog that edits the numeric fields of the component currently selected in the
 * activity-scoped ChartDataViewModel. onCreateDialog reads the selected index, picks one of two
 * layouts by component type, fills them with the current values and units, and registers an Apply
 * handler. On Apply, the handler fetches the list entry at that index again, parses the text as
 * Float, writes the result back and asks MainActivity.updateFragmentsSpecific(selIndex) to refresh
 * the views. Text that does not parse is ignored, and the dialog still closes.
 */
package bw.smith

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels

/**
 * Returns a dialog that edits the selected component's value, and for the second group of
 * component types also its second value.
 */
class EditDialogFragment : DialogFragment() {

    /**
     * Needs an attached activity for the builder, the shared view model and the later MainActivity
     * cast; without one it throws IllegalStateException.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // ---------------------------------------------------
        // Create default dialog and view model object
        // ---------------------------------------------------
        val theActivity = activity
        if (theActivity != null) {
            val builder = AlertDialog.Builder(theActivity)
            builder.setTitle(R.string.edit_title)
            // activityViewModels scopes the model to the hosting activity, so this dialog changes
            // the same componentManager that the other fragments read.
            val model: ChartDataViewModel by activityViewModels()
            // ---------------------------------------------------
            // Get reference to the components value
            // ---------------------------------------------------
            val selIndex = model.componentManager.selectedIndex
            // Only the index is kept for the click handlers, which fetch the entry again when
            // Apply is pressed.
            val component = model.componentManager.compList[selIndex]
            // ---------------------------------------------------
            // Build the dialog depending on component type
            // ---------------------------------------------------
            when (component.type) {
                // Capacitors, inductors and resistors, in series or shunt form, have one editable
                // value.
                Component.CAP, Component.SH_CAP, Component.IND, Component.SH_IND, Component.RES, Component.SH_RES -> {
                    val inflater = requireActivity().layoutInflater
                    // The view is inflated with a null parent because the AlertDialog supplies the
                    // container it is placed in.
                    val edtValue = inflater.inflate(R.layout.edit_value_dialog, null)
                    val etxtValue = edtValue.findViewById<EditText>(R.id.edit_dlg_value)
                    val tvUnits = edtValue.findViewById<TextView>(R.id.edit_dlg_units)
                    // Float.toString can produce exponent form, for example "1.5E-9", and toFloat
                    // on Apply parses that form back.
                    etxtValue.setText(component.value.toString())
                    tvUnits.text = component.units
                    builder.setView(edtValue)
                    builder.setPositiveButton(
                        R.string.apply
                    ) { dialog, id ->
                        try {
                            val comp2 = model.componentManager.compList[selIndex]
                            // For example, "47" stores 47.0, while "abc" throws
                            // NumberFormatException, so neither the store nor the refresh happens.
                            comp2.value = etxtValue.text.toString().toFloat()
                            (activity as MainActivity).updateFragmentsSpecific(
                                selIndex
                            )
                        } catch (e: NumberFormatException) {
                            // pass
                        }
                        // This runs after both the success path and the caught parse failure.
                        dialog.dismiss()
                    }
                }
                // The transmission-line types have a second value with its own units, so they use
                // the two-field layout.
                Component.TRL, Component.SH_S_TRL, Component.SH_O_TRL -> {
                    val inflater = requireActivity().layoutInflater
                    val edtValue = inflater.inflate(R.layout.edit_tx_dialog, null)
                    val etxtValue = edtValue.findViewById<EditText>(R.id.tx_dlg_value)
                    val tvUnits = edtValue.findViewById<TextView>(R.id.tx_dlg_units)
                    val etxtValue2 = edtValue.findViewById<EditText>(R.id.tx_dlg_value2)
                    val tvUnits2 = edtValue.findViewById<TextView>(R.id.tx_dlg_units2)
                    etxtValue.setText(component.value.toString())
                    tvUnits.text = component.units
                    etxtValue2.setText(component.value2.toString())
                    tvUnits2.text = component.units2
                    builder.setView(edtValue)
                    builder.setPositiveButton(
                        R.string.apply
                    ) { dialog, id ->
                        try {
                            val comp2 = model.componentManager.compList[selIndex]
                            val value = etxtValue.text.toString().toFloat()
                            // Both fields are parsed before either is stored, so a parse failure
                            // in either leaves the component as it was and skips the refresh.
                            comp2.value2 = etxtValue2.text.toString().toFloat()
                            // This line is reached only after both fields have parsed.
                            comp2.value = value
                            (activity as MainActivity).updateFragmentsSpecific(
                                selIndex
                            )
                        } catch (e: NumberFormatException) {
                            // pass
                        }
                        dialog.dismiss()
                    }
                }
            }
            return builder.create()
        } else {
            throw IllegalStateException("Activity cannot be null")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
