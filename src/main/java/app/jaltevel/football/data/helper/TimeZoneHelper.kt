/*
 * Formats the current offset and date with device defaults, and converts "yyyy-MM-dd HH:mm" UTC
 * timestamps into the device zone using a pattern the caller supplies.
 */
package app.jaltevel.football.data.helper

import android.util.Log

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeZoneHelper{

    fun getTimeZoneToString(): String {
        val tz = SimpleDateFormat("ZZZZZ", Locale.getDefault())
        return tz.format(Date())
    }
    fun getDate(): String {
        val date = SimpleDateFormat("yyyy-MM-dd")

        return date.format(Date())
    }

    fun fromUTCtoLocalWithFormat(strDate: String, format: String): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        var value = Date()

        try {
            // An unparseable input leaves value as the current time, so the current time comes
            // back in the requested format; 14:30 UTC on a UTC+2 device gives 16:30 with HH:mm.
            value = formatter.parse(strDate)
        } catch (e: ParseException) {
            Log.d("TimeZoneHelper:", e.message)

        }

        val dateFormatter = SimpleDateFormat(format)
        return dateFormatter.format(value)
    }

}
