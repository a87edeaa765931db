package ru.prideren.data.repository;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import app.billing.ProductDetails;
import app.category.format.ProductKind;

import billing.PurchaseRequest;

import common.Maybe;

import io.reactivex.Observable;
import io.reactivex.Single;

/** The app store's billing: products with prices, purchases, and the product the user owns. */
public interface ProductRepository {

    /** The outcome of a purchase flow: the product bought, or the error that ended the flow. */
    class PurchaseResult {
        public final String productId;
        public final Throwable error;

        public PurchaseResult(String productId, Throwable error) {
            this.productId = productId;
            this.error = error;
        }
    }

    /** What purchase() reports once the store has taken the request. */
    class PurchaseState {
    }

    /** The store's purchase flow has started. */
    class PurchaseSuccess extends PurchaseState {
    }

    /** The user left the store's purchase flow. */
    class PurchaseCancelledException extends Exception {
    }

    /** Outcomes of purchase flows, as the store reports them. */
    Observable<PurchaseResult> observePurchaseResults();

    void handleActivityResult(Activity activity, Intent data);

    Single<PurchaseState> purchase(Activity activity, PurchaseRequest request);

    /** A purchase the store holds as pending (paid later), if any. */
    Single<Maybe<PurchaseRequest>> getPendingPurchase(Activity activity);

    /** The product the user owns, if any. */
    Single<Maybe<ProductKind>> getPurchasedProduct(Activity activity);

    Single<List<ProductDetails>> getProductDetails(Activity activity, List<String> productIds);
}
