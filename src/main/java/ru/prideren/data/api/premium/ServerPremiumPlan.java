/*
 * Deserialized plan row from getPlans; its fields are read-only through getters and filled by
 * field name.
 */
package ru.prideren.data.api.premium;

/**
 * One plan row. Server-checkout plans carry id, jwt and prices; store plans carry the store
 * product ids.
 */
public class ServerPremiumPlan {

    /**
     * An int, so a row without an id, such as a store plan, reads 0 here.
     */
    private int id;
    private String jwt;
    /**
     * Prices are strings of micros, millionths of a currency unit: 4990000 micros is 4.99 in
     * currencyCode.
     */
    private String totalPriceMicros;
    private String totalPriceStrikethroughMicros;
    private String currencyCode;
    /**
     * Integer rather than int, so a plan without a trial reads null instead of 0.
     */
    private Integer freeTrialDays;
    private String discountDescription;
    private String discountPushMessage;
    private String inAppProductId;
    private String inAppProductIdStrikethrough;

    public int getId() {
        return id;
    }

    public String getJwt() {
        return jwt;
    }

    public String getTotalPriceMicros() {
        return totalPriceMicros;
    }

    public String getTotalPriceStrikethroughMicros() {
        return totalPriceStrikethroughMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Integer getFreeTrialDays() {
        return freeTrialDays;
    }

    public String getDiscountDescription() {
        return discountDescription;
    }

    public String getDiscountPushMessage() {
        return discountPushMessage;
    }

    public String getInAppProductId() {
        return inAppProductId;
    }

    public String getInAppProductIdStrikethrough() {
        return inAppProductIdStrikethrough;
    }
}
