package bw.smith

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

class TouchableImageView : AppCompatImageView {

    /* These constructors are required to be able to inflate the view using a
     * layout constructor (e.g. in XML)
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /* This method handles motion events. It only responds to touch-down and
     * touch-up events
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        val actionMasked = event.action
        when (actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Returning true on down is needed to keep receiving this gesture, including its
                // up event.
                return true
            }
            MotionEvent.ACTION_UP -> {
                // The click fires on release and goes through performClick, so any click listener
                // runs there. A clickable view has had its click from super.onTouchEvent already.
                if (!isClickable) performClick()
                return true
            }
            else -> return false
        }
    }

    /* Calls performClick on up motion events */
    override fun performClick(): Boolean {
        super.performClick()
        return true
    }
}
