/*
 * Lays out children left to right in rows and wraps to a new row whenever the next child, with its
 * margins, would pass the available width. onMeasure sizes each child, adds up the row heights and
 * takes the widest row. onLayout groups the children into rows again using the final width. It
 * stores the rows and their heights in two parallel lists, then places each row below the previous
 * one. Children need MarginLayoutParams, which generateLayoutParams supplies for children inflated
 * from XML.
 */
package com.solnevik.LiveTrailer.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import java.util.ArrayList

class SearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): ViewGroup(context,attrs,defStyleAttr) {
    /**
     * Holds the children of row i, and index i matches mLineHeight[i]; both lists are rebuilt on
     * every layout pass.
     */
    private var mAllChildViews: ArrayList<ArrayList<View>> = java.util.ArrayList()
    private var mLineHeight: ArrayList<Int> = java.util.ArrayList()

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        // Cleared first, because onLayout runs on each layout pass and would otherwise append the
        // same rows again.
        mAllChildViews.clear()
        mLineHeight.clear()
        val width = width

        var lineWidth = 0
        var lineHeight = 0

        var lineViews: ArrayList<View> = java.util.ArrayList()
        val cCount = this.childCount

        //遍历所有孩子
        for (i in 0..(cCount - 1)) {
            val child = getChildAt(i)
            val lp = child.layoutParams as ViewGroup.MarginLayoutParams

            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            //如果需要换行
            if (childWidth + lp.leftMargin + lp.rightMargin + lineWidth > width) {
                //记录LineHeight
                mLineHeight.add(lineHeight)
                //记录当前行的Views
                mAllChildViews.add(lineViews)
                //重置行宽 行高
                lineWidth = 0
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin
                //重置views
                lineViews = java.util.ArrayList()
            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin
            lineHeight = lineHeight.coerceAtLeast(childHeight + lp.topMargin + lp.bottomMargin)
            lineViews.add(child)
        }

        // The last row is never closed inside the loop, so it is added here; with no children this
        // adds one empty row of height 0.
        mLineHeight.add(lineHeight)
        mAllChildViews.add(lineViews)

        var left = 0
        var top = 0


        val lineNum = mAllChildViews.size


        for (i in 0..(lineNum - 1)) {

            lineViews = mAllChildViews[i]
            lineHeight = mLineHeight[i]

            val lc = lineViews.size
            for (j in 0..(lc - 1)) {

                val child = lineViews[j]
                // A GONE child is not placed and does not advance left, so the next child takes
                // its spot.
                if (child.visibility == View.GONE) continue
                val lp = child.layoutParams as ViewGroup.MarginLayoutParams
                val lc = left + lp.leftMargin
                val tc = top + lp.topMargin
                val rc = lc + child.measuredWidth
                val bc = tc + child.measuredHeight

                child.layout(lc, tc, rc, bc)
                left += child.measuredWidth + lp.rightMargin + lp.leftMargin

            }
            left = 0
            // Each row moves down by the tallest margin-inclusive child height recorded for the
            // row above it, so rows do not overlap.
            top += lineHeight

        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val sizeWidth = MeasureSpec.getSize(widthMeasureSpec)
        val modeWidth = MeasureSpec.getMode(widthMeasureSpec)
        val sizeHeight = MeasureSpec.getSize(heightMeasureSpec)
        val modeHeight = MeasureSpec.getMode(heightMeasureSpec)

        val cCount = childCount

        var width = 0
        var height = 0
        var lineWidth = 0
        var lineHeight = 0

        for (i in 0..(cCount - 1)){

            val child = getChildAt(i)
            //测量子view的宽和高
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            //得到LayoutParams
            val lp = child.layoutParams as MarginLayoutParams

            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin

            // Closes the current row: its width feeds the maximum, its height is added to the
            // total, and this child begins the next row.
            if (lineWidth + childWidth > sizeWidth){
                width = width.coerceAtLeast(lineWidth)
                lineWidth = childWidth

                height += lineHeight
                lineHeight = childHeight
            }else{
                //否则累加值lineWidth，lineHeight取最大高度
                lineWidth += childWidth
                lineHeight = lineHeight.coerceAtLeast(childHeight)
            }

            // The final row is closed here because no later child triggers a wrap; with zero
            // children both width and height stay 0.
            if (i == cCount - 1) {
                width = width.coerceAtLeast(lineWidth)
                height += lineHeight
            }

        }
        // 宽度：精确值时设置为父容器给的值，否则设置为我们计算的值
        // 高度：精确值时设置为父容器给的值，否则设置为我们计算的值

        setMeasuredDimension(
            if (modeWidth == MeasureSpec.EXACTLY) sizeWidth else width,
            if (modeHeight == MeasureSpec.EXACTLY) sizeHeight else height
        )
        Log.d("SearchView", "sizeHeight${sizeHeight}height${height}")
    }

    /**
     * Gives XML-inflated children MarginLayoutParams, which the casts in onMeasure and onLayout
     * require.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }
}
