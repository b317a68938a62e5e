/*
 * Draws count evenly spaced dots centred in the view and fills the one at index current. setCount
 * sets how many dots there are, and setupWithRecyclerView moves current to the first fully visible
 * item whenever the list scrolls; either change triggers a redraw.
 */
package com.dornevia.falcon.features.changename

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dornevia.dua.R

/**
 * A row of page dots under a paged RecyclerView; the dot of the page on screen is filled.
 */
class WormPageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.feature_indicator_dot)
    }
    private val currentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.feature_indicator_current)
    }
    /**
     * Four density-independent pixels; dot centres are four radii apart.
     */
    private val radius = resources.displayMetrics.density * 4
    private var count = 0
    private var current = 0

    fun setCount(count: Int) {
        this.count = count
        invalidate()
    }

    fun setupWithRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Mid-swipe no item may be fully visible and -1 comes back; the previously filled
                // dot then stays filled.
                val position = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                if (position > -1 && position != current) {
                    current = position
                    invalidate()
                }
            }
        })
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val step = radius * 4
        // Centres the row: with radius 8 px, step 32, count 3 and width 200, x starts at (200 -
        // 64) / 2 = 68, giving dots at 68, 100 and 132.
        var x = (width - step * (count - 1)) / 2
        for (page in 0 until count) {
            canvas.drawCircle(x, height / 2f, radius, if (page == current) currentPaint else dotPaint)
            x += step
        }
    }
}
