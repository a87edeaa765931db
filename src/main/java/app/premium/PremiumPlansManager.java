/*
 * Decides the user's premium status and builds the plans shown for purchase. observePurchases
 * combines the store purchase with the account's server plan, logs the first paid purchase from
 * each source once, and reports the server status whenever it is not FREE. loadPlans fetches plans
 * from PremiumService and turns them into a CategoryWordsBundle, falling back to the remote-config
 * defaults when none map to a known product. It then loads store ProductDetails and builds
 * ProductPlan items with either a strikethrough or a multi-month discount. loadServerPlans returns
 * the raw server plans with known plan ids and stores the push message of the plan with the
 * highest strikethrough price.
 */
package app.premium;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import analytics.Analytics;
import config.BuildFlags;
import app.billing.PriceFormatter;
import app.billing.ProductDetails;
import app.category.format.CategoryWordsBundle;
import app.category.format.ProductKind;
import config.FeatureFlags;
import paywall.PremiumSource;
import app.subscription.PremiumStatus;
import app.subscription.PurchaseType;
import common.Maybe;
import app.util.StoreDetector;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import plans.ProductPlan;

import ru.prideren.data.api.ServerResponse;
import ru.prideren.data.api.premium.PlansResult;
import ru.prideren.data.api.premium.PremiumService;
import ru.prideren.data.api.premium.ServerPremiumPlan;
import ru.prideren.data.preferences.AppStoreConfig;
import ru.prideren.data.preferences.ProgressPreferences;
import ru.prideren.data.repository.AccountRepository;
import ru.prideren.data.repository.ProductRepository;

public class PremiumPlansManager {

    private final Context context;
    private final ProductRepository productRepository;
    private final AppStoreConfig settings;
    private final ProgressPreferences preferences;
    private final FeatureFlags remoteConfig;
    private final AccountRepository accountRepository;
    private final Analytics analytics;
    private final PremiumService premiumService;

    @Inject
    public PremiumPlansManager(
            Context context,
            ProductRepository productRepository,
            AppStoreConfig settings,
            ProgressPreferences preferences,
            FeatureFlags remoteConfig,
            AccountRepository accountRepository,
            Analytics analytics,
            PremiumService premiumService
    ) {
        this.context = context;
        this.productRepository = productRepository;
        this.settings = settings;
        this.preferences = preferences;
        this.remoteConfig = remoteConfig;
        this.accountRepository = accountRepository;
        this.analytics = analytics;
        this.premiumService = premiumService;
    }

    /**
     * A failing store purchase query becomes an empty Maybe so the zip can still emit, but an
     * error from accountRepository.getPlan fails the whole Single. In the zipped Pair, first is
     * the store status and second the server status, which is the order handlePurchaseState reads.
     */
    public Single<Pair<PremiumStatus, PurchaseType>> observePurchases(Activity activity) {
        return Single.zip(
                productRepository.getPurchasedProduct(activity)
                        .onErrorReturnItem(Maybe.empty())
                        .map(productPurchase -> PremiumPlansManager.toSubscriptionState(productPurchase)),
                accountRepository.getPlan(),
                Pair::create
        ).map(this::handlePurchaseState);
    }

    /**
     * Same server-first rule as handlePurchaseState, but applied to cached settings: a non-FREE
     * server status wins, otherwise the status is derived from the stored in-app product id.
     */
    public PremiumStatus getCurrentSubscription() {
        PremiumStatus serverStatus = settings.getServerPremiumStatus();
        if (serverStatus != PremiumStatus.FREE) {
            return serverStatus;
        }
        return PremiumStatus.fromProduct(ProductKind.fromId(settings.getInAppProductId()));
    }

    /**
     * Mirrors getCurrentSubscription, so the reported source matches the status that method picks.
     */
    public PurchaseType getCurrentSource() {
        PremiumStatus serverStatus = settings.getServerPremiumStatus();
        if (serverStatus != PremiumStatus.FREE) {
            return PurchaseType.SERVER;
        }
        return PurchaseType.IN_APP;
    }

