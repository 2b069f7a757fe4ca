package bw.smith

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

/**
 * One row a component: drag handle, label (a CompRow) and edit button. Rows index the dataset
 * directly.
 */
class ComponentListAdapter(private val myDataset: List<Component>, private val componentRowListener: ComponentRowListener) :
        RecyclerView.Adapter<ComponentListAdapter.ComponentRowViewHolder>() {

    private var selected = 0

    class ComponentRowViewHolder(rowView: View) : RecyclerView.ViewHolder(rowView) {
        // CompRow has only the Context constructor, so it is made here and not inflated
        val compRow = CompRow(rowView.context)
        val handle: TouchableImageView = rowView.findViewById(R.id.component_row_handle)
        val edit: AppCompatImageButton = rowView.findViewById(R.id.component_row_edit)

        init {
            rowView.findViewById<LinearLayout>(R.id.component_row_container).addView(compRow)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComponentRowViewHolder {
        val rowView = LayoutInflater.from(parent.context).inflate(R.layout.component_row, parent, false)
        return ComponentRowViewHolder(rowView)
    }

    @SuppressLint("ClickableViewAccessibility", "NotifyDataSetChanged")
    override fun onBindViewHolder(holder: ComponentRowViewHolder, position: Int) {
        holder.compRow.setLabelText(myDataset[position].componentLabel)
        holder.compRow.displayAsSelected(position == selected)

        holder.compRow.setOnClickListener {
            componentRowListener.onComponentRowTouched(holder.adapterPosition)
        }

        holder.edit.setOnClickListener {
            // Read at click time, since a drag can move the row after binding
            selected = holder.adapterPosition
            notifyDataSetChanged()
            componentRowListener.onEditPressed(selected)
        }

        holder.handle.setOnTouchListener { _, event ->
            // The drag starts on press, with no long-press wait
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                componentRowListener.onStartDrag(holder)
            }
            false
        }
    }

    override fun getItemCount(): Int = myDataset.size

    fun getSelected(): Int = selected

    fun setSelected(index: Int) {
        selected = index
    }

    /**
     * Adjacent swaps walk the row to its target; the selection follows its component, the moved
     * row or the one the move shifts past.
     */
    fun onRowMoved(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(myDataset, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(myDataset, i, i - 1)
            }
        }
        if (fromPosition == selected) {
            selected = toPosition
        } else if (fromPosition < selected && toPosition >= selected) {
            selected -= 1
        } else if (fromPosition > selected && toPosition <= selected) {
            selected += 1
        }
        notifyItemMoved(fromPosition, toPosition)
        componentRowListener.afterRowMoved()
    }

    /**
     * The listener deletes the component; the selection moves down one row when the removed row is
     * at or before it, as in the schematic.
     */
    fun onRowSwiped(position: Int) {
        if (position <= selected) selected -= 1
        componentRowListener.onRowSwiped(position)
        notifyItemRemoved(position)
        if (selected != -1) {
            notifyItemChanged(selected)
        }
    }
}
