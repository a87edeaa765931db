package app.billing;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;

/** Prices given in millionths of a currency unit ("micros"), formatted in the default locale. */
public class PriceFormatter {

    /** E.g. ("2990000", "USD") gives "$2.99" in the US locale. */
    public static String format(String micros, String currencyCode) {
        return format(new BigDecimal(micros).movePointLeft(6), currencyCode);
    }

    /** The price of one month of a plan of the given length, e.g. ("12000000", "USD", 12) gives "$1.00". */
    public static String formatPerMonth(String micros, String currencyCode, int months) {
        return format(new BigDecimal(micros).movePointLeft(6).divide(BigDecimal.valueOf(months), 2, RoundingMode.HALF_UP), currencyCode);
    }

    private static String format(BigDecimal value, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currencyCode));
        return format.format(value);
    }
}
