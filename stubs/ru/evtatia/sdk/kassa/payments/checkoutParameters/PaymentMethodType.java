/*
 * STAND-IN for the payment SDK's PaymentMethodType (ru.evtatia.sdk.kassa.payments, a YooKassa-like
 * checkout SDK that is not served): the ways to pay the SDK offers, as far as the app names them.
 */
package ru.evtatia.sdk.kassa.payments.checkoutParameters;

public enum PaymentMethodType {
    BANK_CARD
}
