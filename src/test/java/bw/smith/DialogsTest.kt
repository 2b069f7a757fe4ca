/*
 * Robolectric tests that drive the app's dialogs as a user would, through the launch, add, menu,
 * dialog and button helpers. They cover adding components from the add dialog, the first-start
 * welcome leading into the tutorial, tutorial and help pages kept across activity recreation, and
 * the version shown in the about box.
 */
package bw.smith

import android.content.DialogInterface
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    @Test
    fun addDialogAppendsTheChosenTypeWithItsDefault() {
        val activity = launch().get()
        activity.add(Component.SH_CAP)
        activity.add(Component.TRL)
        activity.press(R.id.add_button)
        // Opening the add dialog once more and closing it must add nothing, so two rows remain.
        activity.dialog("ADD_DIALOG")!!.button(DialogInterface.BUTTON_NEGATIVE)

        val rows = activity.list()
        fun label(i: Int) = (rows.findViewHolderForAdapterPosition(i) as ComponentListAdapter.ComponentRowViewHolder).compRow.text.toString()
        assertEquals(2, rows.adapter!!.itemCount)
        // These default labels depend on the default Z0 and frequency, since addComponent sets
        // each value from the settings.
        assertEquals("Shunt C 1.3pF", label(0))
        assertEquals("Series line 45°, 50Ω", label(1))
    }

    @Test
    fun welcomeLeadsThroughTheTutorialOnTheFirstStartOnly() {
        // welcome = true leaves the fo preference unset, so the welcome dialog appears.
        val controller = launch(welcome = true)
        val activity = controller.get()
        activity.dialog("WELCOME_DIALOG")!!.button(DialogInterface.BUTTON_POSITIVE)

        var page = activity.dialog("TUTORIAL_DIALOG")!!
        val paragraphs = listOf(R.id.tut_paragraph_1, R.id.tut_paragraph_2, R.id.tut_paragraph_3).map { page.text(it) }
        assertEquals(listOf(R.string.tutorial_1_1, R.string.tutorial_1_2, R.string.tutorial_1_3).map { activity.getString(it) }, paragraphs)
        // Each positive press replaces the tutorial dialog, so it is looked up again by tag. Four
        // presses go from page 1 to page 5.
        for (next in 2..5) {
            page.button(DialogInterface.BUTTON_POSITIVE)
            page = activity.dialog("TUTORIAL_DIALOG")!!
        }
        assertEquals(activity.getString(R.string.tutorial_5_1), page.text(R.id.tut_paragraph_1))
        // The last page hides its positive button, and the negative button then closes the
        // tutorial.
        assertFalse(page.getButton(DialogInterface.BUTTON_POSITIVE).isShown)
        page.button(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(page.isShowing)

        controller.pause().stop().destroy()
        // The second launch also leaves fo unset, so finding no welcome shows that the first run
        // stored it as seen.
        assertNull(launch(welcome = true).get().dialog("WELCOME_DIALOG"))
    }

    @Test
    fun tutorialAndHelpPagesSurviveARecreation() {
        val controller = launch(welcome = true)
        controller.get().dialog("WELCOME_DIALOG")!!.button(DialogInterface.BUTTON_POSITIVE)
        controller.get().dialog("TUTORIAL_DIALOG")!!.button(DialogInterface.BUTTON_POSITIVE)
        // After recreation the tutorial must come back on page 2, not restart on page 1.
        controller.recreate()
        idle()
        val a = controller.get()
        assertEquals(a.getString(R.string.tutorial_2_1), a.dialog("TUTORIAL_DIALOG")!!.text(R.id.tut_paragraph_1))

        a.menu(R.id.help_menu_item)
        a.dialog("HELP_DIALOG")!!.item(3) // editing, three pages
        a.dialog("TOPIC_DIALOG")!!.button(DialogInterface.BUTTON_POSITIVE)
        controller.recreate()
        idle()
        val b = controller.get()
        val topic = b.dialog("TOPIC_DIALOG")!!
        assertEquals(b.getString(R.string.help_editing_2_1), topic.text(R.id.help_paragraph_1))
        // Page 2 of the three editing pages still offers a positive button.
        assertTrue(topic.getButton(DialogInterface.BUTTON_POSITIVE).isShown)
    }

    @Test
    fun aboutShowsTheVersion() {
        val main = launch().get()
        main.menu(R.id.settings_menu_item)
        // Robolectric only records the started intent, so the settings activity is built from that
        // intent by hand.
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        settings.findViewById<android.view.View>(R.id.about_button).performClick()
        idle()
        val message = settings.dialog("ABOUT_DIALOG")!!.findViewById<TextView>(android.R.id.message)!!.text
        assertTrue(message.toString(), message.endsWith("Version 2.1"))
    }
}
