/*
 * Drives a premium paywall screen: it chooses between two purchase paths, loads and formats the
 * plans, and launches the chosen checkout. start records the paywall source and settles
 * rewardedAdState to true or false, either at once or after a remote-config fetch and an
 * eligibility check. restorePurchases waits for that value and loads server plans when it is true
 * or store plans when it is false, pairing each with any pending purchase. The view reports
 * choices through onPlanSelected and onButtonClick; onContinue and createPayment drive the
 * server-side checkout, and the stream subscribed in attachView reports store purchases. Each Rx
 * chain runs on the io scheduler, delivers on the main thread and is registered with
 * addDisposable.
 */
package ru.prideren.englishwords.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import io.reactivex.Single;

import billing.PurchaseRequest;
import billing.Entitlement;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import analytics.Analytics;

import app.ui.words.AppStoreUtils;
import errors.ErrorHandler;
import app.ui.words.WordHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import javax.inject.Inject;

import app.premium.PremiumPlansManager;
import plans.ProductPlan;
import plans.FreeTrial;

import mvp.BasePresenter;

import ru.prideren.data.api.ServerResponse;
import ru.prideren.data.api.premium.CreateYookassaPaymentResult;
import ru.prideren.data.api.premium.PremiumReviewsResult;
import ru.prideren.data.api.premium.PremiumService;
import ru.prideren.data.api.premium.ServerPremiumPlan;
import ru.prideren.data.preferences.AppPreferences;
import ru.prideren.data.repository.ProductRepository;
import ru.prideren.data.repository.remote_config.RemoteConfigStorage;
import ru.prideren.data.repository.TrialRepository;
import ru.prideren.data.repository.AuthTokenProvider;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.Amount;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.PaymentMethodType;

import tracking.PurchaseTracker;

import res.Plurals;
import res.Strings;

import config.FeatureFlags;
import app.util.StoreDetector;
import common.Store;
import common.Maybe;
import paywall.PremiumSource;
import app.subscription.PremiumStatus;
import locale.LocaleResolver;
import app.billing.PriceFormatter;
import io.reactivex.subjects.BehaviorSubject;
import subscription.SubscriptionChecker;

/**
 * Presenter for PremiumView; every callback below runs on the main thread because each chain ends
 * with observeOn(AndroidSchedulers.mainThread()).
 */
class PremiumPresenter extends BasePresenter<PremiumView> {
    private final PremiumPlansManager purchaseManager;
    private final ProductRepository productRepository;
    private final Analytics analytics;
    private final RemoteConfigStorage remoteConfig;
    private final ErrorHandler crashLogger;
    private final AppPreferences preferences;
    private final Context context;
    private final AuthTokenProvider authTokenProvider;
    private final TrialRepository trialRepository;
    private final SubscriptionChecker subscriptionChecker;

    private final PremiumService premiumService;
    private final FeatureFlags settings;

    /**
     * Three-state switch: empty until start has decided, true selects the server-plan and
     * direct-checkout path, false selects the store billing path. Created with a default, so
     * getValue() always returns a Maybe.
     */
    private final BehaviorSubject<Maybe<Boolean>> rewardedAdState = BehaviorSubject.createDefault(Maybe.empty());
    /**
     * Decides whether buildItems and buildPlanItems add the "rewarded_ad" item, together with the
     * trial config's enabled flag.
     */
    private boolean rewardedAdEnabled = false;

    private PremiumSource paywallSource = PremiumSource.OTHER;

    /**
     * Last server plan list received, used to resolve a numeric sku back to a plan; null until
     * onPlansMapped or onPlansLoaded stores it.
     */
    private List<ServerPremiumPlan> plans;
    /**
     * Plan picked on the server path; checkout methods read it, and onPlansLoaded swaps it for the
     * matching fresh plan or clears it.
     */
    private ServerPremiumPlan selectedPlan;
    /**
     * Stored negated and passed as the flag argument of loadServerPlans and loadPlans.
     */
    private boolean trialExhausted;

    @Inject
    PremiumPresenter(ProductRepository productRepository, PremiumPlansManager purchaseManager,
                     Analytics analytics, RemoteConfigStorage remoteConfig, ErrorHandler crashLogger,
                     AppPreferences preferences, FeatureFlags settings, Context context,
                     AuthTokenProvider authTokenProvider,
                     TrialRepository trialRepository,
                     SubscriptionChecker subscriptionChecker,
                     PremiumService premiumService) {
        this.productRepository = productRepository;
        this.purchaseManager = purchaseManager;
        this.analytics = analytics;
        this.remoteConfig = remoteConfig;
        this.crashLogger = crashLogger;
        this.preferences = preferences;
        this.settings = settings;
        this.context = context;
        this.authTokenProvider = authTokenProvider;
        this.trialRepository = trialRepository;
        this.subscriptionChecker = subscriptionChecker;
        this.premiumService = premiumService;
    }


