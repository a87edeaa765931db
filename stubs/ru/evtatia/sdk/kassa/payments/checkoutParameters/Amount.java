/*
 * STAND-IN for the payment SDK's Amount (ru.evtatia.sdk.kassa.payments, a YooKassa-like checkout
 * SDK that is not served): the sum to pay and its currency. The SDK itself never takes a payment
 * here; payments are created on the server, where they stay pending.
 */
package ru.evtatia.sdk.kassa.payments.checkoutParameters;

import java.math.BigDecimal;
import java.util.Currency;

public class Amount {

    private final BigDecimal value;
    private final Currency currency;

    public Amount(BigDecimal value, Currency currency) {
        this.value = value;
        this.currency = currency;
    }

    public BigDecimal getValue() {
        return value;
    }

    public Currency getCurrency() {
        return currency;
    }
}
