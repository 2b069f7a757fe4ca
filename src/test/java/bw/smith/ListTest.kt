/*
 * Robolectric tests for editing the design through the vertical component list and the horizontal
 * schematic. They cover selecting, opening the edit dialog, dragging and swiping, and check that
 * the selection stays on its component throughout. A last test feeds the edit dialog good and bad
 * values. Gesture callbacks are built by hand and called directly, and components are compared
 * with the instances captured before any change.
 */
package bw.smith

import android.content.DialogInterface
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.ItemTouchHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// a screen on which every row and block is laid out
@Config(qualifiers = "w600dp-h1000dp")
@RunWith(RobolectricTestRunner::class)
class ListTest {

    /**
     * Three components are appended in order, and addComponent leaves the last one, RES, selected.
     */
    private fun threeComponents(): MainActivity {
        val activity = launch().get()
        activity.add(Component.CAP)
        activity.add(Component.IND)
        activity.add(Component.RES)
        return activity
    }

    @Test
    fun listRowsSelectEditMoveAndSwipe() {
        val activity = threeComponents()
        val (a, b, c) = activity.components.toList()
        val rows = activity.list()
        fun row(i: Int) = rows.findViewHolderForAdapterPosition(i) as ComponentListAdapter.ComponentRowViewHolder

        // Clicking row 1 selects it in the manager, and the redraw shows it red while the others
        // stay black.
        row(1).compRow.performClick()
        idle()
        assertEquals(1, activity.model.componentManager.selectedIndex)
        assertEquals(Color.RED, row(1).compRow.currentTextColor)
        assertEquals(Color.BLACK, row(2).compRow.currentTextColor)

        // The edit button also moves the selection before it opens the edit dialog.
        row(2).edit.performClick()
        idle()
        assertEquals(2, activity.model.componentManager.selectedIndex)
        assertNotNull(activity.dialog("EDIT_DIALOG"))

        // The selection is put back on the first row and the views are refreshed before dragging.
        activity.model.componentManager.selectedIndex = 0
        activity.updateFragments()
        idle()
        val callback = ComponentTouchHelperCallback(rows.adapter as ComponentListAdapter, activity)
        // Moving row 0 to 2 walks a past b and c, giving b, c, a. The moved row was selected, so
        // the selection follows it to 2.
        callback.onMove(rows, row(0), row(2))
        assertEquals(listOf(b, c, a), activity.components)
        assertEquals(2, activity.model.componentManager.selectedIndex)

        // Swiping row 2, the selected one, drops the selection one row to 1, which now holds c.
        callback.onSwiped(row(2), ItemTouchHelper.START)
        idle()
        assertEquals(listOf(b, c), activity.components)

        // a row moved across the selected one, or swiped after it, leaves the same one selected
        val selected = { activity.components[activity.model.componentManager.selectedIndex] }
        assertEquals(c, selected())
        // Moving from 0 to 1 crosses the selection at 1, so the selection shifts back to 0 and
        // still points at c.
        callback.onMove(rows, row(0), row(1))
        idle()
        assertEquals(listOf(c, b) to c, activity.components to selected())
        // Row 1 lies after the selection at 0, so the selection stays put.
        callback.onSwiped(row(1), ItemTouchHelper.START)
        idle()
        assertEquals(listOf(c) to c, activity.components to selected())

        // the drag handle clicks once a tap
        var clicks = 0
        val handle = TouchableImageView(activity).apply { setOnClickListener { clicks++ } }
        activity.addContentView(handle, ViewGroup.LayoutParams(10, 10))
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // MotionEvent.obtain takes down time, event time, action, x, y and meta state, and
            // both events land inside the 10 by 10 view.
            handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        idle()
        assertEquals(1, clicks)
    }

