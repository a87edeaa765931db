package app.subscription;

import app.category.format.ProductKind;

/**
 * The user's premium plan. The id is the server's plan id and the code the server's plan string,
 * also the value AppInfoContentProvider reports.
 */
public enum PremiumStatus {
    FREE(0, "free", 0),
    FREE_TRIAL(6, "free_trial", 0),
    SUB_1_MONTH(1, "subscription_1_month", 1),
    SUB_3_MONTHS(2, "subscription_3_months", 3),
    SUB_12_MONTHS(3, "subscription_12_months", 12),
    FOREVER(4, "forever", 0),
    FOREVER_ALL_LANGS(5, "forever_all_langs", 0);

    private final int id;
    private final String code;
    private final int monthCount;

    PremiumStatus(int id, String code, int monthCount) {
        this.id = id;
        this.code = code;
        this.monthCount = monthCount;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    /** The months a subscription runs; 0 for the other plans. */
    public int getMonthCount() {
        return monthCount;
    }

    public boolean isSubscription() {
        return monthCount > 0;
    }

    public static PremiumStatus fromId(int id, PremiumStatus defaultStatus) {
        for (PremiumStatus status : values()) {
            if (status.id == id) {
                return status;
            }
        }
        return defaultStatus;
    }

    public static PremiumStatus fromPlanId(int id, PremiumStatus defaultStatus) {
        return fromId(id, defaultStatus);
    }

    public static PremiumStatus fromString(String code, PremiumStatus defaultStatus) {
        for (PremiumStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        return defaultStatus;
    }

    /** The plan a store product gives; FREE for none (null) or a product that gives no plan. */
    public static PremiumStatus fromProduct(ProductKind product) {
        if (product == null) {
            return FREE;
        }
        if (product.isForever()) {
            return FOREVER;
        }
        if (product.isSubscription()) {
            for (PremiumStatus status : values()) {
                if (status.isSubscription() && status.monthCount == product.getMonths()) {
                    return status;
                }
            }
        }
        return FREE;
    }

    public static PremiumStatus fromProductId(String productId) {
        return fromProduct(ProductKind.fromId(productId));
    }
}
