/*
 * Shows the view model's component list as a horizontal, reorderable strip of blocks and passes
 * block touches, edits, drags and swipes back to the shared ChartDataViewModel and MainActivity.
 * Adapter positions are one ahead of list indexes: the generator label sits in the first row and
 * the load label in the last, so component i is at position i + 1. The selection is kept both in
 * the adapter's selected field and in componentManager.selectedIndex, and each callback copies one
 * into the other. The update methods need onViewCreated to have set viewAdapter first.
 */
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

class SchematicFragment : Fragment(), SchematicBlockListener {

    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private var recyclerView: RecyclerView? = null
    private lateinit var touchHelper: ItemTouchHelper
    var sourceString = ""
    var loadString = ""
    private val model: ChartDataViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_schematic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewManager = LinearLayoutManager(
            activity,
            RecyclerView.HORIZONTAL,
            false
        )

        // The fragment registers itself as the listener, so the adapter's block events reach the
        // callbacks below.
        viewAdapter = SchematicBlockAdapter(model.componentManager.compList, this)

        recyclerView = this.view?.findViewById<RecyclerView>(R.id.schematic_list)?.apply {

            // use a linear layout manager
            layoutManager = viewManager

            // specify an viewAdapter
            adapter = viewAdapter

        }

        val swipeHandler = BlockTouchHelperCallback(
            viewAdapter as SchematicBlockAdapter, context
        )

        touchHelper =
            ItemTouchHelper(swipeHandler)
        touchHelper.attachToRecyclerView(recyclerView)

        // Labels are filled before the full refresh so both end rows draw with current settings,
        // and the saved selection is restored into the adapter.
        updateTerminationLabels()
        (viewAdapter as SchematicBlockAdapter).selected = model.componentManager.selectedIndex
        viewAdapter.notifyDataSetChanged()
    }

    fun updateTerminationLabels() {
        sourceString = model.settingsValues.gen.toString() + context?.getString(R.string.imp_units)
        loadString = model.settingsValues.load.toString() + context?.getString(R.string.imp_units)
        // Callers may run this before onViewCreated; then only the fields are set, and
        // onViewCreated calls it again once the adapter exists.
        if (this::viewAdapter.isInitialized) {
            (viewAdapter as SchematicBlockAdapter).sourceString = sourceString
            (viewAdapter as SchematicBlockAdapter).loadString = loadString
            viewAdapter.notifyItemChanged(0)
            viewAdapter.notifyItemChanged(viewAdapter.itemCount - 1)
        }
    }

    fun updateComponentList(selectedIndex: Int) {
        (viewAdapter as SchematicBlockAdapter).selected = selectedIndex
        viewAdapter.notifyDataSetChanged()
    }

    fun updateComponentRow(index: Int) {
        // Maps a list index to its adapter position: index 2 redraws position 3, and an index at
        // or past the list's size does nothing.
        if (index < model.componentManager.compList.size)
            viewAdapter.notifyItemChanged(index + 1)
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder?) {
        if (this::touchHelper.isInitialized && viewHolder != null)
            touchHelper.startDrag(viewHolder)
    }

    override fun onEditPressed(index: Int) {
        //Launch an edit dialog
        model.componentManager.selectedIndex = index
        val editorFragment = EditDialogFragment()
        editorFragment.show(parentFragmentManager, "EDIT_DIALOG")
    }

    override fun onComponentBlockTouched(index: Int) {
        model.componentManager.selectedIndex = index
        (viewAdapter as SchematicBlockAdapter).selected = index
        (activity as MainActivity).updateFragments()
    }

    override fun afterBlockMoved() {
        // After a drag the adapter's selection is the current one, so it is copied into the model
        // before the graph redraws.
        model.componentManager.selectedIndex =
            (viewAdapter as SchematicBlockAdapter).selected
        (activity as MainActivity).updateGraphFragmentOnly()
    }

    override fun onBlockSwiped(index: Int) {
        // The adapter reports a position, so position 1 removes list entry 0; the selection is
        // then read back from the adapter.
        model.componentManager.deleteAtIndex(index - 1)
        model.componentManager.selectedIndex =
            (viewAdapter as SchematicBlockAdapter).selected
        (activity as MainActivity).updateGraphFragmentOnly()
    }
}
