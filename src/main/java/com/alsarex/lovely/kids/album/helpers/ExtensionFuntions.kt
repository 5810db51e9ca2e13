/*
 * Helpers for media lists and age text. isContainData matches items by their data field, and four
 * Int extensions turn a count into a localized years or months string. Each of the four picks one
 * of three plural string resources from the last one or two digits. getAge splits a month count
 * into years and months and joins the short forms of both, followed by the "old" string.
 */
package com.alsarex.lovely.kids.album.helpers

import android.content.Context
import com.alsarex.lovely.kids.album.R
import com.alsarex.lovely.kids.album.models.Media

/**
 * Matching uses the data field only, so two different Media objects with equal data count as
 * contained; an empty list returns false.
 */
fun List<Media>.isContainData(media: Media): Boolean {
    this.forEach {
        if (media.data == it.data) {
            return true
        }
    }
    return false
}

fun Int.getYears(context: Context): String {
    if (this == 0) {
        return ""
    }
    // Only the absolute value picks the plural form, while the signed value goes into the string,
    // so -21 picks the same form as 21.
    val absValue = Math.abs(this)
    val lastTwoDigits = absValue % 100
    val lastDigit = lastTwoDigits % 10
    // Values ending in 11 to 19 take years3; last digit 1 takes years; 2 to 4 take years2; 0 and 5
    // to 9 take years3; for example 21 gives years, 22 gives years2, 12 and 25 give years3.
    return if (11 <= lastTwoDigits && 19 >= lastTwoDigits) context.getString(R.string.years3, this) else if (2 > lastDigit || 4 < lastDigit) if (lastDigit == 1) context.getString(R.string.years, this) else context.getString(R.string.years3, this) else context.getString(R.string.years2, this)
}

fun Int.getMonths(context: Context): String {
    if (this == 0) {
        return ""
    }
    val absValue = Math.abs(this)
    val lastTwoDigits = absValue % 100
    val lastDigit = lastTwoDigits % 10
    // Same selection as getYears with the month strings: 1 gives month, 3 gives month2, 11 gives
    // month3.
    return if (11 <= lastTwoDigits && 19 >= lastTwoDigits) context.getString(R.string.month3, this) else if (2 > lastDigit || 4 < lastDigit) if (lastDigit == 1) context.getString(R.string.month, this) else context.getString(R.string.month3, this) else context.getString(R.string.month2, this)
}

fun Int.getYearsShort(context: Context): String {
    if (this == 0) {
        return ""
    }
    val absValue = Math.abs(this)
    val lastTwoDigits = absValue % 100
    val lastDigit = lastTwoDigits % 10
    return if (11 <= lastTwoDigits && 19 >= lastTwoDigits) context.getString(R.string.years3_short, this) else if (2 > lastDigit || 4 < lastDigit) if (lastDigit == 1) context.getString(R.string.years_short, this) else context.getString(R.string.years3_short, this) else context.getString(R.string.years2_short, this)
}

fun Int.getMonthsShort(context: Context): String {
    if (this == 0) {
        return ""
    }
    val absValue = Math.abs(this)
    val lastTwoDigits = absValue % 100
    val lastDigit = lastTwoDigits % 10
    return if (11 <= lastTwoDigits && 19 >= lastTwoDigits) context.getString(R.string.month3_short, this) else if (2 > lastDigit || 4 < lastDigit) if (lastDigit == 1) context.getString(R.string.month_short, this) else context.getString(R.string.month3_short, this) else context.getString(R.string.month2_short, this)
}

/**
 * The receiver is a count of months; for example 18 gives y=1 and m=6.
 */
fun Int.getAge(context: Context): String {
    val y = this / 12
    val m = this % 12

    val month: String = m.getMonthsShort(context)
    var age = y.getYearsShort(context)
    // From two years on, the months are dropped, so 30 gives only the two-year text. Under one
    // year only the months are shown. For exactly one year with m=0 only the year text is kept.
    if (y < 2) {
        if (y < 1) {
            age = month
        } else if (m != 0) {
            age += (" ${context.getString(R.string.and)} $month")
        }
    }
    age += " ${context.getString(R.string.old)}"

    // At zero both parts are empty strings, so the text built so far would be just a space and the
    // "old" string; years0 replaces it.
    if (y == 0 && m == 0)
        age = context.getString(R.string.years0)
    return age
}
