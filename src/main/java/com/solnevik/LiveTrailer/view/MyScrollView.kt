package com.solnevik.LiveTrailer.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * The author page's scroll container. Its lists have nested scrolling off, so they scroll with it.
 */
class MyScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.scrollViewStyle
) : ScrollView(context, attrs, defStyleAttr)
