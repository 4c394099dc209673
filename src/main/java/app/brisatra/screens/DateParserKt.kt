/*
 * Parses a yyMMdd string in UTC into a Date and returns null for empty or unparseable input.
 */
package app.brisatra.screens

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

fun Date.parseDate(date: String?, subtractCentury: Boolean): Date? {
    if (date.isNullOrEmpty()) return null
    val parser = SimpleDateFormat("yyMMdd", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    val date1: Date = try { parser.parse(date) } catch (e: ParseException) { null } ?: return null
    if (!subtractCentury) return date1
    val providedCal = GregorianCalendar().also { it.time = date1 }
    val currentCal = GregorianCalendar().also { it.time = Date() }
    // A parsed year later than the current one moves back a century: with the current year N and a
    // parsed year N+6, yearDiff is -6 and the result becomes N-94.
    val yearDiff = currentCal[Calendar.YEAR] - providedCal[Calendar.YEAR]
    if (yearDiff < 0) {
        providedCal.add(Calendar.YEAR, -100)
        return providedCal.time
    }
    return date1
}
