package bw.smith

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** The symbol of a block in the schematic, inflated from component_block */
class ComponentImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)
