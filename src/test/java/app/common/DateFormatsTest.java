/*
 * Formats one fixed local time with the shared DateFormats instance under the US locale. It checks
 * the underscore, dash and dotted AM/PM patterns, and that getInstance hands back the same hour
 * formatter object each time.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

public class DateFormatsTest {

    @Test
    public void formatsUseTheirPatternsAndAreShared() {
        // The AM/PM marker text depends on the default locale, so the locale is fixed before the
        // formatters are used.
        Locale.setDefault(Locale.US);
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 7, 14, 5, 9);
        DateFormats f = DateFormats.getInstance();
        assertEquals("2024_03_07_14_05_09", f.getUnderscoreDateTimeFormat().format(c.getTime()));
        assertEquals("2024-03-07 14:05", f.getDashDateTimeFormat().format(c.getTime()));
        // 14:05 is written as PM 02:05, and the 9 seconds appear only in the underscore form.
        assertEquals("2024.03.07 PM 02:05", f.getDotDateAmPmTimeFormat().format(c.getTime()));
        assertSame(f.getHourFormat(), DateFormats.getInstance().getHourFormat());
    }
}