    @Override
    public void attachView(PremiumView view) {
        // The purchase-result subscription lives as long as the presenter's disposables, so
        // results from store purchases started in startPurchase arrive in onPurchaseResult.
        super.attachView(view);
        addDisposable(productRepository.observePurchaseResults().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPurchaseResult, this::onPurchaseFailure));
    }

    void onPlanSelected(String sku, Activity activity) {
        // Cleared first so a selection from an earlier tap never leaks into a different path; the
        // store branch leaves it null.
        selectedPlan = null;
        if (sku.equals("rewarded_ad")) {
            getView().showRewardedAd();
        } else if (rewardedAdState.getValue().isPresent() && Boolean.TRUE.equals(rewardedAdState.getValue().get())) {
            if (plans != null) {
                // On this path skus are numeric plan ids built with String.valueOf in
                // buildPlanItems; Integer.parseInt throws NumberFormatException for anything else.
                int id = Integer.parseInt(sku);
                for (ServerPremiumPlan plan : plans) {
                    if (plan.getId() == id) {
                        selectedPlan = plan;
                        break;
                    }
                }
            }
            // Both the free trial and the paid checkout need a signed-in user, so a missing token
            // sends the view to login instead.
            String token = authTokenProvider.getAuthToken();
            if (token != null) {
                // A plan whose id maps to FREE_TRIAL starts the trial on the server rather than
                // opening a payment.
                if (selectedPlan != null && PremiumStatus.fromId(selectedPlan.getId(), null) == PremiumStatus.FREE_TRIAL) {
                    startFreeTrial(activity);
                } else {
                    // A checkout method other than the two handled values leaves the tap with no
                    // action.
                    if (settings.getCheckoutMethod() == FeatureFlags.Checkout.OPEN_WEBSITE) {
                        openPremiumWebsite(token);
                    } else if (settings.getCheckoutMethod() == FeatureFlags.Checkout.YOOKASSA_SDK) {
                        openYooKassaSdk();
                    }
                }
            } else {
                getView().requestLogin();
            }
        } else {
            startPurchase(PurchaseRequest.fromSku(sku), activity);
        }
    }

    /**
     * Must run before restorePurchases resolves, because that method waits for the first
     * rewardedAdState value set here or by checkAdsEligibility.
     */
    void start(PremiumSource paywallSource, boolean isRewardedAdEnabled, boolean adRule, boolean trialExhausted) {
        rewardedAdEnabled = isRewardedAdEnabled;
        this.paywallSource = paywallSource;
        this.trialExhausted = trialExhausted;
        // For the RU_STORE build or when adRule is set, the server path is chosen at once with no
        // remote fetch.
        if (StoreDetector.getStore() == Store.RU_STORE || adRule) {
            rewardedAdState.onNext(Maybe.of(Boolean.TRUE));
            loadReviews();
        } else {
            // Otherwise the remote config is fetched first so checkAdsEligibility reads fresh show
            // rules; a fetch failure settles the state to false through onAdsCheckError.
            addDisposable(remoteConfig.fetch(5, false).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                checkAdsEligibility(paywallSource);
            }, this::onAdsCheckError));
            loadReviews();
        }
    }

    public void onActivityResult(Activity a, Intent data) {
        productRepository.handleActivityResult(a, data);
    }

    void onButtonClick(PremiumItem.Item item) {
        getView().setButtonText(buildButtonText(item));
    }

    private void startFreeTrial(Activity activity) {
        getView().showProgress(true);
        // The trial is created on the server, its body is ignored, and the purchase state is then
        // re-read so onTrialStarted can see the new status.
        addDisposable(premiumService.createFreeTrial(
                "it_en",
                context.getResources().getConfiguration().locale.getLanguage()
        ).ignoreElement().andThen(purchaseManager.observePurchases(activity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doFinally(this::hideProgressAfterTrial)
                .subscribe(this::onTrialStarted, this::onTrialError));
    }

    /**
     * Re-reads purchases after a payment the server reports as succeeded, and activates premium
     * when the status is no longer FREE.
     */
    void checkPaymentStatus(Activity a) {
        getView().showProgress(true);

        addDisposable(purchaseManager.observePurchases(a)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideProgressAfterRestore)
                .subscribe(this::onRestoreResult, this::onRestoreError));
    }

    void restorePurchases(Activity a) {
        getView().showLoading(true);

        // Waits for the first present value of rewardedAdState, so a call made before the
        // eligibility check finishes is held until it does; an error falls back to the store plan
        // list.
        addDisposable(rewardedAdState.filter(Maybe::isPresent).map(Maybe::get).firstOrError()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (hasTrial) -> onRestoreChoice(a, hasTrial),
                        (e) -> onRestoreErrorFallback(a, e)
                ));
    }

    void onContinue(Activity a) {
        // A user who already has any status other than FREE is sent straight to activation without
        // loading anything.
        PremiumStatus status = purchaseManager.getCurrentSubscription();
        if (status != PremiumStatus.FREE) {
            getView().onPremiumActivated(status);
            return;
        }

        if (selectedPlan != null && PremiumStatus.fromId(selectedPlan.getId(), null) == PremiumStatus.FREE_TRIAL) {
            startFreeTrial(a);
            return;
        }

        // On the server path the plans are reloaded before checkout; onPlansLoaded then
        // re-resolves selectedPlan against the fresh list and opens the checkout. With no server
        // path this method does nothing more.
        if (rewardedAdState.getValue().isPresent() && Boolean.TRUE.equals(rewardedAdState.getValue().get())) {
            getView().showProgress(true);
            addDisposable(purchaseManager.loadServerPlans(paywallSource, !trialExhausted)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(this::hideProgressAfterPlans)
                    .subscribe(this::onPlansLoaded, this::onPlansError));
        }
    }

    /**
     * Does nothing without a selected plan; the plan's id and JWT are sent to the server, and the
     * PaymentMethodType is passed on only to openConfirmationUrl.
     */
    void createPayment(String email, PaymentMethodType token, Activity activity) {
        if (selectedPlan == null) {
            return;
        }

        getView().showProgress(true);
        addDisposable(premiumService.createYooKassaPayment(
                        "it_en",
                        context.getResources().getConfiguration().locale.getLanguage(),
                        selectedPlan.getId(),
                        "YOUR_SHOP_ID",
                        email,
                        selectedPlan.getJwt()
                ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doFinally(this::hideProgressAfterPayment)
                .subscribe((result) -> onPaymentResponse(activity, token, result), this::onPaymentError));
    }

    /**
     * Called when a store purchase flow has been launched; the view is told of success only when
     * the state is a PurchaseSuccess, while the analytics event fires for every state.
     */
    private void onPurchaseSuccess(ProductRepository.PurchaseState state) throws Exception {
        if (state instanceof ProductRepository.PurchaseSuccess) {
            getView().showPurchaseSuccess((ProductRepository.PurchaseSuccess) state);
        }

        analytics.logPurchaseStarted();
    }

    private void onPurchaseFailure(Throwable t) throws Exception {
        crashLogger.logError(t);
        getView().showError(t.getLocalizedMessage());
    }

    /**
     * productId is checked first, so a result carrying a product id counts as a success even if an
     * error is also set.
     */
    private void onPurchaseResult(ProductRepository.PurchaseResult purchaseResult) throws Exception {
        if (purchaseResult.productId != null) {
            // The purchase time is stored only in PAID_WITH_TRIAL mode.
            if (settings.getMode() == FeatureFlags.Mode.PAID_WITH_TRIAL) {
                preferences.setPurchaseTime(PurchaseTracker.currentTime());
            }
            getView().onPremiumActivated(PremiumStatus.fromProductId(purchaseResult.productId));
        } else if (purchaseResult.error instanceof ProductRepository.PurchaseCancelledException) {
            analytics.logPurchaseCancelled();
        } else if (purchaseResult.error != null) {
            analytics.logPurchaseError();
            getView().showError(purchaseResult.error.getLocalizedMessage());
        }
    }

    /**
     * Starts the store billing flow; the final purchase outcome arrives separately through the
     * stream subscribed in attachView.
     */
    private void startPurchase(PurchaseRequest request, Activity a) {
        addDisposable(productRepository.purchase(a, request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPurchaseSuccess, this::onPurchaseErrorLogged));
    }

    private void onPurchaseErrorLogged(Throwable throwable) throws Exception {
        analytics.logPurchaseStartError();
        getView().showError(throwable.getLocalizedMessage());
    }

    /**
     * Builds the web checkout address from the current language pair's path segment and the
     * resolved locale code, with the JWT appended as the access_token query parameter.
     */
    private void openPremiumWebsite(String jwt) {
        String url = "https://premium.example/" +
                AppStoreUtils.getPathSegment(preferences.getLanguagePair()) + "/" +
                LocaleResolver.resolve(WordHelper.getLanguageIso3()).getCode() + "/premium" +
                "?access_token=" + jwt;

        getView().openUrl(url);
    }

    /**
     * Re-reads the token at the moment of checkout; with no token nothing opens and no login is
     * requested.
     */
    private void openWebsiteWithToken() {
        String token = authTokenProvider.getAuthToken();
        if (token == null) return;
        openPremiumWebsite(token);
    }

    private void openYooKassaSdk() {
        if (selectedPlan == null) return;
        // Prices arrive as micros in a string, e.g. "299000000" / 1,000,000 gives 299.0 in the
        // plan's currency; Currency.getInstance throws for an unknown currency code.
        double rubles = Double.parseDouble(selectedPlan.getTotalPriceMicros()) / 1_000_000.0;
        BigDecimal value = BigDecimal.valueOf(rubles);

        getView().startCheckout(planTitle(selectedPlan), new Amount(value, Currency.getInstance(selectedPlan.getCurrencyCode())));
    }

    /**
     * Builds the list for store plans and returns it with the index to preselect, in this order: a
     * preselected rewarded item, the first highlighted plan, the first default product, the first
     * plan with a label, else the last plan. For example, a rewarded item first without
     * preselection (offset 1) and a highlighted second plan give 1 + 1 = 2.
     */
    private Pair<List<PremiumItem.Item>, Integer> buildItems(List<ProductPlan> plans) {
        List<PremiumItem.Item> items = new ArrayList<>();
        int initialPosition = 0;
        int position = -1;
        boolean popular = false;
        int subscriptionCount = 0;
        boolean singlePopular;

        // A rewarded item placed FIRST shifts every plan index by one, which initialPosition
        // carries into the fallback searches.
        if (rewardedAdEnabled && settings.getTrialConfig().isEnabled()) {
            FeatureFlags.TrialConfig trialConfig = settings.getTrialConfig();
            if (trialConfig.getPosition() == FeatureFlags.TrialConfig.Position.FIRST) {
                items.add(buildRewardedAdItem());
                if (trialConfig.isPreselected()) {
                    position = 0;
                }
                initialPosition = 1;
            }
        }

        for (ProductPlan plan : plans) {
            if (plan.getProduct().isPopular()) {
                popular = true;
            }
            if (plan.getProduct().isSubscription()) {
                subscriptionCount++;
            }
        }
        // per-month prices are hidden when there is exactly one subscription next to a popular product
        singlePopular = popular && subscriptionCount == 1;
        for (ProductPlan plan : plans) {
            PremiumItem.Item item = new PremiumItem.Item(
                    plan.getProduct().getSku(),
                    productTitle(plan),
                    singlePopular ? null : plan.getMonthlyPrice(),
                    singlePopular ? null : context.getResources().getQuantityString(Plurals.premium_product_per_month, 1, 1),
                    plan.getPrice(),
                    plan.hasOldPrice() ? plan.getOldPrice() : null,
                    plan.getDiscount(),
                    plan.isHighlighted(),
                    false,
                    false,
                    plan
            );
            items.add(item);
        }

        // A rewarded item placed LAST does not shift plan indexes, so initialPosition stays 0.
        if (rewardedAdEnabled && settings.getTrialConfig().isEnabled()) {
            FeatureFlags.TrialConfig trialConfig = settings.getTrialConfig();
            if (trialConfig.getPosition() == FeatureFlags.TrialConfig.Position.LAST) {
                items.add(buildRewardedAdItem());
                if (trialConfig.isPreselected()) {
                    position = items.size() - 1;
                }
            }
        }

        if (position == -1) {
            for (int i = 0; i < plans.size(); i++) {
                if (plans.get(i).isHighlighted()) {
                    position = initialPosition + i;
                    break;
                }
            }
            if (position == -1) {
                for (int i = 0; i < plans.size(); i++) {
                    if (plans.get(i).getProduct().isDefault()) {
                        position = initialPosition + i;
                        break;
                    }
                }
            }
            if (position == -1) {
                for (int i = 0; i < plans.size(); i++) {
                    ProductPlan plan = plans.get(i);
                    if (!TextUtils.isEmpty(plan.getLabel())) {
                        position = initialPosition + i;
                        break;
                    }
                }
            }
            if (position == -1) {
                // With plans empty and no rewarded item placed first this yields -1, the same
                // value as "nothing chosen".
                position = initialPosition + plans.size() - 1;
            }
        }

        return Pair.create(items, position);
    }

    /**
     * The title shows the configured word count through a plural resource; the two booleans mark
     * whether the item sits last or first.
     */
    private PremiumItem.Item buildRewardedAdItem() {
        FeatureFlags.TrialConfig trialConfig = settings.getTrialConfig();
        // getWordCount returns an Integer that is unboxed for getQuantityString, so a null count
        // throws here.
        Integer count = trialConfig.getWordCount();
        FeatureFlags.TrialConfig.Position position = trialConfig.getPosition();
        return new PremiumItem.Item(
                "rewarded_ad",
                context.getResources().getQuantityString(Plurals.rewarded_ad_new_words, count, count),
                context.getString(Strings.rewarded_ad_for_today),
                null,
                context.getString(Strings.rewarded_ad_watch_ad),
                null,
                null,
                true,
                position == FeatureFlags.TrialConfig.Position.LAST,
                position == FeatureFlags.TrialConfig.Position.FIRST,
                null
        );
    }

    /**
     * Chooses the action button label for the tapped item; the rewarded item always gets the
     * continue label.
     */
    private String buildButtonText(PremiumItem.Item item) {
        if (item.id.equals("rewarded_ad")) {
            return context.getString(Strings.premium_continue);
        }

        // On the server path only the source matters: OTHER gets the buy label (full or premium
        // version per isFullVersion) and every other source, onboarding included, gets continue.
        if (rewardedAdState.getValue().isPresent() && Boolean.TRUE.equals(rewardedAdState.getValue().get())) {
            if (paywallSource == PremiumSource.OTHER) {
                return context.getString(settings.isFullVersion() ? Strings.premium_buy_full_version : Strings.premium_buy_premium_version);
            } else {
                return context.getString(Strings.premium_continue);
            }
        } else {
            boolean subscribe = false;
            FreeTrial trial = null;
            // For server plans, subscription comes from the PremiumStatus mapped from the id, and
            // freeTrialDays above zero becomes a trial counted in days.
            if (item.payload instanceof ServerPremiumPlan) {
                ServerPremiumPlan plan = (ServerPremiumPlan) item.payload;
                PremiumStatus s = PremiumStatus.fromId(plan.getId(), null);
                subscribe = s != null && s.isSubscription();
                Integer trialDays = plan.getFreeTrialDays();
                if (trialDays != null && trialDays > 0) {
                    trial = new FreeTrial(trialDays, FreeTrial.Period.DAY);
                }
            } else if (item.payload instanceof ProductPlan) {
                ProductPlan plan = (ProductPlan) item.payload;
                subscribe = plan.getProduct().isSubscription();
                trial = plan.getFreeTrial();
            } else {
                if (paywallSource == PremiumSource.OTHER || paywallSource == PremiumSource.ONBOARDING) {
                    return context.getString(settings.isFullVersion() ? Strings.premium_buy_full_version : Strings.premium_buy_premium_version);
                } else {
                    return context.getString(Strings.premium_continue);
                }
            }

            // One-time purchases never show a trial label, even when the plan carries a trial.
            if (!subscribe) {
                if (paywallSource == PremiumSource.OTHER || paywallSource == PremiumSource.ONBOARDING) {
                    return context.getString(settings.isFullVersion() ? Strings.premium_buy_full_version : Strings.premium_buy_premium_version);
                } else {
                    return context.getString(Strings.premium_continue);
                }
            }
            // A trial with a nonzero count picks the plural resource for its period, e.g. a 7-day
            // server trial formats the days plural with 7; Google Play builds use the format that
            // mentions subscribing after the trial.
            if (trial != null && trial.getCount() != 0) {
                int resId;
                switch (trial.getPeriod()) {
                    case DAY:
                        resId = Plurals.premium_try_for_free_days;
                        break;
                    case WEEK:
                        resId = Plurals.premium_try_for_free_weeks;
                        break;
                    case MONTH:
                        resId = Plurals.premium_try_for_free_months;
                        break;
                    case YEAR:
                        resId = Plurals.premium_try_for_free_years;
                        break;
                    default:
                        if (paywallSource == PremiumSource.OTHER || paywallSource == PremiumSource.ONBOARDING) {
                            return context.getString(Strings.premium_subscribe);
                        } else {
                            return context.getString(Strings.premium_continue);
                        }
                }

                return context.getString(
                        StoreDetector.getStore() == Store.GOOGLE_PLAY
                                ? Strings.premium_try_for_free_and_subscribe
                                : Strings.premium_try_for_free,
                        context.getResources().getQuantityString(
                                resId, trial.getCount(), trial.getCount()));
            } else {
                // Subscriptions without a trial get the subscribe label for OTHER and ONBOARDING
                // sources and continue elsewhere.
                if (paywallSource == PremiumSource.OTHER || paywallSource == PremiumSource.ONBOARDING) {
                    return context.getString(Strings.premium_subscribe);
                } else {
                    return context.getString(Strings.premium_continue);
                }
            }
        }
    }

    /**
     * Maps a server plan id to its title; ids outside the six known statuses return null, and
     * buildPlanItems drops such plans.
     */
    private String planTitle(ServerPremiumPlan p) {
        if (p.getId() == PremiumStatus.FOREVER.getId()) {
            return context.getString(Strings.premium_product_forever_title);
        } else if (p.getId() == PremiumStatus.FOREVER_ALL_LANGS.getId()) {
            return context.getString(Strings.premium_product_forever_all_langs_title);
        } else if (p.getId() == PremiumStatus.SUB_1_MONTH.getId()) {
            return context.getResources().getQuantityString(Plurals.premium_product_for_month, 1, 1);
        } else if (p.getId() == PremiumStatus.SUB_3_MONTHS.getId()) {
            return context.getResources().getQuantityString(Plurals.premium_product_for_month, 3, 3);
        } else if (p.getId() == PremiumStatus.SUB_12_MONTHS.getId()) {
            return context.getResources().getQuantityString(Plurals.premium_product_for_year, 1, 1);
        } else if (p.getId() == PremiumStatus.FREE_TRIAL.getId()) {
            // A free-trial plan with a day count gets the plural days title, e.g. 3 days with
            // count 3; without one it gets the generic trial title.
            if (p.getFreeTrialDays() == null) {
                return context.getString(Strings.premium_product_free_trial_title);
            } else {
                return context.getResources().getQuantityString(Plurals.premium_product_free_trial_for_days_title,
                        p.getFreeTrialDays(), p.getFreeTrialDays());
            }
        }

        return null;
    }

    /**
     * Whole years are titled in years and other lengths in months, e.g. 24 months gives "2" years
     * and 3 months gives "3" months; 0 months also takes the year branch and gives 0 years.
     */
    private String productTitle(ProductPlan plan) {
        if (plan.getProduct().isForever()) {
            return context.getString(Strings.premium_product_forever_title);
        } else {
            int months = plan.getProduct().getMonths();
            if (months % 12 == 0) {
                return context.getResources().getQuantityString(Plurals.premium_product_for_year, months / 12, months / 12);
            } else {
                return context.getResources().getQuantityString(Plurals.premium_product_for_month, months, months);
            }
        }
    }

    private void loadPlansWithTrial(Activity activity) {
        // Server plans are mapped to view items on the io thread and zipped with any pending
        // purchase; a failed pending-purchase lookup counts as none, so only a plan failure
        // reaches onMappedError.
        addDisposable(Single.zip(
                purchaseManager.loadServerPlans(paywallSource, !trialExhausted)
                        .map(this::mapPlans),
                productRepository.getPendingPurchase(activity)
                        .onErrorReturnItem(Maybe.empty()),
                Pair::create
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideLoadingAfterMap)
                .subscribe(this::onPlansMapped, this::onMappedError));
    }

    /**
     * Builds items from server plans, skipping any plan without a title or known status; with no
     * preselected rewarded item the last plan added is chosen.
     */
    private Pair<List<PremiumItem.Item>, Integer> buildPlanItems(List<ServerPremiumPlan> serverPlans) {
        List<PremiumItem.Item> items = new ArrayList<>();

        int position = -1;
        int offset = 0;

        if (rewardedAdEnabled && settings.getTrialConfig().isEnabled()) {
            FeatureFlags.TrialConfig trialConfig = settings.getTrialConfig();
            if (trialConfig.getPosition() == FeatureFlags.TrialConfig.Position.FIRST) {
                items.add(buildRewardedAdItem());
                offset = 1;
                if (trialConfig.isPreselected()) {
                    position = 0;
                }
            }
        }

        for (ServerPremiumPlan plan : serverPlans) {
            ServerPremiumPlan p = plan;
            String title = planTitle(p);
            PremiumStatus status = PremiumStatus.fromId(p.getId(), null);
            if (title != null && status != null) {
                // Free-trial plans show no price, only the title and the discount description.
                if (status == PremiumStatus.FREE_TRIAL) {
                    items.add(new PremiumItem.Item(
                            String.valueOf(p.getId()),
                            title,
                            null,
                            null,
                            "",
                            null,
                            p.getDiscountDescription(),
                            false,
                            false,
                            false,
                            p
                    ));
                } else {
                    items.add(new PremiumItem.Item(String.valueOf(p.getId()),
                            title,
                            status.isSubscription() ? PriceFormatter.formatPerMonth(p.getTotalPriceMicros(), p.getCurrencyCode(),
                                    status.getMonthCount())
                                    : null,
                            status.isSubscription() ? context.getResources().getQuantityString(Plurals.premium_product_per_month, 1, 1)
                                    : null,
                            PriceFormatter.format(p.getTotalPriceMicros(), p.getCurrencyCode()),
                            p.getTotalPriceStrikethroughMicros() != null ? PriceFormatter.format(p.getTotalPriceStrikethroughMicros(), p.getCurrencyCode())
                                    : null,
                            p.getDiscountDescription(),
                            false,
                            false,
                            false,
                            p));
                }
            }
        }
        // Taken before a LAST rewarded item is appended, so the fallback never picks that item;
        // with no plans and no FIRST item it is -1.
        int lastPlanPosition = items.size() - 1;

        if (rewardedAdEnabled && settings.getTrialConfig().isEnabled()) {
            FeatureFlags.TrialConfig trialConfig = settings.getTrialConfig();
            if (trialConfig.getPosition() == FeatureFlags.TrialConfig.Position.LAST) {
                items.add(buildRewardedAdItem());
                if (trialConfig.isPreselected()) {
                    position = items.size() - 1;
                }
            }
        }

        if (position == -1) {
            // The last plan shown, e.g. rewarded item first and 3 shown server plans give 3.
            position = lastPlanPosition;
        }

        return Pair.create(items, position);
    }

    void loadTrialStatus() {
        Integer totalWords = settings.getTrialConfig().getWordCount();
        // Nothing is granted when the trial config has no word count.
        if (totalWords != null) {
            addDisposable(trialRepository.grantWords(totalWords).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onTrialDone, this::onTrialError));
        }
    }

    /**
     * The flag is the first decided rewardedAdState value: true loads server plans, false loads
     * store plans.
     */
    private void onRestoreChoice(Activity a, Boolean hasTrial) throws Exception {
        if (hasTrial) {
            loadPlansWithTrial(a);
        } else {
            loadPlans(a);
        }
    }

    private void onRestoreErrorFallback(Activity a, Throwable t) throws Exception {
        loadPlans(a);
    }

    private void onPremiumStatusError(Throwable t) throws Exception {
        rewardedAdState.onNext(Maybe.of(false));
    }

    private void onPremiumStatus(Entitlement status) throws Exception {
        // When the show rule defers to the server, the entitlement's eligibility becomes the path
        // choice.
        rewardedAdState.onNext(Maybe.of(status.isEligible()));
    }

    /**
     * NEVER settles on false, ALWAYS on true, and ALWAYS_EXCEPT_ONBOARDING on true outside
     * onboarding; every other case, including ALWAYS_EXCEPT_ONBOARDING on the onboarding paywall,
     * asks subscriptionChecker, whose failure settles on false.
     */
    private void checkAdsEligibility(PremiumSource paywallSource) throws Exception {
        FeatureFlags.ShowRule showRule = settings.getShowRule();
        if (showRule == FeatureFlags.ShowRule.NEVER) {
            rewardedAdState.onNext(Maybe.of(false));
        } else if (showRule == FeatureFlags.ShowRule.ALWAYS
                || (showRule == FeatureFlags.ShowRule.ALWAYS_EXCEPT_ONBOARDING && paywallSource != PremiumSource.ONBOARDING)) {
            rewardedAdState.onNext(Maybe.of(true));
        } else {
            addDisposable(subscriptionChecker.check().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onPremiumStatus, this::onPremiumStatusError));
        }
    }

    private void onAdsCheckError(Throwable t) throws Exception {
        rewardedAdState.onNext(Maybe.of(false));
    }

    private void onTrialDone() throws Exception {
        getView().onRewardApplied();
    }

    /**
     * FREE means the trial did not change anything the purchase manager reports, so the screen
     * stays open.
     */
    private void onTrialStarted(Pair<PremiumStatus, ?> pair) throws Exception {
        if (pair.first != PremiumStatus.FREE) {
            getView().onPremiumActivated(pair.first);
        }
    }

    private void hideProgressAfterTrial() throws Exception {
        getView().showProgress(false);
    }

    private void onTrialError(Throwable t) throws Exception {
        getView().showError(t.getLocalizedMessage());
    }

    private void onRestoreResult(Pair<PremiumStatus, ?> pair) throws Exception {
        if (pair.first != PremiumStatus.FREE) {
            getView().onPremiumActivated(pair.first);
        }
    }

    private void hideProgressAfterRestore() throws Exception {
        getView().showProgress(false);
    }

    private void onRestoreError(Throwable t) throws Exception {
        getView().showError(t.getLocalizedMessage());
    }

    private void onReviewsError(Throwable error) throws Exception {
        error.printStackTrace();

        getView().showLoadingError(error);
    }

    /**
     * The third showPlans argument is true when at least one store plan is a subscription; a
     * pending purchase replaces the plan list entirely.
     */
    private void onPlansAndTrials(Pair<List<ProductPlan>, Maybe<PurchaseRequest>> result) throws Exception {
        List<ProductPlan> plans = result.first;
        Maybe<PurchaseRequest> trial = result.second;

        boolean singlePopular = false;
        for (ProductPlan plan : plans) {
            if (plan.getProduct().isSubscription()) {
                singlePopular = true;
                break;
            }
        }

        if (trial.isPresent()) {
            getView().showPendingPurchase(trial.get());
        } else {
            Pair<List<PremiumItem.Item>, Integer> data = buildItems(plans);
            getView().showPlans(data.first, data.second, singlePopular);
        }
    }

    private void onMappedError(Throwable throwable) throws Exception {
        throwable.printStackTrace();

        getView().showLoadingError(throwable);
    }

    private void hideLoadingAfterMap() throws Exception {
        getView().showLoading(false);
    }

    /**
     * The nested pair carries the built items with their preselected index, the raw server plans,
     * and the pending purchase; the raw plans are cached so numeric skus can be resolved later.
     */
    private void onPlansMapped(Pair<Pair<Pair<List<PremiumItem.Item>, Integer>, List<ServerPremiumPlan>>, Maybe<PurchaseRequest>> p)
            throws Exception {
        Pair<List<PremiumItem.Item>, Integer> data = p.first.first;
        Maybe<PurchaseRequest> trial = p.second;
        plans = p.first.second;

        if (trial.isPresent()) {
            getView().showPendingPurchase(trial.get());
        } else {
            getView().showPlans(data.first, data.second, false);
        }
    }

    private Pair<Pair<List<PremiumItem.Item>, Integer>, List<ServerPremiumPlan>> mapPlans(List<ServerPremiumPlan> serverPlans) throws Exception {
        return Pair.create(buildPlanItems(serverPlans), serverPlans);
    }

    private void onPlansError(Throwable t) throws Exception {
        t.printStackTrace();
        getView().showError(t.getLocalizedMessage());
    }

    private void hideProgressAfterPlans() throws Exception {
        getView().showProgress(false);
    }

    private void hideLoadingAfterTrialCheck() throws Exception {
        getView().showLoading(false);
    }

    /**
     * The plans are shown and cached before the selection is checked, so a later tap can resolve
     * ids against this list.
     */
    private void onPlansLoaded(List<ServerPremiumPlan> plans) throws Exception {
        Pair<List<PremiumItem.Item>, Integer> data = buildPlanItems(plans);
        this.plans = plans;
        getView().showPlans(data.first, data.second, false);

        if (selectedPlan == null) return;

        // The selection is replaced by the freshly loaded plan with the same id, so the checkout
        // uses its current price and JWT; if that id is gone, the selection is cleared and no
        // checkout opens.
        for (ServerPremiumPlan p : plans) {
            if (selectedPlan.getId() != p.getId()) {
                continue;
            }
            selectedPlan = p;
            if (settings.getCheckoutMethod() == FeatureFlags.Checkout.OPEN_WEBSITE) {
                openWebsiteWithToken();
            } else if (settings.getCheckoutMethod() == FeatureFlags.Checkout.YOOKASSA_SDK) {
                openYooKassaSdk();
            }
            return;
        }
        selectedPlan = null;
    }

    private void onPaymentError(Throwable t) throws Exception {
        getView().showError(t.getLocalizedMessage());
    }

    private void hideProgressAfterPayment() throws Exception {
        getView().showProgress(false);
    }

    /**
     * A server error string or missing data is shown as an error; SUCCEEDED re-reads purchases,
     * PENDING follows the confirmation type, and any other status shows the generic error.
     */
    private void onPaymentResponse(Activity a, PaymentMethodType paymentMethodType, ServerResponse<CreateYookassaPaymentResult> result) throws Exception {
        if (result.getError() != null) {
            getView().showError(result.getError());
        } else if (result.getData() == null) {
            getView().showError(a.getString(Strings.error_has_ocurred));
        } else {
            switch (result.getData().getStatus()) {
                case SUCCEEDED:
                    checkPaymentStatus(a);
                    break;
                case PENDING:
                    switch (result.getData().getConfirmationType()) {
                        case EXTERNAL:
                            getView().showExternalConfirmation();
                            break;
                        case REDIRECT:
                        case OTHER:
                            // A redirect or other confirmation without a URL leaves the screen
                            // unchanged.
                            if (!TextUtils.isEmpty(result.getData().getConfirmationUrl())) {
                                getView().openConfirmationUrl(result.getData().getConfirmationUrl(), paymentMethodType);
                            }
                            break;
                    }
                    break;
                default:
                    getView().showError(a.getString(Strings.error_has_ocurred));
            }
        }
    }

    private void loadPlans(Activity a) {
        // Unlike loadPlansWithTrial, a failed pending-purchase lookup fails the whole zip and
        // shows the loading error.
        addDisposable(Single.zip(
                purchaseManager.loadPlans(a, paywallSource, !trialExhausted),
                productRepository.getPendingPurchase(a),
                Pair::create
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideLoadingAfterTrialCheck)
                .subscribe(this::onPlansAndTrials, this::onReviewsError));
    }

    private void loadReviews() {
        // Reviews load only when enabled in the feature flags, and any failure is swallowed so the
        // paywall works without them.
        if (!settings.isReviewsEnabled()) return;

        addDisposable(premiumService.getReviews("it_en", preferences.getLanguagePair().getKey())
                .map(PremiumPresenter::parseReviews)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showReviews, PremiumPresenter::ignoreError)
        );
    }

    /**
     * An unsuccessful response or missing data is turned into an error so the subscriber's
     * ignoreError receives it and no reviews are shown.
     */
    private static List parseReviews(ServerResponse<PremiumReviewsResult> serverResponse) throws Exception {
        if (!serverResponse.isSuccess() || serverResponse.getData() == null) {
            throw new Exception("Error loading reviews");
        }

        return serverResponse.getData().getReviews();
    }

    private static void ignoreError(Throwable throwable) throws Exception {
    }

    /**
     * An empty list leaves the reviews section untouched.
     */
    private void showReviews(List reviews) throws Exception {
        if (!reviews.isEmpty()) {
            getView().displayReviews(reviews);
        }
    }
}
