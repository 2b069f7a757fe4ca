/*
 * Shows three header lines whose text comes from the componentManager in the activity-scoped view
 * model. onViewCreated first sets the third header's visibility from settingsValues.largeHeader
 * and then fills all three. Every lookup goes through the nullable view, so calls made before the
 * view exists, or after it is gone, change nothing.
 */
package bw.smith

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

class HeaderFragment : Fragment() {
    private val model: ChartDataViewModel by activityViewModels()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_header, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toggleHeaderVisibility()
        updateHeaders()
    }

    fun updateHeaders() {
        val actualView = view?.findViewById<TextView>(R.id.header1)
        val startView = view?.findViewById<TextView>(R.id.header2)
        val resultView = view?.findViewById<TextView>(R.id.header3)
        actualView?.text = model.componentManager.buildActualHeader()
        startView?.text = model.componentManager.buildStartHeader()
        // In sweep mode the third line shows the sweep header in place of the result header.
        if (model.settingsValues.sweepMode) resultView?.text =
            model.componentManager.buildSweepHeader() else resultView?.text =
            model.componentManager.buildResultHeader()
    }

    /**
     * Refreshes only the third line, using the same sweepMode choice as updateHeaders.
     */
    fun updateResultHeader() {
        val resultView = view?.findViewById<TextView>(R.id.header3)
        if (model.settingsValues.sweepMode) resultView?.text =
            model.componentManager.buildSweepHeader() else resultView?.text =
            model.componentManager.buildResultHeader()
    }

    fun toggleHeaderVisibility() {
        // The isAdded check skips the work when the fragment is not attached.
        if (isAdded) {
            val resultView = view?.findViewById<TextView>(R.id.header3)
            if (model.settingsValues.largeHeader) {
                resultView?.visibility = View.VISIBLE
            } else {
                // GONE also removes the line's space from the layout, unlike INVISIBLE.
                resultView?.visibility = View.GONE
            }
        }
    }
}
