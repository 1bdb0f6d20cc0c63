// Stand-in for MPAndroidChart's formatter interfaces (MPAndroidChart is not served by the registry).
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.data.Entry

interface IAxisValueFormatter {
    fun getFormattedValue(value: Float, axis: AxisBase?): String
}

interface IValueFormatter {
    fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int): String
}
