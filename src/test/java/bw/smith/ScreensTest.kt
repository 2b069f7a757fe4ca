/*
 * Tests that drive the app as a user would, under Robolectric: toolbar and menu, chart toggle
 * buttons, headers, schematic and sweep modes, the help dialogs, and the DesignDetailsActivity and
 * SettingsActivity screens. Those screens are reached through visit, which starts them from a
 * MainActivity menu item, lets the test work them, presses back and delivers their result to
 * MainActivity before resuming it. Drawing is checked by sampling the chart bitmap for four marker
 * colours, and fields are edited with type, which commits an edit by moving focus. Several tests
 * relaunch the activity to check that settings and tips persist between launches.
 */
package bw.smith

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The screens as a user works them from MainActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreensTest {
    /** Whether the Q arcs, the admittance grid, the VSWR circle and the green sweep trace are drawn. */
    private fun Bitmap.shows(): List<Boolean> {
        // Every pixel is read into a set of distinct colours, so each check below is one
        // membership test.
        val pixels = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }.toSet()
        // The result has one flag for each colour in this list, in the same order as listed in the
        // comment above.
        return listOf(Color.rgb(34, 139, 34), Color.rgb(218, 165, 32), Color.rgb(132, 112, 255), Color.GREEN).map { it in pixels }
    }

    /**
     * A view that is absent counts as not shown.
     */
    private fun MainActivity.shown(id: Int) = findViewById<View>(id)?.isShown == true
    private fun MainActivity.showing(tag: String) = dialog(tag)?.isShowing == true
    /**
     * Dismisses a one-time tip dialog with its positive button.
     */
    private fun FragmentActivity.gotIt(tag: String) = dialog(tag)!!.button(BUTTON_POSITIVE)
    private fun Activity.field(id: Int) = findViewById<EditText>(id).text.toString()

    /** Focuses a field, types, and moves focus on to [next]: losing focus commits the field. */
    private fun Activity.type(id: Int, text: String, next: Int) {
        // Focus is taken before the text is set so that the later loss of focus is what commits
        // the field.
        findViewById<EditText>(id).apply { requestFocus(); setText(text) }
        findViewById<View>(next).requestFocus()
        // Runs the work posted by the commit before the test reads the result.
        idle()
    }

    /** Opens [screen] from [item], lets [use] work it, presses back and hands the result over as Android does. */
    private fun <A : Activity> ActivityController<MainActivity>.visit(item: Int, screen: Class<A>, use: (A) -> Unit): MainActivity {
        val main = get()
        // The menu item starts the screen for a result, which Robolectric records rather than
        // launches.
        main.menu(item)
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        // MainActivity is paused and stopped as it would be while covered by the other screen.
        pause().stop()
        // The other screen is built from the same intent, so it gets whatever extras MainActivity
        // put in it.
        val other = Robolectric.buildActivity(screen, started.intent).setup().get()
        use(other)
        // Back sets the result that is read from the shadow on the next line.
        other.onBackPressed()
        shadowOf(main).receiveResult(started.intent, shadowOf(other).resultCode, shadowOf(other).resultIntent)
        idle() // recreate() there is posted: Robolectric then puts a new, stopped activity in this controller
        // The controller is run through restart, start and resume again, matching the return from
        // the other screen.
        restart().start().resume()
        idle()
        return get()
    }

    @Test
    fun startShowsToolbarMenuHeadersChartListAndButtons() {
        // The launcher intent has to resolve to MainActivity in the merged manifest.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("bw.smith")
        assertEquals(MainActivity::class.java.name,
            RuntimeEnvironment.getApplication().packageManager.resolveActivity(launcher, 0)!!.activityInfo.name)
        val a = launch().get()
        assertEquals("Smith chart matching", a.findViewById<Toolbar>(R.id.app_toolbar).title)
        // The options menu holds 8 items.
        assertEquals(8, a.optionsMenu!!.size())
        for (id in listOf(R.id.header1, R.id.header2, R.id.header3, R.id.main_graph, R.id.comp_list, R.id.add_button,
                R.id.tune_up_button, R.id.tune_down_button, R.id.Q_button, R.id.addmittance_button, R.id.VSWR_button))
            // The resource entry name is the assertion message, so a failure names the view that
            // is not shown.
            assertTrue(a.resources.getResourceEntryName(id), a.shown(id))
        assertFalse(a.showing("WELCOME_DIALOG"))
    }

    @Test
    fun chartButtonsFlipTheirSettingWithAToastAndTheDrawing() {
        val a = launch { it.putFloat("freq", 100f) }.get()
        a.add(Component.IND)
        val s = a.model.settingsValues
        val buttons = listOf(Triple(R.id.Q_button, R.string.en_q, R.string.dis_q),
            Triple(R.id.addmittance_button, R.string.en_add, R.string.dis_add),
            Triple(R.id.VSWR_button, R.string.en_vswr, R.string.dis_vswr))
        // With all three settings off and no sweep, none of the four colours appears.
        assertEquals(listOf(false, false, false, false), a.drawChart().shows())
        // The first pass turns the three buttons on in order and the second turns them off. Each
        // press shows the matching enable or disable toast.
        for (on in listOf(true, false)) for ((i, b) in buttons.withIndex()) {
            a.press(b.first)
            assertEquals(a.getString(if (on) b.second else b.third), ShadowToast.getTextOfLatestToast())
            // Buttons up to i already have the new state and the rest keep the old one. For
            // example, on = false and i = 0 gives [false, true, true].
            val flags = List(3) { if (it <= i) on else !on }
            assertEquals(flags, listOf(s.q, s.admittance, s.vswr))
            // The sweep trace stays off outside sweep mode, hence the appended false.
            assertEquals(flags + false, a.drawChart().shows())
            if (on && i == 2) { // all on, in sweep mode: the grid and the sweep trace
                a.menu(R.id.sweep_menu_item)
                // In sweep mode only the grid and sweep trace flags are required, so the Q arcs
                // and VSWR circle may be left out.
                a.drawChart().shows().let { assertTrue(it[1] && it[3]) }
                // A second use of the sweep item turns the mode off before the second pass.
                a.menu(R.id.sweep_menu_item)
            }
        }
    }

    @Test
    fun headersGiveDesignAndResultAndLargeHeaderOffHidesTheResult() {
        // Z0 75 at 100 MHz: the default L, 119.37 nH, adds j75 to 25 + j10, matching 25 + j85
        val first = launch {
            it.putInt("z", 75); it.putFloat("freq", 100f); it.putFloat("genr", 25f); it.putFloat("geni", 10f)
            it.putFloat("loadr", 25f); it.putFloat("loadi", 85f)
        }
        val a = first.get()
        a.add(Component.IND)
        a.drawChart()
        // The result equals the target, so VSWR is 1.00.
        assertEquals(listOf("Z0 75 Ω, f 100 MHz", "Start 25 + j10 Ω, target 25 + j85 Ω", "Result 25 + j85.00 Ω, VSWR 1.00"),
            listOf(R.id.header1, R.id.header2, R.id.header3).map { a.text(it) })
        first.pause().stop().destroy()
        // The "bighead" extra set to false hides the third header entirely (GONE), while the first
        // two headers stay visible.
        val b = launch { it.putBoolean("bighead", false) }.get()
        assertTrue(b.shown(R.id.header1) && b.shown(R.id.header2))
        assertEquals(View.GONE, b.findViewById<View>(R.id.header3).visibility)
    }

    @Test
    fun schematicModeShowsTheBlocksAndItsTipOnce() {
        val a = launch { it.putFloat("genr", 25f); it.putFloat("geni", 5f); it.putFloat("loadr", 100f); it.putFloat("loadi", -20f) }.get()
        a.add(Component.CAP)
        a.menu(R.id.sch_menu_item)
        // In schematic mode the component list is taken out of the layout, not just hidden.
        assertNull(a.findViewById(R.id.comp_list))
        val blocks = a.list(R.id.schematic_list)
        // The blocks are the start impedance, then each component, then the target impedance.
        assertEquals(listOf("25 + j5Ω", "1.3pF", "100 - j20Ω"), (0 until blocks.adapter!!.itemCount).map {
            (blocks.findViewHolderForAdapterPosition(it) as SchematicBlockAdapter.SchematicBlockViewHolder).componentBlockLabel.text.toString()
        })
        // The schematic tip appears on first entry only.
        a.gotIt("SCHEMATIC_DIALOG")
        a.menu(R.id.sch_menu_item)
        assertTrue(a.shown(R.id.comp_list) && a.findViewById<View>(R.id.schematic_list) == null)
        // On re-entry no tip is shown, because it was dismissed once already.
        a.menu(R.id.sch_menu_item)
        assertTrue(a.shown(R.id.schematic_list) && !a.showing("SCHEMATIC_DIALOG"))
        a.menu(R.id.sch_menu_item)
        // Leaving schematic mode brings back the list with the one capacitor.
        assertEquals(1, a.list().adapter!!.itemCount)
    }

    @Test
    fun sweepModeDrawsAndReportsLowCentreAndHighImpedances() {
        // 79.58 nH at 99.5, 100 and 100.5 MHz: X = 49.75, 50.00 and 50.25 Ω
        val a = launch { it.putFloat("freq", 100f); it.putFloat("span", 1f) }.get()
        a.add(Component.IND)
        a.menu(R.id.sweep_menu_item)
        a.gotIt("SWEEP_DIALOG")
        assertTrue(a.drawChart().shows()[3])
        assertEquals("99.50 MHz: 50 + j49.75 Ω, 100 MHz: 50 + j50.00 Ω, 100.50 MHz: 50 + j50.25 Ω", a.text(R.id.header3))
        a.menu(R.id.information_menu_item)
        val info = a.dialog("INFO_DIALOG")!!
        // In sweep mode the information dialog reuses its result, rho and VSWR rows to show the
        // three frequencies.
        assertEquals(listOf("At 99.50 MHz", "50 + j49.75", "At 100 MHz", "50 + j50.00", "At 100.50 MHz", "50 + j50.25"),
            listOf(R.id.dlg_actual_title, R.id.dlg_actual, R.id.dlg_rho_title, R.id.dlg_rho, R.id.dlg_vswr_title, R.id.dlg_vswr)
                .map { info.text(it) })
        info.button(BUTTON_POSITIVE)
        a.menu(R.id.sweep_menu_item)
        // Turning sweep off brings the single result back to the third header.
        assertTrue(a.text(R.id.header3).startsWith("Result "))
        a.menu(R.id.sweep_menu_item)
        // The sweep tip is shown once only, so the second entry into sweep mode opens no dialog.
        assertFalse(a.showing("SWEEP_DIALOG"))
    }

    @Test
    fun designDetailsEditsReachHeadersAndChartPersistAndReset() {
        val fields = listOf(R.id.ch_imp, R.id.frequency, R.id.frequency_span, R.id.start_imp_real, R.id.start_imp_imag,
            R.id.end_imp_real, R.id.end_imp_imag)
        val main = launch().visit(R.id.design_details_menu_item, DesignDetailsActivity::class.java) { d ->
            for ((i, text) in listOf("75", "", "10", "25", "10", "25", "-10").withIndex()) {
                if (i == 2) d.gotIt("SPAN_DIALOG") // the tip came as the span field got focus
                d.type(fields[i], text, fields[(i + 1) % 7])
            }
            assertEquals("100", d.field(R.id.frequency))
        }
        val design = { a: MainActivity -> listOf(a.text(R.id.header1), a.text(R.id.header2), a.model.settingsValues.span) }
        // The span entered, 10, reaches the settings, and the empty frequency left it at 100 MHz.
        assertEquals(listOf("Z0 75 Ω, f 100 MHz", "Start 25 + j10 Ω, target 25 - j10 Ω", 10f), design(main))
        main.drawChart() // from the new start: rho = |j20| / |50 + j20| = 0.371
        // VSWR = 1.371 / 0.629 = 2.18.
        assertEquals("Result 25 + j10.00 Ω, VSWR 2.18", main.text(R.id.header3))
        val again = launch()
        // A fresh launch shows the same design, so the edits were saved, not just passed back in
        // the result.
        assertEquals(design(main), design(again.get()))

        val reset = again.visit(R.id.design_details_menu_item, DesignDetailsActivity::class.java) { d ->
            assertEquals("75", d.field(R.id.ch_imp))
            // A frequency of 0 is refused and the field shows 100 again. The span tip does not
            // appear, because it was seen on the first visit.
            d.type(R.id.frequency, "0", R.id.frequency_span)
            assertNull(d.dialog("SPAN_DIALOG"))
            // A negative start resistance is shown and stored as 1.
            d.type(R.id.start_imp_real, "-5", R.id.start_imp_imag)
            assertEquals(listOf("100", "1"), listOf(d.field(R.id.frequency), d.field(R.id.start_imp_real)))
            assertEquals(1f, d.model.settingsValues.genR)
            d.findViewById<View>(R.id.settings_defaults).performClick()
            // The defaults button resets every field, and the numbers other than Z0 are shown with
            // one decimal place.
            assertEquals(listOf("50", "2450.0", "80.0", "50.0", "0.0", "50.0", "0.0"), fields.map { d.field(it) })
        }
        assertEquals(listOf("Z0 50 Ω, f 2450 MHz", "Start 50 + j0 Ω, target 50 + j0 Ω", 80f), design(reset))
    }

    @Test
    fun settingsDarkThemeRecreatesMainAndLargeHeaderOffHidesTheResult() {
        val controller = launch()
        val before = controller.get()
        // Within one visit, dark theme is switched on (with its toast) and the large header is
        // switched off.
        val main = controller.visit(R.id.settings_menu_item, SettingsActivity::class.java) { s ->
            s.findViewById<View>(R.id.dark_toggle).performClick()
            assertEquals(s.getString(R.string.settings_theme_toast), ShadowToast.getTextOfLatestToast())
            s.findViewById<View>(R.id.header_toggle).performClick()
        }
        // The returned activity is a new instance, because the theme change recreates
        // MainActivity.
        assertNotSame(before, main)
        val looks = { a: MainActivity ->
            val background = TypedValue().also { a.theme.resolveAttribute(android.R.attr.windowBackground, it, true) }
            listOf(background.data, a.findViewById<View>(R.id.header3).visibility, a.model.settingsValues.darkTheme,
                a.model.settingsValues.largeHeader)
        }
        // The expected window background is the dark theme's colour, and the third header is
        // hidden because large header is off.
        val dark = listOf(0xFF202020.toInt(), View.GONE, true, false)
        assertEquals(dark, looks(main))
        controller.pause().stop().destroy()
        // A later launch keeps the dark theme and the hidden header, so both settings were saved.
        assertEquals(dark, looks(launch().get()))
    }

    @Test
    fun designDetailsAndSettingsKeepTheirEditsThroughARecreationAndReturnEveryMode() {
        val main = launch().get()
        // Sweep mode is turned on first so the returned settings can show that mode is passed
        // through.
        main.menu(R.id.sweep_menu_item)
        main.menu(R.id.design_details_menu_item)
        val details = Robolectric.buildActivity(DesignDetailsActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup()
        details.get().type(R.id.ch_imp, "75", R.id.frequency)
        // A recreation keeps an edit that was committed but not yet returned.
        details.recreate()
        assertEquals(75, details.get().model.settingsValues.chImp)

        main.menu(R.id.settings_menu_item)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup()
        settings.get().findViewById<View>(R.id.dark_toggle).performClick()
        // The theme toggle still applies after SettingsActivity is recreated.
        settings.recreate()
        val s = settings.get()
        val background = TypedValue().also { s.theme.resolveAttribute(android.R.attr.windowBackground, it, true) }
        assertEquals(0xFF202020.toInt(), background.data)
        s.onBackPressed()
        // The result intent carries the whole SettingsValues under the "settings" key, including
        // the sweep mode set in MainActivity.
        assertTrue(shadowOf(s).resultIntent.getParcelableExtra<SettingsValues>("settings")!!.sweepMode)
    }

    @Test
    fun helpTopicsWalkTheirPagesAndCloseBackToTheList() {
        val a = launch().get()
        a.menu(R.id.help_menu_item)
        // Each topic is paired with its number of pages, in the same order as the help list.
        val topics = listOf("setup" to 1, "creating" to 2, "selecting" to 2, "editing" to 3, "results" to 1, "display" to 2)
        for ((i, topic) in topics.withIndex()) {
            // Picking a topic closes the help list and opens that topic's first page.
            a.dialog("HELP_DIALOG")!!.item(i)
            assertFalse(a.showing("HELP_DIALOG"))
            for (page in 1..topic.second) { // a page opens with its string help_<topic>_<page>_1
                val dialog = a.dialog("TOPIC_DIALOG")!!
                val first = a.resources.getIdentifier("help_${topic.first}_${page}_1", "string", a.packageName)
                assertEquals(a.getString(first), dialog.text(R.id.help_paragraph_1))
                val next = page < topic.second
                // The positive (next) button is visible only while a page follows.
                assertEquals(next, dialog.getButton(BUTTON_POSITIVE).visibility == View.VISIBLE)
                // On the last page the negative button closes the topic and the help list comes
                // back.
                dialog.button(if (next) BUTTON_POSITIVE else BUTTON_NEGATIVE)
            }
            assertTrue(a.showing("HELP_DIALOG") && !a.showing("TOPIC_DIALOG"))
        }
    }

    @Test
    fun chartAndModeSettingsSurviveARestart() {
        val first = launch()
        first.get().apply {
            // Q and VSWR are turned on, leaving the admittance grid off.
            press(R.id.Q_button); press(R.id.VSWR_button)
            menu(R.id.sweep_menu_item); gotIt("SWEEP_DIALOG")
            menu(R.id.sch_menu_item); gotIt("SCHEMATIC_DIALOG")
        }
        first.pause().stop().destroy()
        val a = launch().get()
        val s = a.model.settingsValues
        assertEquals(listOf(true, false, true, true, true, true, true),
            listOf(s.q, s.admittance, s.vswr, s.sweepMode, s.schematicMode, s.firstSweep, s.firstSchematic))
        assertTrue(a.shown(R.id.schematic_list) && a.findViewById<View>(R.id.comp_list) == null)
        assertTrue(a.drawChart().shows()[3])
        // In sweep mode the header starts with the low sweep frequency rather than "Result".
        assertTrue(a.text(R.id.header3).startsWith("2400 MHz: "))
        assertFalse(a.showing("SWEEP_DIALOG") || a.showing("SCHEMATIC_DIALOG"))
    }
}
