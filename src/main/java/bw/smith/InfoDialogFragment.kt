package bw.smith

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels

/*
    Class: InfoDialogFragment
    Shows the results of the current impedance matching design. The dialog layout can be one of
    two variations. When in sweep mode, the titles use the "sweep" texts and the start, center and
    end impedances of the sweep are shown. Otherwise, the simple results of the current impedance
    matching design are displayed based on the current Gen and Load Impedance values.
 */

class InfoDialogFragment : DialogFragment() {

    /**
     * Builds the results dialog. It throws if the fragment is not attached to an activity, because
     * the builder and inflater both need one.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            val inflater = requireActivity().layoutInflater
            // The root is null because the AlertDialog supplies the parent once the layout is
            // passed to setView.
            val layout = inflater.inflate(R.layout.info_dialog, null)

            builder.setTitle(R.string.info)
                    .setView(layout)
                    .setPositiveButton(R.string.ok,
                            DialogInterface.OnClickListener { dialog, _ ->
                                dialog.dismiss()
                            }
            )

            // This is scoped to the activity, so it reads the same settings and components the
            // chart is drawing.
            val modelChart: ChartDataViewModel by activityViewModels()

            val tvDlgTypInfo: TextView = layout.findViewById(R.id.dlg_typ_info)
            val tvDlgTypInfo2: TextView = layout.findViewById(R.id.dlg_typ_info2)
            val tvDlgStart:TextView = layout.findViewById(R.id.dlg_start)
            val tvDlgTarget: TextView = layout.findViewById(R.id.dlg_target)
            val tvDlgActual:TextView = layout.findViewById(R.id.dlg_actual)
            val tvDlgRho:TextView = layout.findViewById(R.id.dlg_rho)
            val tvDlgVswr:TextView = layout.findViewById(R.id.dlg_vswr)
            val tvDlgMaxQ:TextView = layout.findViewById(R.id.dlg_max_q)

                // Characteristic impedance  Line 1
            tvDlgTypInfo.text = getString(R.string.info_line_1_result, modelChart.settingsValues.chImp)
            // Signal frequency (single)  Line 2
            tvDlgTypInfo2.text = getString(R.string.info_line_2_result, modelChart.settingsValues.freq)
            // Start Impedance (Gen)  Line 3
            tvDlgStart.text = getString(R.string.info_line_3_result, modelChart.settingsValues.gen.toString())
            // Target Impedance (Load)  Line 4
            tvDlgTarget.text = getString(R.string.info_line_4_result, modelChart.settingsValues.load.toString())
            // Achieved Impedance   Line 5
            // Depending on whether we're in sweep mode or point mode, display the achieved impedance.
            if (modelChart.settingsValues.sweepMode) {
                // The sweep is centred on freq. For example, freq 14 with span 4 gives 12 to 16.
                val lowFreq = modelChart.settingsValues.freq - modelChart.settingsValues.span / 2
                val highFreq = modelChart.settingsValues.freq + modelChart.settingsValues.span / 2
                val tvDlgTypInfo2Title: TextView = layout.findViewById(R.id.dlg_typ_info2_title)
                tvDlgTypInfo2Title.text = getString(R.string.info_line_2_title_sweep)
                val tvDlgActualTitle: TextView = layout.findViewById(R.id.dlg_actual_title)
                tvDlgActualTitle.text = getString(R.string.info_line_5_title_sweep,
                        Utilities.formatNumber(lowFreq))
                val tvDlgRhoTitle: TextView = layout.findViewById(R.id.dlg_rho_title)
                tvDlgRhoTitle.text = getString(R.string.info_line_6_title_sweep,
                        Utilities.formatNumber(modelChart.settingsValues.freq))
                val tvDlgVswrTitle: TextView = layout.findViewById(R.id.dlg_vswr_title)
                tvDlgVswrTitle.text = getString(R.string.info_line_7_title_sweep,
                        Utilities.formatNumber(highFreq))

                // In sweep mode the actual, rho and VSWR rows are reused to show impedances at the
                // low, centre and high frequencies. The titles set above relabel them.
                tvDlgActual.text = modelChart.componentManager.getStartSweepImp().toString()
                // The centre frequency row shows getFinalImp(), the same value point mode shows as
                // the achieved impedance.
                tvDlgRho.text = modelChart.componentManager.getFinalImp().toString()
                tvDlgVswr.text = modelChart.componentManager.getEndSweepImp().toString()
                val tvDlgMaxQTitle: TextView = layout.findViewById(R.id.dlg_max_q_title)
                // Only the max Q title is hidden here, and no Q value is set in sweep mode.
                tvDlgMaxQTitle.visibility = View.GONE

            } else {
                // Point mode keeps the row titles from the layout and fills all four result rows.
                tvDlgActual.text = getString(R.string.info_line_5_result, modelChart.componentManager.getFinalImp().toString())
                tvDlgRho.text = getString(R.string.info_line_6_result, modelChart.componentManager.getRho())
                tvDlgVswr.text = getString(R.string.info_line_7_result, modelChart.componentManager.getVswr())
                tvDlgMaxQ.text = getString(R.string.info_line_8_result, modelChart.componentManager.getNetworkQ())
            }

            // Create the AlertDialog object and return it
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }


    /**
     * This adds nothing beyond the superclass call.
     */
    override fun onViewCreated(view: View
                               , savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }
}
