// Stand-in for MPAndroidChart's chart components (MPAndroidChart is not served by the registry):
// they keep the settings that the bar chart stand-in draws with.
package com.github.mikephil.charting.components

import android.graphics.Color

import com.github.mikephil.charting.formatter.IAxisValueFormatter

open class ComponentBase {
    var isEnabled = true
    var textSize = 10f
    var textColor = Color.BLACK
}

class Description : ComponentBase()

class Legend : ComponentBase()

open class AxisBase : ComponentBase() {
    var labelCount = 6
    var valueFormatter: IAxisValueFormatter? = null
    /**
     * This minimum is fixed at 0 unless it is set. MPAndroidChart works it out from the data when
     * it is not set.
     */
    var axisMinimum = 0f
    var drawAxisLine = true
        private set
    var drawGridLines = true
        private set
    var drawLabels = true
        private set

    fun setDrawAxisLine(enabled: Boolean) {
        drawAxisLine = enabled
    }

    fun setDrawGridLines(enabled: Boolean) {
        drawGridLines = enabled
    }

    fun setDrawLabels(enabled: Boolean) {
        drawLabels = enabled
    }
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM }

    var position = XAxisPosition.TOP
}

class YAxis : AxisBase() {
    enum class YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    var position = YAxisLabelPosition.OUTSIDE_CHART
    var spaceTop = 10f
}
