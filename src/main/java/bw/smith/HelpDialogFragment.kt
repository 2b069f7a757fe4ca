/*
 * Presents the list of help topics as an AlertDialog and hands the chosen one to a new
 * HelpTopicDialogFragment. The tapped item's index picks a Topic, which is set on the new fragment
 * before it is shown, so that fragment can read it while building its own dialog. The list then
 * dismisses itself, and the Close button just dismisses it.
 */
package bw.smith

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class HelpDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Building the dialog needs the hosting activity; without one an IllegalStateException is
        // thrown.
        return activity?.let {
            // Use the Builder class for convenient dialog construction.
            val builder = AlertDialog.Builder(it)

            builder.setTitle(R.string.help_main_title)
                .setItems(R.array.help_choices, { dialog, which ->
                    val helpTopicDialog = HelpTopicDialogFragment()

                    // Index order in R.array.help_choices must match these branches, e.g. the
                    // third entry (which = 2) opens SELECTING.
                    when (which) {
                        0 -> {
                            helpTopicDialog.topic = HelpTopicDialogFragment.Topic.SETUP
                        }
                        1 -> {
                            helpTopicDialog.topic = HelpTopicDialogFragment.Topic.CREATING
                        }
                        2 -> {
                            helpTopicDialog.topic = HelpTopicDialogFragment.Topic.SELECTING
                        }
                        3 -> {
                            helpTopicDialog.topic = HelpTopicDialogFragment.Topic.EDITING
                        }
                        4 -> {
                            helpTopicDialog.topic = HelpTopicDialogFragment.Topic.RESULTS
                        }
                        5 -> {
                            helpTopicDialog.topic = HelpTopicDialogFragment.Topic.OPTIONS
                        }
                    }
                    // Shown through the parent's fragment manager under the same tag that the
                    // topic pages use.
                    helpTopicDialog.show(parentFragmentManager, "TOPIC_DIALOG")
                    dialog.dismiss()
                })
                .setNegativeButton(R.string.close) { dialog, _ ->
                    dialog.dismiss()
                }

            builder.create()

        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


    }

}
