/*
 * Robolectric tests of the component model behind MainActivity: adding, listing, tuning and
 * deleting components, saving and restoring them through Room across launches, converting values
 * to normalized impedances and back, and carrying chart results into the third header and the
 * information dialog. Each test starts from launch() and reads results both from the model
 * (components, componentManager, settingsValues) and from the views, so a change to either side
 * shows up here. The expected numbers are worked from the stated Z0 and frequency, and the
 * comments give them.
 */
package bw.smith

import android.content.DialogInterface
import android.graphics.Color
import androidx.room.Room
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ModelTest {

    @Test
    fun addedComponentsAreListedTunedAndDeleted() {
        val activity = launch().get()
        activity.add(Component.CAP)
        activity.add(Component.IND)

        // Z0 50 at 2450 MHz: 1/(2π f Z0) = 1.30 pF, Z0/(2π f) = 3.25 nH
        assertEquals(listOf(1.3f, 3.25f), activity.components.map { it.value })
        // The index is 1 after two adds, so the component added last becomes the selected one.
        assertEquals(1, activity.model.componentManager.selectedIndex)
        val rows = activity.list()
        assertEquals(2, rows.childCount)
        // The holder is taken at adapter position 1 so its text view can be checked again after
        // tuning, with no new lookup.
        val second = (rows.findViewHolderForAdapterPosition(1) as ComponentListAdapter.ComponentRowViewHolder).compRow
        assertEquals("Series L 3.25nH", second.text.toString())
        // Only the second row is checked for red; it is the selected row, the one at
        // selectedIndex.
        assertEquals(Color.RED, second.currentTextColor)

        // Tuning acts on the selected component, here the inductor at index 1.
        activity.press(R.id.tune_up_button)
        assertEquals(3.41f, activity.components[1].value)   // 3.25 x 1.05 = 3.4125
        activity.press(R.id.tune_down_button)
        assertEquals(3.24f, activity.components[1].value)   // 3.41 x 0.95 = 3.2395
        // The same row view shows the tuned value, so the list is refreshed after each tune.
        assertEquals("Series L 3.24nH", second.text.toString())

        // Deleting through the manager, not a button, leaves only the capacitor at index 0.
        activity.model.componentManager.deleteAtIndex(1)
        assertEquals(listOf(Component.CAP), activity.components.map { it.type })
        // The selection is moved onto the row that remains before the delete-all menu item is
        // used.
        activity.model.componentManager.selectedIndex = 0
        activity.menu(R.id.del_all_menu_item)
        assertEquals(0, activity.list().childCount)
    }

    @Test
    fun tuningAnEmptyListDoesNothing() {
        val activity = launch().get()
        // With no components there is nothing to tune, and pressing either button must not add one
        // or throw.
        activity.press(R.id.tune_up_button)
        activity.press(R.id.tune_down_button)
        assertTrue(activity.components.isEmpty())
    }

    @Test
    fun componentsAreRestoredInOrderAfterARestart() {
        // The first run adds a stub, a resistor and a shunt capacitor and gives the stub an
        // impedance of 75 before it is destroyed.
        val first = launch()
        first.get().add(Component.SH_O_TRL)
        first.get().add(Component.RES)
        first.get().add(Component.SH_CAP)
        first.get().components[0].value2 = 75f
        first.pause().stop().destroy()
        // a second save replaces the first, so nothing is stored twice
        val second = launch()
        second.get().add(Component.IND)
        second.pause().stop().destroy()

        val activity = launch().get()
        assertEquals(listOf(Component.SH_O_TRL, Component.RES, Component.SH_CAP, Component.IND),
            activity.components.map { it.type })
        // value2 is restored as well, not only value and type.
        assertEquals(75f, activity.components[0].value2)
        // The label joins the stub's default length of 45 degrees with its value2 of 75 ohms.
        assertEquals("Open stub 45°, 75Ω", activity.components[0].componentLabel)
        assertEquals(4, activity.list().adapter!!.itemCount)

        // an entity stored again under its id replaces its row
        val dao = Room.inMemoryDatabaseBuilder(activity, RoomComponentDatabase::class.java)
            .allowMainThreadQueries().build().roomComponentDao()
        // Both entities use id 1, so the second insert replaces the first and only 2.2 is loaded
        // back.
        dao.insertComponents(RoomComponentEntity(1, Component.CAP, 0, 1.0, 0.0, 0.0))
        dao.insertComponents(RoomComponentEntity(1, Component.CAP, 0, 2.2, 0.0, 0.0))
        assertEquals(listOf(2.2), dao.loadAllComponents().map { it.value })
    }

    @Test
    fun valuesAndImpedancesConvertBothWaysAndAnglesFollowTheQuadrant() {
        val u = Utilities()
        // Z0 50 at 2450 MHz: each C, L and R value comes back from its normalized impedance
        for ((type, value) in listOf(Component.CAP to 1.3f, Component.IND to 3.25f, Component.RES to 75f))
            // imp2val takes Z0 as an Int and val2imp as a Float; the 1e-4 tolerance allows for
            // float rounding on the round trip.
            assertEquals(value, u.imp2val(u.val2imp(value, type, 2450f, 50f), type, 2450f, 50), 1e-4f)
        // Angles come out in degrees from 0 to 360, so -j gives 270 rather than -90.
        assertEquals(listOf(90f, 180f, 270f), listOf(Complex(0f, 1f), Complex(-1f, 0f), Complex(0f, -1f)).map { u.findAng(it) })
    }

    @Test
    fun chartResultsReachHeaderAndInformation() {
        // Z0 50, 100 MHz, load 50, one series 79.58 nH: X = 2π·100e6·79.58e-9 = 50 Ω,
        // so 50 + j50, rho = |j50 / (100 + j50)| = 0.447, VSWR = 1.447 / 0.553 = 2.62
        val activity = launch { it.putFloat("freq", 100f) }.get()
        // The added inductor is then set to 79.58 nH, the value the comment above works through.
        activity.add(Component.IND)
        activity.components[0].value = 79.58f
        activity.drawChart()

        assertEquals("Result 50 + j50.00 Ω, VSWR 2.62", activity.text(R.id.header3))
        activity.menu(R.id.information_menu_item)
        val info = activity.dialog("INFO_DIALOG")!!
        assertEquals("50 Ω", info.text(R.id.dlg_typ_info))
        assertEquals("100.0 MHz", info.text(R.id.dlg_typ_info2))
        assertEquals("50 + j0 Ω", info.text(R.id.dlg_start))
        assertEquals("50 + j0 Ω", info.text(R.id.dlg_target))
        assertEquals("50 + j50.00 Ω", info.text(R.id.dlg_actual))
        assertEquals("0.447", info.text(R.id.dlg_rho))
        assertEquals("2.62", info.text(R.id.dlg_vswr))
        // Max Q is X / R = 50 / 50 = 1.00 for the result 50 + j50.
        assertEquals("1.00", info.text(R.id.dlg_max_q))
        info.button(DialogInterface.BUTTON_POSITIVE)
        // After the positive button the dialog is either gone from the fragment manager or no
        // longer showing.
        assertTrue(activity.dialog("INFO_DIALOG") == null || !info.isShowing)

        // a reactive target is matched by its conjugate: start 20 + j60, target 20 - j60, no components,
        // rho = |j120| / |40 + j120| = 0.949, VSWR = 1.949 / 0.051 = 37.97
        val reactive = launch {
            // These extras set the start impedance to 20 + j60 and the target to 20 - j60, and the
            // chart is drawn with no components.
            it.putFloat("genr", 20f); it.putFloat("geni", 60f); it.putFloat("loadr", 20f); it.putFloat("loadi", -60f)
        }.get()
        reactive.drawChart()
        assertEquals("Result 20 + j60.00 Ω, VSWR 37.97", reactive.text(R.id.header3))
        reactive.menu(R.id.information_menu_item)
        val reactiveInfo = reactive.dialog("INFO_DIALOG")!!
        assertEquals("0.949", reactiveInfo.text(R.id.dlg_rho))
        assertEquals("37.97", reactiveInfo.text(R.id.dlg_vswr))
    }
}