    @Test
    fun schematicBlocksSelectEditMoveAndSwipe() {
        val activity = threeComponents()
        val (a, b, c) = activity.components.toList()
        activity.menu(R.id.sch_menu_item)
        val blocks = activity.list(R.id.schematic_list)
        fun block(i: Int) = blocks.findViewHolderForAdapterPosition(i) as SchematicBlockAdapter.SchematicBlockViewHolder
        // The blocks are the source, the three components and the load, so component i sits at
        // block i + 1 and block 2 is component 1.
        assertEquals(5, blocks.adapter!!.itemCount)

        block(2).itemView.performClick()
        idle()
        assertEquals(1, activity.model.componentManager.selectedIndex)
        assertEquals(Color.RED, block(2).componentBlockLabel.currentTextColor)

        block(3).componentBlockEdit.performClick()
        idle()
        assertEquals(2, activity.model.componentManager.selectedIndex)
        assertNotNull(activity.dialog("EDIT_DIALOG"))

        activity.model.componentManager.selectedIndex = 0
        activity.updateFragments()
        idle()
        // The SchematicBlockAdapter serves as the callback's Listener here.
        val callback = BlockTouchHelperCallback(blocks.adapter as SchematicBlockAdapter, activity)
        // the source and load blocks neither move nor swipe
        assertEquals(0, callback.getMovementFlags(blocks, block(0)))
        assertEquals(0, callback.getMovementFlags(blocks, block(4)))
        // Blocks 1 to 3 are components 0 to 2, the same move as in the list test, with the same
        // result.
        callback.onMove(blocks, block(1), block(3))
        assertEquals(listOf(b, c, a), activity.components)
        assertEquals(2, activity.model.componentManager.selectedIndex)

        callback.onSwiped(block(3), ItemTouchHelper.UP)
        idle()
        assertEquals(listOf(b, c), activity.components)

        // a block moved across the selected one, or swiped after it, leaves the same one selected
        val selected = { activity.components[activity.model.componentManager.selectedIndex] }
        assertEquals(c, selected())
        // Blocks 1 to 2 are components 0 to 1, which crosses the selected c at component 1.
        callback.onMove(blocks, block(1), block(2))
        idle()
        assertEquals(listOf(c, b) to c, activity.components to selected())
        // Block 2 is component 1, b, which sits after the selected c.
        callback.onSwiped(block(2), ItemTouchHelper.UP)
        idle()
        assertEquals(listOf(c) to c, activity.components to selected())
    }

    @Test
    fun editDialogChangesValuesAndIgnoresBadInput() {
        val activity = launch().get()
        // The shorted stub goes first, so the capacitor is row 1.
        activity.add(Component.SH_S_TRL)
        activity.add(Component.CAP)
        val line = activity.components[0]
        val cap = activity.components[1]

        fun edit(row: Int, vararg inputs: Pair<Int, String>) {
            (activity.list().findViewHolderForAdapterPosition(row) as ComponentListAdapter.ComponentRowViewHolder).edit.performClick()
            idle()
            val dialog = activity.dialog("EDIT_DIALOG")!!
            for ((id, text) in inputs) dialog.findViewById<EditText>(id)!!.setText(text)
            dialog.button(DialogInterface.BUTTON_POSITIVE)
        }
        edit(1, R.id.edit_dlg_value to "2.2")
        assertEquals(2.2f, cap.value)
        // Empty and non-numeric input both leave the value at 2.2.
        edit(1, R.id.edit_dlg_value to "")
        edit(1, R.id.edit_dlg_value to "abc")
        assertEquals(2.2f, cap.value)
        // A line's two fields set its first two values, and the row label is rebuilt from them.
        edit(0, R.id.tx_dlg_value to "90", R.id.tx_dlg_value2 to "75")
        assertEquals(90f to 75f, line.value to line.value2)
        assertEquals("Shorted stub 90°, 75Ω", (activity.list().findViewHolderForAdapterPosition(0)
                as ComponentListAdapter.ComponentRowViewHolder).compRow.text.toString())
    }
}
