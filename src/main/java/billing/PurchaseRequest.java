package billing;

/** What to buy in the store: the product id (sku). */
public class PurchaseRequest {

    private final String sku;

    private PurchaseRequest(String sku) {
        this.sku = sku;
    }

    public static PurchaseRequest fromSku(String sku) {
        return new PurchaseRequest(sku);
    }

    public String getSku() {
        return sku;
    }
}
