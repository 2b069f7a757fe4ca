/*
 * Feeds a RecyclerView that draws a schematic as a vertical chain: a fixed source row, one row per
 * Component, then a fixed load row, so adapter positions are dataset indices plus one. Component
 * rows show a type-specific symbol and a label, and the row at selected + 1 is drawn in red.
 * Clicks, edit presses and handle touches go to the SchematicBlockListener, while a touch-helper
 * callback delivers moves and swipes to onBlockMoved and onItemDismiss, which reorder the list,
 * keep selected on the same component and notify the view.
 */
package bw.smith

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

class SchematicBlockAdapter(private val myDataset: List<Component>, private val schematicBlockListener: SchematicBlockListener) :
        RecyclerView.Adapter<SchematicBlockAdapter.SchematicBlockViewHolder>(), BlockTouchHelperCallback.Listener {

    /**
     * Dataset index of the highlighted component, so its row is selected + 1; it can drop to -1
     * after removals, and then no row matches.
     */
    var selected = 0
    /**
     * Reset from the theme's textColorPrimary each time a holder is created, so the starting value
     * matters only until then.
     */
    var defaultTextColor = 1
    /**
     * Labels for the fixed first and last rows; a new value shows only once those rows are bound
     * again.
     */
    var sourceString = ""
    var loadString = ""

    /**
     * Holds the four child views of a component_block layout, looked up once when the holder is
     * created.
     */
    class SchematicBlockViewHolder(val componentView: View) : RecyclerView.ViewHolder(componentView) {

        val componentBlockLabel: androidx.appcompat.widget.AppCompatTextView =
                componentView.findViewById(R.id.component_block_label)

        val componentBlockEdit: AppCompatImageButton = componentView.findViewById(R.id.component_block_edit)

        val componentBlockHandle: TouchableImageView = componentView.findViewById(R.id.component_block_handle)

        val componentBlockSymbol: ComponentImageView = componentView.findViewById(R.id.component_block_image)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SchematicBlockViewHolder {
        // create a new view
        val componentView = LayoutInflater.from(parent.context)
                .inflate(R.layout.component_block, parent, false)


        defaultTextColor = parent.context.resolveColorAttr(android.R.attr.textColorPrimary)


        return SchematicBlockViewHolder(componentView)
    }

    override fun onBindViewHolder(holder: SchematicBlockViewHolder, position: Int) {

        // The source and load rows hide the handle and the edit button, so they can be neither
        // dragged nor edited.
        if (position == 0)
        {
            holder.componentBlockSymbol.setImageResource(R.drawable.sym_source_48dp)
            holder.componentBlockHandle.visibility = View.GONE
            holder.componentBlockEdit.visibility = View.GONE
            holder.componentBlockLabel.setTextColor(defaultTextColor)
            holder.componentBlockLabel.text = sourceString
            holder.componentBlockSymbol.imageTintList = ColorStateList.valueOf(defaultTextColor)
        }
        else if (position == myDataset.size+1)
        {
            holder.componentBlockSymbol.setImageResource(R.drawable.sym_load_48dp)
            holder.componentBlockHandle.visibility = View.GONE
            holder.componentBlockEdit.visibility = View.GONE
            holder.componentBlockLabel.setTextColor(defaultTextColor)
            holder.componentBlockLabel.text = loadString
            holder.componentBlockSymbol.imageTintList = ColorStateList.valueOf(defaultTextColor)
        }
        else {
            // Component rows are offset by the source row: position 1 shows myDataset[0].
            holder.componentBlockLabel.text = myDataset[position - 1].componentValueLabel

            if (holder.adapterPosition == selected + 1) {
                holder.componentBlockLabel.setTextColor(Color.RED)
                holder.componentBlockSymbol.imageTintList = ColorStateList.valueOf(Color.RED)
            } else {
                holder.componentBlockLabel.setTextColor(defaultTextColor)
                holder.componentBlockSymbol.imageTintList = ColorStateList.valueOf(defaultTextColor)
            }

            // each component type maps to its schematic symbol
            when (myDataset[position - 1].type) {
                Component.CAP -> holder.componentBlockSymbol.setImageResource(R.drawable.sym_ser_cap_48dp)
                Component.SH_CAP -> holder.componentBlockSymbol.setImageResource(R.drawable.sym_sh_cap_48dp)
                Component.IND -> holder.componentBlockSymbol.setImageResource(R.drawable.sym_ser_ind_48dp)
                Component.SH_IND -> holder.componentBlockSymbol.setImageResource(R.drawable.sym_sh_ind_48dp)
                Component.RES -> holder.componentBlockSymbol.setImageResource(R.drawable.sym_ser_res_48dp)
                Component.SH_RES -> holder.componentBlockSymbol.setImageResource(R.drawable.sym_sh_res_48dp)
                Component.TRL -> holder.componentBlockSymbol.setImageResource(R.drawable.sym_ser_trl_48dp)
                Component.SH_S_TRL -> holder.componentBlockSymbol.setImageResource(R.drawable.sym_sh_s_trl_48dp)
                Component.SH_O_TRL -> holder.componentBlockSymbol.setImageResource(R.drawable.sym_sh_o_trl_48dp)
            }

            holder.componentBlockHandle.visibility = View.VISIBLE
            holder.componentBlockEdit.visibility = View.VISIBLE

            // Listeners are set on every bind and read adapterPosition only when fired, so they
            // follow the row after moves; a tap on row 3 selects index 2.
            holder.componentBlockEdit.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    Log.e("Selected", selected.toString())
                    selected = holder.adapterPosition - 1
                    // A full refresh is needed because both the old and the new highlighted rows
                    // change colour.
                    notifyDataSetChanged()
                    schematicBlockListener.onEditPressed(selected)
                }
            })

            holder.componentBlockHandle.setOnTouchListener(object : View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility", "NotifyDataSetChanged")
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                        schematicBlockListener.onStartDrag(holder)
                    }
                    // Returning false leaves the touch unconsumed, so starting the drag does not
                    // block other handling of the event.
                    return false
                }

            })

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    schematicBlockListener.onComponentBlockTouched(holder.adapterPosition - 1)
                }
            })
        }


    }

    override fun getItemCount(): Int = myDataset.size+2


    override fun onBlockSelected(itemViewHolder: SchematicBlockViewHolder) {
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBlockMoved(fromPosition: Int, toPosition: Int) {

        // Positions become dataset indices; a drop on the source row lands at index 0 and one on
        // the load row at the last index, so components stay between the fixed rows.
        val fromPositionDataset = fromPosition-1
        val toPositionDataset = when (toPosition){
            0 -> 0
            myDataset.size+1 -> myDataset.size-1
            else -> toPosition-1
        }




        // Adjacent swaps carry the element to its target and shift the rest one step: moving from
        // row 1 to row 3 swaps indices (0,1) then (1,2). Collections.swap writes through List.set,
        // so the list must accept writes.
        if (fromPosition < toPosition) {
            for (i in fromPositionDataset until  toPositionDataset) {
                Collections.swap(myDataset, i, i + 1)
            }
        } else {
            for (i in fromPositionDataset downTo toPositionDataset + 1) {
                Collections.swap(myDataset, i, i - 1)
            }
        }


        // The selection follows its component: the moved one, or the one a move shifts past.
        if (fromPositionDataset == selected) {
            selected = toPositionDataset
        } else if (fromPositionDataset < selected && toPositionDataset >= selected) {
            // Example: with selected 1, a move from index 0 to 2 shifts the selected component up
            // to index 0.
            selected -= 1
        } else if (fromPositionDataset > selected && toPositionDataset <= selected) {
            selected += 1
        }

        // The clamped target is reported, so a drop onto the load row is announced as a move to
        // the last component row.
        notifyItemMoved(fromPosition, toPositionDataset + 1)

        schematicBlockListener.afterBlockMoved()
    }

    override fun onBlockClear(itemViewHolder: SchematicBlockViewHolder) {
    }

    /**
     * Only component rows can be removed; swipes on the source or load row are ignored.
     */
    override fun onItemDismiss(position: Int) {
        if (position > 0 && position < myDataset.size+1) {
            // The selection moves down one row when the removed row is at or before it. When it
            // reaches -1, no row is refreshed.
            if (position - 1 <= selected) selected -= 1

            // The listener gets the adapter position, not the dataset index, and is called before
            // the removal is announced.
            schematicBlockListener.onBlockSwiped(position)
            notifyItemRemoved(position)
            // Example: with selected 2, removing row 1 sets selected to 1, and row 2 is refreshed
            // to show the highlight.
            if (selected != -1) {
                notifyItemChanged(selected + 1)
            }
        }
    }

    /**
     * Passing true resolves references, so the TypedValue holds the final value rather than a
     * pointer to another attribute.
     */
    fun Context.resolveThemeAttr(
            @AttrRes attrRes: Int
    ): TypedValue {
        val typedValue = TypedValue()
        theme.resolveAttribute(attrRes, typedValue, true)
        return typedValue
    }

    @ColorInt
    fun Context.resolveColorAttr(
            @AttrRes colorAttr: Int
    ): Int {
        val resolvedAttr = resolveThemeAttr(colorAttr)
        // resourceId is used when the attribute references a resource, otherwise data
        val colorRes = if (resolvedAttr.resourceId != 0) resolvedAttr.resourceId else resolvedAttr.data
        return ContextCompat.getColor(this, colorRes)
    }

}
