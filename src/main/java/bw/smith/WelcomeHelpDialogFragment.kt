/*
 * Builds the welcome dialog. Its positive button opens a TutorialHelpDialogFragment under the tag
 * TUTORIAL_DIALOG and then dismisses the welcome, while the close button only dismisses.
 */
package bw.smith

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Shown on the very first start; its tutorial button opens the tutorial at page 1.
 */
class WelcomeHelpDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            val builder = AlertDialog.Builder(it)

            builder.setTitle(R.string.welcome_title)
                .setMessage(R.string.welcome_message)
                .setPositiveButton(R.string.tutorial_button) { dialog, _ ->
                    val tutorialDialog = TutorialHelpDialogFragment()
                    // The tutorial is shown through parentFragmentManager rather than this
                    // fragment's child manager, so it stays up after the dismissal that follows.
                    tutorialDialog.show(parentFragmentManager, "TUTORIAL_DIALOG")
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.close) { dialog, _ ->
                    dialog.dismiss()
                }

            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }
}
