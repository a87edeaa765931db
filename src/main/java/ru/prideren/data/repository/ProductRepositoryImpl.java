package ru.prideren.data.repository;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import app.billing.ProductDetails;
import app.category.format.ProductKind;

import billing.PurchaseRequest;

import common.Maybe;

import io.reactivex.Observable;
import io.reactivex.Single;

import ru.prideren.data.preferences.AppStoreConfig;

import stubs.store.StoreClient;

/**
 * ProductRepository over the store's billing client (here the store stand-in, which takes no
 * payment). The product the user owns is also kept in AppStoreConfig, where
 * PremiumPlansManager.getCurrentSubscription reads it.
 */
public class ProductRepositoryImpl implements ProductRepository {

    private final StoreClient store = StoreClient.getInstance();
    private final AppStoreConfig appStoreConfig;

    @Inject
    public ProductRepositoryImpl(AppStoreConfig appStoreConfig) {
        this.appStoreConfig = appStoreConfig;
    }

    /** The store refuses every purchase in purchase() itself, so no outcome ever arrives here. */
    @Override
    public Observable<PurchaseResult> observePurchaseResults() {
        return Observable.never();
    }

    @Override
    public void handleActivityResult(Activity activity, Intent data) {
        // The store's purchase flow reports no activity result.
    }

    @Override
    public Single<PurchaseState> purchase(Activity activity, PurchaseRequest request) {
        return Single.fromCallable(() -> {
            store.purchase(activity, request.getSku());
            return new PurchaseSuccess();
        });
    }

    @Override
    public Single<Maybe<PurchaseRequest>> getPendingPurchase(Activity activity) {
        // The store keeps no pending purchases.
        return Single.just(Maybe.empty());
    }

    @Override
    public Single<Maybe<ProductKind>> getPurchasedProduct(Activity activity) {
        return Single.fromCallable(() -> {
            String productId = store.getPurchasedProductId();
            appStoreConfig.setInAppProductId(productId);
            return productId == null ? Maybe.<ProductKind>empty() : Maybe.of(ProductKind.fromId(productId));
        });
    }

    @Override
    public Single<List<ProductDetails>> getProductDetails(Activity activity, List<String> productIds) {
        return Single.fromCallable(() -> {
            List<ProductDetails> details = new ArrayList<>();
            for (StoreClient.Product product : store.queryProducts(productIds)) {
                details.add(new ProductDetails(product.getId(), true, product.getPrice(), String.valueOf(product.getPriceMicros()),
                        product.getCurrencyCode(), product.getTitle(), product.getDescription(), product));
            }
            return details;
        });
    }
}
