/*
 * Hands each drag step and each swipe straight to the ComponentListAdapter, which reorders the
 * list, keeps its selection on the same component and informs its listener. Unlike in the
 * schematic, every row may move.
 */
package bw.smith

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag (started by the row's handle) and swipe either way to delete in the vertical component
 * list.
 */
class ComponentTouchHelperCallback(private val adapter: ComponentListAdapter, context: Context?) :
        ItemTouchHelper.Callback() {

    /**
     * UP and DOWN are the drag directions, and START and END are the swipe directions.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                    ItemTouchHelper.START or ItemTouchHelper.END)

    override fun isLongPressDragEnabled(): Boolean = false

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean {
        adapter.onRowMoved(viewHolder.adapterPosition, target.adapterPosition)
        // Returning true confirms the swap, so the drag continues from the target position.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onRowSwiped(viewHolder.adapterPosition)
    }
}
