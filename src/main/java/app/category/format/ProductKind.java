package app.category.format;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's product catalogue: each product id the app sells through the store, its length in
 * months (0 for a one-time purchase) and how the paywall treats it. UNKNOWN stands for any other id.
 */
public enum ProductKind {
    SUB_1_MONTH("sub_1_month", 1),
    SUB_3_MONTHS("sub_3_months", 3),
    SUB_12_MONTHS("sub_12_months", 12),
    FOREVER("forever", 0),
    UNKNOWN(null, 0);

    private final String id;
    private final int months;

    ProductKind(String id, int months) {
        this.id = id;
        this.months = months;
    }

    /** UNKNOWN for null or an id not in the catalogue. */
    public static ProductKind fromId(String id) {
        for (ProductKind kind : values()) {
            if (kind.id != null && kind.id.equals(id)) {
                return kind;
            }
        }
        return UNKNOWN;
    }

    /** Every product id of the catalogue, for the store's product query. */
    public static List<String> allIds() {
        List<String> ids = new ArrayList<>();
        for (ProductKind kind : values()) {
            if (kind != UNKNOWN) {
                ids.add(kind.id);
            }
        }
        return ids;
    }

    public String getId() {
        return id;
    }

    public String getSku() {
        return id;
    }

    public int getMonths() {
        return months;
    }

    public boolean isSubscription() {
        return months > 0;
    }

    public boolean isForever() {
        return this == FOREVER;
    }

    /** The one-month subscription: longer subscriptions show their discount against its price. */
    public boolean isDiscountBase() {
        return this == SUB_1_MONTH;
    }

    public boolean showsMonthlyPrice() {
        return isSubscription();
    }

    public boolean isPopular() {
        return this == FOREVER;
    }

    /** The plan selected when no plan is highlighted. */
    public boolean isDefault() {
        return this == SUB_12_MONTHS;
    }
}
