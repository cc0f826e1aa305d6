/*
 * A GridView that measures itself tall enough for all its rows, so every item shows inside a
 * scrolling parent.
 */
package com.solnevik.LiveTrailer.view

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

class MyGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    GridView(context, attrs, defStyle) {
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // The largest size a MeasureSpec can hold, since its top two bits store the mode.
        super.onMeasure(
            widthSpec,
            MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        )
    }
}
