package bw.smith

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** What the tests share: start the app, press what a user presses, read what it shows. */

fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))

/** Starts MainActivity; unless [welcome], as on a later start, with the welcome already seen. */
fun launch(welcome: Boolean = false, prefs: (android.content.SharedPreferences.Editor) -> Unit = {}): ActivityController<MainActivity> {
    val editor = RuntimeEnvironment.getApplication()
        .getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
    if (!welcome) editor.putBoolean("fo", true)
    prefs(editor)
    editor.commit()
    // lifecycle 2.3 keeps the first Application in a static factory; each test has a new one
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        .apply { isAccessible = true }.set(null, null)
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    idle()
    return controller
}

fun MainActivity.menu(id: Int) {
    optionsMenu!!.performIdentifierAction(id, 0)
    idle()
}

fun MainActivity.press(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

fun FragmentActivity.dialog(tag: String): AlertDialog? =
    (supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog as AlertDialog?

fun AlertDialog.button(which: Int) {
    getButton(which).performClick()
    idle()
}

fun AlertDialog.item(position: Int) {
    listView.performItemClick(null, position, position.toLong())
    idle()
}

fun AlertDialog.text(id: Int): String = findViewById<TextView>(id)!!.text.toString()

fun MainActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** Adds through the add dialog, as the add button does. */
fun MainActivity.add(type: Int) {
    press(R.id.add_button)
    dialog("ADD_DIALOG")!!.item(type - 1)
}

fun MainActivity.list(id: Int = R.id.comp_list): RecyclerView = findViewById(id)

/** The surface's part, which Robolectric never does: Graph's own onDraw on a bitmap. */
fun MainActivity.drawChart(): Bitmap {
    val graph = findViewById<Graph>(R.id.main_graph)
    val bitmap = Bitmap.createBitmap(graph.width, graph.height, Bitmap.Config.ARGB_8888)
    graph.onDraw(Canvas(bitmap))
    idle()
    return bitmap
}

val MainActivity.components get() = model.componentManager.compList
