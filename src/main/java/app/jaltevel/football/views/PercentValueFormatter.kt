package app.jaltevel.football.views

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IValueFormatter

import java.text.DecimalFormat

/**
 * Shows a bar's value as a percentage with one decimal, e.g. 45.5 as "45.5 %".
 */
class PercentValueFormatter : IValueFormatter {
    private val format = DecimalFormat("###,###,##0.0")

    override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int): String {
        return format.format(value.toDouble()) + " %"
    }
}
