// Plain stand-in for MPAndroidChart's BarChart, a renderer that the registry does not serve: it keeps
// the data and formatters and draws the bars plainly, each with its formatted value above it and its
// x axis label below it. Touch, zoom and animation settings are kept and have no effect.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData

class BarChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var data: BarData? = null
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val description = Description()
    val legend = Legend()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setDrawBarShadow(enabled: Boolean) {}
    fun setDrawValueAboveBar(enabled: Boolean) {}
    fun setPinchZoom(enabled: Boolean) {}
    fun setDrawGridBackground(enabled: Boolean) {}
    fun setFitBars(enabled: Boolean) {}
    fun setTouchEnabled(enabled: Boolean) {}
    fun setScaleEnabled(enabled: Boolean) {}

    fun animateY(durationMillis: Int) {
        invalidate()
    }

    /**
     * Only bars, their values and x labels are drawn here, always below the bars whatever
     * xAxis.position holds. MPAndroidChart also draws axis lines, grid lines, the legend and the
     * description, and its default TOP position puts the x labels above the chart.
     */
    override fun onDraw(canvas: Canvas) {
        val data = data ?: return
        val entries = data.dataSets.flatMap { set -> set.entries.map { set to it } }
        if (entries.isEmpty()) return
        val density = resources.displayMetrics.density
        val labelHeight = xAxis.textSize * density * 2
        val valueHeight = data.valueTextSize * density * 2
        val maxY = entries.maxOf { it.second.y } * (1 + axisLeft.spaceTop / 100)
        val minY = axisLeft.axisMinimum
        val maxX = entries.maxOf { it.second.x } + 1
        val slot = width / maxX
        val plotHeight = height - labelHeight - valueHeight
        paint.textAlign = Paint.Align.CENTER
        entries.forEachIndexed { index, (set, entry) ->
            val centre = slot * (entry.x + 0.5f)
            val top = valueHeight + plotHeight * (1 - (entry.y - minY) / (maxY - minY))
            paint.color = set.colors[index % set.colors.size]
            canvas.drawRect(centre - slot * data.barWidth / 2, top, centre + slot * data.barWidth / 2, valueHeight + plotHeight, paint)
            paint.color = data.valueTextColor
            paint.textSize = data.valueTextSize * density
            val value = set.valueFormatter?.getFormattedValue(entry.y, entry, data.dataSets.indexOf(set)) ?: entry.y.toString()
            canvas.drawText(value, centre, top - paint.textSize / 2, paint)
            if (xAxis.drawLabels) {
                paint.color = xAxis.textColor
                paint.textSize = xAxis.textSize * density
                canvas.drawText(xAxis.valueFormatter?.getFormattedValue(entry.x, xAxis) ?: entry.x.toString(), centre, height - paint.textSize / 2, paint)
            }
        }
    }
}
