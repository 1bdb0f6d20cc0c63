// Stand-in for MPAndroidChart's bar data (MPAndroidChart is not served by the registry).
package com.github.mikephil.charting.data

import android.graphics.Color

import com.github.mikephil.charting.formatter.IValueFormatter

/**
 * Unlike MPAndroidChart, where x and y can be changed later, both stay fixed here.
 */
open class Entry(val x: Float, val y: Float)

class BarEntry(x: Float, y: Float) : Entry(x, y)

class BarDataSet(val entries: List<BarEntry>, val label: String) {
    var valueFormatter: IValueFormatter? = null
    var colors: List<Int> = listOf(Color.GRAY)
        private set

    fun setColors(vararg colors: Int) {
        this.colors = colors.toList()
    }
}

class BarData(val dataSets: List<BarDataSet>) {
    var barWidth = 0.85f
    var valueTextSize = 10f
        private set
    var valueTextColor = Color.BLACK
        private set

    fun setValueTextSize(size: Float) {
        valueTextSize = size
    }

    fun setValueTextColor(color: Int) {
        valueTextColor = color
    }
}