    /**
     * Depends only on the build flag and the forced setting, not on any purchase state.
     */
    public boolean canShowPremium() {
        return BuildFlags.PREMIUM_UNLOCKED
                || settings.isPremiumForced();
    }

    /**
     * isOnboarding holds the result of isPlanAvailable, not the raw onboarding argument. A failed
     * or unsuccessful plans response becomes an empty list, which buildProductPlans turns into the
     * remote-config fallback. Errors from the store query in queryProductPrices come after
     * onErrorReturnItem and still fail the Single.
     */
    public Single<List<ProductPlan>> loadPlans(Activity activity, PremiumSource premiumSource, boolean onboarding) {
        boolean isOnboarding = isPlanAvailable(premiumSource, onboarding);

        return premiumService.getPlans(
                        "it_en",
                        context.getResources().getConfiguration().locale.getLanguage(),
                        toPlacementName(premiumSource),
                        isOnboarding ? "true" : "false",
                        "false",
                        remoteConfig.getPlansVariant()
                )
                .map(response -> parsePlansResult(response))
                .map(result -> result.getPlans())
                .onErrorReturnItem(Collections.emptyList())
                .flatMap(plans -> queryProductPrices(isOnboarding, activity, plans));
    }

    /**
     * Unlike loadPlans, errors are not replaced. A failed or unsuccessful response fails the
     * Single before doOnSuccess runs, so the stored push message is left as it was.
     */
    public Single<List<ServerPremiumPlan>> loadServerPlans(PremiumSource premiumSource, boolean onboarding) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        String placement = toPlacementName(premiumSource);
        String available = isPlanAvailable(premiumSource, onboarding) ? "true" : "false";

