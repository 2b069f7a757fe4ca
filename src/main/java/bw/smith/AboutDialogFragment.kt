/*
 * Builds the about box as an AlertDialog with a fixed title, a message of the app name over a
 * version line filled from BuildConfig.VERSION_NAME, and an OK button that only dismisses it.
 */
package bw.smith

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * The app's name and version.
 */
class AboutDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without a host activity the elvis branch throws rather than returning a dialog.
        return activity?.let {
            val builder = AlertDialog.Builder(it)

            builder.setTitle(R.string.about_title)
                .setMessage(getString(R.string.app_name) + "\n" + getString(R.string.about_version, BuildConfig.VERSION_NAME))
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                }

            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }
}
