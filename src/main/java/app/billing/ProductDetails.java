package app.billing;

/** A store product as the paywall reads it: id, whether it can be bought, prices and texts. */
public class ProductDetails {

    private final String productId;
    private final boolean available;
    private final String price;
    private final String priceMicros;
    private final String currencyCode;
    private final String title;
    private final String description;
    private final Object original;

    /**
     * @param price       the store's display price, e.g. "$2.99"
     * @param priceMicros the price in millionths of the currency unit
     * @param original    the store's own product object
     */
    public ProductDetails(String productId, boolean available, String price, String priceMicros, String currencyCode,
                          String title, String description, Object original) {
        this.productId = productId;
        this.available = available;
        this.price = price;
        this.priceMicros = priceMicros;
        this.currencyCode = currencyCode;
        this.title = title;
        this.description = description;
        this.original = original;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isAvailable() {
        return available;
    }

    public double getPriceValue() {
        return Long.parseLong(priceMicros) / 1_000_000.0;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceMicros() {
        return priceMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Object getOriginal() {
        return original;
    }
}
