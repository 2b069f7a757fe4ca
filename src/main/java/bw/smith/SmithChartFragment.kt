/*
 * Hosts the Graph view for the Smith chart and gives it the component manager and settings from
 * the activity-scoped ChartDataViewModel. updateGraph asks the graph to start a draw thread. When
 * the graph reports final impedances, the fragment forwards this to MainActivity so it refreshes
 * its headers.
 */
package bw.smith

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

/** Fragment for Smith chart display **/
class SmithChartFragment : Fragment(), GraphListener {
    private var graphHandle: Graph? = null
    private val model : ChartDataViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : View? {
        return inflater.inflate(R.layout.fragment_smithchart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // graphHandle stays null until the view exists, so calling updateGraph earlier does
        // nothing.
        graphHandle = this.view?.findViewById(R.id.main_graph)
        graphHandle?.setManager(model.componentManager)
        graphHandle?.setSettings(model.settingsValues)
        graphHandle?.setListener(this)
    }

    fun updateGraph() {
        graphHandle?.launchDrawThread()
    }

    //Update text labels whenever complex impedance values are read out
    override fun onFinalImpedancesReturned() {
        //Update at the parent activity level
        (activity as MainActivity).updateResultHeaders()
    }
}
