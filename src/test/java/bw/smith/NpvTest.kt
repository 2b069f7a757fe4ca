/*
 * Tests of the preferred-value (NPV) feature: the menu item first shows a one-time tip, then a
 * dialog whose spinner picks a series (index 0 E6, 1 E12, 2 E24), whose positive button enables
 * the mode and whose negative button either keeps the values or turns the mode off. With the mode
 * on, existing values snap to the series, and tuning steps from one series value to the next,
 * crossing decades. Transmission lines keep tuning by percent either way. A last test checks that
 * the tip flag survives writing SettingsValues to a Parcel, the path the settings take between
 * screens.
 */
package bw.smith

import android.content.DialogInterface
import android.widget.Spinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NpvTest {

    @Test
    fun npvConvertsTunesAndDisables() {
        val activity = launch().get()
        activity.add(Component.CAP)
        activity.add(Component.RES)
        activity.add(Component.TRL)
        // The three components are destructured so they can be checked directly after the list
        // changes.
        val (cap, res, line) = activity.components.toList()
        cap.value = 5.1f
        res.value = 1234f

        // first use: the tip, then the NPV dialog; E12, Enable, then No changes nothing
        activity.menu(R.id.npv_menu_item)
        // On first use the menu item shows the tip, and its positive button leads on to the NPV
        // dialog.
        activity.dialog("NPV_DIALOG")!!.button(DialogInterface.BUTTON_POSITIVE)
        // Picks E12 (spinner index 1) and presses Enable, which brings up a question whether to
        // convert the present values.
        fun enableE12() {
            val npv = activity.dialog("NPV_DIALOG")!!
            npv.findViewById<Spinner>(R.id.dlg_npv_spinner)!!.setSelection(1)
            npv.button(DialogInterface.BUTTON_POSITIVE)
        }
        enableE12()
        // Answering No enables the mode but leaves 5.1, 1234 and the line's 45 as they were.
        activity.dialog("NPV_DIALOG")!!.button(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf(5.1f, 1234f, 45f), activity.components.map { it.value })

        activity.menu(R.id.npv_menu_item)
        enableE12()
        // Answering Yes snaps the values to E12: 5.1 goes to 4.7 and 1234 to 1200, while the line
        // stays at 45.
        activity.dialog("NPV_DIALOG")!!.button(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf(4.7f, 1200f, 45f), activity.components.map { it.value })
        val row = activity.list().findViewHolderForAdapterPosition(0) as ComponentListAdapter.ComponentRowViewHolder
        assertEquals("Series C 4.7pF", row.compRow.text.toString())

        activity.model.componentManager.selectedIndex = 0
        activity.press(R.id.tune_up_button)
        // In NPV mode a tune up moves 4.7 to the next E12 value, 5.6, and two tunes down go 5.6 to
        // 4.7 to 3.9.
        assertEquals(5.6f, cap.value)
        activity.press(R.id.tune_down_button)
        activity.press(R.id.tune_down_button)
        assertEquals(3.9f, cap.value)
        activity.model.componentManager.selectedIndex = 2
        activity.press(R.id.tune_up_button)
        // The line is not snapped: 45 x 1.05 = 47.25.
        assertEquals(47.25f, line.value)   // lines tune by percent

        activity.menu(R.id.npv_menu_item)
        // While the mode is on, the menu opens the dialog straight away, and its negative button
        // turns the mode off.
        activity.dialog("NPV_DIALOG")!!.button(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(activity.model.settingsValues.npvMode)
        activity.model.componentManager.selectedIndex = 1
        activity.press(R.id.tune_up_button)
        // With the mode off, tuning goes back to 5 percent: 1200 x 1.05 = 1260.
        assertEquals(1260f, res.value)
    }

    @Test
    fun preferredValuesCrossDecades() {
        val settings = SettingsValues()
        val manager = ComponentManager(RuntimeEnvironment.getApplication(), settings)
        // Three shunt inductors are given values close to decade edges, and the last one is also
        // off the series.
        for (value in listOf(9.9f, 0.96f, 1234f)) {
            manager.addComponent(Component.SH_IND)
            manager.compList.last.value = value
        }
        // With E6, 9.9 rounds up to 10 and 0.96 to 1. 1234 lands on 1500, which is nearer by ratio
        // (1500/1234 ≈ 1.22 against 1234/1000 ≈ 1.23) though not by difference.
        manager.npv(0)   // E6
        assertEquals(listOf(10f, 1f, 1500f), manager.compList.map { it.value })
        manager.compList[2].value = 1234f
        // E24 holds 1200, so the same 1234 snaps to 1200 there.
        manager.npv(2)   // E24
        assertEquals(1200f, manager.compList[2].value)

        settings.npvMode = true
        settings.npvRange = 1   // E12
        manager.compList[0].value = 8.2f
        manager.selectedIndex = 0
        // The step up from 8.2, the top of the E12 decade, is 10 in the next decade, and the step
        // down returns to 8.2.
        manager.tuneCompUp()
        assertEquals(10f, manager.compList[0].value)
        manager.tuneCompDown()
        assertEquals(8.2f, manager.compList[0].value)
    }

    @Test
    fun npvTipSeenSurvivesTheSettingsParcel() {
        // the settings go to the other screens and back in an Intent, parcelled on a device
        val settings = SettingsValues()
        settings.firstNpv = true
        settings.largeHeader = false
        val parcel = android.os.Parcel.obtain()
        settings.writeToParcel(parcel, 0)
        // Reading has to start from the beginning of the parcel, where the write began.
        parcel.setDataPosition(0)
        val back = SettingsValues.createFromParcel(parcel)
        assertEquals(true to false, back.firstNpv to back.largeHeader)
    }
}
