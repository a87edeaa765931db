/*
 * Checks PriceFormatter on price strings in micro units under the US default locale, which the
 * after-method restores: 2990000 is $2.99, 12000000 over 12 months is $1.00 a month, and 6990000
 * over 3 months is $2.33.
 */
package app.billing;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class PriceFormatterTest {
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void formatsMicrosAsPriceAndPricePerMonth() {
        Locale.setDefault(Locale.US);
        assertEquals("$2.99", PriceFormatter.format("2990000", "USD"));
        assertEquals("$1.00", PriceFormatter.formatPerMonth("12000000", "USD", 12));
        assertEquals("$2.33", PriceFormatter.formatPerMonth("6990000", "USD", 3));
    }
}
