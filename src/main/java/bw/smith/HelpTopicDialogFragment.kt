/*
 * Shows one page of help for a single topic in an AlertDialog built from a layout with two
 * paragraphs and an image. The caller sets topic and, for later pages, currentPage before showing.
 * onCreateDialog fills the views for that pair, works out how many pages the topic has, and adds a
 * Next button only while pages remain. Each further page is a fresh fragment of this class, and
 * Close goes back to a new topic list. Topic and page are written out in onSaveInstanceState and
 * read back at the start of onCreateDialog when the system re-creates the dialog.
 */
package bw.smith

import android.app.Dialog
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment

class HelpTopicDialogFragment : DialogFragment() {

    /**
     * Order matches the item indexes mapped in HelpDialogFragment.
     */
    enum class Topic {SETUP, CREATING, SELECTING, EDITING, RESULTS, OPTIONS}

    lateinit var para1 : TextView
    lateinit var para2 : TextView
    lateinit var img1 : AppCompatImageView
    /**
     * Must be set before show or restored from saved state; when it is neither, no text, image or
     * title is filled in and pages stays 1, so no Next button appears.
     */
    lateinit var topic : Topic
    /**
     * One-based page of the current topic, used both to pick content and to decide on Next.
     */
    var currentPage = 1
    /**
     * Total pages of the topic; the topic branch raises it for CREATING, SELECTING, EDITING and
     * OPTIONS, while SETUP and RESULTS keep 1.
     */
    var pages = 1

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A dialog that the system re-creates gets its topic and page back from the saved state.
        savedInstanceState?.getString("topic")?.let { topic = Topic.valueOf(it) }
        // The default argument keeps the caller's value when the saved state has no page entry,
        // and the elvis keeps it when there is no saved state at all.
        currentPage = savedInstanceState?.getInt("page", currentPage) ?: currentPage
        return activity?.let {

            // Use the Builder class for convenient dialog construction.
            val builder = AlertDialog.Builder(it)

            val inflater = requireActivity().layoutInflater
            val view = inflater.inflate(R.layout.generic_help_dialog, null)

            builder
                .setView(view)
                .setNegativeButton(R.string.close, { dialog, _ ->
                    val helpMainDialog = HelpDialogFragment()
                    // Close leaves the topic and reopens the main list as a new
                    // HelpDialogFragment.
                    helpMainDialog.show(parentFragmentManager, "HELP_DIALOG")
                    dialog.dismiss()
                })


            // Views come from the freshly inflated layout, which is the one the dialog will show.
            para1 = view.findViewById(R.id.help_paragraph_1)
            para2 = view.findViewById(R.id.help_paragraph_2)
            img1 = view.findViewById(R.id.help_image)

            if (this::topic.isInitialized) {
                when (topic) {
                    Topic.SETUP -> {
                        para1.setText(R.string.help_setup_1_1)
                        para2.setText(R.string.help_setup_1_2)
                        val outValue = TypedValue()
                        // The icon is a theme attribute, so the drawable comes from whatever the
                        // current theme maps it to.
                        this.context?.theme?.resolveAttribute(R.attr.icon_settings, outValue, true)
                        img1.setImageResource(outValue.resourceId)
                        builder.setTitle(R.string.help_setup_title)
                    }
                    Topic.CREATING -> {
                        // Set before the page check further down, e.g. CREATING page 1 gives 1 < 2
                        // and a Next button, while page 2 gives 2 < 2 and none.
                        pages = 2
                        when(currentPage){
                            1 -> {
                                para1.setText(R.string.help_creating_1_1)
                                para2.setText(R.string.help_creating_1_2)
                                val outValue = TypedValue()
                                this.context?.theme?.resolveAttribute(R.attr.icon_add, outValue, true)
                                img1.setImageResource(outValue.resourceId)
                            }
                            2 -> {
                                para1.setText(R.string.help_creating_2_1)
                                val outValue = TypedValue()
                                this.context?.theme?.resolveAttribute(R.attr.icon_handle, outValue, true)
                                img1.setImageResource(outValue.resourceId)
                            }
                        }
                        builder.setTitle(R.string.help_creating_title)
                    }
                    Topic.SELECTING -> {
                        pages = 2
                        when(currentPage){
                            1 -> {
                                para1.setText(R.string.help_selecting_1_1)
                            }
                            2 -> {
                                para1.setText(R.string.help_selecting_2_1)
                            }
                        }

                        builder.setTitle(R.string.help_selecting_title)
                    }
                    Topic.EDITING -> {
                        pages = 3
                        when(currentPage) {
                            1 -> {
                                para1.setText(R.string.help_editing_1_1)
                                para2.setText(R.string.help_editing_1_2)
                                val outValue = TypedValue()
                                this.context?.theme?.resolveAttribute(R.attr.icon_edit, outValue, true)
                                img1.setImageResource(outValue.resourceId)
                            }
                            2 -> {
                                para1.setText(R.string.help_editing_2_1)
                                para2.setText(R.string.help_editing_2_2)
                                val outValue = TypedValue()
                                this.context?.theme?.resolveAttribute(R.attr.icon_tune_help, outValue, true)
                                img1.setImageResource(outValue.resourceId)
                            }
                            3 -> {
                                para1.setText(R.string.help_editing_3_1)
                            }
                        }
                        builder.setTitle(R.string.help_editing_title)
                    }
                    Topic.RESULTS -> {
                        when(currentPage) {
                            1 -> {
                                para1.setText(R.string.help_results_1_1)
                                val outValue = TypedValue()
                                this.context?.theme?.resolveAttribute(R.attr.icon_info, outValue, true)
                                img1.setImageResource(outValue.resourceId)
                            }
                        }
                        builder.setTitle(R.string.help_results_title)
                    }
                    Topic.OPTIONS -> {
                        pages = 2
                        when(currentPage){
                            1 -> {
                                para1.setText(R.string.help_display_1_1)
                            }
                            2 -> {
                                para1.setText(R.string.help_display_2_1)
                            }
                        }
                        builder.setTitle(R.string.help_display_title)
                    }
                }
            }
            if (currentPage < pages) {
                builder.setPositiveButton(R.string.next, { dialog, _ ->
                    val nextPageDialog = HelpTopicDialogFragment()
                    // The topic and next page number are copied into the new fragment before show,
                    // since it starts with the defaults; this dialog is dismissed so only one page
                    // is on screen.
                    nextPageDialog.topic = topic
                    nextPageDialog.currentPage = currentPage+1
                    nextPageDialog.show(parentFragmentManager, "TOPIC_DIALOG")
                    dialog.dismiss()
                })
            }
            builder.create()

        } ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Topic is stored by enum name only when set, matching the Topic.valueOf read in
     * onCreateDialog; the page is always stored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (this::topic.isInitialized) outState.putString("topic", topic.name)
        outState.putInt("page", currentPage)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

}
