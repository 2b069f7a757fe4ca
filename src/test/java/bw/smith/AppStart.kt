package bw.smith

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: does the host's part under Robolectric. It builds MainActivity as Android does, lets
 * the app run, plays the surface's part for the chart (Graph.onDraw, as DrawThread does on a
 * device), writes the window with any dialog over it to target/app-start.png, and prints the
 * toolbar title and the header lines. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val graph = activity.findViewById<Graph>(R.id.main_graph)
        // A first draw hands the results to the headers before the window is drawn
        graph.onDraw(Canvas(Bitmap.createBitmap(graph.width, graph.height, Bitmap.Config.ARGB_8888)))
        shadowOf(Looper.getMainLooper()).idle()

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        val place = IntArray(2)
        graph.getLocationInWindow(place)
        canvas.save()
        canvas.translate(place[0].toFloat(), place[1].toFloat())
        canvas.clipRect(0, 0, graph.width, graph.height)
        graph.onDraw(canvas)
        canvas.restore()
        for (fragment in activity.supportFragmentManager.fragments) {
            val dialogView = (fragment as? DialogFragment)?.dialog?.window?.decorView ?: continue
            canvas.save()
            canvas.translate((root.width - dialogView.width) / 2f, (root.height - dialogView.height) / 2f)
            dialogView.draw(canvas)
            canvas.restore()
        }
        val file = File("target/app-start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        println("Title: " + activity.findViewById<Toolbar>(R.id.app_toolbar).title)
        for (id in intArrayOf(R.id.header1, R.id.header2, R.id.header3)) {
            println(activity.findViewById<TextView>(id).text)
        }
        println("Screen written to " + file.absolutePath)
    }
}
