package app.category.format;

import java.util.List;

/**
 * The store plans a paywall offers (not bundles.CategoryWordsBundle): entries of a product, the
 * product whose price shows struck through beside it, and a discount text; plus the product
 * marked as main.
 */
public class CategoryWordsBundle {

    public static class Entry {
        private final ProductKind product;
        private final ProductKind strikethroughProduct;
        private final String discountDescription;

        public Entry(ProductKind product, ProductKind strikethroughProduct, String discountDescription) {
            this.product = product;
            this.strikethroughProduct = strikethroughProduct;
            this.discountDescription = discountDescription;
        }

        public ProductKind getProduct() {
            return product;
        }

        public ProductKind getStrikethroughProduct() {
            return strikethroughProduct;
        }

        public String getDiscountDescription() {
            return discountDescription;
        }
    }

    private final List<Entry> entries;
    private final String mainProductId;

    public CategoryWordsBundle(List<Entry> entries, String mainProductId) {
        this.entries = entries;
        this.mainProductId = mainProductId;
    }

    /** True when the id is an entry's product or its strikethrough product. */
    public boolean containsProduct(String productId) {
        for (Entry entry : entries) {
            if (entry.product.getId().equals(productId)
                    || entry.strikethroughProduct != null && entry.strikethroughProduct.getId().equals(productId)) {
                return true;
            }
        }
        return false;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getMainProductId() {
        return mainProductId;
    }
}
