package bw.smith

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

// Show list of components in this chart
class ComponentListFragment() : Fragment(),ComponentRowListener {
    // ComponentRowListener below handles touches and buttons on items in the list

    private val model: ChartDataViewModel by activityViewModels()

    // Recyclerview is a scrolling list view
    // Has a layout manager and an adapter, which holds the list of components
    // and responds on notifyDataSetChanged
    // Use linearlayout manager for vertical list
    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * Holds a ComponentListAdapter from onViewCreated on, which is why callers cast it
     */
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private var recyclerView: RecyclerView? = null

    val rowList = ArrayList<CompRow>()

    // Manage the drag of components for reorder
    lateinit var touchHelper : ItemTouchHelper

    // Button response functions from ComponentRowListener
    override fun onRowSwiped(index : Int) {
        model.componentManager.deleteAtIndex(index)
        // The adapter tracks which row is selected, so the model's selection is read back from it
        // after the delete has shifted rows
        model.componentManager.selectedIndex = (viewAdapter as ComponentListAdapter).getSelected()
        (activity as MainActivity).updateGraphFragmentOnly()
    }

    override fun afterRowMoved() {
        // A move can carry the selected row to a new position, so the model takes the adapter's
        // updated selection
        model.componentManager.selectedIndex = (viewAdapter as ComponentListAdapter).getSelected()
        (activity as MainActivity).updateGraphFragmentOnly()
    }

    override fun onComponentRowTouched(index : Int) {
        model.componentManager.selectedIndex = index
        (viewAdapter as ComponentListAdapter).setSelected(index)
        (activity as MainActivity).updateFragments()
    }

    // When handle touched on component row, start the touch helper to drag it
    override fun onStartDrag(viewHolder : RecyclerView.ViewHolder?) {
        // Drag can be requested before onViewCreated has created touchHelper, or with no row
        // holder; such requests are ignored
        if (::touchHelper.isInitialized && viewHolder != null) {
            touchHelper.startDrag(viewHolder)
        }
    }

    override fun onEditPressed(index: Int) {
        // The edit dialog is shown after this, so the model must already hold the row being edited
        model.componentManager.selectedIndex = index
        val dialog = EditDialogFragment()
        dialog.show(parentFragmentManager, "EDIT_DIALOG")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself
        return inflater.inflate(R.layout.fragment_componentlist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Create layout manager that arranges the list vertically
        viewManager =  LinearLayoutManager(activity)

        // Adapter showing the components of the chart
        viewAdapter = ComponentListAdapter(model.componentManager.compList,this)

        // recyclerview acts like component listview
        recyclerView = this.view?.findViewById<RecyclerView>(R.id.comp_list)?.apply {
            setLayoutManager(viewManager)
            // specify the viewAdapter
            setAdapter(viewAdapter)
        }

        // Create the object that will manage dragging of content items
        // Add swipe to delete, and item listener
        // Response functions are defined in ComponentRowListener
        val callback : ItemTouchHelper.Callback = ComponentTouchHelperCallback(viewAdapter as ComponentListAdapter, this.context)
        touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(recyclerView)

        // Mark the selected row in the component list
        (viewAdapter as ComponentListAdapter).setSelected(model.componentManager.selectedIndex)

        // Complete update of component list
        viewAdapter.notifyDataSetChanged()
    }

    // Select a row and refresh the whole component list
    fun updateComponentList(selectedIndex : Int) {
        (viewAdapter as ComponentListAdapter).setSelected(selectedIndex)
        // Full refresh, so the previously selected row is redrawn unmarked as well as the new one
        viewAdapter.notifyDataSetChanged()
    }

    fun updateComponentRow(index : Int) {
        // Skips indexes past the end of the list, as after a delete, so no change is signalled for
        // a row that no longer exists
        if(index < model.componentManager.compList.size){
            viewAdapter.notifyItemChanged(index)
        }
    }
}
