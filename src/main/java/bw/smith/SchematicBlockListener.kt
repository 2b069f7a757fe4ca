/*
 * Receives row swipes, finished moves, drag starts, edit presses and row clicks from
 * SchematicBlockAdapter.
 */
package bw.smith

import androidx.recyclerview.widget.RecyclerView

interface SchematicBlockListener {
    fun onBlockSwiped(index: Int)
    fun afterBlockMoved()
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder?)
    fun onEditPressed(index: Int)
    fun onComponentBlockTouched(index: Int)
}
