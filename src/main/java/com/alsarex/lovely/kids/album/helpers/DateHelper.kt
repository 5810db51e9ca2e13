/*
 * Formats timestamps and durations as text and derives an age in months from a year-month string,
 * ignoring the day.
 */
package com.alsarex.lovely.kids.album.helpers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class DateHelper {
    companion object {

        /**
         * Output uses the device's default time zone and locale: two-digit day, full month name,
         * four-digit year, then 24-hour time in parentheses.
         */
        fun formatDate(milliseconds: Long): String {
            val format = SimpleDateFormat("dd MMMM yyyy (HH:mm)")
            format.timeZone = TimeZone.getTimeZone("UTC")
            val cal = Calendar.getInstance()
            cal.timeInMillis = milliseconds
            format.timeZone = TimeZone.getDefault()
            return format.format(cal.time)
        }

        /**
         * Zero-pads each part below 10; for example, 3,723,000 ms gives 01:02:03. Hours never wrap
         * into days, and leftover milliseconds are dropped.
         */
        fun formatTime(ms: Long): String {
            val sec = 1000L
            val min = 60L * sec
            val hour = 60L * min
            val day = 24L * hour

            var milliseconds = ms
            val hours = milliseconds / hour
            milliseconds %= hour
            val minutes = milliseconds / min
            milliseconds %= min
            val seconds = milliseconds / sec

            var output = ""
            if (hours < 10) output = "${output}0"
            output = "$output$hours:"
            if (minutes < 10) output = "${output}0"
            output = "$output$minutes:"
            if (seconds < 10) output = "${output}0"
            output = "$output$seconds"

            return output
        }

        /**
         * Reads the year from the first "-"-separated part; a non-numeric part throws
         * NumberFormatException.
         */
        private fun ageYears(date: String): Int {
            val dates = date.split("-")

            val calendar = Calendar.getInstance()
            return calendar.get(Calendar.YEAR) - dates[0].toInt()
        }

        private fun ageMonths(date: String): Int {
            val dates = date.split("-")

            val calendar = Calendar.getInstance()
            // Calendar.MONTH is zero-based, hence the +1. The result goes negative when the month
            // part is later than the current month.
            return calendar.get(Calendar.MONTH) + 1 - dates[1].toInt()
        }

        /**
         * For example, a year part two below the current year and a month part three above the
         * current month give 24 − 3 = 21, so calcAgeYears returns 1 and calcAgeMonths returns 9.
         */
        fun calcAge(date: String) : Int {
            return ageMonths(date) + 12 * ageYears(date)
        }

        fun calcAgeMonths(date: String) : Int {
            return calcAge(date) % 12
        }

        fun calcAgeYears(date: String) : Int {
            return calcAge(date) / 12
        }
    }
}
