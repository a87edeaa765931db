package plans;

import app.category.format.ProductKind;

import stubs.store.StoreClient;

/** A store product as one plan of the paywall, with its prices and discount. */
public class ProductPlan {

    private final ProductKind product;
    private final String title;
    private final String description;
    private final String price;
    private final String priceMicros;
    private final String monthlyPrice;
    private final String currencyCode;
    private final String oldPrice;
    private final String oldPriceMicros;
    private final String label;
    private final boolean highlighted;
    private final double discountPercent;
    private final Object original;

    /**
     * @param price          display price
     * @param monthlyPrice   display price of one month, or null
     * @param oldPrice       display price shown struck through, or null
     * @param label          discount text of the plan, or null
     * @param highlighted    whether this is the plan marked as main
     * @param original       the store's own product object
     */
    public ProductPlan(ProductKind product, String title, String description, String price, String priceMicros,
                       String monthlyPrice, String currencyCode, String oldPrice, String oldPriceMicros, String label,
                       boolean highlighted, double discountPercent, Object original) {
        this.product = product;
        this.title = title;
        this.description = description;
        this.price = price;
        this.priceMicros = priceMicros;
        this.monthlyPrice = monthlyPrice;
        this.currencyCode = currencyCode;
        this.oldPrice = oldPrice;
        this.oldPriceMicros = oldPriceMicros;
        this.label = label;
        this.highlighted = highlighted;
        this.discountPercent = discountPercent;
        this.original = original;
    }

    public ProductKind getProduct() {
        return product;
    }

    public String getMonthlyPrice() {
        return monthlyPrice;
    }

    public String getPrice() {
        return price;
    }

    public boolean hasOldPrice() {
        return oldPrice != null;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    /** E.g. "-25%", or null without a discount. */
    public String getDiscount() {
        return discountPercent > 0 ? "-" + Math.round(discountPercent) + "%" : null;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public String getLabel() {
        return label;
    }

    /** The store product's free trial, or null. The period is ISO 8601, e.g. "P7D" or "P1M". */
    public FreeTrial getFreeTrial() {
        String period = original instanceof StoreClient.Product ? ((StoreClient.Product) original).getFreeTrialPeriod() : null;
        if (period == null || period.length() < 3) {
            return null;
        }
        int count = Integer.parseInt(period.substring(1, period.length() - 1));
        switch (period.charAt(period.length() - 1)) {
            case 'D':
                return new FreeTrial(count, FreeTrial.Period.DAY);
            case 'W':
                return new FreeTrial(count, FreeTrial.Period.WEEK);
            case 'M':
                return new FreeTrial(count, FreeTrial.Period.MONTH);
            case 'Y':
                return new FreeTrial(count, FreeTrial.Period.YEAR);
            default:
                return null;
        }
    }
}
