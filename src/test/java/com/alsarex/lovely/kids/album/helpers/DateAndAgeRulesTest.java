/*
 * Robolectric tests of DateHelper's month arithmetic, of the age, year and month texts from
 * ExtensionFuntionsKt, and of isContainData. Birth dates come from bornMonthsAgo, which counts
 * back from the real current month, so each expected age holds on whatever day the tests run. The
 * plural tests use a context from namingStrings, whose getString reports which string resource was
 * picked and with what argument, so forms that share English text can still be told apart.
 */
package com.alsarex.lovely.kids.album.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.alsarex.lovely.kids.album.TestData;
import com.alsarex.lovely.kids.album.models.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The age arithmetic (months from a yyyy-MM-dd birth date) and the age texts with their plural forms. */
@RunWith(RobolectricTestRunner.class)
public class DateAndAgeRulesTest {

    /** A birth date the given number of months before this month, on the given day. */
    private static String bornMonthsAgo(int months, int day) {
        Calendar c = Calendar.getInstance();
        // Pinning the day to the 1st means the month step never has to clamp a day such as the
        // 31st; only the year and month of c are read afterwards.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -months);
        // Calendar months are 0-based, hence the +1: 27 months before a June (index 5) is March
        // two years earlier (index 2), written as 03.
        return String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, day);
    }

    @Test
    public void calcAgeCountsWholeCalendarMonthsAcrossYears() {
        DateHelper.Companion d = DateHelper.Companion;
        assertEquals(0, d.calcAge(bornMonthsAgo(0, 1)));
        assertEquals(1, d.calcAge(bornMonthsAgo(1, 28)));
        // Birth month later in the year than this month: the negative month part is offset by the year.
        assertEquals(11, d.calcAge(bornMonthsAgo(11, 15)));
        assertEquals(12, d.calcAge(bornMonthsAgo(12, 1)));
        String born = bornMonthsAgo(27, 9);
        // 27 months reads as 2 years and 3 months, the quotient and remainder of 27 by 12.
        assertEquals(27, d.calcAge(born));
        assertEquals(2, d.calcAgeYears(born));
        assertEquals(3, d.calcAgeMonths(born));
        // Only year and month count, as the code says: the day of the month changes nothing.
        assertEquals(d.calcAge(bornMonthsAgo(5, 1)), d.calcAge(bornMonthsAgo(5, 28)));
    }

    @Test
    public void ageTextJoinsYearsAndMonthsUntilTwoYears() {
        Context c = TestData.context();
        assertEquals("Newborn", ExtensionFuntionsKt.getAge(0, c));
        assertEquals("1 mo. old", ExtensionFuntionsKt.getAge(1, c));
        assertEquals("11 mo. old", ExtensionFuntionsKt.getAge(11, c));
        assertEquals("1 y. old", ExtensionFuntionsKt.getAge(12, c));
        // 14 months is 1 year and 2 months; from 24 months on only the years are given, so 29
        // months drops its 5 months and reads as 2 years.
        assertEquals("1 y. and 2 mo. old", ExtensionFuntionsKt.getAge(14, c));
        assertEquals("2 y. old", ExtensionFuntionsKt.getAge(24, c));
        assertEquals("2 y. old", ExtensionFuntionsKt.getAge(29, c));
        assertEquals("3 years", ExtensionFuntionsKt.getYears(3, c));
        assertEquals("1 month", ExtensionFuntionsKt.getMonths(1, c));
    }

    /** Names the string resource picked instead of its English text, where the forms 2 and 3 read alike. */
    private static Context namingStrings() {
        Context base = TestData.context();
        Resources real = base.getResources();
        // Built on the real assets, display metrics and configuration, so only getString(int,
        // Object...) differs from the test context's resources.
        Resources naming = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String getString(int id, Object... args) {
                // Gives, for example, years2:4 for the resource years2 with argument 4; a call
                // without format arguments would fail on args[0].
                return real.getResourceEntryName(id) + ":" + args[0];
            }
        };
        // Only lookups that go through getResources() on this context see the naming strings.
        return new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return naming;
            }
        };
    }

    @Test
    public void pluralFormsFollowLastDigitsAndTeens() {
        Context c = namingStrings();
        int[] counts = {1, 2, 4, 5, 10, 11, 12, 14, 19, 21, 22, 25, 101, 111, 112, -2};
        // Form suffix for each count: empty for a last digit of 1 (1, 21, 101); 2 for a last digit
        // of 2 to 4 (2, 22, -2); 3 otherwise, including 11 to 14, 111 and 112, whose tens digit is
        // 1.
        String[] forms = {"", "2", "2", "3", "3", "3", "3", "3", "3", "", "2", "3", "", "3", "3", "2"};
        for (int i = 0; i < counts.length; i++) {
            int n = counts[i];
            String f = forms[i];
            assertEquals("years" + f + ":" + n, ExtensionFuntionsKt.getYears(n, c));
            assertEquals("month" + f + ":" + n, ExtensionFuntionsKt.getMonths(n, c));
            assertEquals("years" + f + "_short:" + n, ExtensionFuntionsKt.getYearsShort(n, c));
            assertEquals("month" + f + "_short:" + n, ExtensionFuntionsKt.getMonthsShort(n, c));
        }
        // Zero picks no resource at all and yields an empty string.
        assertEquals("", ExtensionFuntionsKt.getYears(0, c));
        assertEquals("", ExtensionFuntionsKt.getMonthsShort(0, c));
    }

    @Test
    public void isContainDataMatchesOnDataOnly() {
        List<Media> list = new ArrayList<>();
        Media probe = new Media();
        probe.setData(5);
        assertFalse(ExtensionFuntionsKt.isContainData(list, probe));
        for (int data : new int[]{3, 5}) {
            Media m = new Media();
            m.setData(data);
            // Each stored item has a file the probe lacks, so a match can only come from the data
            // value.
            m.setFile("other" + data + ".jpg");
            list.add(m);
        }
        assertTrue(ExtensionFuntionsKt.isContainData(list, probe));
        probe.setData(4);
        assertFalse(ExtensionFuntionsKt.isContainData(list, probe));
    }
}
