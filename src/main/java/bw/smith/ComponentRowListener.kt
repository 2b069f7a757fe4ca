package bw.smith

import androidx.recyclerview.widget.RecyclerView

// Callbacks from the rows of the component list
interface ComponentRowListener {
    // swiping an item away always deletes it
    fun onRowSwiped(index: Int)
    // after a row was moved, report it
    fun afterRowMoved()
    // when component row is touched
    fun onComponentRowTouched(index: Int)
    // when handle is touched OK to start dragging
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder?)
    // when edit button on row pressed
    fun onEditPressed(index: Int)
}
