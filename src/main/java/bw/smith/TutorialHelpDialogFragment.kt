/*
 * Shows a multi-page tutorial in which each page is a separate instance of this dialog.
 * onCreateDialog inflates the shared layout and fills its text and image views for currentPage.
 * Next creates a fresh instance set to the following page, shows it and dismisses the current one.
 * The last page offers only Close. currentPage is saved under "page" and read back when the system
 * re-creates the dialog, so a restored dialog keeps its page.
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

class TutorialHelpDialogFragment : DialogFragment() {

    lateinit var para1: TextView
    lateinit var para2: TextView
    lateinit var para3: TextView
    lateinit var img1: AppCompatImageView
    lateinit var img2: AppCompatImageView
    /**
     * Number of the last page; below it the dialog offers Next, and at it only Close.
     */
    var pages: Int = 5
    /**
     * 1-based page shown by this instance; the previous page's Next handler sets it before show.
     */
    var currentPage: Int = 1

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A dialog that the system re-creates gets its page back from the saved state.
        currentPage = savedInstanceState?.getInt("page", currentPage) ?: currentPage
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            val view = requireActivity().layoutInflater
                .inflate(R.layout.generic_tutorial_dialog, null)
            builder.setView(view)
            para1 = view.findViewById(R.id.tut_paragraph_1)
            para2 = view.findViewById(R.id.tut_paragraph_2)
            para3 = view.findViewById(R.id.tut_paragraph_3)
            img1 = view.findViewById(R.id.tut_img_1)
            img2 = view.findViewById(R.id.tut_img_2)
            // Pages 4 and 5 set no images and only page 1 sets para3, so those views keep what the
            // layout gives them; a value outside 1–5 fills nothing.
            when (currentPage) {
                1 -> {
                    para1.setText(R.string.tutorial_1_1)
                    para2.setText(R.string.tutorial_1_2)
                    para3.setText(R.string.tutorial_1_3)
                    // Icons are theme attributes, resolved here to the drawable resource id of the
                    // current theme.
                    val value = TypedValue()
                    context?.theme?.resolveAttribute(R.attr.icon_settings, value, true)
                    img1.setImageResource(value.resourceId)
                }
                2 -> {
                    para1.setText(R.string.tutorial_2_1)
                    para2.setText(R.string.tutorial_2_2)
                    val value = TypedValue()
                    context?.theme?.resolveAttribute(R.attr.icon_add, value, true)
                    img1.setImageResource(value.resourceId)
                    val value1 = TypedValue()
                    context?.theme?.resolveAttribute(R.attr.icon_handle, value1, true)
                    img2.setImageResource(value1.resourceId)
                }
                3 -> {
                    para1.setText(R.string.tutorial_3_1)
                    para2.setText(R.string.tutorial_3_2)
                    val value = TypedValue()
                    context?.theme?.resolveAttribute(R.attr.icon_edit, value, true)
                    img1.setImageResource(value.resourceId)
                    val value1 = TypedValue()
                    context?.theme?.resolveAttribute(R.attr.icon_tune_help, value1, true)
                    img2.setImageResource(value1.resourceId)
                }
                4 -> {
                    para1.setText(R.string.tutorial_4_1)
                    para2.setText(R.string.tutorial_4_2)
                }
                5 -> {
                    para1.setText(R.string.tutorial_5_1)
                    para2.setText(R.string.tutorial_5_2)
                }
            }
            builder.setTitle(R.string.tutorial_title)
            // For example, with pages at 5, page 4 gets Next, which opens page 5, and page 5 fails
            // this test and gets Close.
            if (currentPage < pages) {
                builder.setPositiveButton(R.string.next) { dialog, _ ->
                    val newFragment = TutorialHelpDialogFragment()
                    // The page is set before show, so the new instance's onCreateDialog builds the
                    // next page. The old dialog is dismissed only after the new one is shown.
                    newFragment.currentPage = currentPage + 1
                    newFragment.show(parentFragmentManager, "TUTORIAL_DIALOG")
                    dialog.dismiss()
                }
            } else {
                builder.setNegativeButton(R.string.close) { dialog, _ ->
                    dialog.dismiss()
                }
            }
            return builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")

    }

    /**
     * Writes the page under the same key that onCreateDialog reads. Without it, a re-created
     * instance would start again at page 1.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("page", currentPage)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
