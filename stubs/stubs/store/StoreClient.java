package stubs.store;

import android.app.Activity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * STAND-IN, not a real store. It plays the app store's billing service (Play Billing) behind the
 * app's own ru.prideren.data.repository.ProductRepositoryImpl: a fixed product catalogue with
 * prices, and purchases that never go through. Buying always fails with "the store cannot take
 * payments", and the user owns no product, unless a test calls {@link #setPurchase} (nothing in
 * the app calls it).
 */
public class StoreClient {

    /** A product of the catalogue, as the store describes it. */
    public static class Product {
        private final String id;
        private final String title;
        private final long priceMicros;
        private final String currencyCode;
        private final String freeTrialPeriod;

        Product(String id, String title, long priceMicros, String currencyCode, String freeTrialPeriod) {
            this.id = id;
            this.title = title;
            this.priceMicros = priceMicros;
            this.currencyCode = currencyCode;
            this.freeTrialPeriod = freeTrialPeriod;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return title;
        }

        public long getPriceMicros() {
            return priceMicros;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        /** The display price in the device's locale, e.g. "RUB299.00". */
        public String getPrice() {
            NumberFormat format = NumberFormat.getCurrencyInstance();
            format.setCurrency(Currency.getInstance(currencyCode));
            return format.format(priceMicros / 1_000_000.0);
        }

        /** ISO 8601 period of a subscription's free trial ("P7D"), or null. */
        public String getFreeTrialPeriod() {
            return freeTrialPeriod;
        }
    }

    /** A refused purchase. */
    public static class StoreException extends Exception {
        public StoreException(String message) {
            super(message);
        }
    }

    private static final StoreClient INSTANCE = new StoreClient();

    private final List<Product> catalogue = new ArrayList<>();
    private String purchasedProductId;

    private StoreClient() {
        catalogue.add(new Product("sub_1_month", "1 month", 299_000_000L, "RUB", null));
        catalogue.add(new Product("sub_3_months", "3 months", 699_000_000L, "RUB", null));
        catalogue.add(new Product("sub_12_months", "12 months", 1_990_000_000L, "RUB", "P7D"));
        catalogue.add(new Product("forever", "Forever", 2_990_000_000L, "RUB", null));
    }

    /** The device's one store. */
    public static StoreClient getInstance() {
        return INSTANCE;
    }

    /** The catalogue's products among these ids. */
    public synchronized List<Product> queryProducts(List<String> ids) {
        List<Product> found = new ArrayList<>();
        for (Product product : catalogue) {
            if (ids.contains(product.getId())) {
                found.add(product);
            }
        }
        return found;
    }

    /** The id of the product the user owns, else null. */
    public synchronized String getPurchasedProductId() {
        return purchasedProductId;
    }

    /** Always refused: this store takes no payments. */
    public void purchase(Activity activity, String productId) throws StoreException {
        throw new StoreException("The store cannot take payments: nothing was bought");
    }

    /** The country the store bills in: the device's. */
    public String getBillingCountry() {
        return Locale.getDefault().getCountry();
    }

    /** For tests only: the user owns this product from now on (null: none). */
    public synchronized void setPurchase(String productId) {
        purchasedProductId = productId;
    }
}
