/*
 * Callback interface whose single hook does nothing unless it is overridden.
 */
package bw.smith

interface GraphListener {
    fun onFinalImpedancesReturned() {}
}
