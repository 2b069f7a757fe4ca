/*
 * Turns ItemTouchHelper gestures on the schematic RecyclerView into calls on a Listener, which
 * owns the data. Each drag step is reported as a from and to adapter position, and a swipe is
 * reported as the position to remove. The start and end of a gesture hand over the block's view
 * holder.
 */
package bw.smith

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag (started by the block's handle) and swipe to delete in the horizontal schematic. The source
 * and load blocks, the first and last rows, neither move nor swipe.
 */
class BlockTouchHelperCallback(private val listener: Listener, context: Context?) : ItemTouchHelper.Callback() {

    interface Listener {
        fun onBlockSelected(itemViewHolder: SchematicBlockAdapter.SchematicBlockViewHolder)
        fun onBlockMoved(fromPosition: Int, toPosition: Int)
        fun onBlockClear(itemViewHolder: SchematicBlockAdapter.SchematicBlockViewHolder)
        fun onItemDismiss(position: Int)
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val position = viewHolder.adapterPosition
        // With five items (source, three components and load), positions 0 and 4 get no flags. A
        // missing adapter counts as zero items.
        if (position == 0 || position == (recyclerView.adapter?.itemCount ?: 0) - 1) return 0
        // Drag directions run along the row, LEFT and RIGHT, and a swipe goes UP or DOWN out of
        // it.
        return makeMovementFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                ItemTouchHelper.UP or ItemTouchHelper.DOWN)
    }

    override fun isLongPressDragEnabled(): Boolean = false

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean {
        listener.onBlockMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        listener.onItemDismiss(viewHolder.adapterPosition)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // A null holder arrives when the gesture ends, and the type check skips it.
        if (viewHolder is SchematicBlockAdapter.SchematicBlockViewHolder) listener.onBlockSelected(viewHolder)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (viewHolder is SchematicBlockAdapter.SchematicBlockViewHolder) listener.onBlockClear(viewHolder)
    }
}
