package subscription;

import billing.Entitlement;

import io.reactivex.Single;

import javax.inject.Inject;

import stubs.store.StoreClient;

/**
 * Asks the store where it bills the user: where the store cannot take Russian payments (billing
 * country RU), the user is eligible for the server checkout instead.
 */
public class SubscriptionChecker {

    private final StoreClient store = StoreClient.getInstance();

    @Inject
    public SubscriptionChecker() {
    }

    public Single<Entitlement> check() {
        return Single.fromCallable(() -> new Entitlement("RU".equals(store.getBillingCountry())));
    }
}