        return premiumService.getPlans(
                        "it_en",
                        language,
                        placement,
                        available,
                        "true",
                        remoteConfig.getPlansVariant()
                )
                .map(response -> requirePlansResult(response))
                .map(result -> result.getPlans())
                .map(plans -> filterPurchasablePlans(plans))
                .doOnSuccess(plans -> pushDiscountMessage(plans));
    }

    /**
     * Details are requested for every known product id and then narrowed to the bundle's products.
     * This keeps strikethrough products as well, which buildPlanItems needs as base prices.
     */
    private SingleSource<List<ProductPlan>> queryProductPrices(boolean isOnboarding, Activity activity, List<ServerPremiumPlan> plans) throws Exception {
        CategoryWordsBundle productPlans = buildProductPlans(plans, isOnboarding);

        return productRepository.getProductDetails(activity, ProductKind.allIds())
                .flattenAsObservable(Functions.identity())
                .filter(productDetails -> isProductInOffer(productPlans, productDetails))
                .toList()
                .map(productDetails -> mapPlanItems(productPlans, productDetails));
    }

    private static boolean isProductInOffer(CategoryWordsBundle productPlans, ProductDetails productDetails) throws Exception {
        return productPlans.containsProduct(productDetails.getProductId());
    }

    private List<ProductPlan> mapPlanItems(CategoryWordsBundle productPlans, List<ProductDetails> productDetails) throws Exception {
        return buildPlanItems(productDetails, productPlans);
    }

    /**
     * Keeps only plans whose id PremiumStatus.fromPlanId maps to a status; with null as the
     * default, an unmapped id gives null and the plan is dropped.
     */
    private static List<ServerPremiumPlan> filterPurchasablePlans(List<ServerPremiumPlan> plans) throws Exception {
        List<ServerPremiumPlan> filtered = new ArrayList<>(plans.size());
        for (ServerPremiumPlan serverPremiumPlan : plans) {
            if (PremiumStatus.fromPlanId(serverPremiumPlan.getId(), null) != null) {
                filtered.add(serverPremiumPlan);
            }
        }
        return filtered;
    }

    /**
     * A plan qualifies for the push only when it has a strikethrough price and a non-empty push
     * message.
     */
    private static boolean isStrikeprice(ServerPremiumPlan candidate) {
        return candidate.getTotalPriceStrikethroughMicros() != null
                && !TextUtils.isEmpty(candidate.getDiscountPushMessage());
    }

    /**
     * The strikethrough values are strings parsed as doubles, so "9990000" beats "4990000". A text
     * that is not a number throws NumberFormatException and fails loadServerPlans.
     */
    private static boolean isHardestStrikePrice(ServerPremiumPlan lastMax, ServerPremiumPlan newCandidate) {
        return lastMax == null
                || Double.parseDouble(newCandidate.getTotalPriceStrikethroughMicros())
                > Double.parseDouble(lastMax.getTotalPriceStrikethroughMicros());
    }

    /**
     * The comparison is strict, so on equal strikethrough prices the earlier plan is kept.
     */
    private void pushDiscountMessage(List<ServerPremiumPlan> plans) throws Exception {
        ServerPremiumPlan push = null;
        for (ServerPremiumPlan candidate : plans) {
            if (isStrikeprice(candidate)
                    && isHardestStrikePrice(push, candidate)) {
                push = candidate;
            }
        }

        if (push != null) {
            preferences.setDiscountPushMessage(push.getDiscountPushMessage());
            return;
        }

        // When no plan qualifies the stored message is cleared, so a message from an earlier
        // response is not kept.
        preferences.setDiscountPushMessage(null);
    }

    private static PremiumStatus toSubscriptionState(Maybe productPurchase) throws Exception {
        return PremiumStatus.fromProduct((ProductKind) productPurchase.get());
    }

    /**
     * applyServerSubscription receives the store status and logs the store-side events;
     * applyInAppSubscription receives the server status and logs the server-side events. Each is
     * guarded by its own logged flag, and both run on every call before the result is chosen.
     */
    private Pair handlePurchaseState(Pair pair) throws Exception {
        PremiumStatus fromStore = (PremiumStatus) pair.first;
        PremiumStatus fromServer = (PremiumStatus) pair.second;
        applyServerSubscription(fromStore, StoreDetector.getStoreMillis(context));
        applyInAppSubscription(fromServer);

        // server status takes priority over store purchase
        if (fromServer != PremiumStatus.FREE) {
            return new Pair(fromServer, PurchaseType.SERVER);
        }
        return new Pair(fromStore, PurchaseType.IN_APP);
    }

    /**
     * Throws the server's error text, or a generic message when there is none, whenever the
     * response is unsuccessful or has no data.
     */
    private static PlansResult requirePlansResult(ServerResponse<PlansResult> result) throws Exception {
        if (!result.isSuccess() || result.getData() == null) {
            String error = result.getError();
            throw new Exception(error == null ? "Server plans error" : error);
        }
        return result.getData();
    }

    /**
     * Same check as requirePlansResult; in loadPlans the exception is absorbed by
     * onErrorReturnItem and becomes an empty plan list.
     */
    private static PlansResult parsePlansResult(ServerResponse<PlansResult> result) throws Exception {
        if (!result.isSuccess() || result.getData() == null) {
            String error = result.getError();
            throw new Exception(error == null ? "Server plans error" : error);
        }
        return result.getData();
    }

    /**
     * Any source other than ONBOARDING and LEARNING is sent as "other".
     */
    private String toPlacementName(PremiumSource source) {
        switch (source) {
            case ONBOARDING:
                return "onboarding";
            case LEARNING:
                return "learning";
            default:
                return "other";
        }
    }

    /**
     * Logs at most once, because the flag is set after the first paid status. FREE and FREE_TRIAL
     * return before the flag is set, so a later paid status is still logged. A status with no case
     * here, such as FOREVER_ALL_LANGS, skips the per-plan event but still logs the purchase and
     * sets the flag.
     */
    private void applyServerSubscription(PremiumStatus status, long storeMillis) {
        if (preferences.isStorePurchaseLogged()) {
            return;
        }
        switch (status) {
            case FREE:
            case FREE_TRIAL:
                return;
            case SUB_1_MONTH:
                analytics.logStoreSub1Month();
                break;
            case SUB_3_MONTHS:
                analytics.logStoreSub3Months();
                break;
            case SUB_12_MONTHS:
                analytics.logStoreSub12Months();
                break;
            case FOREVER:
                analytics.logStoreForever();
                break;
        }
        analytics.logStorePurchase(storeMillis);
        preferences.setStorePurchaseLogged(true);
    }

    /**
     * Same once-only pattern as applyServerSubscription with a separate flag, and here
     * FOREVER_ALL_LANGS has its own event.
     */
    private void applyInAppSubscription(PremiumStatus subscription) {
        if (preferences.isServerPurchaseLogged()) {
            return;
        }
        switch (subscription) {
            case FREE:
            case FREE_TRIAL:
                return;
            case SUB_1_MONTH:
                analytics.logServerSub1Month();
                break;
            case SUB_3_MONTHS:
                analytics.logServerSub3Months();
                break;
            case SUB_12_MONTHS:
                analytics.logServerSub12Months();
                break;
            case FOREVER:
                analytics.logServerForever();
                break;
            case FOREVER_ALL_LANGS:
                analytics.logServerForeverAllLangs();
                break;
        }
        analytics.logServerPurchase();
        preferences.setServerPurchaseLogged(true);
    }

    /**
     * Plans with no product id or an unknown one are skipped. An unknown strikethrough id becomes
     * null, so that entry gets no base price. A bundle built from server plans has no main product
     * id, so buildPlanItems marks no item as main.
     */
    private CategoryWordsBundle buildProductPlans(
            List<ServerPremiumPlan> productPlans,
            boolean onboarding
    ) {
        List<CategoryWordsBundle.Entry> serverEntries = new ArrayList<>();
        for (ServerPremiumPlan productPlan : productPlans) {
            if (productPlan.getInAppProductId() == null) {
                continue;
            }
            ProductKind product = ProductKind.fromId(productPlan.getInAppProductId());
            if (product == ProductKind.UNKNOWN) {
                continue;
            }
            ProductKind strikethroughProduct = productPlan.getInAppProductIdStrikethrough() != null
                    ? ProductKind.fromId(productPlan.getInAppProductIdStrikethrough())
                    : null;
            if (strikethroughProduct == ProductKind.UNKNOWN) {
                strikethroughProduct = null;
            }
            serverEntries.add(new CategoryWordsBundle.Entry(
                    product, strikethroughProduct, productPlan.getDiscountDescription()
            ));
        }

        if (serverEntries.isEmpty()) {
            // fall back to the plans from remote config
            CategoryWordsBundle bundle = remoteConfig.getDefaultPlans();
            // When an offer is available, the default bundle is used as is, strikethrough pairs
            // included.
            if (onboarding) {
                return bundle;
            }

            // Without an offer, each entry shows its strikethrough product, when it has one, at
            // full price with no discount. For example, an entry of discounted A with
            // strikethrough B becomes just B. The default main product id is kept.
            List<CategoryWordsBundle.Entry> fallbackEntries = new ArrayList<>();
            for (CategoryWordsBundle.Entry entry : bundle.getEntries()) {
                fallbackEntries.add(new CategoryWordsBundle.Entry(
                        entry.getStrikethroughProduct() != null
                                ? entry.getStrikethroughProduct()
                                : entry.getProduct(),
                        null,
                        null
                ));
            }
            return new CategoryWordsBundle(fallbackEntries, bundle.getMainProductId());
        }
        return new CategoryWordsBundle(
                serverEntries,
                null
        );
    }

    /**
     * The ONBOARDING source needs the onboarding-offer flag first. After that, the offer is
     * available when onboarding is true or the general offer flag is on. For example, LEARNING
     * with onboarding false and the offer enabled gives true.
     */
    private boolean isPlanAvailable(PremiumSource premiumSource, boolean onboarding) {
        if (premiumSource == PremiumSource.ONBOARDING && !remoteConfig.isOnboardingOfferEnabled()) {
            return false;
        }
        return onboarding
                || remoteConfig.isOfferEnabled();
    }

    /**
     * Entries are processed in bundle order, and an entry is dropped when its product has no
     * details or is not available.
     */
    private List<ProductPlan> buildPlanItems(
            List<ProductDetails> products,
            CategoryWordsBundle productPlans
    ) {
        List<ProductPlan> planItems = new ArrayList<>();
        String main = productPlans.getMainProductId();

        for (CategoryWordsBundle.Entry plan : productPlans.getEntries()) {
            ProductDetails productDetails = null;
            ProductDetails basePrice = null;
            // When ids repeat, the last match wins. The product id is checked first, so a product
            // listed as its own strikethrough is never used as its base.
            for (ProductDetails item : products) {
                if (item.getProductId().equals(plan.getProduct().getId())) {
                    productDetails = item;
                } else if (plan.getStrikethroughProduct() != null && item.getProductId().equals(plan.getStrikethroughProduct().getId())) {
                    basePrice = item;
                }
            }

            if (productDetails != null && productDetails.isAvailable()) {
                // find discount strategy. note, only one required
                // 1 - full price, strike price
                // 2 - multiplier
                // 3 - no discounts
                String fullPriceMicros = null;
                String fullPrice = null;
                String basePriceMicros = null;
                String discountPercentage = null;
                double percentage = 0;
                // The strikethrough path applies only when the base is available and strictly more
                // expensive. For example, a product at 6.00 with a base at 10.00 gives (10 − 6) /
                // 10 × 100 = 40.0, which is not rounded. fullPriceMicros takes the base's
                // formatted price from getPrice, and basePriceMicros takes its micros.
                if (basePrice != null
                        && basePrice.isAvailable()
                        && productDetails.getPriceValue() < basePrice.getPriceValue()) {
                    fullPrice = plan.getDiscountDescription();
                    fullPriceMicros = basePrice.getPrice();
                    basePriceMicros = basePrice.getPriceMicros();
                    percentage = ((basePrice.getPriceValue() - productDetails.getPriceValue()) / basePrice.getPriceValue()) * 100;
                } else if (plan.getProduct().getMonths() > 1) {
                    ProductDetails multiplierPlan = findDiscountedProduct(products, productPlans.getEntries());
                    if (multiplierPlan != null) {
                        percentage = discountPercent(productDetails, multiplierPlan, plan.getProduct().getMonths());
                    }
                }
                // The discountPercentage variable receives the formatted per-month price text from
                // PriceFormatter, not a percentage.
                if (plan.getProduct().showsMonthlyPrice()) {
                    discountPercentage = PriceFormatter.formatPerMonth(
                            productDetails.getPriceMicros(), productDetails.getCurrencyCode(), plan.getProduct().getMonths()
                    );
                }
                ProductPlan item = new ProductPlan(
                        plan.getProduct(),
                        productDetails.getTitle(),
                        productDetails.getDescription(),
                        productDetails.getPrice(),
                        productDetails.getPriceMicros(),
                        discountPercentage,
                        productDetails.getCurrencyCode(),
                        fullPriceMicros,
                        basePriceMicros,
                        fullPrice,
                        productDetails.getProductId().equals(main),
                        percentage,
                        productDetails.getOriginal()
                );
                planItems.add(item);
            }
        }
        return planItems;
    }

    /**
     * The outer loop runs over products, so the first product in the details order whose entry is
     * marked discount base wins. Returns null when no such product is present.
     */
    private ProductDetails findDiscountedProduct(List<ProductDetails> products, List<CategoryWordsBundle.Entry> plans) {
        for (ProductDetails productDetails : products) {
            for (CategoryWordsBundle.Entry plan : plans) {
                if (plan.getProduct().isDiscountBase()
                        && productDetails.getProductId().equals(plan.getProduct().getId())) {
                    return productDetails;
                }
            }
        }
        return null;
    }

    /**
     * The base price is used as a monthly price as it is. For example, a 12-month price of 60.00
     * is 5.00 a month; against a base of 8.00 that gives (8 − 5) / 8 × 100 = 37.5, rounded up to
     * 38. A multi-month plan that costs more per month gives a negative value.
     */
    private double discountPercent(ProductDetails current, ProductDetails basePlan, int multiplier) {
        double monthlyPrice = current.getPriceValue() / multiplier;
        double baseMonthlyPrice = basePlan.getPriceValue();
        return Math.ceil((baseMonthlyPrice - monthlyPrice) / baseMonthlyPrice * 100);

    }

}
